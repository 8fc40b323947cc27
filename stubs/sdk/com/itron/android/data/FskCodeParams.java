/* Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: the FSK command types. */
package com.itron.android.data;

public class FskCodeParams {

	public enum CommandType {
		F2FTYPE
	}
}
