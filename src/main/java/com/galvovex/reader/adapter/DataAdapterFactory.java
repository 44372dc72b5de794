/*
 * Stores and reads per-column lists in ReaderApplication's attColumnFilesCacheMap, keyed by the
 * column ID as a string, and keeps one total counter on the application object. Every method casts
 * activity.getApplication(), so the app's Application class must be ReaderApplication.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;

import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.common.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DataAdapterFactory {
    public static void setDataList(Activity activity, ArrayList<HashMap<String, String>> dataList, int attID){
        ReaderApplication readApp = (ReaderApplication)activity.getApplication();
        // Storing again under the same attID replaces the earlier list.
        readApp.attColumnFilesCacheMap.put(String.valueOf(attID), dataList);
    }

    public static ArrayList<HashMap<String, String>> getDataList(Activity activity, int attID){
        ReaderApplication readApp = (ReaderApplication)activity.getApplication();
        ArrayList<HashMap<String, String>> dataList = MapUtils.getList(readApp.attColumnFilesCacheMap, String.valueOf(attID));
        return dataList;
    }

    public static int getTotalCounter(Activity activity){
        ReaderApplication readApp = (ReaderApplication)activity.getApplication();
        return readApp.totalCounter;
    }
    public static void setTotalCounter(Activity activity, int totalCounter){
        ReaderApplication readApp = (ReaderApplication)activity.getApplication();
        readApp.totalCounter = totalCounter;
    }
}
