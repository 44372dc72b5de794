/*
 * Builds the app's main tabbed screen from the toolbar XML list: each item's id, title, icon and
 * activity class becomes one TabHost tab and one RadioButton in the bottom bar. Clicking a button
 * switches the tab. The selected index is read from the "readerMsg" preferences in onCreate and
 * onResume, and it is written back with the current column id in onStop. The title-bar views are
 * kept in static fields, so progressBarDisplay can toggle them without an instance. onCreate must
 * run initView and initTitleView before the tab and radio setup, because that setup needs
 * mTabHost, radioGroup and titleText.
 */
package com.galvovex.reader.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.adapter.DataAdapterFactory;
import com.galvovex.reader.common.ConfigHelper;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.SharedPreferencesUtils;
import com.galvovex.reader.common.XmlParseUtils;
import com.galvovex.reader.thread.VerCheckThread;
import com.mobclick.android.MobclickAgent;
import com.wooboo.adlib_android.FullAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidReader extends TabActivity {
	
	//手机主界面 ->程序主界面
	
	//标题栏区域
	public static LinearLayout titleBarView = null;
	public static TextView titleText = null;
	public static View titleProgressView = null;
	public static ImageView logoImageView = null;
	public static ImageView titleRefreshBtn = null;	
	
	private Activity instance = null;//实例
	private Context mContext = null;//上下文
	
	private RadioGroup radioGroup = null;//TabHost所包含的标签组
	private TabHost mTabHost = null;
	private SharedPreferences sharedPreferences = null;//首选项参数
	/**
	 * Index into both itemsList and radioGroup's children; both are built in list order, so one
	 * index addresses a tab and its button.
	 */
	private int currentTab = 0;//当前的 栏目
	private int currentAttID = 0;//当前栏目的ID
	private String currentTitle = "";//当前的标题
	private ArrayList<HashMap<String, String>> itemsList = null;
	private ReaderApplication readApp = null;
	private RadioButton initSelected = null;//当前 选定的 标签
	
	/**
	 * Key into ConfigHelper's layout sets; value 1 swaps icons between selected and unselected
	 * states, while any other value only changes backgrounds.
	 */
	private int tabConfig = 1;//标签集合 配置文件
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        //显示全屏广告 wooboo
    	new FullAdView(this, false,null);
    	
    	// Integer.parseInt throws NumberFormatException if the app_tab_bar string is not numeric,
    	// which aborts onCreate.
    	tabConfig = Integer.parseInt(getString(R.string.app_tab_bar));//标签集合 配置文件
		
		initView();//初始化 活动实例，程序上下文，标签主机，标签集合
		
		initTitleView();//初始化标题栏视图
		
		readApp = (ReaderApplication) getApplication();
    	
		//从首选项中获取 关于当前选定栏目的信息
    	sharedPreferences = getSharedPreferences("readerMsg", android.content.Context.MODE_PRIVATE);
    	// The stored index is not range-checked; if the toolbar list has fewer items than the
    	// saved index, itemsList.get below fails.
    	currentTab = sharedPreferences.getInt("currentTab", 0);
    	
    	//获取 所有 栏目 的集合
    	itemsList = XmlParseUtils.getList(mContext, R.xml.list_toolbar, "item");
    	currentAttID = Integer.parseInt(itemsList.get(currentTab).get("id").toString());
    	currentTitle = getString(InfoHelper.getStringID(mContext, itemsList.get(currentTab).get("title").toString()));
		
	    //初始化TabHost
        initTabHost();
        
		//初始化单选组，底部菜单栏（选定的与未选定的状态不同）
        initRadioGroup();
        
        // Must follow initRadioGroup, since getChildAt(currentTab) needs the buttons to have been
        // added already.
        mTabHost.setCurrentTab(currentTab);//设置标签主机 在哪一个标签停靠
		initSelected = (RadioButton) radioGroup.getChildAt(currentTab);
		
		initSelected.setChecked(true);//设置选定的状态
		if(titleText != null){
			titleText.setText(currentTitle);
		}
		
		//检查手机网络状况
		ReaderHelper.netWorkCheck(mContext);
		
		//检查版本更新
    	new VerCheckThread(instance, mContext, sharedPreferences).start();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	};
	
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this); 
		// Re-reads the index saved by onStop; because onResume also runs right after onCreate, the
		// selection is applied twice on first launch.
		currentTab = sharedPreferences.getInt("currentTab", 0);
    	mTabHost.setCurrentTab(currentTab);//设置标签主机 在哪一个标签停靠
		initSelected = (RadioButton) radioGroup.getChildAt(currentTab);
		initSelected.setChecked(true);//设置选定的状态
	};
    
    @Override
    protected void onStop() {
    	super.onStop();
    	//将当前 选定 的 栏目ID 保存到xml中
    	HashMap<String, Object> map = new HashMap<String, Object>();
		// Only currentTab is read back inside this class; currentAttID is stored for other readers
		// of the same preferences.
		map.put("currentTab", currentTab);
		map.put("currentAttID", currentAttID);
    	SharedPreferencesUtils.sharedPreferencesSave(sharedPreferences, map);
    };
    
    
    /**
     * 初始化 活动实例，程序上下文，标签主机，标签集合
     */
    private void initView(){
    	
    	instance = this;
    	
    	mContext = getApplicationContext();
    	
		mTabHost = getTabHost();

		//整个标签的 标签集合 布局
		radioGroup = (RadioGroup)findViewById(R.id.tabbar);
    }
    
    /**
     * 初始化标题视图
     */
    private void initTitleView(){
		titleBarView=(LinearLayout)findViewById(R.id.main_tab);
		// The title layout name comes from a string resource and is resolved to an ID by
		// InfoHelper; the inflated view is sized to the container's own layout-param width and
		// height.
		titleBarView.addView(makeView(InfoHelper.getLayoutID(mContext, getString(R.string.app_title_bar))),
				new LinearLayout.LayoutParams(titleBarView.getLayoutParams().width,
						titleBarView.getLayoutParams().height));
		// These lookups fill the static fields that progressBarDisplay and onCreate use.
		titleRefreshBtn = (ImageView)titleBarView.findViewById(R.id.title_btn_back);
		titleProgressView = titleBarView.findViewById(R.id.title_view_title);
		titleText = (TextView)titleBarView.findViewById(R.id.title_bar_progress_view);
		logoImageView = (ImageView)titleBarView.findViewById(R.id.title_bar_refresh);
    }
    
    /**
     * 根据栏目ID构建Intent（ID小于0时不附带栏目ID）
     * @param attID
     * @param cls
     * @return
     */
    private Intent getIntent(int attID, Class<?> cls){
    	Intent intent = null;
    	if(attID < 0){
    		intent = new Intent();
    		intent.setClass(this, cls);
    	}else {
    		intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("thisAttID", String.valueOf(attID));
            intent.putExtras(bundle);
            intent.setClass(this, cls);
		}
    	
    	return intent;
    }

    /**
     * 初始化TabHost
     */
    private void initTabHost(){
    	// Builds one tab per list item; if an item has a non-numeric id or an unknown activity
    	// class, its tab is skipped with a stack trace, and the later tabs then sit one index
    	// lower than their itemsList entries.
    	for (int i = 0; i < itemsList.size(); i++) {
			String title = getString(InfoHelper.getStringID(mContext, itemsList.get(i).get("title").toString()));
			int resID = InfoHelper.getResID(mContext, itemsList.get(i).get("icon"));
			try {
				mTabHost.addTab(
						buildTabSpec(itemsList.get(i).get("name"), title, resID,
								getIntent(Integer.parseInt(itemsList.get(i).get("id").toString()),
								Class.forName(itemsList.get(i).get("activity")))));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 初始化单选组
     */
    private void initRadioGroup(){
    	WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();
    	// Each button's minimum width is screenWidth / itemsSize; for example, 480 px with 5 items
    	// gives 96 px. An empty list never enters the loop, so no division by zero occurs.
    	int screenWidth =display.getWidth();
    	final int itemsSize = itemsList.size();
		for(int i=0; i<itemsSize; i++){
			final int theIndex = i;
			// Copied into final locals so the click listener below captures this item's values.
			final int theID = Integer.parseInt(itemsList.get(i).get("id"));
			final String title = itemsList.get(i).get("title").toString();
			final String icon = itemsList.get(i).get("icon").toString();
			final String iconSelected = itemsList.get(i).get("iconselect").toString();
			String theTitle = getString(InfoHelper.getStringID(mContext, title));
	        final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(
	        		ConfigHelper.getConfigMap(tabConfig).get("itemLayoutXml"), null);
	        radioButton.setTag(i);
	        radioButton.setText(theTitle);//设置RadioButton组件上显示的文本内容
	        radioButton.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemDrawableXml"));//设置菜单的背景
	        radioButton.setMinWidth(screenWidth/itemsSize);//设置宽度（居中）
	        
	        radioButtonInit(radioButton, theIndex, icon, iconSelected);

	        radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					//设置当前选定的 栏目 ID，名称
					currentTab = theIndex;
					currentAttID = theID;
					currentTitle = getString(InfoHelper.getStringID(mContext, title));
					
					readApp.thisAttID = theID;
					readApp.currentCounter = DataAdapterFactory.getDataList(instance, readApp.thisAttID).size();
					readApp.totalCounter = DataAdapterFactory.getTotalCounter(instance);
					
					//对标签图片 进行设置，更新背景图片为选中状态
					radioButtonClicked(radioButton, itemsSize, theIndex);
					//设置标签主机 的当前标签
					mTabHost.setCurrentTab(currentTab);
					if(titleText != null){
						titleText.setText(currentTitle);
					}
				}
			});
			
			radioGroup.addView(radioButton);
	    }
    }
    
    /**
     * 对标签图片 进行初始化，根据是否选中去调用不同的图片
     * @param radioButton
     * @param theIndex
     * @param icon
     * @param iconSelected
     */
    private void radioButtonInit(RadioButton radioButton, final int theIndex, String icon, String iconSelected){
		// With tabConfig 1, the selected button gets the itemIconOn background and its
		// "iconselect" drawable, and the others get itemIconOff with the plain icon. Other configs
		// only give the selected button itemIconOn and always show the plain icon.
		if (tabConfig == 1) {
			if (theIndex == currentTab) {
				radioButton.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemIconOn"));
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						InfoHelper.getResID(mContext, iconSelected)), null, null);
			} else {
				radioButton.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemIconOff"));
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						InfoHelper.getResID(mContext, icon)), null, null);
			}
		} else {
			if (theIndex == currentTab) {
				radioButton.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemIconOn"));
			}
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					InfoHelper.getResID(mContext, icon)), null, null);
		}
    }
    
    /**
     * 对标签图片 进行设置，更新背景图片为选中状态  
     * @param radioButton
     * @param itemsSize
     * @param theIndex
     */
    private void radioButtonClicked(RadioButton radioButton, final int itemsSize, final int theIndex){
		// Relies on currentTab having been set to the clicked index beforehand. With tabConfig 1
		// it restyles every button, not only the clicked one. Other configs reset initSelected,
		// the button chosen in onCreate or onResume, to the itemDrawableXml background.
		if (tabConfig == 1) {
			radioButton.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemIconOn"));
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					InfoHelper.getResID(mContext, itemsList.get(theIndex).get("iconselect"))), null, null);
			for (int i = 0; i < itemsSize; i++) {
				if (i != currentTab) {
					final RadioButton member = (RadioButton) radioGroup.getChildAt(i);
					member.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemIconOff"));
					member.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
							InfoHelper.getResID(mContext, itemsList.get(i).get("icon"))), null, null);
				}
			}
		} else {
			initSelected.setBackgroundResource(ConfigHelper.getConfigMap(tabConfig).get("itemDrawableXml"));
		}
    }
    
    
    /**
     * 标签
     * @param tag
     * @param str
     * @param resIcon
     * @param content
     * @return
     */
    private TabHost.TabSpec buildTabSpec(final String tag, final String str, final int resIcon, final Intent content){
    	// The tag identifies the tab in the TabHost, and the intent's activity becomes the tab's
    	// content.
    	return mTabHost.newTabSpec(tag).setIndicator(str,getResources().getDrawable(resIcon)).setContent(content); 
    }
    
    /**
     * Has no effect until initTitleView has run. Passing true hides the refresh button and shows
     * the progress view; passing false does the reverse.
     */
    public static void progressBarDisplay(boolean isDisplay){
    	if(titleProgressView != null){
    		if(isDisplay){
    			titleRefreshBtn.setVisibility(View.GONE);
    			titleProgressView.setVisibility(View.VISIBLE);
    		}else {
    			titleProgressView.setVisibility(View.GONE);
    			titleRefreshBtn.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * 通过layoutID加载视图
     */
    private View makeView(int layoutID) {  
        return View.inflate(this, layoutID, null);  
    }
}
