/*
 * Plain bean for one content column: an integer ID and its display name. Unset fields read as 0
 * and null.
 */
package com.galvovex.reader.bean;

/**
 * 栏目
 */
public class Column {
	private int columnID;//栏目ID
	private String columnName;//栏目名称

	public int getColumnID() {
		return columnID;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
