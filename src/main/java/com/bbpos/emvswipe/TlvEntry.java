package com.bbpos.emvswipe;

/**
 * One BER-TLV item as hex text: the tag, the length field as it was written, and the value.
 */
final class TlvEntry {

	String tag;
	/**
	 * Kept as written: "81C8" for a 200-byte value, not the decoded count.
	 */
	String length;
	String value;

}
