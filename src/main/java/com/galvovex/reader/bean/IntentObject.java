/*
 * Public-field holder that pairs an Intent with its name, title, description and two resource ids.
 */
package com.galvovex.reader.bean;

import android.content.Intent;

public class IntentObject {
	public String name;
	public String title;
	public Intent intent;
	public int layoutID;
	
	public int resID;
	
	public String description;

}
