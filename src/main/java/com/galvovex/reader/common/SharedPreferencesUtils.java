/*
 * Writes a map of mixed values to SharedPreferences in one editor batch, picking the typed put
 * method from each value's runtime class.
 */
package com.galvovex.reader.common;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtils {

	
	
	/**专门用于保存数据到SharedPreferences 
	 * @param sharedPreferences
	 * @param dataMap
	 */
	public static void sharedPreferencesSave(SharedPreferences sharedPreferences, HashMap<String,Object> dataMap){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for(Map.Entry<String,Object> entry : dataMap.entrySet()){
			String key = entry.getKey();
			Object value = entry.getValue();
			// Each value goes through toString and is parsed back to its type; any other type,
			// such as Double or null, is skipped and its key is left unchanged, so a Double 1.5 is
			// not stored.
			if(value instanceof Integer){
				editor.putInt(key, Integer.parseInt(value.toString()));
			}else if(value instanceof Float){
				editor.putFloat(key, Float.parseFloat(value.toString()));
			}else if(value instanceof Long){
				editor.putLong(key, Long.parseLong(value.toString()));
			}else if(value instanceof String){
				editor.putString(key, value.toString());
			}else if(value instanceof Boolean){
				editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
			}else{
				continue;
			}
		}
		// One synchronous commit after the loop writes all the puts together.
		editor.commit();
	}
	
	
}
