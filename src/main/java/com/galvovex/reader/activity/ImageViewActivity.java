/*
 * A full-screen viewer for one column's images. onCreate reads the column id, start position,
 * count and share details from the intent extras, builds the column's image list through
 * ReaderHelper, and shows the chosen picture in an ImageSwitcher. Horizontal flings move
 * selectPosition through that list and load each picture asynchronously, and a single tap shows or
 * hides the title bar, bottom buttons and abstract. The download button saves the picture on a
 * background thread and reports back through a Handler as a toast. The share button offers targets
 * whose names are cached on the application object.
 */
package com.galvovex.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.AsyncImageLoader;
import com.galvovex.reader.common.CacheUtils;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.HttpDownloader;
import com.galvovex.reader.common.MapUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.ShareHelper;
import com.galvovex.reader.common.UrlConstants;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory{
	private Context mContext = null;
	private Activity instance=null;
	private View titleView=null;
	private View bottomView=null;
	private TextView titleNameView=null;
	private Button titleBackBtn=null;
	private ImageButton singleImageCloseBtn=null;
	private ImageButton downloadBtn=null;
	private ImageButton shareBtn=null;
	private ReaderApplication readApp=null;
	private AsyncImageLoader asyncImageLoader=null;
	private GestureDetector gestureDetector = null;//手势
	/**
	 * Starts false; onSingleTapUp flips it and sets the title bar, bottom bar and abstract to
	 * match.
	 */
	private boolean isBarShown = false;
	public ImageView imageView = null;
	/**
	 * One map per image, read by key (id, middlePicPath, abstract, url, title) wherever an image
	 * is shown, downloaded or shared.
	 */
	private ArrayList<HashMap<String,String>> images = null;
	private ImageSwitcher imageSwitcher = null;
	private TextView imageAbstract = null;
	/**
	 * Zero-based index into images; the counter text shows it plus one.
	 */
	private int selectPosition = 0;
	/**
	 * Taken as given from the extras and used only as the counter's denominator; flings are
	 * bounded by images.size() instead.
	 */
	private int totalCounter=0;
	/**
	 * Parallel to shareTargetTitleArr: the dialog shows the titles, and the chosen index picks the
	 * target name at the same position.
	 */
	private String[] shareTargetNameArr=null;
	private String[] shareTargetTitleArr=null;
	private String theTitle="";
	private String theUrl="";
	private String theImagePath="";
	/**
	 * Id of the image that should be on screen; load callbacks compare their captured id with it
	 * before touching the views.
	 */
	private int theNewsId=0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view);
        instance=this;
        mContext = ImageViewActivity.this.getApplicationContext();
        asyncImageLoader = new AsyncImageLoader(mContext);
        readApp = (ReaderApplication) this.getApplication();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	int columnid = extras.getInt("columnid");
            selectPosition = extras.getInt("position");
            totalCounter = extras.getInt("totalCounter");
            theTitle = extras.getString("title");
            theUrl = extras.getString("url");
            theImagePath = extras.getString("middlePicPath");
            // The column's stored image data is read for the current storage place and then turned
            // into the per-image list.
            HashMap<String, String> columnImagesMap = ReaderHelper.getColumnImagesMap(mContext, columnid, 0, FileUtils.getStorePlace());
            images = ReaderHelper.getColumnImgList(columnImagesMap);
        }
        // Must run before initFirstImageInfo, which writes to imageSwitcher, titleNameView and
        // imageAbstract.
        initView();//布局填充
		initFirstImageInfo(); //设置初始值
		gestureDetector = new GestureDetector(new MyGestureDetector());//手势监听器
		 // Every touch on the switcher is fed to the gesture detector; returning false still lets
		 // the switcher run its own touch handling.
		 imageSwitcher.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageViewActivity.this.gestureDetector.onTouchEvent(event);
				return false;
			} 
		 });
		 /**
	      * 获取分享应用名称
	      */
		shareTargetNameArr=readApp.shareTargetNameArr;
		shareTargetTitleArr=readApp.shareTargetTitleArr;
	    // Each array is fetched at most once per application object and then reused by later
	    // viewers; the two are filled independently if either is null.
	    if (shareTargetNameArr==null) {
			shareTargetNameArr=ShareHelper.getShareArr(mContext, 1);
			readApp.shareTargetNameArr=shareTargetNameArr;
		}
		if (shareTargetTitleArr==null) {
			shareTargetTitleArr=ShareHelper.getShareArr(mContext, 2);
			readApp.shareTargetTitleArr=shareTargetTitleArr;
		}
         // 数据分析
 		MobclickAgent.onEvent(mContext, "imageView");
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking; onPause and onResume are called as a pair.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView(){
		titleView = findViewById(R.id.title_bar_text);
		bottomView = findViewById(R.id.bottom_buttonlayout);	 
		titleNameView  = (TextView) findViewById(R.id.title_item_imagebutton);
		titleBackBtn  = (Button) findViewById(R.id.title_btn_weiboshare);
		singleImageCloseBtn   = (ImageButton) findViewById(R.id.image_linear_01);//关闭按钮
		downloadBtn = (ImageButton) findViewById(R.id.image_linear_05);//下载按钮
		shareBtn = (ImageButton) findViewById(R.id.image_linear_04);//分享按钮
		// Temporary text that shows the raw index; initFirstImageInfo replaces it straight away
		// with the one-based counter.
		titleNameView.setText(selectPosition+"/"+totalCounter);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.content_bottom);
		// The switcher builds its child views by calling makeView on this activity.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		imageSwitcher.setClickable(true);
		imageSwitcher.setPressed(true);
		imageSwitcher.setEnabled(true);
		imageAbstract = (TextView)findViewById(R.id.image_switcher);
		/********TitleBar后退按钮*********/
		titleBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageViewActivity.this.finish();			
			}
		});
		//关闭、下载、分享
		singleImageCloseBtn.setOnClickListener(listener);
		downloadBtn.setOnClickListener(listener);
		shareBtn.setOnClickListener(listener);		
	}
	
/**===================================================  填充图片信息 ======================================================**/
	private void initFirstImageInfo(){
		// Full picture address = the server prefix plus the image's relative middlePicPath.
		String url = readApp.pubServer + images.get(selectPosition).get("middlePicPath");//获取大图URL	
		int newsID=MapUtils.getInteger(images.get(selectPosition), "id");	
		// Set before the load is requested so that this image's callback passes the id check.
		theNewsId=newsID;
		Drawable drawable = null;
		try {
			imageSwitcher.setTag(url);
			// loadDrawable returns a drawable at once when it is cached; otherwise the callback
			// delivers it later. The placeholder below covers the wait. A loaded image is saved
			// through CacheUtils so later views find it; one that arrives after a swipe is dropped.
			drawable = asyncImageLoader.loadDrawable(newsID,MapUtils.getString(images.get(selectPosition), "middlePicPath"), url, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable d, String url){
					if(theNewsId!=newsID)return;
					if(d == null){
						// On a failed load only the background changes, so the placeholder image
						// set below stays in front.
						imageSwitcher.setBackgroundResource(R.drawable.list_image_default);
					}else{
						imageSwitcher.setImageDrawable(d);
						CacheUtils.saveDrawable(mContext, newsID, MapUtils.getString(images.get(selectPosition), "middlePicPath"), d);
					}
				} 
			});
			
			if (drawable != null){
				imageSwitcher.setImageDrawable(drawable);
			}else{
				imageSwitcher.setImageResource(R.drawable.image_default_big);
			}	
		} catch (Exception e) {
			// Any failure while loading is only logged; the counter and abstract below are still
			// filled in.
			Log.e("Error", "switch Exception");
		}		
		// For example, selectPosition 0 with totalCounter 12 shows "1/12".
		titleNameView.setText(String.valueOf(selectPosition+1)+"/"+totalCounter); //记录页数
		imageAbstract.setText(images.get(selectPosition).get("abstract"));	//图片摘要					
	}
	
	@Override
	public View makeView() {
		//动画效果参数
		imageView = new ImageView(this);
		// Each child view is black, fills the frame and scales its picture to fit, starting with
		// the large default picture until a real one is set.
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		Bitmap bitmapbg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_default_big);
		Drawable drawablebg = Drawable.createFromStream(InfoHelper.getInputStream(bitmapbg),"src");
		imageView.setImageDrawable(drawablebg);
		return imageView;
	};

	/**
	 * Required by OnItemSelectedListener; nothing happens on either selection event.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
	
/**==================================================  下载图片到手机 ==========================================================**/
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Flag 0 means saved and -1 means failed; any other download result shows no toast.
			int flag = msg.getData().getInt("flag");
			switch (flag) {
				case 0:	//下载成功
					makeShortText(mContext,"图片保存到："+msg.getData().getString("imgPath"));
					break;
				case -1:	//下载图片失败
					makeShortText(mContext,"保存图片失败！");
					break;
			}
		};
	};
	
/**=======================================================  下载线程 ==============================================================**/
	class ImageLoadThread implements Runnable{
		private String url = null;
		
		public ImageLoadThread(String url){
			this.url = url;
		}
		
		@Override
		public void run() {
			// Stays -1 for a blank URL, so that case is reported as a failure.
			int result = -1;
			String imgPath = Environment.getExternalStorageDirectory()+File.separator;
			if(!StringUtils.isBlank(url)){
				HttpDownloader httpDown = new HttpDownloader();
				String foldName = UrlConstants.CACHE_FOLDER+File.separator;
				String fileName = "img-"+InfoHelper.getFileName()+".JPG";
				// The downloader's return code goes straight into the message flag; the reported
				// path is the storage root plus folder and file name.
				result = httpDown.downFile(mContext,url, foldName, fileName, FileUtils.STORE_PLACE_SDCARD);
				imgPath += foldName + fileName; 
			}
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("flag", result);
			data.putString("imgPath", imgPath);
			message.setData(data);
			handler.sendMessage(message);
		}
	}
	 
/**========================================================  点击事件 ===========================================================**/
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			// Buttons are told apart by comparing view identity, since all three share this
			// listener.
			if(view == singleImageCloseBtn){					//关闭
				ImageViewActivity.this.finish();
			}else if(view == downloadBtn){
				// Storage is checked first, then the network; only when both pass does a new
				// download thread start, one per tap.
				if (!InfoHelper.isSDMounted()) {
					makeShortText(mContext, getString(R.string.sdcard_no_mounted));
				} else if (!InfoHelper.checkNetWork(mContext)) {
					makeShortText(mContext, getString(R.string.network_error));
				} else {	//下载图片
					String url = readApp.pubServer + images.get(selectPosition).get("middlePicPath");//获取大图URL	
					Thread thread = new Thread(new ImageLoadThread(url));					
					thread.start();
				}
			}else if(view == shareBtn){
				new AlertDialog.Builder(instance).setTitle("分享").setItems(shareTargetTitleArr, 
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								IntentObject intentObj=new IntentObject();
								// Title (or the fallback text when blank) followed directly by the
								// URL with no separator, e.g. title "A" and url "u" give "Au".
								intentObj.description=(StringUtils.isBlank(theTitle)?"新闻分享":theTitle)+theUrl;
				        	    Bundle bundle = new Bundle();
				        	    bundle.putString("shareTargetName", shareTargetNameArr[which]);
				       		    bundle.putString("content", intentObj.description);
				       		    bundle.putString("theImagePath", theImagePath);
				       		    Intent intent = new Intent();
				       		    intent.putExtras(bundle);
				       		    intent.setClass(mContext, Share2WeiboActivity.class);
				       		    intentObj.intent=intent;
				       		    // The prepared Share2WeiboActivity intent and the chosen target
				       		    // name are both handed to ShareHelper, which decides how to share.
				       		    ShareHelper.doShareAction(instance,shareTargetNameArr[which], intentObj);
				       		    dialog.dismiss();
							}
				 }).show();
			}
		}
	};
	
	private void makeShortText(Context context,String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Turns horizontal flings into image changes and single taps into toggling the bars.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returns false, but the detector is fed directly by the touch listener, which ignores
			// the result.
			return false;
		}

		/* 左右滑动切换图片 */
		public boolean onFling(MotionEvent e1,
				MotionEvent e2, float velocityX,
				float velocityY) {		
			// A fling that moves more than 250 px vertically is ignored whatever its horizontal
			// movement.
			if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
				return false;
			int imageCounter = images.size();
			
			// A leftward fling (start x minus end x over 120 px, speed over 200) moves to the next
			// image, e.g. 400 to 200 gives 200.
			if ((e1.getX() - e2.getX() > 120.0F)
					&& (Math.abs(velocityX) > 200.0F)) {
				selectPosition++;
				// Past the last image the index is stepped back and nothing is reloaded.
				if (selectPosition > imageCounter-1) {
					selectPosition--;
					Toast.makeText(mContext, "已经是最后一张图片", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(selectPosition<0)selectPosition = 0;
				theNewsId=MapUtils.getInteger(images.get(selectPosition), "id");		
			}
			

			// A rightward fling moves back; both tests cannot pass together because the x
			// differences have opposite signs.
			if ((e2.getX() - e1.getX() > 120.0F)
					&& (Math.abs(velocityX) > 200.0F)) {
				selectPosition--;
				if (selectPosition < 0){
					selectPosition = 0;
					Toast.makeText(mContext, "已经是第一张图片了", Toast.LENGTH_SHORT).show();
					return false;
				}
				theNewsId=MapUtils.getInteger(images.get(selectPosition), "id");				
			}				
			
			// A fling that passes neither test still reaches here and reloads the current image.
			imageSwitcher.destroyDrawingCache();
			HashMap<String, String> imageItem = images.get(selectPosition);
			
			final int newsID=MapUtils.getInteger(imageItem, "id");
			// The share fields follow the image on screen, so the share button acts on it rather
			// than on the intent's values.
			theUrl=MapUtils.getString(imageItem, "url");
			theTitle=MapUtils.getString(imageItem, "title");
			theImagePath=MapUtils.getString(imageItem, "middlePicPath");
			
			// Stays empty when the item has no middlePicPath.
			String url = "";
			if (imageItem.containsKey("middlePicPath")) {				
				url = readApp.pubServer + imageItem.get("middlePicPath").toString();// 获取大图URL	
			}	
			// The abstract defaults to empty when the item has none.
			String abText = "";
			if (imageItem.containsKey("abstract")) {
				if (imageItem.get("abstract").toString() != null) {
					abText = imageItem.get("abstract").toString();// 获取图片摘要
				}
			}			
			Drawable drawable =asyncImageLoader.loadDrawable(newsID,MapUtils.getString(imageItem, "middlePicPath"), url, new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable d, String url){
					// newsID is fixed for this request, while theNewsId changes with each fling,
					// so a slow result for an earlier image is dropped.
					if(theNewsId!=newsID)return;
					if(d == null){
						// Unlike the first load, a failure here replaces the image with the
						// placeholder.
						imageSwitcher.setImageResource(R.drawable.image_default_big);
					}else{
						imageSwitcher.setImageDrawable(d);
						CacheUtils.saveDrawable(mContext, newsID, MapUtils.getString(imageItem, "middlePicPath"), d);
					}
				} 
			});
			// Returns true only when a cached picture is shown at once; the abstract and counter
			// are updated either way.
			if (drawable != null){
				imageSwitcher.setImageDrawable(drawable);				
				imageAbstract.setText(abText);			 
				titleNameView.setText(String.valueOf(selectPosition+1)+"/"+totalCounter); 
				return true;
			} else {
				imageSwitcher.setImageResource(R.drawable.image_default_big);
				imageAbstract.setText(abText);
				titleNameView.setText(String.valueOf(selectPosition+1)+"/"+totalCounter); //记录页数
				return false;
			}
		}

		public void onLongPress(MotionEvent e) {}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Each tap shows or hides the title bar, bottom bar and abstract together, according to
		 * isBarShown.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			if(isBarShown){
				titleView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				imageAbstract.setVisibility(View.GONE);
				isBarShown = false;
			}else{
				titleView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				imageAbstract.setVisibility(View.VISIBLE);
				isBarShown = true;
			}
			return true;
		}				
	}
}
