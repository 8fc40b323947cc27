/*
 * Adapts the FSK reader library's command-state callbacks to the app's CFskSwiperStateListener.
 * Callers take the shared instance from getInstall, then call getInstallFskswiper with a context
 * and a listener. That call builds the static cmdtest once, with this object as its callback
 * target, and initialises its command control each time. Plug, unplug, PIN, card-wait, card-number
 * and KSN events are passed on to the listener stored last.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.vallanor.impay.ui.tyb.cmdtest;
import com.itron.protol.android.CommandStateChangedListener;

/**
 * Fsk pos实例对象
 *
 */
public class MyFskEmvswipeLister implements CommandStateChangedListener {
	public static cmdtest commandtest;
	private static MyFskEmvswipeLister myFskEmvswipeLister;
	private CFskSwiperStateListener cFskSwiperStateListener;
	/**
	 * Passed to Init on every call of getInstallFskswiper, both when cmdtest is first created and
	 * when it is re-initialised.
	 */
	byte[] check_key = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	// 获取一个实例对象
	public static MyFskEmvswipeLister getInstall() {

		// Created on the first call; every later call returns the same object, so all callers
		// share one stored listener.
		if (myFskEmvswipeLister == null) {
			myFskEmvswipeLister = new MyFskEmvswipeLister();

		}
		return myFskEmvswipeLister;

	}

	/**
	 * 初始化pos
	 */
	public cmdtest getInstallFskswiper(Context context,
			CFskSwiperStateListener cFskSwiperStateListener) {
		this.cFskSwiperStateListener = cFskSwiperStateListener;

		// Any exception from construction or Init is swallowed; if the constructor throws,
		// commandtest stays null and null is returned.
		try {
			if (commandtest == null) { // 判断commandtest是否为空
				commandtest = new cmdtest(context, this);
				commandtest.cmdctrl.Init(check_key);
			} else {
				commandtest.cmdctrl.Init(check_key);
			}

		} catch (Exception e) {

		}
		return commandtest;
	}

	/**
	 * 超时，按刷卡器已连接通知
	 */
	@Override
	public void OnTimeout() {
		// A timeout is reported as a plug event; like the other forwarding methods, this needs
		// getInstallFskswiper to have set the listener first, or it throws NullPointerException.
		cFskSwiperStateListener.OnFskDevicePlug();
	}

	/**
	 * 检查CRC错误
	 */
	@Override
	public void OnCheckCRCErr() {

	}

	/**
	 * 刷卡器在位
	 */
	@Override
	public void OnDevicePresent() {

	}

	/**
	 * 检查刷卡器未连接
	 */
	@Override
	public void OnDeviceUnPresent() {

	}

	/**
	 * 打印
	 */
	@Override
	public void OnPrinting() {

	}

	/**
	 * 等待输入密码
	 */
	@Override
	public void OnWaitingPin() {
		cFskSwiperStateListener.OnFskWaitingPin();

	}
	/**
	 * 返回卡号
	 */
	@Override
	public void onGetCardNo(String caard) {

		cFskSwiperStateListener.onFskGetCardNo(caard);
	}

	/**
	 * 得到ksn
	 */
	@Override
	public void onGetKsn(String ksn) {

		cFskSwiperStateListener.onFskGetKsn(ksn);
	}

	/**
	 * 等待刷卡
	 */
	@Override
	public void OnWaitingcard() {
		cFskSwiperStateListener.OnFskWaitingcard();

	}

	/**
	 * 刷卡器未连接
	 */
	@Override
	public void OnDeviceUnPlug() {
		cFskSwiperStateListener.OnFskDeviceUnPlug();

	}

	/**
	 * 刷卡器已连接
	 */
	@Override
	public void OnDevicePlug() {
		cFskSwiperStateListener.OnFskDevicePlug();

	}

	/**
	 * 无返回
	 */
	@Override
	public void OnNoAck() {

	}

	/**
	 * 连接错误
	 */
	@Override
	public void OnConnectErr() {

	}

	/**
	 * 秘钥错误
	 */
	@Override
	public void OnKeyError() {

	}

	/**
	 * 等待操作
	 */
	@Override
	public void OnWaitingOper() {

	}

}
