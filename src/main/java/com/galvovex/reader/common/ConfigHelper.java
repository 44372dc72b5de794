/*
 * Maps a tab style number to the drawable and layout resource ids for its tab items, and reads a
 * string resource from a Context.
 */
package com.galvovex.reader.common;

import android.content.Context;

import com.galvovex.reader.R;

import java.util.HashMap;

public class ConfigHelper {
    // 根据标签样式返回对应的资源ID
    public static HashMap<String,Integer> getConfigMap(int tabStyle){
	    HashMap<String,Integer> configMap = new HashMap<String,Integer>();
	    // Styles 1 and 2 fill the same four keys. Any other value returns an empty map, so every
	    // lookup on it gives null.
	    if(tabStyle==1){
	    	configMap.put("itemDrawableXml", R.drawable.tab_item_btn);
	    	configMap.put("itemIconOn", R.drawable.tab_bg_on);
	    	configMap.put("itemIconOff", R.drawable.tab_bg);
	    	configMap.put("itemLayoutXml", R.layout.radiobutton);
	    }else if(tabStyle==2){
	    	configMap.put("itemDrawableXml", R.drawable.tab_item_btn2);
		    configMap.put("itemIconOn", R.drawable.tab_item_bg_on);
		    configMap.put("itemIconOff", R.drawable.tab_item_bg);
		    configMap.put("itemLayoutXml", R.layout.radiobutton2);
	    }
	    return configMap;
    }
    
    /**
     * An instance method, unlike getConfigMap, so it needs a ConfigHelper object; it simply
     * returns the string for resID.
     */
    public String getConfig(Context mContext , int resID){
		return mContext.getString(resID) ;
    }
}
