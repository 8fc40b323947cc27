/*
 * Implements the itron CommandStateChangedListener with an empty body for every callback. It can
 * be registered where such a listener is required, but it takes no action on any event, including
 * a delivered card number or KSN.
 */
package com.vallanor.impay.cswiper;

import com.itron.protol.android.CommandStateChangedListener;

public class CommandStateListener implements CommandStateChangedListener {

	@Override
	public void OnCheckCRCErr() {

	}

	@Override
	public void OnConnectErr() {

	}

	@Override
	public void OnDevicePlug() {

	}

	@Override
	public void OnDevicePresent() {

	}

	@Override
	public void OnDeviceUnPlug() {

	}

	@Override
	public void OnDeviceUnPresent() {

	}

	@Override
	public void OnKeyError() {

	}

	@Override
	public void OnNoAck() {

	}

	@Override
	public void OnPrinting() {

	}

	@Override
	public void OnTimeout() {

	}

	@Override
	public void OnWaitingOper() {

	}

	@Override
	public void OnWaitingPin() {

	}

	@Override
	public void OnWaitingcard() {

	}

	@Override
	public void onGetCardNo(String cardNo) {

	}

	@Override
	public void onGetKsn(String ksn) {

	}

}
