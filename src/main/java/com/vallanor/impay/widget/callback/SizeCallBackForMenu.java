/*
 * Works out the side menu's size after layout: onGlobalLayout reads the button's measured width
 * first, and getViewSize then takes the menu width as the view width minus that.
 */
package com.vallanor.impay.widget.callback;

import android.widget.Button;

/**
 * 侧拉菜单的尺寸：菜单展开时主界面只露出菜单按钮那么宽
 */
public class SizeCallBackForMenu implements SizeCallBack {

	private final Button menuButton;
	private int menuButtonWidth;

	public SizeCallBackForMenu(Button menuButton) {
		this.menuButton = menuButton;
	}

	@Override
	public void onGlobalLayout() {
		menuButtonWidth = menuButton.getMeasuredWidth();
	}

	/** size[0]：菜单宽度（整屏宽减去露出的主界面），size[1]：高度 */
	@Override
	public void getViewSize(int l, int t, int r, int b, int[] size) {
		// For bounds from 0 to 1080 and a 120-pixel button, size[0] is 960.
		size[0] = r - l - menuButtonWidth;
		size[1] = b - t;
	}
}
