/*
 * Holds one ballot item: its id, a map describing the question, and a list of answer maps. The
 * setters store the references they are given, so later changes the caller makes to those maps
 * show through the getters.
 */
package com.galvovex.reader.bean;

import java.util.ArrayList;
import java.util.Map;

public class BallotBean {
	
	private ArrayList<Map<String,String>> arrItemAnswer;
	private String itemID;
	private Map<String,String> mapItemProblem;
	
	public void setArrItemAnswer(ArrayList<Map<String, String>> arrItemAnswer) {
		this.arrItemAnswer = arrItemAnswer;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}


	public void setMapItemProblem(Map<String, String> mapItemProblem) {
		this.mapItemProblem = mapItemProblem;
	}


	public Map<String, String> getMapItemProblem() {
		return mapItemProblem;
	}


	public ArrayList<Map<String, String>> getArrItemAnswer() {
		return arrItemAnswer;
	}
}
