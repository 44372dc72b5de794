// Stand-in for the Wooboo ad SDK's ad listener.
package com.wooboo.adlib_android;

public interface AdListener {
	void onReceiveAd(Object ad);
	void onFailedToReceiveAd(Object ad);
	void onPlayFinish();
}
