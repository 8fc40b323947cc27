package com.bbpos.audio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads BER-TLV given as hex. Used statically on a message payload, or on one nested block (DF41,
 * or the TLV of decodeTlv) whose card-data tags it names.
 */
final class TlvParser{
	/**
	 * The names a block's card-data tags are reported under; other tags keep their own name.
	 */
	private static final Hashtable<String, String> names = new Hashtable<String, String>();
	static{
		names.put("C1", "formatID");
		names.put("C2", "finalMessage");
		names.put("C4", "maskedPAN");
		names.put("CA", "randomNumber");
		names.put("DF07", "ksn");
		names.put("5F20", "cardholderName");
		names.put("5F24", "expiryDate");
		names.put("5F30", "serviceCode");
	}

	protected boolean hasError;
	private List<TlvItem> items;

	protected TlvParser(byte[] data){
		items = parse(TlvUtil.bytesToHex(data));
		hasError = items == null;
	}

	protected final Hashtable<String, String> decode(){
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(TlvItem item : items){
			String name = names.get(item.tag);
			// If two items have the same tag or name, the later one overwrites the earlier.
			table.put(name == null ? item.tag : name, item.value);
		}
		return table;
	}

	/**
	 * Returns null when the text is not whole TLV items. A tag whose first byte has the low five
	 * bits set continues while its later bytes have bit 8 set; a length byte of 0x81 or 0x82 is
	 * followed by that many length bytes.
	 */
	protected static List<TlvItem> parse(String hex){
		List<TlvItem> list = new ArrayList<TlvItem>();
		try{
			int i = 0;
			while(i<hex.length()){
				TlvItem item = new TlvItem();
				int start = i;
				i += 2;
				// For example, 9F has its low five bits set, so the next byte continues the tag;
				// 9F36 ends there because 36 has bit 8 clear.
				if((Integer.parseInt(hex.substring(start, i), 16)&0x1F)==0x1F){
					while((Integer.parseInt(hex.substring(i, i+2), 16)&0x80)!=0){
						i += 2;
					}
					i += 2;
				}
				item.tag = hex.substring(start, i);
				int length = Integer.parseInt(hex.substring(i, i+2), 16);
				int end = i+2;
				// For example, "820100" means two length bytes follow, giving 0x0100 = 256 bytes
				// of value, or 512 hex digits.
				if(length>=0x80){
					end += (length&0x7F)*2;
					length = Integer.parseInt(hex.substring(i+2, end), 16);
				}
				item.length = hex.substring(i, end);
				item.value = hex.substring(end, end+length*2);
				i = end+length*2;
				list.add(item);
			}
		}
		catch(RuntimeException e){
			return null;
		}
		return list;
	}

	protected static TlvItem find(List<TlvItem> list, String tag){
		for(TlvItem item : list){
			// The match ignores case, and the first matching item wins.
			if(item.tag.equalsIgnoreCase(tag)){
				return item;
			}
		}
		// Callers get an item back every time, but its value is null when the tag is missing.
		TlvItem absent = new TlvItem();
		absent.tag = tag;
		return absent;
	}
}
