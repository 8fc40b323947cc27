/*
 * A holder for two names, parent and son, which are set through setters; no getter reads them
 * back.
 */
package com.melrefen.entity;

/**
 * 品类（category.xml 的一个 display）：大类与小类
 */
public class Category {
	private String parent;
	private String son;

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setSon(String son) {
		this.son = son;
	}
}
