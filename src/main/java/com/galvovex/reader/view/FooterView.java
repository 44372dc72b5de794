/*
 * List footer with a text line and a progress area. Both constructors inflate one layout and keep
 * references to the text and progress views, so setTextView and setProgressVisibility can change
 * them after creation.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.reader.R;

/**
 * 底部加载更多过程显示View。
 *
 */
public class FooterView extends LinearLayout {
	private Context context = null;
	private TextView textView = null; //底部加载更多文本
	private LinearLayout iprogressBar = null; //底部加载进度
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,  
            LayoutParams.WRAP_CONTENT);  
	private LayoutParams FFlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,  
            LayoutParams.FILL_PARENT);  
	
	public FooterView(Context context) {
		super(context);
		initialize(context);
	}
	
    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
	private void initialize(Context context) {
		//注入Context
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_footer_view_text, null);
		textView = (TextView) view.findViewById(R.id.footer_view_progress);
		// Cast to LinearLayout, so the view with id headerTextView in list_item_footer_view_text
		// must be one or construction throws.
		iprogressBar = (LinearLayout) view.findViewById(R.id.headerTextView);
		view.setLayoutParams(FFlayoutParams);
		addView(view,mLayoutParams);
	}
	
	public void setTextView(String text){
		textView.setText(text);
	}

	public void setProgressVisibility(int visibility){
		// Passes the value straight through. For example, View.GONE hides the progress area and
		// frees its space while the text stays.
		iprogressBar.setVisibility(visibility);
	}

}
