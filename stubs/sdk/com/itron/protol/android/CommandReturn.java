/* Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: what one FSK command returns. */
package com.itron.protol.android;

public class CommandReturn {

	public byte[] Return_Track2;
	public byte[] Return_Track3;
	public byte[] Return_PSAMTrack;
	public byte[] Return_RecvData;
	public byte[] Return_CardNo;
	public byte[] Return_PSAMNo;
	public byte[] Return_TerSerialNo;
}
