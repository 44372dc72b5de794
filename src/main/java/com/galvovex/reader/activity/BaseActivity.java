/*
 * Shared base for the reader's secondary activities. It provides a custom title bar with a back
 * button, toast helpers, MediaStore path and thumbnail lookups, and resource-id lookups. It also
 * runs a horizontally scrolling column-title strip with left and right arrow buttons. Subclasses
 * must assign horizontalview, layout, webnav_left, webnav_right, instance and mContext and fill
 * mainColumnData, then call setMainColumnItemWidth before setColumnTitle, which also wires the
 * scroll and arrow listeners. getADData returns a copy of a list with ad marker entries inserted.
 */
package com.galvovex.reader.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.view.SubTitleGridView;
import com.galvovex.reader.view.TabBarView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends Activity{
	protected Button titleBackBtn = null;
	protected View titleView = null;
	protected View titleProgressView = null;
	protected ReaderApplication readApp = null;
	protected TextView titleNameView = null;
	public TabBarView mTabBarView = null;//顶部菜单栏
	protected SharedPreferences readerMsg = null; //首选项
	
	protected Activity instance = null;//实例
	protected Context mContext = null;//上下文
	
	//设置子类页面布局（一个内容，一个标题）
	protected void setContentView(int layoutResID, int titleLayoutResID) {
		// Android requires requestWindowFeature before setContentView, and setFeatureInt only
		// after the content is set, so this order is fixed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutResID);
		
	}
	
	//标题栏初始化。（1、获得控件 2、返回，按钮监听事件 3、文字）
	protected void initTitleView(final String title){
		titleView = findViewById(R.id.title_bar_text);
		titleNameView = (TextView)findViewById(R.id.title_item_imagebutton);
		titleBackBtn = (Button)findViewById(R.id.title_btn_weiboshare);
		// The back button simply finishes this activity.
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleProgressView = findViewById(R.id.title_view_title);
		
		titleNameView.setText(title);
	}
	

	/**
	 * A variant in which the caller decides what the back button does; it sets no title text.
	 */
	protected void initTitleView(final DialogUtils.DialogCallBack callBack){
		titleView = findViewById(R.id.title_bar_text);
		titleNameView = (TextView)findViewById(R.id.title_item_imagebutton);
		titleBackBtn = (Button)findViewById(R.id.title_btn_weiboshare);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.callBack();
			}
		});
		titleProgressView = findViewById(R.id.title_view_title);
	}
	
	/**
	 * makeLongText. <br> 弹出提示信息，时间较长，也可以用于后台调试 </br>
	 * @param context 上下文（提示信息在屏幕上显示的位置）
	 * @param text 输出字符串
	 */
	protected void makeLongText(Context context, final String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * makeShortText. <br> 弹出提示信息，时间较短，也可以用于后台调试 </br>
	 * @param context 上下文（提示信息在屏幕上显示的位置）
	 * @param text 输出字符串
	 */
	protected void makeShortText(Context context, final String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 通过活动，返回图片绝对路径.
	 * @param uri
	 * @return
	 */
	@SuppressWarnings("deprecation")
	protected String getAbsoluteImagePath(Uri uri) {
		String result = "";
		// "_data" is the MediaStore column holding the file path. The method returns "" when the
		// cursor is null or empty, and managedQuery ties the cursor to this activity's lifecycle.
		String[] proj = { "_data" };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        if(cursor != null){
        	int column_index = cursor.getColumnIndexOrThrow("_data");
            if(cursor.getCount() > 0 && cursor.moveToFirst()){
            	result = cursor.getString(column_index);
            }
        }
        
        return result;
	}
	
	/**
	 * 通过活动，返回视频文件绝对路径.
	 * @param uri
	 * @return
	 */
	protected String getAbsoluteVideoPath(Uri uri) {
		String result = "";
		String[] proj = { "_data" };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        if(cursor != null){
        	int column_index = cursor.getColumnIndexOrThrow("_data");
            if(cursor.getCount() > 0 && cursor.moveToFirst()){
            	result = cursor.getString(column_index);
            }
        }
        
        return result;
	}
	
	/**
	 * 获取缩略图
	 * @param act
	 * @param context
	 * @param imgName
	 * @param kind
	 * @return
	 */
	protected Bitmap loadImgThumbnail(Activity act, Context context, String imgName, int kind) {
		Bitmap bitmap = null;
		// Looks an image up by display name and uses the first match's _id for the thumbnail; kind
		// is a MediaStore thumbnail kind. Returns null when nothing matches.
		String[] proj = { "_id", "_display_name" };
        Cursor cursor = act.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
        		"_display_name=?", new String[]{ imgName }, null);
        if(cursor != null){
            if(cursor.getCount() > 0 && cursor.moveToFirst()){
            	ContentResolver crThumb = act.getContentResolver();
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inSampleSize = 1;
            	bitmap = MediaStore.Images.Thumbnails.getThumbnail( crThumb, cursor.getInt(0), kind, options ); 
            	// stopManagingCursor comes before close so the activity no longer handles the
            	// cursor in its lifecycle callbacks.
            	act.stopManagingCursor(cursor);
            	cursor.close();
            }
        }
		
		return bitmap;
	}
	
	/**
	 * 对话框 
	 * @param instance
	 * @param title
	 * @param message
	 * @param callBack
	 */
	protected void dialogBuilder(final Activity instance, final String title, final String message, final DialogUtils.DialogCallBack callBack){
		DialogUtils.dialogBuilder(instance, title, message, callBack);
	}
	
	public int getID(Context context, String id) {
			Resources resources = context.getResources();
			
			// Builds a full "package:id/name" string, so the type and package arguments can be
			// null; getIdentifier returns 0 when no resource matches.
			return resources.getIdentifier(context.getPackageName() + ":id/" + id,
					null, null);
	}
	
	public int getIDByLayout(Context context, String layout) {
			Resources resources = context.getResources();
			
			return resources.getIdentifier(context.getPackageName() + ":layout/" + layout,
				null, null);
	}
	
	public String getIMEI(Context context){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
			return tm.getDeviceId();
	}
	
	//每个主栏目 在 绘制标题类别的 宽度
	protected final int per =4 ;
	protected HorizontalScrollView horizontalview;
	protected LinearLayout layout = null;
	protected ArrayList<HashMap<String, String>> mainColumnData = new ArrayList<HashMap<String, String>>();
	protected int itemWidth = 0;//每个标题项的宽度
	protected int titleCount = 0;//顶部标题的数目
	
	protected int leftLastX = 0;//点击左按钮时上次记录的水平滚动位置
	protected int touchLastX = 0;//触摸时上次记录的水平滚动位置
	
	protected ImageButton webnav_left, webnav_right;
	
	/**
	 * 设置 main column title 宽度
	 */
	public void setMainColumnItemWidth() {
		
		DisplayMetrics dm = new DisplayMetrics();
		
		// Example: widthPixels 480 gives 474, and (474 - 35) / 4 = 109 with integer division.
		int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels-6;
		itemWidth = (screenWidth-35)/per;
	}
	
	public void setColumnTitle(final int index, final ColumnCallBack columnCallBack){
		titleCount = mainColumnData.size();
		
		// With at most per titles, both arrows are hidden; otherwise only the left arrow shows,
		// since the strip starts at scroll position 0.
		if(titleCount<=per){
			webnav_left.setVisibility(View.INVISIBLE);
			webnav_right.setVisibility(View.INVISIBLE);
		}else{
			webnav_left.setVisibility(View.VISIBLE);
			webnav_right.setVisibility(View.INVISIBLE);
		}
		
		SubTitleGridView subtitle = new SubTitleGridView(mContext, itemWidth, mainColumnData, index);
		
		//设置当前的提示条目
		columnCallBack.callBack(index);
		subtitle.setOnSubTitleSwitchListener(new SubTitleGridView.OnSubTitleSwitchListener() {
			@Override
			public void onSubTitleSwitchListener(int pageID, int pageCount) {
				//设置当前的提示条目
				columnCallBack.callBack(pageID);
			}
		});
		
		//实例化 线性布局 参数：其中一个参数是每种布局的宽，第二个是高
		int width= itemWidth*titleCount;
		LinearLayout layoutContent = new LinearLayout(instance);
		layoutContent.setLayoutParams(new ViewGroup.LayoutParams(width ,ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutContent.addView(subtitle);
		layout.addView(layoutContent);
		
		// Each call adds another layoutContent to layout and installs fresh listeners.
		ElementListenerEvent();
	}
	
	public void ElementListenerEvent(){
		//设置TouchLister
		horizontalview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//画布的 水平坐标
				int iCurrentX = horizontalview.getScrollX();
				if(BaseActivity.this.titleCount<=per){
					webnav_right.setVisibility(View.INVISIBLE);
					webnav_left.setVisibility(View.INVISIBLE);
				}else{
					if(iCurrentX ==touchLastX&&touchLastX !=0){
						webnav_left.setVisibility(View.INVISIBLE);
						webnav_right.setVisibility(View.VISIBLE);
					}
					if(iCurrentX == touchLastX&&touchLastX==0){
						webnav_left.setVisibility(View.VISIBLE);
						webnav_right.setVisibility(View.INVISIBLE);
					}
					if(iCurrentX != touchLastX&&touchLastX != 0){
						webnav_left.setVisibility(View.VISIBLE);
						webnav_right.setVisibility(View.VISIBLE);
					}
				}
				touchLastX = iCurrentX;
				// Returning false lets the scroll view still handle the touch and scroll.
				return false;
			}
		});
		
		//设置OnClickListener
		webnav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getScrollX is read just after the fling starts, so it mostly reflects the
				// position before the animation has moved.
				horizontalview.fling(300);
				int iCurrentX = horizontalview.getScrollX();
				if(BaseActivity.this.titleCount<=per){
					webnav_left.setVisibility(View.INVISIBLE);
					webnav_right.setVisibility(View.INVISIBLE);
				}else{
					// Compares with the position from the previous left click: at 0 on both
					// clicks, or moved forward, both arrows show; stuck at a positive position,
					// only the right arrow shows.
					if(iCurrentX == leftLastX&&leftLastX == 0){
						webnav_right.setVisibility(View.VISIBLE);
						webnav_left.setVisibility(View.VISIBLE);
					}
					if(iCurrentX > leftLastX&&iCurrentX != 0){
						webnav_right.setVisibility(View.VISIBLE);
						webnav_left.setVisibility(View.VISIBLE);
					}
					if(iCurrentX == leftLastX&&iCurrentX > 0){
	 					webnav_right.setVisibility(View.VISIBLE);
	 					webnav_left.setVisibility(View.INVISIBLE);
					}
				}
				leftLastX = iCurrentX;
			}
		});
		
		//设置OnClickListener
		webnav_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				horizontalview.fling(-300);
				int iCurrentX = horizontalview.getScrollX();
				if(BaseActivity.this.titleCount<=per){
					webnav_right.setVisibility(View.INVISIBLE);
					webnav_left.setVisibility(View.INVISIBLE);
				}else{
					// Once the strip is back at position 0, only the left arrow shows.
					if(iCurrentX == 0){
						webnav_right.setVisibility(View.INVISIBLE);
						webnav_left.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * 插入广告条目
	 */
	public ArrayList<HashMap<String, String>> getADData(ArrayList<HashMap<String, String>> data){
		//添加广告
		final ArrayList<HashMap<String, String>> dataWithAD = new ArrayList<HashMap<String,String>>();
		// Works on a copy so the caller's list is untouched; data must be non-null, because addAll
		// runs before the null check.
		dataWithAD.addAll(data);
		final HashMap<String, String> ad = new HashMap<String, String>();
		ad.put("wooboo", "wooboo");
		
		if(dataWithAD != null){
			// The size is captured before any insert, so all checks use the original size. Example
			// with 12 items: add(3) makes 13, then add(12) puts the second marker at index 12, so
			// markers sit at 3 and 12. With 11 items, the marker goes in at 3 and the append lands
			// at 12. Lists with fewer than 3 items are returned unchanged.
			final int dataSize = dataWithAD.size();
			if(dataSize == 3){
				dataWithAD.add(ad);
			}
			if(dataSize >= 4){
				dataWithAD.add(3, ad);
			}
			if(dataSize == 11){
				dataWithAD.add(ad);
			}
			if(dataSize >= 12){
				dataWithAD.add(12, ad);
			}
		}
		
		return dataWithAD;
	}
	
	/**
	 * Receives the position of the column title that is now current.
	 */
	public static interface ColumnCallBack{
		public void callBack(int position);
	}
	
}
