/*
 * Holds the home-screen icon list, where each icon is described by the string fields id, name,
 * res, flag and idx.
 */
package com.vallanor.impay.data;

import java.util.List;

/**
 * 首页功能图标列表（raw/iconlist）
 */
public class IconBean {

	/**
	 * Nothing in these classes assigns the list or the icon fields, so they read as null until
	 * filled from outside these methods.
	 */
	private List<IconMsgBean> getIconList;

	public List<IconMsgBean> getGetIconList() {
		return getIconList;
	}

	public static class IconMsgBean {
		private String id;
		private String name;
		private String res;
		private String flag;
		private String idx;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getRes() {
			return res;
		}

		public String getFlag() {
			return flag;
		}

		public String getIdx() {
			return idx;
		}
	}
}
