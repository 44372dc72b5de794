// Stand-in for the Wooboo ad SDK's banner view: a plain view that shows no ad.
package com.wooboo.adlib_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WoobooAdView extends View {
	public WoobooAdView(Context context) {
		super(context);
	}

	public WoobooAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {}
}
