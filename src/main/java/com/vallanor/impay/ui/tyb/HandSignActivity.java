package com.vallanor.impay.ui.tyb;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 签名页；cityLocationInfo 保存最近一次定位，每个请求都带上它
 */
public class HandSignActivity extends BaseActivity {

	// Starts empty: every request reads it before the first location fix arrives.
	public static LocationInfo cityLocationInfo = new LocationInfo();

	@Override
	protected void handleResult(EpaymentXMLData mEXMLData) {
	}
}
