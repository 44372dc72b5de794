/*
 * Keeps ballot answers in one process-wide static list; notifyDataSetChanged replaces the map at
 * an existing index, and does nothing while the list is empty.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 调查数据缓存
 *
 */
public class BallotDataAdapter {
    public static ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    /**
     * 调查提交
     *
     * @param index 调查题目索引
     * @param map   调查数据
     */
    public static void notifyDataSetChanged(int index, Map<String, String> map) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        dataList.set(index, map);
    }
}
