/*
 * Holds process-wide state that activities reach through getApplication(), such as the site ID
 * that AboutActivity uses to load its config; the file cache map stays null until onCreate creates
 * it.
 */
package com.galvovex.reader;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于当前页面间的数据传递初始化
 */
public class ReaderApplication extends Application {
	public HashMap<String,ArrayList<HashMap<String, String>>> attColumnFilesCacheMap=null;
	public int thisAttID = 0;
	public int thisColumnID = 0;
	public int currentCounter=0;
	public int totalCounter=0;//总记录数
	public boolean isRunning=false;
	public int siteid = 0;
	public String pubServer = null;
	
	public String[] shareTargetNameArr = null;
	public String[] shareTargetTitleArr = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		attColumnFilesCacheMap =new HashMap<String,ArrayList<HashMap<String, String>>>();
	}
}
