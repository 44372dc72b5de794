package com.galvovex.reader.view;

/**
 * 底部加载页面 抽象接口
 *
 */
public interface IFooterView {

	/**
	 * 设置底部背景
	 * @param resid
	 */
	public void setBackgroundResource(int resid);
	/**
	 * 设置底部显示文本
	 * @param text
	 */
	public void setTextView(String text);
	/**
	 * 设置底部布局内容位置
	 * @param gravity
	 */
	public void setGravity(int gravity);
	/**
	 * 设置进度设置可见性
	 * @param visibility
	 */
	public void setProgressVisibility(int visibility);
	
}
