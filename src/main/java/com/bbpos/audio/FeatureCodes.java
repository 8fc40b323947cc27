package com.bbpos.audio;

import java.util.Hashtable;

/**
 * The byte each DeviceController.Feature (a currency character the reader shows next to an
 * amount) is sent as in DF32: the character's Latin-1 code.
 */
final class FeatureCodes{
	protected static final Hashtable<DeviceController.Feature, byte[]> codes = new Hashtable<DeviceController.Feature, byte[]>();
	static{
		// 0xA5 is the yen sign's code in Latin-1.
		codes.put(DeviceController.Feature.YEN, new byte[] { (byte)0xA5 });
	}
}
