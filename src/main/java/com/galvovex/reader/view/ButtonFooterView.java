/*
 * List footer that shows a single button instead of a text-and-progress row. Both constructors
 * inflate the same layout and keep the button, so setTextView can relabel it later.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvovex.reader.R;

/**
 * 底部加载更多过程显示View。
 */
public class ButtonFooterView extends LinearLayout {
	private Context context = null;
	private Button clickedView = null;
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,  
            LayoutParams.WRAP_CONTENT);  
	private LayoutParams FFlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,  
            LayoutParams.FILL_PARENT);  
	
	public ButtonFooterView(Context context) {
		super(context);
		initialize(context);
	}
	
    public ButtonFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
	private void initialize(Context context) {
		//注入Context
		this.context = context;
		// Inflated with no parent and then added to this LinearLayout. The button is looked up in
		// the inflated view.
		View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_footer_view_button, null);
		clickedView = (Button) view.findViewById(R.id.footer_view_progress);
		view.setLayoutParams(FFlayoutParams);
		addView(view,mLayoutParams);
	}
	
	public void setTextView(String text){
		// Works after either constructor, since both run initialize before returning.
		clickedView.setText(text);
	}

	// 按钮样式没有进度显示
	public void setProgressVisibility(int visibility){
	}

}
