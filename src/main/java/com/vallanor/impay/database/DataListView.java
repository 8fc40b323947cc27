/*
 * Holds one row of the datalist table as a serializable bean. Its string constants are the column
 * names that DataManageList uses both as ContentValues keys and as cursor column lookups. The
 * selection flag and the count are kept as strings, and local_id as an int.
 */
package com.vallanor.impay.database;

import java.io.Serializable;

public class DataListView implements Serializable {
	public static final String NAME = "name";
	public static final String ISSELECT = "isselect";
	public static final String SELECTNUM = "selectnum";
	public static final String LOCAL_ID = "local_id";
	public static final String IMAGE_NAME = "image_name";
	
	/**
	 * Holds "1" for a selected entry and "0" otherwise; those are the two values insretListData
	 * sets and the two that queryData and queryNoData filter on.
	 */
	private String isselect;
	private String name;
	private String selectnum;
	private String image_name;
	/**
	 * The 1-based position from insretListData; updateOneDataCancel uses it as the key of the row
	 * to update.
	 */
	private int local_id;
	
	public int getLocal_id() {
		return local_id;
	}
	public void setLocal_id(int local_id) {
		this.local_id = local_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsselect() {
		return isselect;
	}
	public void setIsselect(String isselect) {
		this.isselect = isselect;
	}
	public String getSelectnum() {
		return selectnum;
	}
	public void setSelectnum(String selectnum) {
		this.selectnum = selectnum;
	}
	public String getImage_name() {
		return image_name;
	}
	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}
	
}
