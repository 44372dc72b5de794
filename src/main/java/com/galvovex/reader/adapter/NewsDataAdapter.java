/*
 * Holds one news list and its total count in static fields, shared process-wide.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDataAdapter extends DataAdapter {
	public static int totalCounter = 0;
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
}
