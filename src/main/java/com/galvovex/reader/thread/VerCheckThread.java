/*
 * Checks whether a newer build of the app is published and offers to download and install it.
 * run() works on this thread: if the network check passes it reads the server Config and the
 * installed PackageInfo, then posts to the handler field, which compares the versions on the
 * thread that constructed this object. Accepting the dialog calls targetAPKGet, which shows a
 * spinner, downloads the APK into tempFileName on a second thread and posts 1 or 0 to a handler
 * that dismisses the spinner. 1 is sent only when the file's package name and signatures match the
 * installed app.
 */
package com.galvovex.reader.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.VerUpdateHelper;

import java.io.File;
import java.util.Arrays;

/**
 * @Description： 更新程序当前线程
 */
public class VerCheckThread extends Thread {
	private Activity instance; // 当前Activity的引用
	private ProgressDialog dialog = null; // 下载进度条
	private String lastestVersion = null; // 最新版本号
	private String lastestVersionUrl = null; // 最新版本号地址
	/**
	 * Left null when the network check in run fails; handleMessage still passes it to the version
	 * comparison.
	 */
	private PackageInfo packInfo = null; // 当前版本信息
	private String tempFileName = ""; // 临时存放下载文件
	private ReaderApplication readApp = null;
	private Context mContext;
	/**
	 * 构造方法
	 * 
	 * @param activity
	 */
	public VerCheckThread(Activity activity, Context context,
						  SharedPreferences loginMsg) {
		this.instance = activity;
		mContext = context;
		this.dialog = new ProgressDialog(instance);
		// Download target: the external storage root, a separator, then the name from the
		// app_update_temp_file string. The same path is opened after a successful download.
		StringBuffer tempSB = new StringBuffer();
		tempSB
				.append(Environment.getExternalStorageDirectory())
				.append(File.separator)
				.append(
						mContext.getString(
								R.string.app_update_temp_file));
		this.tempFileName = tempSB.toString();
		// Used only for its siteid when querying the server config.
		readApp = (ReaderApplication) instance.getApplication();
	}

	@Override
	public void run() {
		// 1.查询网络
		if (InfoHelper.checkNetWork(this.mContext)) {
			// 2.获取服务器当前版本信息
			Config config = ReaderHelper.getAppConfig(mContext,readApp.siteid);
			// With no config both fields stay null, so the version parse falls back to 0 and the
			// download step finds a blank URL.
			if (config != null) {
				lastestVersion = config.getLastestVersion();
				lastestVersionUrl = config.getLastestVersionUrl();
			}

			// 3.获取本地当前版本
			this.packInfo = VerUpdateHelper.getVersionCur(mContext);
		}

		// 4.结果处理
		handler.sendEmptyMessage(-1);

	}

	/**
	 * Built during construction, so it is bound to the constructing thread's Looper and
	 * handleMessage runs there, not on this worker thread. The what value -1 is never read; any
	 * message triggers the comparison.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int thelastestVersion = 0;
			try {
				// A null or non-integer version such as "2.1" throws, the exception is swallowed,
				// and 0 is compared.
				thelastestVersion = Integer.parseInt(lastestVersion);
			} catch (Exception e) {
			}
			// 对比版本
			if (VerUpdateHelper.isHighVersionExists(thelastestVersion, packInfo)) {
				// 存在最新版本发布
				// 判断是否挂载了sdcard
				if (!InfoHelper.isSDMounted()) {
					Toast.makeText(mContext,
							"程序有新版本，请挂载SD卡以便下载！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Offered only with the SD card mounted, because the download goes to external
					// storage.
					DialogUtils.dialogBuilder(instance, mContext.getString(R.string.app_update_dialog_title), mContext.getString(R.string.app_update_dialog_message), new DialogUtils.DialogCallBack(){
						@Override
						public void callBack() {
							// A blank URL makes accepting the dialog do nothing.
							if (!StringUtils.isBlank(lastestVersionUrl)) {
								targetAPKGet(lastestVersionUrl);
							}
						}
					});

					}
			}
		}
	};

	/**
	 * 远程获取APK文件
	 * 
	 * @param newVersionUrl
	 */
	public void targetAPKGet(String newVersionUrl) {

		this.dialog.setMessage("新版本下载中...");
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling only hides the spinner; nothing stops the download thread, which still posts
		// its result.
		this.dialog.setCancelable(true);
		this.dialog.setIndeterminate(false);
		this.dialog.show();
		// Bound to the thread that calls targetAPKGet. It dismisses the dialog, then opens the file on
		// 1 or shows the failure toast on 0.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 关闭下载对话框
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					// 打开下载的安装文件
					VerUpdateHelper.openFile(instance, new File(tempFileName));
					break;

				// 当为0的时候表示下载更新失败
				case 0:
					Toast.makeText(mContext, "新版本下载失败！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Defaults to failure, so a null file and a failed signature check both report 0.
				int what = 0;
				try {
					File retFile = VerUpdateHelper.targetFileGet(mContext, newVersionUrl,
							tempFileName);
					if (retFile != null && isSignedLikeInstalled(retFile)) {
						what = 1;
					}
					// 通知Handler进行对应的操作
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					// Any download or check exception is logged and reported as failure, which
					// also dismisses the spinner.
					Log.e("apkDownLoad", String.valueOf(e));
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalled(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, one with no signatures, or one built for another
			// package name.
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !packageName.equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares length, order and each Signature, so an extra, missing or
			// reordered signature fails.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (Exception e) {
			// Any lookup or parse failure counts as a mismatch.
			return false;
		}
	}
}
