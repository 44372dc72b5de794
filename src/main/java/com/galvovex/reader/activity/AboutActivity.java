/*
 * Shows the about page in a WebView from a cached about.htm file. onCreate sets up the view and a
 * loading dialog, then starts ConfigDownThread, which loads the app config for the current site
 * and rebuilds the cached page when needed, then messages the handler. The handler runs on the
 * main thread, builds a content URI to the cached file and loads it. onStop stores the last used
 * about address so that a later visit can skip the rebuild when the config address has not
 * changed.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.SharedPreferencesUtils;
import com.galvovex.reader.common.UrlConstants;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class AboutActivity extends BaseActivity{
	
	private WebView webView = null;
	private SharedPreferences sharedPreferences = null;
	private Context mContext;
	private ProgressDialog dialog;
	
	private String aboutServerAddress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//装载内容视图
		setContentView(R.layout.about,R.layout.title_contain_back_progress);
		//上下文
		mContext = getApplicationContext();
		//初始化preferences
		sharedPreferences = getSharedPreferences("readerMsg",MODE_PRIVATE);
		
		// Empty on first run, so any non-blank config address then counts as changed.
		aboutServerAddress = sharedPreferences.getString("aboutServerAddress4Android", "");
		//初始化title
		readApp = (ReaderApplication) this.getApplication();
		initTitleView(getString(R.string.more_about));
		//关于webview
		webView = (WebView)findViewById(R.id.about_webview);
		//webview设置
		WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		
		//加载Html
		dialog = ProgressDialog.show(this, "", "加载中...",true, true);
		titleProgressView.setVisibility(View.VISIBLE);
		new Thread(new ConfigDownThread()).start();
	}
	/*
	 * ConfigDownThread
	 */
	class ConfigDownThread implements Runnable{
		@Override
		public void run() {
			String aboutUrl="";
			Config config = ReaderHelper.getAppConfig(mContext,readApp.siteid);
			if(null != config){
				aboutUrl = config.getAboutServerAddress();
				//获得文件
				File file = FileUtils.getFile(mContext, UrlConstants.CACHE_FOLDER, "about.htm",FileUtils.getStorePlace());
				// Rebuilds when the file is missing, or when the config gives a non-blank address
				// that differs from the stored one; e.g. stored "" with a non-blank config address
				// forces a rebuild, while a blank config address leaves an existing file in place.
				if(!file.exists()||(!StringUtils.isBlank(aboutUrl)&&!aboutServerAddress.equals(aboutUrl))){
					ReaderHelper.aboutFileGenerate(mContext, aboutUrl);
					ReaderHelper.aboutFileGenerate(mContext, aboutUrl);
					aboutServerAddress = aboutUrl;
				}
			}
			// Sent whether or not a config was loaded, so the progress view is hidden and a load
			// is attempted either way.
			handler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			titleProgressView.setVisibility(View.GONE);
			StringBuffer urlSB = new StringBuffer();
			// Uses the same store place passed to FileUtils.getFile above: the app files directory
			// on the phone, otherwise external storage.
			if(FileUtils.getStorePlace()==FileUtils.STORE_PLACE_PHONE)
			{
				urlSB.append("content://com.galvovex.xinan.provider.localhtmlprovider").append(File.separator).append(getFilesDir()).append(File.separator).append(UrlConstants.CACHE_FOLDER).append(File.separator).append("about.htm");
			}
			else
			{	
				urlSB.append("content://com.galvovex.xinan.provider.localhtmlprovider").append(File.separator).append(Environment.getExternalStorageDirectory()).append(File.separator).append(UrlConstants.CACHE_FOLDER).append(File.separator).append("about.htm");
			}
			
			loadUrl(urlSB.toString());
			Log.i("ConfigDownThread", "load webview..");
		}
	};
	/*
	 * onPause
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/*
	 * onResume
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/*
	 * loadUrl
	 */
	private void loadUrl(String url){
		// Dismisses the loading dialog once the page reports full progress; nothing shows it again.
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dialog.dismiss();
				}
			}
		});
		webView.loadUrl(url);
	}
	/*
	 * onStop 保存关于页面地址
	 */
	@Override
	protected void onStop() {
		super.onStop();
		HashMap<String, Object> dMap = new HashMap<String, Object>();
		// The background thread may have updated aboutServerAddress; saving it here is what the
		// next onCreate compares against.
		dMap.put("aboutServerAddress4Android", aboutServerAddress);
		SharedPreferencesUtils.sharedPreferencesSave(sharedPreferences, dMap);
	}
	
}
