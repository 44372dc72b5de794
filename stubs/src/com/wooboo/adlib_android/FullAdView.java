// Stand-in for the Wooboo ad SDK's full-screen ad: shows nothing.
package com.wooboo.adlib_android;

import android.content.Context;

public class FullAdView {
	public FullAdView(Context context, boolean testing, Object listener) {}
}
