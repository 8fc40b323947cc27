/*
 * Runs once at process start. It stores the application context in a static field, assigns
 * BaseActivity's shared settings and registers the headset-plug receiver.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.service.HeadsetPlugReceiver;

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
		// 耳机口插拔只发给代码里注册的接收者：刷卡器插入时按swiper_mode检测
		BaseActivity.mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		registerReceiver(new HeadsetPlugReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
}
