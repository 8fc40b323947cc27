/*
 * Serializable notice or business description holding a code, a title, content and an effect time
 * as strings, plus an int tag.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 公告或业务说明；tag 1 为未读
 */
public class NoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String content;
	private String noticeTitle;
	private String effectTime;
	/**
	 * As an int this starts at 0, which is not the unread value, and stays there until setTag is
	 * called.
	 */
	private int tag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
