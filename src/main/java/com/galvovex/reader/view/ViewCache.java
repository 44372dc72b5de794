/*
 * Holds one row view and finds its ballot name, count and content text views lazily. Each view is
 * cached after its first successful lookup, so later getter calls skip findViewById.
 */
package com.galvovex.reader.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.reader.R;

public class ViewCache {
	private TextView ballot_text_name;
	private TextView ballot_text_num;
	private TextView ballot_text_content;
	private ProgressBar ballot_progress_info;
	private View baseView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		// If the id is absent, the field stays null and the lookup repeats on every call.
		if (ballot_text_name == null) {
			ballot_text_name = (TextView) baseView
					.findViewById(R.id.ballot_text_name);
		}
		return ballot_text_name;
	}

	public TextView getTextViewNum() {
		if (ballot_text_num == null) {
			ballot_text_num = (TextView) baseView
					.findViewById(R.id.ballot_text_num);
		}
		return ballot_text_num;
	}

	public TextView getTextViewContent() {
		if (ballot_text_content == null) {
			ballot_text_content = (TextView) baseView
					.findViewById(R.id.ballot_text_content);
		}
		return ballot_text_content;
	}

}
