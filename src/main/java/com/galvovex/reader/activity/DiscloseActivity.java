/*
 * Collects a disclosure form (name, mobile, title, content) with an optional attachment (a gallery
 * picture, a camera snapshot or a video), then posts it to a server address read from the app
 * config. onCreate starts ConfigDownThread, and handler enables the submit button only once that
 * address is non-blank. Choosing media goes through imageChooseItem, onActivityResult and then
 * ImageCreateThread, which fills showBitmap, strUploadFile, upLoadBitmap, iFlag and
 * uploadInfoFlag. imageCreateHandler then shows the thumbnail. SubmitThread reads those same
 * fields to pick what to send, and handle reports the outcome on the UI thread.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.MediaUtils;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.ResChooseUtil;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class DiscloseActivity extends BaseActivity {
	/**
	 * 存放当前的上下文对象
	 */
	private Context mContext = null;
	
	/**
	 * 信息发送线程交互
	 */
	private ProgressDialog dialog = null;
	
	private EditText nameEditText;
	
	private EditText numberEditText;
	
	private EditText themeEditText;
	
	private EditText contentEditText;
	
	private ImageView thumbnailView;
	
	private ImageView imgaddView;
	
	private ImageView imgdeleteView;
		
	private Button submitBtn = null;
	
	private Resources res;
	
	private Bitmap showBitmap;
	
	private Bitmap defaultBitmap = null;
	
	private Bitmap bitmapDefaultVideo = null;
	
	private Bitmap upLoadBitmap = null;
	
	/**
	 * Upload type passed to subBLInfo. It is "1" for pictures and camera shots and a format code
	 * from getUploadType for videos. The text-only submit path sends "0" regardless of this value.
	 */
	private String uploadInfoFlag = "0";


	// 从本地获取
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	
	// 照相获取
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

	// 从本地获取
	private static final int REQUEST_CODE_GETVIDEO_BYSDCARD = 2;
	// 照相获取
	private static final int REQUEST_CODE_GETVIDEO_BYCAMERA = 3;
	
	/**
	 * Path of the picked picture or video, or "" when there is none. The delete icon resets it to
	 * "", which makes SubmitThread skip the file branch.
	 */
	public String strUploadFile = "";

	public int iFlag = 0; // iFlag=0 strUploadFile不为空， iFlag=1 图片类型， iFlag=2 视频类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.visit_baoliao, R.layout.title_contain_back_progress);
		instance = this;
		this.mContext = this.getApplicationContext();
		readApp = (ReaderApplication) this.getApplication();
		
		// The title back button behaves like the hardware back key: it asks for confirmation when
		// the mobile or content field has text, and otherwise closes at once.
		initTitleView(new DialogUtils.DialogCallBack() {
			@Override
			public void callBack() {
				if (isTextFill()) {
					dialog();
				} else {
					finish();
				}
			}
		});
		
		initView();
		
		titleNameView.setText(getString(R.string.more_disclose));
		
		// Submit stays unclickable and the title progress stays visible until handler sees a
		// non-blank baoliaoServer, so no submit can start without a server address.
		submitBtn.setClickable(false);
		submitBtn.setTextColor(Color.GRAY);
		titleProgressView.setVisibility(View.VISIBLE);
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
	}

	class ConfigDownThread implements Runnable {
		public void run() {
			// Runs off the UI thread because fetching the config may block. baoliaoServer is only
			// overwritten when a config comes back.
			Config config = ReaderHelper.getAppConfig(mContext, readApp.siteid);
			if (config != null) {
				baoliaoServer = config.getInformServerAddress();
			}
			// The message is sent even when no config was found. If the address is still blank,
			// handler leaves the button disabled and the progress visible, so the form cannot be
			// submitted.
			handler.sendEmptyMessage(-1);
		}
	}
	
	private String baoliaoServer = null;
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread, where the button and progress view may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!StringUtils.isBlank(baoliaoServer)) {
				submitBtn.setClickable(true);
				submitBtn.setTextColor(Color.BLACK);
				titleProgressView.setVisibility(View.GONE);
			}
		};
	};
	
	private void initView() {
		
		nameEditText = (EditText) findViewById(R.id.BL_ET_tel);
		numberEditText = (EditText) findViewById(R.id.BL_ET_theme);
		themeEditText = (EditText) findViewById(R.id.BL_ET_content);
		contentEditText = (EditText) findViewById(R.id.BL_img_sel);
		thumbnailView = (ImageView) findViewById(R.id.BL_btn_sub);
		imgaddView = (ImageView) findViewById(R.id.linear_layout_backgroud);		
		imgdeleteView = (ImageView) findViewById(R.id.BL_img_vido);
		submitBtn = (Button) findViewById(com.galvovex.xinan.R.id.BL_btn_sub);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitCheck()) {
					// The last argument makes the progress dialog cancelable. handle dismisses it
					// when the submit thread reports back.
					dialog = ProgressDialog.show(DiscloseActivity.this, "", getString(R.string.submiting), true, true);
					String[] element = { "founder", "paper" };
					// getMap reads the fields on the UI thread before the worker starts, so edits
					// made after the click do not change the request.
					Thread thread = new Thread(new SubmitThread(getMap(), element));
					thread.start();
				}
			}
		});
		/**
		 * 获取资源对象
		 */
		res = this.getResources();
		// Decoded once here. defaultBitmap restores the placeholder after a delete, and
		// bitmapDefaultVideo serves as the thumbnail for any chosen video.
		bitmapDefaultVideo = BitmapFactory.decodeResource(res, R.drawable.movie_player);
		defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.bl_default_img);

		imgaddView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = {"手机相册", "手机照相", "手机视频"};
				imageChooseItem(items);
			}
		});
		
		imgdeleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both kinds of attachment. Whatever iFlag holds, SubmitThread then fails
				// its file and bitmap checks and sends text only with flag "0".
				thumbnailView.setImageBitmap(defaultBitmap);
				imgdeleteView.setVisibility(View.GONE);
				strUploadFile = "";
				upLoadBitmap = null;
			}
		});
	}
	
	public void imageChooseItem(CharSequence[] items) {
		ResChooseUtil.resourceChoose(instance, "增加素材", items, new ResChooseUtil.CallBack() {
			@Override
			public void callBack(int item) {
				// Item indexes follow the items array order. The video case does not set
				// uploadInfoFlag here, because ImageCreateThread derives it from the chosen file's
				// extension.
				switch(item) {
				case 0: //从本地获取
					uploadInfoFlag = "1";
					Intent getImgSD = new Intent(Intent.ACTION_GET_CONTENT);
					getImgSD.setType("image/*");
					startActivityForResult(getImgSD, REQUEST_CODE_GETIMAGE_BYSDCARD);
					break;
					
				case 1: // 照相获取
					uploadInfoFlag = "1";
					Intent getImgC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(getImgC, REQUEST_CODE_GETIMAGE_BYCAMERA);
					break;
					case 2: // 从本地获取视频
						Intent intentVideo = new Intent(Intent.ACTION_GET_CONTENT);
						intentVideo.setType("video/*");
						Intent wrapperIntent = Intent.createChooser(intentVideo, "");
						startActivityForResult(wrapperIntent, REQUEST_CODE_GETVIDEO_BYSDCARD);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled or empty result leaves every attachment field untouched.
		if (resultCode != RESULT_OK || data == null)
			return;
		Uri otherUri;
		String otherAddress;
		switch (requestCode) {
		case REQUEST_CODE_GETIMAGE_BYSDCARD: // 从本地获取
			otherUri = data.getData();

			otherAddress = getAbsoluteImagePath(otherUri);
			String otherType = MediaUtils.getContentType(FileUtils.getFileFormat(otherAddress));
			// Only files whose extension maps to the "photo" content type are accepted. Anything
			// else shows a toast and stores nothing.
			if (!"photo".equals(otherType)) {
				Toast.makeText(mContext, "请选择图片", Toast.LENGTH_SHORT).show();
				
			}else {
				uploadInfoFlag = "1";
				createImgVideo(REQUEST_CODE_GETIMAGE_BYSDCARD,otherAddress, null);
			}
			break;
		case REQUEST_CODE_GETIMAGE_BYCAMERA: // 从照相获取
			// With no output location requested, the camera returns a small preview bitmap in the
			// "data" extra, and that bitmap becomes the attachment.
			Bitmap bt = (Bitmap) data.getExtras().get("data");
			if (bt != null) {
				uploadInfoFlag = "1";
				createImgVideo(REQUEST_CODE_GETIMAGE_BYCAMERA,"", bt);
			} else {
				Toast.makeText(mContext, "请重新启动照相机", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_GETVIDEO_BYSDCARD:
			otherUri = data.getData();
			otherAddress = getAbsoluteVideoPath(otherUri);
			createImgVideo(REQUEST_CODE_GETVIDEO_BYSDCARD,otherAddress, null);
			break;
		default:
			break;
		}
	}
	
	public void createImgVideo(int iHandle, String strFile, Bitmap bitmap) {
		// Every media source goes through a worker thread so that thumbnail loading stays off the
		// UI thread. The result comes back through imageCreateHandler.
		Thread threadImgVideo = new Thread(new ImageCreateThread(iHandle, strFile, bitmap));
		threadImgVideo.start();
	}
	
	Handler imageCreateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 reports a failed load. Codes 0, 1 and 2 all show showBitmap and reveal the delete
			// icon; each is sent only after showBitmap has been assigned.
			switch (msg.what) {
			case -1: // 获取图片或视频信息错误
				Toast.makeText(mContext, "获取图片出错，请重试", Toast.LENGTH_SHORT).show();
				
				break;
			case 0:
				imgdeleteView.setVisibility(View.VISIBLE);	
				thumbnailView.setImageBitmap(showBitmap);
				break;
			case 1: // IMAGE_CREATE_CAMERA
				imgdeleteView.setVisibility(View.VISIBLE);	
				thumbnailView.setImageBitmap(showBitmap);
				break;
			case 2: // VIDEO_CREATE_SD
				imgdeleteView.setVisibility(View.VISIBLE);	
				thumbnailView.setImageBitmap(showBitmap);
                break;
			default:
				break;
			}
		}
	};

	class ImageCreateThread implements Runnable {
		private int handleObj = 0;
		private String strFilePath = "";
		public ImageCreateThread(int iHandle, String strFile, Bitmap bt) {
			handleObj = iHandle;
			strFilePath = strFile;
			// Runs on the caller's thread. It sets showBitmap to the camera bitmap, or to null for
			// file sources, which run() then replaces.
			showBitmap =bt;
		}
		
		@Override
		public void run() {
			switch (handleObj) {
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				// Looks up a MICRO_KIND thumbnail by file name. A null result is reported as an
				// error, and neither the path nor iFlag is stored.
				showBitmap = loadImgThumbnail(instance, mContext, FileUtils.getFileName(strFilePath), MediaStore.Images.Thumbnails.MICRO_KIND);
				if (showBitmap == null) {
					imageCreateHandler.sendEmptyMessage(-1);
				} else {
					imageCreateHandler.sendEmptyMessage(0);
					iFlag = 0;
					strUploadFile = strFilePath;
				}
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// The camera bitmap is both displayed and kept as upLoadBitmap. iFlag 1 makes
				// SubmitThread upload it instead of a file path.
				iFlag = 1;
				imageCreateHandler.sendEmptyMessage(1);
				upLoadBitmap = showBitmap;
				break;
			case REQUEST_CODE_GETVIDEO_BYSDCARD:
				// An empty path means the video Uri could not be resolved, which is reported as an
				// error.
				if (strFilePath.length() > 0) {
					String videoFormat = FileUtils.getFileFormat(strFilePath);
					// For example, "clip.mp4" gives the format "mp4", so uploadInfoFlag becomes
					// "6". An unlisted format yields "".
					uploadInfoFlag = getUploadType(videoFormat);
					strUploadFile = strFilePath;
					iFlag = 2;
					showBitmap = bitmapDefaultVideo;
					imageCreateHandler.sendEmptyMessage(2);
				} else {
					imageCreateHandler.sendEmptyMessage(-1);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match on the extension, so "MP4" returns "". Unmatched types return an
	 * empty string rather than null.
	 */
	public String getUploadType(String fileType) {
		String flag = "";
		if (fileType.equals("m4v")) {
			flag = "5";
		} else if (fileType.equals("mp4")) {
			flag = "6";
		} else if (fileType.equals("mov")) {
			flag = "7";
		} else if (fileType.equals("3gp")) {
			flag = "8";
		} else if (fileType.equals("3g2")) {
			flag = "9";
		}
		return flag;
	}
	/**
	 * 填写了文字时，不能直接关闭窗口
	 */
	private boolean isTextFill() {
		boolean isTextFill = false;
		// Only the mobile and content fields count. Text in name or title alone lets the screen
		// close without the confirmation dialog.
		if (!StringUtils.isBlank(numberEditText.getText().toString()) || !StringUtils.isBlank(contentEditText.getText().toString())) {
			isTextFill = true;
		}
		return isTextFill;
	}

	private boolean submitCheck() {
		boolean checkRet = true;
		
		// The else-if flags only the first blank required field, with mobile checked before
		// content, so the user fixes one at a time.
		if (StringUtils.isBlank(numberEditText.getText().toString())) {
			numberEditText.setError(getString(R.string.disclose_check_number));
			Toast.makeText(mContext, getString(R.string.disclose_check_number), Toast.LENGTH_SHORT).show();
			checkRet = false;
		} else if (StringUtils.isBlank(contentEditText.getText().toString())) {
			contentEditText.setError(getString(R.string.disclose_check_content));
			Toast.makeText(mContext, getString(R.string.disclose_check_content), Toast.LENGTH_SHORT).show();
			checkRet = false;
		}
		return checkRet;
	}

	private HashMap<String, String> getMap() {
		HashMap<String, String> msgInfo = new HashMap<String, String>();
		// Each text is passed through StringToString. attachmentPath and isSuggestion are always
		// empty here, because the attachment travels as separate subBLInfo arguments.
		msgInfo.put("realName", StringUtils.StringToString(nameEditText.getText().toString()));
		msgInfo.put("mobile", StringUtils.StringToString(numberEditText.getText().toString()));
		msgInfo.put("title", StringUtils.StringToString(themeEditText.getText().toString()));
		msgInfo.put("content", StringUtils.StringToString(contentEditText.getText().toString()));
		msgInfo.put("attachmentPath", "");
		msgInfo.put("isSuggestion", "");
		return msgInfo;
	}
	
	class SubmitThread implements Runnable {
		HashMap<String, String> info = new HashMap<String, String>();
		String[] element;
		
		public SubmitThread(HashMap<String, String> infoMsg, String[] arrElement) {
			this.info = infoMsg;
			this.element = arrElement;
		}
		
		/**
		 * Picks the attachment by iFlag. Case 0 (picture) or 2 (video) with a non-empty path
		 * uploads that file. Case 1 with a bitmap uploads the camera image. Any other state sends
		 * only the text fields, with upload flag "0".
		 */
		public void run() {
			String res;
			// 包含文件
			if ((iFlag == 0 || iFlag == 2) && !"".equals(strUploadFile) && strUploadFile != null) {
				res = ReaderHelper.subBLInfo(baoliaoServer, info, strUploadFile, null, element, uploadInfoFlag);
			} else if (iFlag == 1 && upLoadBitmap != null) {
				res = ReaderHelper.subBLInfo(baoliaoServer, info, "", upLoadBitmap, element, uploadInfoFlag);
			} else {
				res = ReaderHelper.subBLInfo(baoliaoServer, info, "", null, element, "0");
			}
			// Any response containing "-1" anywhere, or "exception", counts as failure and everything
			// else as success. Failure maps to message 0, otherwise message 1.
			if (res.contains("-1") || res.equals("exception")) {
				DiscloseActivity.this.handle.sendEmptyMessage(0);
			} else {
				DiscloseActivity.this.handle.sendEmptyMessage(1);
			}
		}
	}

	Handler handle = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog from the submit click is dismissed before either outcome is
			// reported; the next submit click shows a new one.
			dialog.dismiss();
			// 获取信息为成功后处理状态
			if (msg.what == 0) {
				Toast.makeText(mContext, DiscloseActivity.this.getString(R.string.disclose_submit_error), Toast.LENGTH_SHORT).show();
			} else {
				// finish() comes before the toast. The toast uses the application context, so it
				// still appears after the activity closes.
				DiscloseActivity.this.finish();
				Toast.makeText(mContext, DiscloseActivity.this.getString(R.string.disclose_submit_success), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The switch uses the event's key code rather than the keyCode parameter. For a key press
		// the two are the same.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press is handled here. Auto-repeated back events have no break in
			// this branch, so they fall through to the default case and reach super.onKeyDown.
			if (event.getRepeatCount() == 0) {
				if (isTextFill()) {
					dialog();
				} else {
					finish();
				}
				result = true;
				break;
			}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void dialog() {
		String message = getString(R.string.back_dialog_message);
		// The callback runs only when the user confirms, and then the activity finishes. Otherwise
		// the user stays on the form with their text intact.
		dialogBuilder(instance, getString(R.string.back_dialog_title), message, new DialogUtils.DialogCallBack() {
			@Override
			public void callBack() {
				finish();
			}
		});
	}
	
}
