/*
 * Wraps display-metric lookups and delegates the ID-number check to ValidateUtil.
 */
package com.vallanor.impay.laterpay;

import android.content.Context;

import com.vallanor.impay.utils.ValidateUtil;

/**
 * 屏幕尺寸换算与身份证号校验
 */
public class MyUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int Dp2Px(Context context, float dp) {
		// The +0.5f rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5+0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isIdentityNum(String num) {
		return ValidateUtil.valiID(num);
	}
}
