/*
 * Hosts a two-tab interaction screen whose tabs come from R.xml.list_interaction_tab: a submission
 * form and a ballot or survey panel. onCreate builds the tab bar, greys out the submit button and
 * starts ConfigDownThread, which reads the app config off the UI thread, stores the server
 * addresses and posts to handler so the button is re-enabled on the main thread. Switching tabs
 * hides every other tab view and calls choiceFunction, which either wires up the form fields or
 * inflates the ballot layout. The static BallotVisitActivity.isFlagOfBackDown, set by
 * choiceFunction and the ballot flow, decides what the back key does.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.mobile.common.MediaUtils;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Column;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.XmlParseUtils;
import com.galvovex.reader.provider.AutoCompleteTextProvider;
import com.galvovex.reader.view.TabBarView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 互动交流(报料、投票)
 */
public class InteractionActivity extends VisitActivity {
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0; // sd卡图片请求码
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1; // 相机请求码
	public static final int REQUEST_CODE_GETVIDEO_BYSDCARD = 2; // sd卡视频请求码
	public static final int REQUEST_CODE_GETVIDEO_BYCAMERA = 3; // 视频请求码
	/**
	 * Static, so it is shared across instances and stays set after this activity finishes.
	 */
	public static ProgressBar progressBar; // 进度条（图片）
	/**
	 * Tab views keyed by their id name, so findViewById runs once per name; recreated on every
	 * onCreate.
	 */
	public static HashMap<String, View> viewCacheMap = null;
	/**
	 * One map per tab with the keys title, id and layout; list position is the tab index that
	 * choiceFunction switches on.
	 */
	private ArrayList<HashMap<String, String>> itemsList = null;
	private LinearLayout linear_imageview = null; // 提交信息布局
	private LinearLayout linear_img_show; // 图片显示布局
	private Bitmap defaultImage = null; // 默认初始化图片
	private Bitmap defaultVideo = null; // 默认初始化视频
	private Resources res; // 取出资源文件
	private ProgressDialog dialog = null;
	private BallotVisitActivity oBallotVisitActivity = null;
	private ContentResolver resolver = null;
	private Uri mUri = null;

	// 布局控件定义开始
	private EditText bl_name;// 姓名
	private AutoCompleteTextView bl_tel;// 电话
	private EditText bl_theme;// 主题
	private EditText bl_content;// 报料内容
	private ImageView bl_select_img;// 图片
	private ImageView bl_del_img;// 删除
	private ImageView bl_img_video;
	private Button sub_button;// 提交
	private View currentView;
	// 布局控件定义结束

	/**
	 * 配置加载完成后启用提交按钮
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; if baoliaoServer is still null, nothing changes and
			// the button stays grey and unclickable.
			if (baoliaoServer != null) {
				sub_button.setClickable(true);
				sub_button.setTextColor(Color.BLACK);
				AndroidReader.progressBarDisplay(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction);
		instance = this;
		mContext = getApplicationContext();
		readApp = (ReaderApplication) getApplication();
		mTabBarView = (TabBarView) findViewById(R.id.two);// 第二屏
		oBallotVisitActivity = new BallotVisitActivity(readApp);
		res = getResources();
		dialog = new ProgressDialog(this);
		resolver = this.getContentResolver();
		// 检索访问路径
		Intent intent = getIntent();
		// The provider URI is written into the launching intent and read straight back, so mUri
		// always holds AutoCompleteTextProvider.CONTENT_URI.
		intent.setData(AutoCompleteTextProvider.CONTENT_URI);
		mUri = intent.getData();
		viewCacheMap = new HashMap<String, View>();
		itemsList = XmlParseUtils.getList(mContext,
				R.xml.list_interaction_tab, "item");
		dealColumnTab();
		// Kept disabled until handler sees a server address, so no submission is made before the
		// config download finishes.
		sub_button.setClickable(false);
		sub_button.setTextColor(Color.GRAY);
		AndroidReader.progressBarDisplay(true);
		// The config read runs on its own thread; it reports back only through
		// handler.sendEmptyMessage.
		Thread thread = new Thread(new ConfigDownThread());
		thread.start();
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
		AndroidReader.progressBarDisplay(false);
	}

	/**
	 * 转换col对象
	 * 
	 * @return
	 */
	private ArrayList<Column> getColumn() {
		// A missing or empty item list gives the tab bar an empty column list instead of null.
		ArrayList<Column> columnsList = new ArrayList<Column>();
		if (itemsList == null || itemsList.size() == 0) {
			return columnsList;
		}
		for (int i = 0; i < itemsList.size(); i++) {
			Column col = new Column();
			// Only the title reaches the tab bar; id and layout stay in itemsList for the
			// callback.
			col.setColumnName(itemsList.get(i).get("title"));
			columnsList.add(col);
		}
		return columnsList;
	}

	/**
	 * 处理TabBar的切换
	 */
	private void dealColumnTab() {
		mTabBarView.setTabBar(mContext, getColumn(), 0, new ColumnCallBack() {
			@Override
			public void callBack(int index) {
				// Every tab other than the chosen one is hidden; for example, with two items and
				// index 1, item 0 goes GONE while item 1 becomes visible and choiceFunction(1, its
				// layout) runs.
				for (int i = 0; i < itemsList.size(); i++) {
					if (i != index) {
						getView(itemsList.get(i).get("id")).setVisibility(
								View.GONE);
					} else {
						currentView = getView(itemsList.get(index).get("id"));
						currentView.setVisibility(View.VISIBLE);
						choiceFunction(index, itemsList.get(index).get("layout"));
					}
				}
			}
		});
	}

	/**
	 * 获取控件对象
	 * 
	 * @param idName
	 * @return
	 */
	private View getView(String idName) {
		View view;
		// A null result from findViewById is cached too, so a bad id name keeps returning null.
		if (viewCacheMap.containsKey(idName)) {
			view = viewCacheMap.get(idName);
		} else {
			view = findViewById(getID(mContext, idName));
			viewCacheMap.put(idName, view);
		}
		return view;
	}

	/**
	 * 选择功能项
	 * 
	 * @param index
	 */
	private void choiceFunction(int index, String layoutName) {
		// The literal cases 0 and 1 rely on the order of items in the tab XML.
		switch (index) {
		// 报料
		case 0:
			// 0 tells onKeyDown that the form tab is showing.
			BallotVisitActivity.isFlagOfBackDown = 0;
			initBLParams();
			setOtherEmpty();
			break;
		// 投票、调查
		case 1:
			// The keyboard opened from the form is hidden before the ballot panel is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			BallotVisitActivity.isFlagOfBackDown = 1;
			((LinearLayout) currentView).removeAllViewsInLayout();
			initBallotParams(layoutName);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化参数
	 */
	private void initBLParams() {
		// 获取组件对象
		bl_name = (EditText) findViewById(R.id.BL_ET_tel);
		bl_tel = (AutoCompleteTextView) findViewById(R.id.BL_ET_theme);
		bl_theme = (EditText) findViewById(R.id.BL_ET_content);
		bl_content = (EditText) findViewById(R.id.BL_img_sel);
		bl_select_img = (ImageView) findViewById(R.id.linear_layout_backgroud);
		bl_del_img = (ImageView) findViewById(R.id.BL_img_vido);
		bl_img_video = (ImageView) findViewById(R.id.BL_btn_sub);
		sub_button = (Button) findViewById(com.galvovex.xinan.R.id.BL_btn_sub);
		progressBar = (ProgressBar) findViewById(R.id.web);
		linear_img_show = (LinearLayout) findViewById(R.id.image_progressBar);
		linear_imageview = (LinearLayout) findViewById(R.id.BL_img_del);
		defaultVideo = BitmapFactory.decodeResource(res,
				R.drawable.movie_player);
		defaultImage = BitmapFactory.decodeResource(res,
				R.drawable.bl_default_img);
		// Image views and text fields are passed to initParams as arrays in this order.
		ImageView[] imgBtn = { bl_select_img, bl_img_video, bl_del_img };
		EditText[] editText = { bl_name, bl_tel, bl_theme, bl_content };
		initParams(sub_button, imgBtn, editText, progressBar, instance,
				mContext, linear_img_show, defaultImage, defaultVideo, dialog);
		initVisitView();
	}

	/**
	 * 监听事件设置
	 */
	private void initVisitView() {
		// 选择图片、视频、历史信息
		bl_select_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = { "手机相册", "手机照相", "手机视频" };
				imageChooseItem(items);
			}
		});
		// 删除图片、视频
		bl_del_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleImgMsg();
			}
		});
		// 提交以上信息
		sub_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a passing check disables the button and shows the progress dialog, which
				// stops a second tap from sending the same form while it is in flight.
				if(submitCheck()){
					sub_button.setEnabled(false);
					dialog.setMessage("提交中...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);
					dialog.show();
					subVisitMsg(getVisitInfo());
				}
			}
		});
		// Tapping the surrounding layout closes the keyboard.
		linear_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (view == linear_imageview) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}
	
	private boolean submitCheck() {
		boolean checkRet = true;
		// Checks run in order name, phone, content, and only the first failure shows a toast; the
		// theme field is not required.
		if(StringUtils.isBlank(bl_name.getText().toString())){
			Toast.makeText(mContext, getString(R.string.disclose_check_name), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}else if(StringUtils.isBlank(bl_tel.getText().toString())){
			Toast.makeText(mContext, getString(R.string.disclose_check_number), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}else if(StringUtils.isBlank(bl_content.getText().toString())){
			Toast.makeText(mContext, getString(R.string.disclose_check_content), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}
		return checkRet;
	}

	/**
	 * 获取报料信息
	 * 
	 * @return
	 */
	private Map<String, String> getVisitInfo() {
		// Text values pass through StringUtils.StringToString; attachmentPath, isSuggestion and
		// address are always sent as empty strings.
		Map<String, String> msgInfo = new HashMap<String, String>();
		msgInfo.put("realName",
				StringUtils.StringToString(bl_name.getText().toString()));
		msgInfo.put("mobile",
				StringUtils.StringToString(bl_tel.getText().toString()));
		msgInfo.put("title",
				StringUtils.StringToString(bl_theme.getText().toString()));
		msgInfo.put("content",
				StringUtils.StringToString(bl_content.getText().toString()));
		msgInfo.put("attachmentPath", "");
		msgInfo.put("isSuggestion", "");
		msgInfo.put("address", "");
		return msgInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled picks and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYSDCARD:// 获取sd卡图片数据
				Uri otherUri = data.getData(); // 系统图库
				String otherAddress = getAbsoluteImagePath(otherUri);
				// The type comes from the file extension; only what MediaUtils classes as "photo"
				// is accepted, otherwise the progress bar is hidden and the user is asked to pick
				// an image.
				String type = FileUtils.getFileFormat(otherAddress);
				if ("photo".equals(MediaUtils
						.getContentType(type))) {
					uploadInfoFlag = "1";
					createImgVideo(REQUEST_CODE_GETIMAGE_BYSDCARD,
							otherAddress, null);
				} else {
					setProgressBar(false);
					Toast.makeText(mContext, "请选择图片！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:// 获取相机图片数据
				// The camera result gives a bitmap in the "data" extra and no file, so an empty
				// path is passed with the bitmap.
				Bitmap bitmap = (Bitmap) (data.getExtras().get("data"));
				if (bitmap != null) {
					uploadInfoFlag = "1";
					createImgVideo(REQUEST_CODE_GETIMAGE_BYCAMERA, "", bitmap);
				} else {
					Toast.makeText(mContext, "请重新启动照相机！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case REQUEST_CODE_GETVIDEO_BYSDCARD:// 获取sd卡视频数据
				Uri otherVideoUri = data.getData(); // 系统图库
				// Unlike the gallery image case, the video path is not type-checked before use.
				String otherVideoAddress = getAbsoluteVideoPath(otherVideoUri);
				createImgVideo(REQUEST_CODE_GETVIDEO_BYSDCARD,
						otherVideoAddress, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化投票、问卷调查参数
	 */
	private void initBallotParams(final String layoutName) {
		// The layout named in the tab XML is resolved to an id, inflated with no parent and then
		// added to the tab container.
		int resID = getIDByLayout(mContext, layoutName);
		View viewBallot = ((LayoutInflater) instance
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				resID, null);
		((LinearLayout) currentView).addView(viewBallot);

		oBallotVisitActivity.intBallotActivityParams(instance, mContext,
				dialog, currentView, viewBallot);
		// Runs after intBallotActivityParams, which gives the ballot helper the views it needs.
		oBallotVisitActivity.getBollots();
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		// Only the first back press is handled here; repeats and other keys go to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			// 校验是否退出、投票此时显示的界面
			switch (BallotVisitActivity.isFlagOfBackDown) {
			case 0:
				if (isTextFill()) {
					AlertyDialog();
				} else {
					String title = getString(R.string.exit_dialog_title); // 提示对话框Title
					String message = getString(R.string.exit_dialog_message); // 提示对话框 内容
					DialogUtils.dialogBuilder(this, title, message, new DialogUtils.DialogCallBack() {
						@Override
						public void callBack() {
							finish();
						}
					});
				}
				break;
			case 1:
				String title = getString(R.string.exit_dialog_title); // 提示对话框Title
				String message = getString(R.string.exit_dialog_message); // 提示对话框 内容
				DialogUtils.dialogBuilder(this, title, message, new DialogUtils.DialogCallBack() {
					@Override
					public void callBack() {
						finish();
					}
				});
				break;
			case 2://投票内容向内容列表的切换
				oBallotVisitActivity.showBallotListViewByBack();
				break;
			case 3://填写完问题或是答案后的切换
				oBallotVisitActivity.setBackListenerEvent();
				break;
			default:
				break;
			}
			// Back is consumed for every flag value, including unknown ones, so an unknown value
			// makes the key do nothing.
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	/**
	 * 判断面板中填写框中是否含有内容
	 * 
	 */
	private boolean isTextFill() {
		boolean isTextFill = false;
		// True as soon as any one of the four fields is non-blank.
		if (!(StringUtils.isBlank(bl_name.getText().toString())
				&& StringUtils.isBlank(bl_tel.getText().toString())
				&& StringUtils.isBlank(bl_theme.getText().toString()) && StringUtils
					.isBlank(bl_content.getText().toString()))) {
			isTextFill = true;
		}
		return isTextFill;
	}

	/**
	 * 提示对话框
	 */
	private void AlertyDialog() {
		String message = getString(R.string.back_exit_dialog_message);
		dialogBuilder(instance, getString(R.string.back_dialog_title), message, new DialogUtils.DialogCallBack() {
			@Override
			public void callBack() {
				InteractionActivity.this.finish();
			}
		});
	}

	/**
	 * 设置其他内容为空
	 */
	public void setOtherEmpty() {
		// Only name and theme are cleared; phone and content keep their text.
		bl_name.setText("");
		bl_theme.setText("");
	}

	/**
	 * Runs on the thread started in onCreate; it always posts to handler, even when the config is
	 * null.
	 */
	class ConfigDownThread implements Runnable {
		@Override
		public void run() {
			Config config = ReaderHelper.getAppConfig(mContext,
					readApp.siteid);
			if (config != null) {
				baoliaoServer = config.getInformServerAddress();
				BallotVisitActivity.voteServer = config.getVoteServerAddress();
			}
			handler.sendEmptyMessage(-1);
		}
	}
}
