/*
 * Static stubs that store nothing and return null or 0; static methods are hidden rather than
 * overridden, so DataAdapter calls reach these.
 */
package com.galvovex.reader.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DataAdapter {

    public static ArrayList<HashMap<String, String>> getDataList(){
        return null;
    }
    public static void setDataList(ArrayList<HashMap<String, String>> dataList){

    }

    public static int getTotalCounter(){
        return 0;
    }
    public static void setTotalCounter(int totalCounter){

    }
}
