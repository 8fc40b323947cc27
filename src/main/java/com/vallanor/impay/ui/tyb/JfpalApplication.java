package com.vallanor.impay.ui.tyb;

import android.app.Application;
import android.content.Context;

import com.vallanor.impay.data.UpdateInfo;

/**
 * 应用入口：保存全局上下文和版本更新信息
 */
public class JfpalApplication extends Application {

	public static Context context;
	public static UpdateInfo update;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
