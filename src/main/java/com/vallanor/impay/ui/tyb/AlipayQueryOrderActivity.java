/*
 * Runs the QueryOrderActivity flow unchanged and only replaces its title, after super.onCreate has
 * built the page.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 支付宝订单：按订单号查出支付宝订单并付款，流程同订单支付
 */
public class AlipayQueryOrderActivity extends QueryOrderActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initTitle(R.string.title_alipay_query_order);
	}
}
