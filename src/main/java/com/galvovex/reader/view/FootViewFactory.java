/*
 * Picks the footer style: place 0 gives a text FooterView, and any other value gives a
 * ButtonFooterView. Both are returned as LinearLayout.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.widget.LinearLayout;

public class FootViewFactory {
	public static LinearLayout getFootView(Context mContext, int place) {
		LinearLayout footerView;// 底部加载更多的View
		// 0为文本样式，其他为按钮样式
		if (place == 0) {
			footerView = new FooterView(mContext);
		} else {
			footerView = new ButtonFooterView(mContext);
		}
		return footerView;
	}
}
