/*
 * Shows one news article in a WebView and lets the reader step through its neighbours, change the
 * font size, share the article, and add it to or remove it from the collect store. onCreate runs
 * initView before initParams, because initParams attaches listeners to the views that initView
 * finds. initParams then reads the article fields from the intent extras and picks the page list
 * from DataAdapterFactory. loadUrl hides the WebView behind a progress layout, and dealUrlLoad
 * moves currentID and copies in the chosen entry's fields. At full progress, dealAfterUrlLoad
 * updates the counter text and the collect buttons.
 */
package com.galvovex.reader.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.adapter.DataAdapterFactory;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.HttpDownloader;
import com.galvovex.reader.common.ReadStatusHelper;
import com.galvovex.reader.common.ShareHelper;
import com.galvovex.reader.common.WebViewUtils;
import com.galvovex.reader.provider.CollectColumn;
import com.galvovex.reader.provider.CollectProvider;
import com.mobclick.android.MobclickAgent;
import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.WoobooAdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻内容展示类
 * 
 */
public class ContentViewActivity extends BaseActivity implements View.OnClickListener,AdListener {

	/**
	 * 正文文本初始值
	 */
	public static int FONT_SIZE_INIT = 14;

	/**
	 * webView is hidden and webViewInit is shown while a page loads. onProgressChanged swaps them
	 * back at 100.
	 */
	private WebView webView = null;
	private LinearLayout webViewInit = null;

	/**
	 * 返回按钮
	 */
	private Button backBtn = null;
	/**
	 * 上一条新闻按钮
	 */
	private ImageButton preBtn = null;
	/**
	 * 下一条新闻按钮
	 */
	private ImageButton nextBtn = null;
	/**
	 * Only one of collectBtn and cancleCollectBtn is visible at a time. setCollectButtonBg and the
	 * toggle in onClick switch them.
	 */
	private ImageButton collectBtn;
	private ImageButton cancleCollectBtn;
	private ImageButton shareBtn;
	private ImageButton zoomOutBtn;
	private ImageButton zoomInBtn;

	private TextView textView;

	private Intent intent = null;
	private Uri mUri = null;
	/**
	 * These fields describe the article now shown. dealUrlLoad overwrites them when paging, and
	 * the collect toggle and the share dialog read them.
	 */
	private String theUrl = "";
	private String theAbstract = "";
	private String theTitle = "";
	private String theIcon = "";
	private String middlePicPath = "";
	private String pubtime = "";
	private int currentID;

	/**
	 * currentCounter is the size of docList, and currentID is a zero-based index into it. For
	 * example, index 0 of 5 entries shows as "1/5".
	 */
	private int currentCounter = 0;
	private ArrayList<HashMap<String, String>> docList = null;
	/**
	 * isCollect picks both the list source and the map key names used in dealUrlLoad.
	 */
	private boolean isCollect = false;
	private int colectID;
	private WoobooAdView ad_wooboo;
	private int theNewsID;

	/**
	 * The size in px applied by fontSizeSet. It is reset to FONT_SIZE_INIT whenever the page
	 * changes.
	 */
	private int contentSize = FONT_SIZE_INIT;//初始值14

	private String[] shareTargetNameArr = null;
	private String[] shareTargetTitleArr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On Android, window features must be requested before any content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_view);
		MobclickAgent.onEvent(mContext, "newsView");
		initView();
		initParams();
		ad_wooboo.setAdListener(this);
		setCollectButtonBg();// 设置收藏按钮背景
		// An increment of 0 loads theUrl from the extras without moving currentID.
		this.loadUrl(0);
		initShareParams();
		setPageButtonBg();
		//已经阅读标记
		if (ReadStatusHelper.isReadStatusMarked(mContext)) {
			ReadStatusHelper.newsRead(instance,mContext,theNewsID);
		}
		Log.i("ContentViewActivity", "onCreate");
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

	/**
	 * 初始化参数
	 */
	private void initParams() {
		instance = this;
		mContext = this.getApplicationContext();
		this.intent = this.getIntent();// 获取intent
		// The intent's data is replaced here, so mUri is always the collect provider URI.
		this.intent.setData(CollectProvider.CONTENT_URI);// 内容提供者URI
		this.intent.setAction(Intent.ACTION_INSERT);// 设置动作
		mUri = this.intent.getData();
		readApp = (ReaderApplication) this.getApplication();
		// 从intent中获取信息
		Bundle bundle = this.intent.getExtras();
		theUrl = bundle.getString("theUrl");
		theAbstract = bundle.getString("theAbstract");
		theTitle = bundle.getString("theTitle");
		theIcon = bundle.getString("theIcon");
		currentID = bundle.getInt("currentID");
		colectID = bundle.getInt("colectID");
		theNewsID = bundle.getInt("theNewsID");
		isCollect = bundle.getBoolean("isCollect");
		middlePicPath = bundle.getString("middlePicPath");
		pubtime = bundle.getString("pubtime");	

		// Collected items use the list CollectListActivity stored under key 100. Other items use
		// the list stored under the application's thisAttID.
		if (isCollect) {
			docList = DataAdapterFactory.getDataList(instance, 100);
		} else {
			docList = DataAdapterFactory.getDataList(instance,
					readApp.thisAttID);
		}
		// The counter is fixed here. Paging clamps against it and never grows it.
		currentCounter = docList.size();

		collectBtn.setOnClickListener(this);
		cancleCollectBtn.setOnClickListener(this);
		textView.setText(
					currentID + 1 + "/" + currentCounter);
		backBtn.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// The share button has its own listener and does not go through this class's onClick.
		shareBtn.setOnClickListener(new AlertClickListener());
		zoomOutBtn.setOnClickListener(this);
		zoomInBtn.setOnClickListener(this);
	}

	/**
	 * 初始化分享相关参数
	 */
	private void initShareParams() {
		// Both share arrays are cached on the application. ShareHelper builds them with types 1
		// and 2 only when the cache is null, and later screens reuse them.
		shareTargetNameArr = readApp.shareTargetNameArr;
		shareTargetTitleArr = readApp.shareTargetTitleArr;
		if (shareTargetNameArr == null) {
			shareTargetNameArr = ShareHelper.getShareArr(mContext, 1);
			readApp.shareTargetNameArr = shareTargetNameArr;
		}
		if (shareTargetTitleArr == null) {
			shareTargetTitleArr = ShareHelper.getShareArr(mContext, 2);
			readApp.shareTargetTitleArr = shareTargetTitleArr;
		}
	}

	/**
	 * 加载网址
	 * 
	 * @param increment
	 */
	private void loadUrl(int increment) {
		// The clients are re-created on each call. The WebChromeClient is what ties load
		// completion back to dealAfterUrlLoad.
		webViewInit.setVisibility(View.VISIBLE);// 初始化进度条
		webView.setVisibility(View.GONE);
		// Set web chrome client
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress swaps the views and refreshes the counter and buttons.
				// Partial progress leaves the progress layout in place.
				if (newProgress == 100) {
					webViewInit.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					dealAfterUrlLoad();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		// 处理页面加载
		dealUrlLoad(increment);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 广告
		ad_wooboo = (WoobooAdView) this.findViewById(R.id.content_view);
		backBtn = (Button) this.findViewById(R.id.view_title);
		preBtn = (ImageButton) this.findViewById(R.id.view_btn_next);
		nextBtn = (ImageButton) this.findViewById(R.id.ViewBorderMain);

		collectBtn = (ImageButton) this
				.findViewById(R.id.view_btn_collect_cancle);
		cancleCollectBtn = (ImageButton) this.findViewById(R.id.view_left_inner);
		shareBtn = (ImageButton) this.findViewById(R.id.view_btn_zoomout);
		zoomOutBtn=(ImageButton)this.findViewById(R.id.view_right_inner);
		zoomInBtn=(ImageButton)this.findViewById(R.id.AppAwareHeader);

		textView = (TextView) this.findViewById(R.id.view_btn_pre);
		webView = (WebView) this.findViewById(R.id.content_init);
		webViewInit = (LinearLayout) this
				.findViewById(R.id.content_init_progressbar);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the page gives the WebView focus so it can take key input. Returning
				// false leaves the touch to the WebView's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 根据是否收藏设置按钮背景样式
	 */
	private void setCollectButtonBg() {
		// Any row with this news id counts as collected, which shows the cancel button. The cursor
		// is closed on both branches.
		Cursor cursor = this.getContentResolver().query(mUri,
				CollectColumn.PROJECTION_COLLECT,
				"COLLECT_NEWSID = " + theNewsID, null, null);// 查询完需要关闭cursor
		if (cursor != null && cursor.getCount() > 0) {
			collectBtn.setVisibility(View.GONE);
			cancleCollectBtn.setVisibility(View.VISIBLE);
			cursor.close();
		} else {
			collectBtn.setVisibility(View.VISIBLE);
			cancleCollectBtn.setVisibility(View.GONE);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 设置上下篇按钮背景样式
	 */
	private void setPageButtonBg() {
		// With 5 entries, index 0 gets the disabled back art and index 4 gets the disabled forward
		// art. Indexes in between get the active arrows.
		if (currentID != 0) {// 非首篇，则提示背景
			preBtn.setBackgroundResource(R.drawable.arrow_left_btn);
		} else {
			preBtn.setBackgroundResource(R.drawable.backbutton_no);
		}

		if (currentID != (currentCounter - 1)) {// 非尾篇，则提示背景
			nextBtn.setBackgroundResource(R.drawable.arrow_right_btn);
		} else {
			nextBtn.setBackgroundResource(R.drawable.forwordbutton_no);
		}
	}

	/**
	 * 处理加载页面
	 */
	private void dealUrlLoad(int increment) {
		// With increment 0 the fields from the extras are kept. Otherwise currentID is clamped to
		// the range 0 to currentCounter - 1. For example, index 4 of 5 plus 1 gives 5, which
		// clamps back to 4.
		if (increment != 0 && docList != null && docList.size() != 0) {
			currentID += increment;
			if (currentID < 0) {
				currentID = 0;
			} else if (currentID > currentCounter - 1) {
				currentID = currentCounter - 1;
			}
			// Collect-list maps use the key names written by CollectListActivity. Other lists use
			// url, title, abstract, picPath and id. In both cases the news id is parsed from its
			// string form.
			if (isCollect) {
				theUrl = docList.get(currentID).get("theUrl");
				theTitle = docList.get(currentID).get("theTitle");
				theAbstract = docList.get(currentID).get("theAbstract");
				theIcon = docList.get(currentID).get("theIcon");
				theNewsID = Integer.parseInt(docList.get(currentID).get(
						"theNewsID"));
				middlePicPath = docList.get(currentID).get("middlePicPath");
			} else {
				theUrl = docList.get(currentID).get("url");
				theTitle = docList.get(currentID).get("title");
				theAbstract = docList.get(currentID).get("abstract");
				theIcon = docList.get(currentID).get("picPath");
				middlePicPath = docList.get(currentID).get("middlePicPath");
				theNewsID = Integer.parseInt(docList.get(currentID).get("id"));
			}
		}
		// A page loads only when the network check passes and the URL is not blank.
		if (InfoHelper.checkNetWork(mContext) && !StringUtils.isBlank(theUrl)) {
			this.webView.loadUrl(theUrl);
		}
	}

	/**
	 * 页面加载完成后处理的事情
	 */
	private void dealAfterUrlLoad() {
		this.textView.setText(
				currentID + 1 + "/" + currentCounter);
		setCollectButtonBg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons share one toggle. If a row with this news id exists it is deleted by news
		// id; otherwise a row is inserted. The buttons swap only when the delete count is positive
		// or the insert returns a URI. The add2Fav event is sent on every insert attempt.
		case R.id.view_btn_collect_cancle:
		case R.id.view_left_inner:
			// In this branch the row reuses colectID as its _ID and leaves out COLLECT_MIDDLE. The
			// other branch stores middlePicPath and leaves the id to the provider.
			if (isCollect) {// 从收藏列表中收藏/取消收藏过来,按照newsid筛选
				ContentValues values = new ContentValues();
				values.put(CollectColumn.COLLECT_TITLE, theTitle);
				values.put(CollectColumn.COLLECT_ABSTRACT, theAbstract);
				values.put(CollectColumn.COLLECT_ICON, theIcon);
				values.put(CollectColumn.COLLECT_URL, theUrl);
				values.put(CollectColumn.COLLECT_NEWSID, theNewsID);
				values.put(CollectColumn._ID, colectID);
				Cursor cursor = this.getContentResolver().query(mUri,
						CollectColumn.PROJECTION_COLLECT,
						"COLLECT_NEWSID = " + theNewsID, null,
						null);// 查询完需要关闭cursor
				if (cursor != null && cursor.getCount() > 0) {
					int ret = this.getContentResolver().delete(mUri,
							"COLLECT_NEWSID =" + theNewsID,
							null);
					if (ret > 0) {
						makeShortText(mContext, "已从我的收藏中移除");
						collectBtn.setVisibility(View.VISIBLE);
						cancleCollectBtn.setVisibility(View.GONE);
					}
					cursor.close();
				} else {
					Uri uri = this.getContentResolver().insert(mUri, values);
					if (uri != null) {
						makeShortText(mContext, "已添加到我的收藏");
						collectBtn.setVisibility(View.GONE);
						cancleCollectBtn.setVisibility(View.VISIBLE);
					}
					MobclickAgent.onEvent(mContext, "add2Fav");
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(CollectColumn.COLLECT_TITLE, theTitle);
				values.put(CollectColumn.COLLECT_ABSTRACT, theAbstract);
				values.put(CollectColumn.COLLECT_ICON, theIcon);
				values.put(CollectColumn.COLLECT_MIDDLE, middlePicPath);
				values.put(CollectColumn.COLLECT_URL, theUrl);
				values.put(CollectColumn.COLLECT_NEWSID, theNewsID);
				Cursor cursor = this.getContentResolver().query(mUri,
						CollectColumn.PROJECTION_COLLECT,
						"COLLECT_NEWSID = " + theNewsID, null,
						null);// 查询完需要关闭cursor
				if (cursor != null && cursor.getCount() > 0) {
					int ret = this.getContentResolver().delete(mUri,
							"COLLECT_NEWSID =" + theNewsID,
							null);
					if (ret > 0) {
						makeShortText(mContext, "已从我的收藏中移除");
						collectBtn.setVisibility(View.VISIBLE);
						cancleCollectBtn.setVisibility(View.GONE);
					}
					cursor.close();
				} else {
					Uri uri = this.getContentResolver().insert(mUri, values);
					if (uri != null) {
						makeShortText(mContext, "已添加到我的收藏");
						collectBtn.setVisibility(View.GONE);
						cancleCollectBtn.setVisibility(View.VISIBLE);
					}
					MobclickAgent.onEvent(mContext, "add2Fav");
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			break;
		case R.id.view_right_inner:
			// Each tap adds 1px while the size is at most 18, so 18 becomes 19 and the next tap is
			// ignored.
			if (contentSize <= 18) {
				contentSize++;
				this.fontSizeSet();
			}
			break;
		case R.id.AppAwareHeader:
			// Each tap removes 1px while the size is at least 12, so the smallest size reached is
			// 11.
			if (contentSize >= 12) {
				contentSize--;
				fontSizeSet();
			}
			break;	
		case R.id.view_title:// 返回按钮
			this.finish();
			break;
		case R.id.view_btn_next:// 上一条
			// The end checks stop stepping past the first or last entry. The page buttons are
			// still refreshed, and the size is reset because the reloaded page drops the
			// script-set style.
			if (currentID != 0) {
				this.loadUrl(-1);
			}
			setPageButtonBg();
			contentSize = FONT_SIZE_INIT;
			break;
		case R.id.ViewBorderMain:// 下一条
			if (currentID != currentCounter - 1) {
				this.loadUrl(+1);
			}
			setPageButtonBg();
			contentSize = FONT_SIZE_INIT;
			break;
		}
	}

	/**
	 * 通过控制div内容大小来动态设置字号
	 */
	private void fontSizeSet() {
		// For a contentSize of 15 this builds
		// javascript:document.getElementById('div_content').style.fontSize='15px'. Loading it runs
		// on the current page, which relies on JavaScript being enabled in initView and on the
		// page having a div_content element.
		String baseJS = "javascript:";
		String fontSizeJS = "document.getElementById('div_content').style.fontSize='";
		StringBuffer jsBuffer = new StringBuffer();
		jsBuffer.append(baseJS).append(fontSizeJS).append(contentSize)
				.append("px'");
		webView.loadUrl(jsBuffer.toString());
	}

	/**
	 * 分享工具类
	 */
	class AlertClickListener implements View.OnClickListener {
		/**
		 * The chosen index selects a title from shareTargetTitleArr and a name from
		 * shareTargetNameArr, so both arrays must line up by index. The shared text is the title,
		 * or "新闻分享" when the title is blank, joined directly to the URL. It is then passed through
		 * an intent for Share2WeiboActivity.
		 */
		public void onClick(View v) {
			new AlertDialog.Builder(instance).setTitle("分享").setItems(shareTargetTitleArr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IntentObject intentObj = new IntentObject();
							intentObj.description = (StringUtils
											.isBlank(theTitle) ? "新闻分享"
											: theTitle) + theUrl;
							Bundle bundle = new Bundle();
							bundle.putString("shareTargetName",shareTargetNameArr[which]);			
							bundle.putString("content",
									intentObj.description);
							bundle.putString("theImagePath",middlePicPath);
							Intent intent=new Intent();
							intent.putExtras(bundle);
							intent.setClass(mContext, Share2WeiboActivity.class);//将第三方分享的相关信息封装到自己的封装页面
							intentObj.intent = intent;
							ShareHelper.doShareAction(instance,
									shareTargetNameArr[which], intentObj);
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * 报纸阅读Html下载线程
	 */
	class HtmlDownloadThread implements Runnable {

		@Override
		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			String htmlContent = httpDownloader.download(theUrl);
			ArrayList<String> imgs = WebViewUtils.getHtmlImgs(htmlContent);
			ArrayList<String> absolutePics = WebViewUtils
					.getAbsoluteHtmlImgs(theUrl, htmlContent, imgs);
			WebViewUtils.downloadHtmlFile(mContext, theNewsID, pubtime,
					htmlContent, imgs);
			WebViewUtils.downloadHtmlImages(mContext, theNewsID, absolutePics);
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * A Handler built with no arguments runs on the looper of the thread that creates it. Any
	 * message it gets reloads theUrl.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			webView.loadUrl(theUrl);
		}
	};

	/**
	 * The three AdListener callbacks have empty bodies, so ad events do not change this screen.
	 */
	@Override
	public void onPlayFinish() {

	}

	@Override
	public void onFailedToReceiveAd(Object ad) {

	}

	@Override
	public void onReceiveAd(Object ad) {

	}

}
