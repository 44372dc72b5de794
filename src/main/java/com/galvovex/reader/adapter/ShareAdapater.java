/*
 * Lists share targets, each row showing a title, an icon and a button that binds or unbinds that
 * target's OAuth account. The button's label and action follow the OAuth state ShareHelper reports
 * for the item's type. Unbinding deletes that state. Binding shows the progress dialog and fetches
 * a request token on a worker thread: position 0 uses the signpost consumer and provider, and
 * position 1 uses the static Tencent Weibo OAuth objects. The workers report back through
 * retrieveHandle, which hides the dialog and either opens WebViewActivity on the authorization URL
 * or shows a failure toast.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.reader.R;
import com.galvovex.reader.activity.WebViewActivity;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.ShareHelper;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.util.ArrayList;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class ShareAdapater extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<IntentObject> intentList;
	private Activity mInstanct;
	private ProgressDialog dialog = null;

	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;

	/**
	 * Static, so they outlive any one adapter. intTencentInfo must set both before a position-1
	 * bind runs, because the token requests dereference them.
	 */
	public static OAuthClient auth = null;
	public static OAuth oauth = null;
	/**
	 * Base of the OAuth callback. A per-service flag is appended to it so the callback shows which
	 * service returned.
	 */
	private static final String callBackUrl = "founderapp://ShareListActivity?flag=";

	public ShareAdapater(Activity instanct, ArrayList<IntentObject> intentList,
			CommonsHttpOAuthConsumer httpOauthConsumer, OAuthProvider httpOauthprovider, ProgressDialog dialog) {
		this.mInstanct = instanct;
		this.mInflater = LayoutInflater.from(instanct.getApplicationContext());
		this.intentList = intentList;
		this.httpOauthConsumer = httpOauthConsumer;
		this.httpOauthprovider = httpOauthprovider;
		this.dialog = dialog;
	}

	public void intTencentInfo(OAuth oauth, OAuthClient auth) {
		ShareAdapater.oauth = oauth;
		ShareAdapater.auth = auth;
	}

	@Override
	public int getCount() {
		int counter = 0;
		if (intentList != null && intentList.size() != 0) {
			counter = intentList.size();
		}
		return counter;
	}

	@Override
	public Object getItem(int position) {
		return intentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int iCurrentIndex = position;
		final IntentObject intentObject = this.intentList.get(position);
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.share_list_item, parent, false);
		}
		final TextView textView = (TextView) convertView.findViewById(R.id.share_list_item_button);
		textView.setText(intentObject.title);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.share_list_item_text);
		// The icon is decoded from its resource again on every bind.
		Bitmap bitmap = BitmapFactory.decodeResource(mInstanct.getApplicationContext().getResources(), intentObject.resID);
		imageView.setImageBitmap(bitmap);

		final Button button = (Button) convertView.findViewById(R.id.more_sharelist);
		// This only sets the initial label. The click handler reads the stored state again,
		// because it may have changed since the row was bound.
		boolean isOAuth = ShareHelper.isOAuthCertificated(this.mInstanct.getApplicationContext(),
				ShareHelper.getOAuthType(intentObject.name));
		if (isOAuth) {
			button.setText("解除绑定");
		} else {
			button.setText("立即绑定");
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOAuth = ShareHelper.isOAuthCertificated(mInstanct.getApplicationContext(),
						ShareHelper.getOAuthType(intentObject.name));
				if (isOAuth) {
					// The label flips only when deletion reports success. Otherwise the button
					// keeps its unbind text and no toast is shown.
					boolean deleteFlag = ShareHelper.deleteOAuth(mInstanct.getApplicationContext(),
							ShareHelper.getOAuthType(intentObject.name));
					if (deleteFlag) {
						Toast.makeText(mInstanct.getApplicationContext(), "解除绑定", Toast.LENGTH_SHORT).show();
						button.setText("立即绑定");
					}
				} else {
					dialog.setMessage("请等待...");
					dialog.show();
					// Position 0 and position 1 each pick a service. The token request runs on a
					// new thread because it makes a network call, which the UI thread must not do.
					if (iCurrentIndex == 0) {
						Thread thread = new Thread(new RetrieveRequestToken());
						thread.start();
					} else if (iCurrentIndex == 1) {
						Thread thread = new Thread(new RetrieveRequestTokenTen());
						thread.start();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Any exception from starting the activity is swallowed, so a failure here shows no message.
	 */
	private void startOAuthView(String authUrl) {
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", authUrl);
			intent.putExtras(bundle);
			intent.setClass(mInstanct.getApplicationContext(), WebViewActivity.class);
			mInstanct.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests the Tencent token through requestTokenHttp. RetrieveRequestTokenTen falls back to
	 * this when requestToken throws. It posts the same messages, and anything it throws propagates
	 * to the caller.
	 */
	public void bindTencent() throws Exception {
		oauth.setOauth_callback(callBackUrl + "tencent&");
		oauth = auth.requestTokenHttp(oauth);
		// A status of 1 from the client counts as failure and is reported as what -1.
		if (oauth.getStatus() == 1) {
			retrieveHandle.sendEmptyMessage(-1);
		} else {
			String oauth_token = oauth.getOauth_token();
			String authUrl = "https://open.t.qq.com/oauth_html/mobile.php?oauth_token=" + oauth_token + "&type=0";
			// A new Message has what 0, so the handler treats it as success and reads authUrl from
			// its data.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("authUrl", authUrl);
			msg.setData(bundle);
			retrieveHandle.sendMessage(msg);
		}
	}

	/**
	 * Opens the authorization page with the retrieved URL, or shows a failure toast.
	 */

	Handler retrieveHandle = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is hidden for success and failure alike, before either the page opens or
			// the toast shows.
			if (dialog != null) {
				dialog.hide();
			}
			if (msg.what == -1) {
				Toast.makeText(mInstanct, "绑定失败", Toast.LENGTH_SHORT).show();
			} else {
				String authUrl = msg.getData().getString("authUrl");
				startOAuthView(authUrl);
			}
		};
	};

	class RetrieveRequestToken implements Runnable {
		@Override
		public void run() {
			try {
				// The provider makes the request-token call with the consumer and returns the
				// authorization URL. Any exception is reported as what -1.
				String authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer, callBackUrl + "sina&");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("authUrl", authUrl);
				msg.setData(bundle);
				retrieveHandle.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				retrieveHandle.sendEmptyMessage(-1);
			}
		}
	}

	class RetrieveRequestTokenTen implements Runnable {
		@Override
		public void run() {
			try {
				// The inner catch retries once through bindTencent. The outer catch reports
				// failure only if that retry also throws.
				try {
					oauth.setOauth_callback(callBackUrl + "tencent&");
					oauth = auth.requestToken(oauth);
					if (oauth.getStatus() == 1) {
						retrieveHandle.sendEmptyMessage(-1);
					} else {
						String oauth_token = oauth.getOauth_token();
						String authUrl = "https://open.t.qq.com/oauth_html/mobile.php?oauth_token=" + oauth_token + "&type=0";
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("authUrl", authUrl);
						msg.setData(bundle);
						retrieveHandle.sendMessage(msg);
					}
				} catch (Exception e) {
					bindTencent();
				}
			} catch (Exception e) {
				e.printStackTrace();
				retrieveHandle.sendEmptyMessage(-1);
			}
		}
	}
}
