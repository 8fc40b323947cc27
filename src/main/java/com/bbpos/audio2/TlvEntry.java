package com.bbpos.audio2;

/**
 * One BER-TLV item as hex text: the tag, the length field as it was written, and the value. An
 * absent tag is an entry whose value is null.
 */
final class TlvEntry {

	protected String tag;
	/**
	 * Kept as written, so a long form such as 81 10 keeps its extra length byte.
	 */
	protected String length;
	protected String value;

}
