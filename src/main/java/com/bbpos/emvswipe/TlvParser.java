package com.bbpos.emvswipe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads BER-TLV given as hex, for decodeTlv and viposGetIccData. Text that is not whole TLV items
 * gives the items read before the fault.
 */
final class TlvParser {

	/**
	 * The names the reader's card-data tags are reported under by decodeTlv; other tags keep their
	 * own name.
	 */
	private static final Hashtable<String, String> names = new Hashtable<String, String>();
	static {
		names.put("C1", "formatID");
		names.put("C2", "finalMessage");
		names.put("C4", "maskedPAN");
		names.put("CA", "randomNumber");
		names.put("DF07", "ksn");
		names.put("5F20", "cardholderName");
		names.put("5F24", "expiryDate");
		names.put("5F30", "serviceCode");
	}

	static Hashtable<String, String> parseMap(String hex) {
		Hashtable<String, String> map = new Hashtable<String, String>();
		for (TlvEntry entry : parseList(hex)) {
			// The lookup ignores case, but an unmapped tag keeps the case it was written in.
			String name = names.get(entry.tag.toUpperCase());
			// A repeated tag or name keeps only the last value.
			map.put(name == null ? entry.tag : name, entry.value);
		}
		return map;
	}

	/**
	 * A tag whose first byte has the low five bits set continues while its later bytes have bit 8
	 * set; a length byte of 0x81 or 0x82 is followed by that many length bytes.
	 */
	static List<TlvEntry> parseList(String hex) {
		List<TlvEntry> list = new ArrayList<TlvEntry>();
		int i = 0;
		try {
			while (i < hex.length()) {
				TlvEntry entry = new TlvEntry();
				int start = i;
				i += 2;
				// Low five bits all set, as in 9F or DF, mean more tag bytes follow.
				if ((Integer.parseInt(hex.substring(start, i), 16) & 0x1F) == 0x1F) {
					while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
						i += 2;
					}
					// Takes in the last tag byte, whose bit 8 is clear, so DF07 is four digits.
					i += 2;
				}
				entry.tag = hex.substring(start, i);
				int length = Integer.parseInt(hex.substring(i, i + 2), 16);
				int end = i + 2;
				if (length >= 0x80) {
					// The low seven bits count the length bytes that follow: "820104" means 260
					// value bytes.
					end += (length & 0x7F) * 2;
					length = Integer.parseInt(hex.substring(i + 2, end), 16);
				}
				entry.length = hex.substring(i, end);
				// A value running past the end of the text throws, and this partial item is
				// dropped.
				entry.value = hex.substring(end, end + length * 2);
				i = end + length * 2;
				list.add(entry);
			}
		} catch (RuntimeException e) {
			// the items read so far stand
		}
		return list;
	}

}
