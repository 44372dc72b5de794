/*
 * Plain holder for one collected news entry: the collect id, the original page URL, the icon URL,
 * the title, the abstract and the id of the news it points to. Each getter and setter stores or
 * returns its field unchanged with no checks. Null strings and zero ids therefore pass straight
 * through.
 */
package com.galvovex.reader.bean;

public class Collect {
	private int collectID;//收藏ID
	private String theUrl;//原版URL
	private String theIcon;//图标URL
	private String theTitle;//标题
	private String theAbstract;//摘要
	private int theNewsID;// 新闻ID
	
	public int getCollectID() {
		return collectID;
	}
	public void setCollectID(int collectID) {
		this.collectID = collectID;
	}
	public String getTheUrl() {
		return theUrl;
	}
	public void setTheUrl(String theUrl) {
		this.theUrl = theUrl;
	}
	public String getTheIcon() {
		return theIcon;
	}
	public void setTheIcon(String theIcon) {
		this.theIcon = theIcon;
	}
	public String getTheTitle() {
		return theTitle;
	}
	public void setTheTitle(String theTitle) {
		this.theTitle = theTitle;
	}
	public String getTheAbstract() {
		return theAbstract;
	}
	public void setTheAbstract(String theAbstract) {
		this.theAbstract = theAbstract;
	}
	public int getTheNewsID() {
		return theNewsID;
	}
	public void setTheNewsID(int theNewsID) {
		this.theNewsID = theNewsID;
	}

}
