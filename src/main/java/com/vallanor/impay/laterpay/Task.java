/*
 * Pairs a Context with a raw parameter map. Both are set once in the constructor and returned as
 * the same references.
 */
package com.vallanor.impay.laterpay;

import android.content.Context;

import java.util.HashMap;

/**
 * 一次后台请求：发起请求的界面和要提交的参数
 */
public class Task {

	private Context context;
	private HashMap taskParam;

	public Task(Context context, HashMap taskParam) {
		this.context = context;
		this.taskParam = taskParam;
	}

	public Context getContext() {
		return context;
	}

	public HashMap getTaskParam() {
		return taskParam;
	}
}
