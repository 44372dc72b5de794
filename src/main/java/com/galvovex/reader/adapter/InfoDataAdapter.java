/*
 * Process-wide static cache of government information items and their total count.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 政务信息缓存
 *
 */
public class InfoDataAdapter extends DataAdapter{
	    public static int totalCounter = 0;
	    public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
}
