package com.bbpos.audio2;

import java.util.Hashtable;

/**
 * The bytes each DeviceSession.TagId is sent as in DF32. DeviceSession defines no TagId yet, so
 * the table is empty.
 */
final class TagRegistry {

	/**
	 * Hashtable refuses null keys and values, so every TagId put here needs its bytes.
	 */
	protected static final Hashtable<DeviceSession.TagId, byte[]> tags = new Hashtable<DeviceSession.TagId, byte[]>();

}
