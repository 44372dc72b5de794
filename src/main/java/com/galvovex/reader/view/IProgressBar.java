/*
 * Compound view that inflates iprogress_bar straight into itself and exposes only its title text.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.reader.R;

public class IProgressBar extends LinearLayout {
	protected TextView mTextView;

	public IProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public IProgressBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Attaching to this makes the layout's children direct children of this view, so
		// findViewById below finds the title.
		LayoutInflater.from(getContext()).inflate(R.layout.iprogress_bar, this);
		mTextView = (TextView) findViewById(R.id.footer_view_title);
	}

	public void setText(int resid) {
		mTextView.setText(resid);
	}

	@Override
	public void setVisibility(int visibility) {
		// Only the title's visibility changes; this layout itself stays visible.
		mTextView.setVisibility(visibility);
	}
}
