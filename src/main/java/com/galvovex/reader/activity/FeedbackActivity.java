/*
 * Collects a feedback message from four text fields and posts it to a server whose address comes
 * from the app config. onCreate starts ConfigDownThread, which fetches the config off the UI
 * thread and messages handler; the submit button stays grey and unclickable until that run yields
 * a server address. A valid submit shows a progress dialog and runs FeedbackThread, whose result
 * reaches handle as what 0 (failure) or 1 (success). On success the activity finishes and the text
 * of emailText is saved as an autocomplete suggestion for later visits.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.Config;
import com.galvovex.reader.common.AutoCompleteTextUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.provider.AutoCompleteTextColumn;
import com.galvovex.reader.provider.AutoCompleteTextProvider;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Created by the submit click and dismissed in handle, so handle relies on a submission having
	 * started first.
	 */
	private ProgressDialog dialog = null;

	private EditText nameEditText;
	private EditText numberEditText;
	private AutoCompleteTextView emailText;
	private EditText contentEditText;
	private Button submitBtn = null ;
	/**
	 * Written by ConfigDownThread on a worker thread and read by handler and FeedbackThread; it
	 * stays null when no config is returned, and then the submit button is never enabled.
	 */
	private String baoliaoServer = null ;
	private ContentResolver resolver = null;
	/**
	 * Points at the autocomplete provider and is used both to read suggestions in initView and to
	 * store new ones in handle.
	 */
	private Uri mUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback, R.layout.title_contain_back_progress);

		readApp = (ReaderApplication) this.getApplication();
		instance = this;
		mContext = this.getApplicationContext();
		resolver = this.getContentResolver();
		Intent intent = getIntent();
		// The incoming intent's data is replaced with the provider URI, so mUri is always that URI
		// whatever the activity was launched with.
		intent.setData(AutoCompleteTextProvider.CONTENT_URI);
		mUri = intent.getData();

		// The title back button behaves like the hardware back key: it asks for confirmation only
		// when emailText or contentEditText holds text.
		initTitleView(new DialogUtils.DialogCallBack() {
			public void callBack() {
				if (isTextFill()) {
					dialog();
				} else {
					finish();
				}
			}
		});
		titleNameView.setText(getString(R.string.more_feedback));

		initView();
		// Submit is locked and the title spinner shown until handler sees a server address.
		submitBtn.setClickable(false);
		submitBtn.setTextColor(Color.GRAY);
		titleProgressView.setVisibility(View.VISIBLE);
		
		Thread thread = new Thread(new ConfigDownThread());
		thread.start();
		
	}

	// start统计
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
	// stop统计
	private void initView() {
		nameEditText = (EditText) findViewById(R.id.feedback_number);
		numberEditText = (EditText) findViewById(R.id.feedback_email);
		emailText = (AutoCompleteTextView) findViewById(R.id.feedback_content);
		contentEditText = (EditText) findViewById(R.id.feedback_submit);
		submitBtn = (Button) findViewById(R.id.LinearLayout01);

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// submitCheck stops at the first blank field, so one attempt never spawns a thread
				// with incomplete input.
				if (submitCheck()) {

					// The dialog is cancelable, but the worker thread keeps running, and handle
					// will still act when the result arrives.
					dialog = ProgressDialog.show(FeedbackActivity.this, "",
							getString(R.string.submiting), true, true);

					// These two names are passed unchanged to ReaderHelper.subBLInfo.
					String[] element = { "founder", "paper" };

					Thread thread = new Thread(new FeedbackThread(getMap(),
							element));
					thread.start();

			}
			}
		});

		// Suggestions of the feedback-contact type saved by earlier successful submissions; with
		// none stored, no adapter is attached.
		String[] emailAutoCompleteArr = AutoCompleteTextUtils
				.getAutoCompleteTexts(getContentResolver(), mUri, AutoCompleteTextUtils.AUTO_COMPLETE_TEXT_FEEDBACK_CONTACT);

		if (emailAutoCompleteArr != null && emailAutoCompleteArr.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					emailAutoCompleteArr);
			// A threshold of 1 opens the dropdown after the first typed character.
			emailText.setThreshold(1);
			emailText.setAdapter(adapter);
		}
	}

	/**
	 * Only emailText and contentEditText are checked, so text typed only in the other two fields
	 * lets back leave without a prompt.
	 */
	private boolean isTextFill() {
		boolean isTextFill = false;

		if (!StringUtils.isBlank(emailText.getText().toString())
				|| !StringUtils.isBlank(contentEditText.getText().toString())) {
			isTextFill = true;
		}

		return isTextFill;
	}

	/**
	 * Fields are checked in screen order and only the first blank one gets an error and a toast;
	 * for example, with the name and content both blank, only the name field is flagged.
	 */
	private boolean submitCheck() {
		boolean checkRet = true;
		if (StringUtils.isBlank(nameEditText.getText().toString())) {
			nameEditText.setError(getString(R.string.feedback_check_name));
			Toast.makeText(mContext, getString(R.string.feedback_check_name),
					Toast.LENGTH_SHORT).show();
			checkRet = false;
		} else if (StringUtils.isBlank(numberEditText.getText().toString())) {
			numberEditText.setError(getString(R.string.feedback_check_number));
			Toast.makeText(mContext, getString(R.string.feedback_check_number),
					Toast.LENGTH_SHORT).show();
			checkRet = false;
		} else if (StringUtils.isBlank(emailText.getText().toString())) {
			emailText.setError(getString(R.string.feedback_check_email));
			Toast.makeText(mContext, getString(R.string.feedback_check_email),
					Toast.LENGTH_SHORT).show();
			checkRet = false;
		} else if (StringUtils.isBlank(contentEditText.getText().toString())) {
			contentEditText
					.setError(getString(R.string.feedback_check_content));
			Toast.makeText(mContext,
					getString(R.string.feedback_check_content), Toast.LENGTH_SHORT)
					.show();
			checkRet = false;
		}
		return checkRet;
	}

	
	/**
	 * Builds the form sent to the server from the name, number and content fields, plus a fixed
	 * title string, an empty attachment path and "1" for isSuggestion; emailText's text is not put
	 * in the map.
	 */
	private Map<String, String> getMap() {
		Map<String, String> msgInfo = new HashMap<String, String>();
		msgInfo.put("realName", StringUtils.StringToString(nameEditText
				.getText().toString()));
		msgInfo.put("mobile", StringUtils.StringToString(numberEditText
				.getText().toString()));
		msgInfo.put("title", getString(R.string.feedback_tag));
		msgInfo.put("content", StringUtils.StringToString(contentEditText
				.getText().toString()));
		msgInfo.put("attachmentPath", "");
		msgInfo.put("isSuggestion", "1");

		return msgInfo;
	}

	/**
	 * Runs on the UI thread with FeedbackThread's result: what 0 shows an error toast and keeps
	 * the form, any other value closes the screen.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {

			dialog.dismiss();
			if (msg.what == 0) {
				Toast.makeText(mContext,
						getString(R.string.feedback_submit_error), Toast.LENGTH_SHORT).show();
			} else {
				FeedbackActivity.this.finish();

				// The contact text is checked against stored suggestions of the same type so that
				// repeated submissions do not add duplicate rows.
				int type = AutoCompleteTextUtils.AUTO_COMPLETE_TEXT_FEEDBACK_CONTACT;
				boolean isTextExist = AutoCompleteTextUtils.isTextExist(
						resolver, mUri, type, emailText.getText().toString());

				if (!isTextExist) {
					ContentValues values = new ContentValues();
					values.put(AutoCompleteTextColumn.AUTO_COMPLETE_TYPE,
							type);
					values.put(AutoCompleteTextColumn.AUTO_COMPLETE_TEXT,
							emailText.getText().toString());

					AutoCompleteTextUtils.insertAutoCompleteText(resolver,
							mUri, values);
				}

				 Toast.makeText(mContext,
						 getString(R.string.feedback_submit_success),
						 Toast.LENGTH_SHORT).show();
			}

		}
	};

	
	/**
	 * Receives the -1 message from ConfigDownThread; the message value is ignored and only the
	 * presence of a server address matters.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (baoliaoServer != null) {
				submitBtn.setClickable(true);
				submitBtn.setTextColor(Color.BLACK);
				titleProgressView.setVisibility(View.GONE);
			}
		}
	};
	
	class FeedbackThread implements Runnable {
		private Map<String, String> info = null;
		private String[] element = null;

		public FeedbackThread(Map<String, String> infoMsg, String[] arrElement) {
			this.info = infoMsg;
			this.element = arrElement;
		}

		@Override
		public void run() {
			// The response is treated as a failure when it contains "-1" anywhere or equals
			// "exception"; any other text, including an empty string, counts as success.
			String res = ReaderHelper.subBLInfo(baoliaoServer, info, "",
					null, element,"0");
			if(res.contains("-1") || res.equals("exception"))
			{
				handle.sendEmptyMessage(0);
			}else{
				handle.sendEmptyMessage(1);
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event of a back press is handled, so holding the key does not
		// stack confirmation dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (isTextFill()) {
				dialog();
			} else {
				FeedbackActivity.this.finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Confirmation dialog shown before discarding typed feedback; choosing confirm finishes the
	 * activity.
	 */
	private void dialog() {
		String message = getString(R.string.back_dialog_message);
		dialogBuilder(instance,
				getString(R.string.back_dialog_title), message,
				new DialogUtils.DialogCallBack() {
					public void callBack() {
						finish();
					}
				});
	}
	
	class ConfigDownThread implements Runnable {
		@Override
		public void run() {
			
			// The config is looked up by the application's site id; a null result leaves
			// baoliaoServer unchanged.
			Config config = ReaderHelper.getAppConfig(mContext,readApp.siteid);
			if(config != null){
				baoliaoServer = config.getInformServerAddress();
			}
			// Sent even when the config is null, so the title spinner state is always
			// re-evaluated.
			handler.sendEmptyMessage(-1);
		}
	}
	
}
