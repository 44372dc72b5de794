/*
 * Shows a full-screen splash, then opens AndroidReader once configuration loading ends. It picks a
 * starting column ID from preferences, or from the first list_toolbar item when none is saved. On
 * a worker thread it downloads the global config, copies its site ID and publish server into
 * ReaderApplication, and then fetches the app config and the column documents for that ID.
 */
package com.galvovex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.XmlParseUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开始页面
 * 
 */
public class SplashActivity extends BaseActivity{
 
private int currentAttID=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*隐藏标题*/    	
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
    	// 隐藏头部
        super.onCreate(savedInstanceState);
    	// The no-title feature is requested before super.onCreate and setContentView because
    	// window features must be set before content exists.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		MobclickAgent.update(this);
        MobclickAgent.onError(this);
		
		instance = this; 
		mContext = getApplication();         //获得application对象	
		readerMsg = getSharedPreferences("readerMsg", MODE_PRIVATE);
		// A missing preference returns 0; for example, a saved 5 skips the toolbar lookup.
		currentAttID = readerMsg.getInt("currentAttID", 0);
		readApp = (ReaderApplication) getApplication();
		// 默认第一栏目ID
		if (currentAttID == 0) {
			ArrayList<HashMap<String, String>> itemsList = XmlParseUtils.getList(mContext, R.xml.list_toolbar, "item");
			// Uses the id of the first toolbar item; an empty list or a non-numeric id throws here
			// on the main thread.
			currentAttID = Integer.parseInt(itemsList.get(0).get("id"));
		}
			
		// The downloads run off the main thread. The finally block makes sure AndroidReader opens
		// even when there is no network, the config is null, or a download throws; what a download
		// throws is caught, so it does not end the app.
		Thread splashTread = new Thread(){
    		@Override
    		public void run() {
    			try {        				
					if (InfoHelper.checkNetWork(mContext)) {
						// 下载最新的全局配置文件
						ReaderHelper.globalConfigFileGenerate(mContext, getString(R.string.app_global_address));
						Config config = ReaderHelper.getGlobalConfig(mContext, getString(R.string.app_key));
						// 全局配置文件赋值，初始化全局变量
						if (config!=null)
						{
							// These ReaderApplication fields are set only when a config was
							// parsed; otherwise they keep earlier values.
							readApp.siteid = config.getSiteId();
							readApp.pubServer = config.getPubServer();		
							// 下载最新的应用配置文件
							ReaderHelper.appConfigFileGenerate(mContext, config.getPubServer());
							// 下载最新的频道信息（包括频道类型、频道下新闻文档列表等）
							if (currentAttID > 0) {
								// Skipped when the chosen column ID is 0 or negative, for example
								// when the toolbar's first id is 0.
								ReaderHelper.columnsDocGenerate(mContext, readApp.pubServer, config.getSiteId(), currentAttID);
							}
						}
					}
        		} catch (Exception e) {
        			e.printStackTrace();
        		} finally {
        			// The splash is finished before AndroidReader starts, so Back from the reader
        			// does not return to it.
        			finish();
	    			Intent intent = new Intent();
					intent.setClass(SplashActivity.this, AndroidReader.class);
					startActivity(intent);
    			}
			}
		};       		
		
		splashTread.start();	 
	}
    
    @Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);
    }  
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);
    }
}
