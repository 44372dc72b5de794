/*
 * Holds the video list rows and their total count in static fields that every caller shares.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDataAdapter extends DataAdapter {
	public static int totalCounter = 0;// 总数
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
}
