/*
 * Process-wide static state for saved articles: a counter, their list, and the ID that
 * CollectAdapter's menu records.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布服务器的收藏
 *
 */
public class CollectDataAdapter extends DataAdapter {
    public static int totalCounter = 0;
    public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    public static int collectID = 0;//收藏ID
}
