/* Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: the FSK reader's events. */
package com.itron.protol.android;

public interface CommandStateChangedListener {

	void OnCheckCRCErr();

	void OnConnectErr();

	void OnDevicePlug();

	void OnDevicePresent();

	void OnDeviceUnPlug();

	void OnDeviceUnPresent();

	void OnKeyError();

	void OnNoAck();

	void OnPrinting();

	void OnTimeout();

	void OnWaitingOper();

	void OnWaitingPin();

	void OnWaitingcard();

	void onGetCardNo(String cardNo);

	void onGetKsn(String ksn);
}
