package com.bbpos.audio;

/**
 * One BER-TLV item as hex text: the tag, the length field as it was written, and the value. An
 * absent tag is an item whose value is null.
 */
final class TlvItem{
	protected String tag;
	/**
	 * Kept as written, for example "8181" for a 129-byte value.
	 */
	protected String length;
	protected String value;
}
