/*
 * Stand-in for the Tencent (WeChat) open SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry
 * serves in this package: only the members the app calls. See WXAPIFactory for the implementation.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Whether the WeChat app is installed on this device. */
	boolean isWXAppInstalled();

	/** Opens the WeChat app; false when it cannot be opened. */
	boolean openWXApp();
}
