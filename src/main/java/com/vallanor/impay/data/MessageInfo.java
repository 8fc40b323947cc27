/*
 * Mutable key and value pair of strings; both stay null until set.
 */
package com.vallanor.impay.data;

/**
 * 一个签名参数：名称和值
 */
public class MessageInfo {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
