package com.galvovex.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.xinan.R;

/**
 * 授权页面：显示 url，回调地址 founderapp://<活动名>?... 交给该活动（onNewIntent）
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("founderapp://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					finish();
					// Returning true keeps the WebView from loading the custom scheme itself.
					// finish() removes this page from the back stack.
					return true;
				}
				// Every other address, including redirects during sign-in, loads inside the
				// WebView.
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
