/*
 * Turns caller values (numbers, hex strings, byte arrays, enum constants and digit strings) into
 * hex strings laid out as tag, length bytes and value, and returns null when a value breaks the
 * tag's rules. encodeTlv picks a rule for each tag. Most rules build the raw value through
 * formatValue and then share one wrapping step that uses encodeLength. The 5F2A branch builds and
 * returns its own pair of TLVs. buildAmountTlv checks the amounts against the decimal exponent
 * looked up for the currency, then emits five TLVs in a fixed order. The only shared state is the
 * exponent table, which is filled in the static initializer and only read afterwards. Most bad
 * input gives null, but some parse failures escape as NumberFormatException.
 */
package com.bbpos.audio;

import com.bbpos.audio.DeviceController.Feature;
import com.bbpos.audio.DeviceController.InterfaceType;
import com.bbpos.audio.DeviceController.StartMode;
import com.bbpos.audio.DeviceController.TransactionType;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

final class TlvUtil {
	
	/**
	 * Maps a four-character currency code, always with a leading zero, to its exponent. A lookup
	 * only matches after the caller's code has been left-padded to four characters, which
	 * encodeTlv and buildAmountTlv both do first. A code that is not in the table makes both
	 * methods return null.
	 */
	private static final Hashtable<String, Integer> currencyExponents = new Hashtable<String, Integer>();
	
	static {
		// Entries are grouped by exponent: 0 first, then 2, then 3. The exponent is how many
		// fraction digits an amount may carry, and how many digits buildAmountTlv appends when it
		// pads the amount.
		currencyExponents.put("0108", Integer.valueOf(0));
		currencyExponents.put("0152", Integer.valueOf(0));
		currencyExponents.put("0174", Integer.valueOf(0));
		currencyExponents.put("0262", Integer.valueOf(0));
		currencyExponents.put("0324", Integer.valueOf(0));
		currencyExponents.put("0352", Integer.valueOf(0));
		currencyExponents.put("0392", Integer.valueOf(0));
		currencyExponents.put("0410", Integer.valueOf(0));
		currencyExponents.put("0548", Integer.valueOf(0));
		currencyExponents.put("0600", Integer.valueOf(0));
		currencyExponents.put("0646", Integer.valueOf(0));
		currencyExponents.put("0704", Integer.valueOf(0));
		currencyExponents.put("0800", Integer.valueOf(0));
		currencyExponents.put("0940", Integer.valueOf(0));
		currencyExponents.put("0950", Integer.valueOf(0));
		currencyExponents.put("0952", Integer.valueOf(0));
		currencyExponents.put("0953", Integer.valueOf(0));
		currencyExponents.put("0974", Integer.valueOf(0));
		currencyExponents.put("0990", Integer.valueOf(0));
		currencyExponents.put("0008", Integer.valueOf(2));
		currencyExponents.put("0012", Integer.valueOf(2));
		currencyExponents.put("0032", Integer.valueOf(2));
		currencyExponents.put("0036", Integer.valueOf(2));
		currencyExponents.put("0044", Integer.valueOf(2));
		currencyExponents.put("0050", Integer.valueOf(2));
		currencyExponents.put("0051", Integer.valueOf(2));
		currencyExponents.put("0052", Integer.valueOf(2));
		currencyExponents.put("0060", Integer.valueOf(2));
		currencyExponents.put("0064", Integer.valueOf(2));
		currencyExponents.put("0068", Integer.valueOf(2));
		currencyExponents.put("0072", Integer.valueOf(2));
		currencyExponents.put("0084", Integer.valueOf(2));
		currencyExponents.put("0090", Integer.valueOf(2));
		currencyExponents.put("0096", Integer.valueOf(2));
		currencyExponents.put("0104", Integer.valueOf(2));
		currencyExponents.put("0116", Integer.valueOf(2));
		currencyExponents.put("0124", Integer.valueOf(2));
		currencyExponents.put("0132", Integer.valueOf(2));
		currencyExponents.put("0136", Integer.valueOf(2));
		currencyExponents.put("0144", Integer.valueOf(2));
		currencyExponents.put("0156", Integer.valueOf(2));
		currencyExponents.put("0170", Integer.valueOf(2));
		currencyExponents.put("0188", Integer.valueOf(2));
		currencyExponents.put("0191", Integer.valueOf(2));
		currencyExponents.put("0192", Integer.valueOf(2));
		currencyExponents.put("0203", Integer.valueOf(2));
		currencyExponents.put("0208", Integer.valueOf(2));
		currencyExponents.put("0214", Integer.valueOf(2));
		currencyExponents.put("0222", Integer.valueOf(2));
		currencyExponents.put("0230", Integer.valueOf(2));
		currencyExponents.put("0232", Integer.valueOf(2));
		currencyExponents.put("0238", Integer.valueOf(2));
		currencyExponents.put("0242", Integer.valueOf(2));
		currencyExponents.put("0270", Integer.valueOf(2));
		currencyExponents.put("0292", Integer.valueOf(2));
		currencyExponents.put("0320", Integer.valueOf(2));
		currencyExponents.put("0328", Integer.valueOf(2));
		currencyExponents.put("0332", Integer.valueOf(2));
		currencyExponents.put("0340", Integer.valueOf(2));
		currencyExponents.put("0344", Integer.valueOf(2));
		currencyExponents.put("0348", Integer.valueOf(2));
		currencyExponents.put("0356", Integer.valueOf(2));
		currencyExponents.put("0360", Integer.valueOf(2));
		currencyExponents.put("0364", Integer.valueOf(2));
		currencyExponents.put("0376", Integer.valueOf(2));
		currencyExponents.put("0388", Integer.valueOf(2));
		currencyExponents.put("0398", Integer.valueOf(2));
		currencyExponents.put("0404", Integer.valueOf(2));
		currencyExponents.put("0408", Integer.valueOf(2));
		currencyExponents.put("0417", Integer.valueOf(2));
		currencyExponents.put("0418", Integer.valueOf(2));
		currencyExponents.put("0422", Integer.valueOf(2));
		currencyExponents.put("0426", Integer.valueOf(2));
		currencyExponents.put("0428", Integer.valueOf(2));
		currencyExponents.put("0430", Integer.valueOf(2));
		currencyExponents.put("0440", Integer.valueOf(2));
		currencyExponents.put("0446", Integer.valueOf(2));
		currencyExponents.put("0454", Integer.valueOf(2));
		currencyExponents.put("0458", Integer.valueOf(2));
		currencyExponents.put("0462", Integer.valueOf(2));
		currencyExponents.put("0478", Integer.valueOf(2));
		currencyExponents.put("0480", Integer.valueOf(2));
		currencyExponents.put("0484", Integer.valueOf(2));
		currencyExponents.put("0496", Integer.valueOf(2));
		currencyExponents.put("0498", Integer.valueOf(2));
		currencyExponents.put("0504", Integer.valueOf(2));
		currencyExponents.put("0516", Integer.valueOf(2));
		currencyExponents.put("0524", Integer.valueOf(2));
		currencyExponents.put("0532", Integer.valueOf(2));
		currencyExponents.put("0533", Integer.valueOf(2));
		currencyExponents.put("0554", Integer.valueOf(2));
		currencyExponents.put("0558", Integer.valueOf(2));
		currencyExponents.put("0566", Integer.valueOf(2));
		currencyExponents.put("0578", Integer.valueOf(2));
		currencyExponents.put("0586", Integer.valueOf(2));
		currencyExponents.put("0590", Integer.valueOf(2));
		currencyExponents.put("0598", Integer.valueOf(2));
		currencyExponents.put("0604", Integer.valueOf(2));
		currencyExponents.put("0608", Integer.valueOf(2));
		currencyExponents.put("0634", Integer.valueOf(2));
		currencyExponents.put("0643", Integer.valueOf(2));
		currencyExponents.put("0654", Integer.valueOf(2));
		currencyExponents.put("0678", Integer.valueOf(2));
		currencyExponents.put("0682", Integer.valueOf(2));
		currencyExponents.put("0690", Integer.valueOf(2));
		currencyExponents.put("0694", Integer.valueOf(2));
		currencyExponents.put("0702", Integer.valueOf(2));
		currencyExponents.put("0706", Integer.valueOf(2));
		currencyExponents.put("0710", Integer.valueOf(2));
		currencyExponents.put("0728", Integer.valueOf(2));
		currencyExponents.put("0748", Integer.valueOf(2));
		currencyExponents.put("0752", Integer.valueOf(2));
		currencyExponents.put("0756", Integer.valueOf(2));
		currencyExponents.put("0760", Integer.valueOf(2));
		currencyExponents.put("0764", Integer.valueOf(2));
		currencyExponents.put("0776", Integer.valueOf(2));
		currencyExponents.put("0780", Integer.valueOf(2));
		currencyExponents.put("0784", Integer.valueOf(2));
		currencyExponents.put("0807", Integer.valueOf(2));
		currencyExponents.put("0818", Integer.valueOf(2));
		currencyExponents.put("0826", Integer.valueOf(2));
		currencyExponents.put("0834", Integer.valueOf(2));
		currencyExponents.put("0840", Integer.valueOf(2));
		currencyExponents.put("0858", Integer.valueOf(2));
		currencyExponents.put("0860", Integer.valueOf(2));
		currencyExponents.put("0882", Integer.valueOf(2));
		currencyExponents.put("0886", Integer.valueOf(2));
		currencyExponents.put("0901", Integer.valueOf(2));
		currencyExponents.put("0931", Integer.valueOf(2));
		currencyExponents.put("0932", Integer.valueOf(2));
		currencyExponents.put("0934", Integer.valueOf(2));
		currencyExponents.put("0936", Integer.valueOf(2));
		currencyExponents.put("0937", Integer.valueOf(2));
		currencyExponents.put("0938", Integer.valueOf(2));
		currencyExponents.put("0941", Integer.valueOf(2));
		currencyExponents.put("0943", Integer.valueOf(2));
		currencyExponents.put("0944", Integer.valueOf(2));
		currencyExponents.put("0946", Integer.valueOf(2));
		currencyExponents.put("0947", Integer.valueOf(2));
		currencyExponents.put("0948", Integer.valueOf(2));
		currencyExponents.put("0949", Integer.valueOf(2));
		currencyExponents.put("0951", Integer.valueOf(2));
		currencyExponents.put("0967", Integer.valueOf(2));
		currencyExponents.put("0968", Integer.valueOf(2));
		currencyExponents.put("0969", Integer.valueOf(2));
		currencyExponents.put("0970", Integer.valueOf(2));
		currencyExponents.put("0971", Integer.valueOf(2));
		currencyExponents.put("0972", Integer.valueOf(2));
		currencyExponents.put("0973", Integer.valueOf(2));
		currencyExponents.put("0975", Integer.valueOf(2));
		currencyExponents.put("0976", Integer.valueOf(2));
		currencyExponents.put("0977", Integer.valueOf(2));
		currencyExponents.put("0978", Integer.valueOf(2));
		currencyExponents.put("0979", Integer.valueOf(2));
		currencyExponents.put("0980", Integer.valueOf(2));
		currencyExponents.put("0981", Integer.valueOf(2));
		currencyExponents.put("0984", Integer.valueOf(2));
		currencyExponents.put("0985", Integer.valueOf(2));
		currencyExponents.put("0986", Integer.valueOf(2));
		currencyExponents.put("0997", Integer.valueOf(2));
		currencyExponents.put("0998", Integer.valueOf(2));
		currencyExponents.put("0048", Integer.valueOf(3));
		currencyExponents.put("0368", Integer.valueOf(3));
		currencyExponents.put("0400", Integer.valueOf(3));
		currencyExponents.put("0414", Integer.valueOf(3));
		currencyExponents.put("0434", Integer.valueOf(3));
		currencyExponents.put("0512", Integer.valueOf(3));
		currencyExponents.put("0788", Integer.valueOf(3));
	}
	
	/**
	 * Adding 0x100 forces a three-digit hex string, so dropping the first digit keeps a leading
	 * zero: 0x0A becomes 0x10A, then "10a", then "0a", then "0A". Masking with 0xFF first keeps
	 * negative bytes in the range 0 to 255.
	 */
	protected static String byteToHex(byte b) {
		return Integer.toString((b & 0xFF) + 0x100, 16).substring(1).toUpperCase(Locale.ENGLISH);
	}
	
	/**
	 * Appends two uppercase hex characters per byte, using the same 0x100 trick as byteToHex. A
	 * null array and an empty array both give an empty string.
	 */
	protected static String bytesToHex(byte[] bytes) {
		String result = "";
		
		if ( bytes == null ) {
			result = "";
		}
		else {
			for ( int i = 0; i < bytes.length; i++ ) {
				result += Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1).toUpperCase(Locale.ENGLISH);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads two characters at a time as one hex byte. The loop bound of length minus one means a
	 * trailing odd character is ignored. Null is treated as empty and gives an empty array. A pair
	 * that is not hex makes Integer.parseInt throw NumberFormatException.
	 */
	protected static byte[] hexToBytes(String hex) {
		if ( hex == null ) {
			hex = "";
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		for ( int i = 0; i < hex.length() - 1; i+=2 ) {
			baos.write(Integer.parseInt(hex.substring(i, i+2), 16));
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Rejects null, empty and odd-length strings at once. Any other string counts as hex only if
	 * hexToBytes parses every pair without throwing.
	 */
	protected static boolean isHex(String data) {
		boolean result = true;
		
		if ( data == null || data.length() == 0 || data.length() % 2 != 0 ) {
			result = false;
		}
		else {
			try {
				hexToBytes(data);
			}
			catch ( Exception e ) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the value part of a TLV as a hex string for the requested kind. It returns null when
	 * the object's type does not match that kind, when the value is invalid, or when returnType is
	 * none of the handled classes.
	 */
	protected static <T> String formatValue(Object object, Class<T> returnType) {
		String result = null;
		
		if ( returnType == byte[].class ) {
			// Left-pads with zeros to an even length before the hex check, so "840" becomes
			// "0840". A string that is not hex then gives null.
			if ( object instanceof String ) {
				result = (String)object;
				
				while ( result.length() % 2 != 0 ) {
					result = "0" + result;
				}
				
				if ( !isHex(result) ) {
					result = null;
				}
			}
			else if ( object instanceof byte[] ) {
				result = bytesToHex((byte[])object);
			}
		}
		else if ( returnType == InterfaceType.class ) {
			// The interface codes combine as bit flags: MSR is 01, ICC is 02 and NFC is 04. Each
			// combination is the OR of its parts, so MSR_ICC_NFC is 01|02|04 = 07.
			if ( object instanceof InterfaceType ) {
				switch ( (InterfaceType)object ) {
					case MSR:
						result = "01";
						break;
					case ICC:
						result = "02";
						break;
					case NFC:
						result = "04";
						break;
					case MSR_ICC:
						result = "03";
						break;
					case MSR_NFC:
						result = "05";
						break;
					case ICC_NFC:
						result = "06";
						break;
					case MSR_ICC_NFC:
						result = "07";
						break;
				}
			}
		}
		else if ( returnType == StartMode.class ) {
			if ( object instanceof StartMode ) {
				switch ( (StartMode)object ) {
					case START:
						result = "01";
						break;
					case START_WITH_FORCE_ONLINE:
						result = "00";
						break;
				}
			}
		}
		else if ( returnType == Integer.class ) {
			result = "";
			int number = 0;
			
			// A String must be a plain decimal number. Integer.parseInt throws
			// NumberFormatException on anything else, and that exception leaves this method.
			if ( object instanceof String ) {
				number = Integer.parseInt((String)object);
			}
			else if ( object instanceof Integer ) {
				number = ((Integer)object).intValue();
			}
			else {
				return null;
			}
			
			// Negative numbers are refused because Integer.toHexString would return their
			// eight-digit two's-complement form.
			if ( number < 0 ) {
				return null;
			}
			
			// Gives lowercase hex padded to an even length: 255 gives "ff", and 256 gives "100",
			// which becomes "0100".
			result = Integer.toHexString(number);
			
			while ( result.length() % 2 != 0 ) {
				result = "0" + result;
			}
		}
		else if ( returnType == Feature[].class ) {
			// Concatenates the code bytes stored for each feature in FeatureCodes.codes, in array
			// order. An empty array gives an empty string, which is then turned into null.
			if ( object instanceof Feature[] ) {
				Feature[] features = (Feature[])object;
				result = "";
				
				for ( int i = 0; i < features.length; i++ ) {
					result += bytesToHex(FeatureCodes.codes.get(features[i]));
				}
				
				if ( result.equals("") ) {
					result = null;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Uses one length byte when the length is under 128. Otherwise it writes the shortest
	 * big-endian length bytes, prefixed by 0x80 ORed with their count. For 5 this gives "05". For
	 * 200, "c8" is one byte long, so the prefix is 0x81 and the result is "81c8". Letters come out
	 * lowercase from Integer.toString.
	 */
	protected static String encodeLength(int length) {
		String result = Integer.toString(length, 16);
		
		while ( result.length() % 2 != 0 ) {
			result = "0" + result;
		}
		
		if ( length >= 128 ) {
			int value = (result.length() / 2) | 0x80;
			result = Integer.toString(value, 16) + result;
		}
		
		return result;
	}
	
	/**
	 * Tags are matched without regard to case, but the final wrapping copies the tag into the
	 * output exactly as it was passed. An unknown tag leaves result null, so the method returns
	 * null.
	 */
	protected static String encodeTlv(Object object, String tag) {
		String result = null;
		
		if ( tag.equalsIgnoreCase("DF43") ) {
			// Accepts any non-negative integer up to 0xFFFF. 300 gives "12c", padded to "012c".
			// 70000 gives "011170", which is six characters and is refused.
			result = formatValue(object, Integer.class);
			if ( result == null || result.length() > 4 ) {
				return null;
			}
			while ( result.length() % 2 != 0 ) {
				result = "0" + result;
			}
		}
		else if ( tag.equalsIgnoreCase("DF0E") ) {
			result = formatValue(object, InterfaceType.class);
			if ( result == null ) {
				return null;
			}
		}
		else if ( tag.equalsIgnoreCase("DF65") || tag.equalsIgnoreCase("DF60") || tag.equalsIgnoreCase("DF68") || tag.equalsIgnoreCase("DF67") || tag.equalsIgnoreCase("DF61") || tag.equalsIgnoreCase("DF64") ) {
			// These tags always carry two bytes. For example, 5 becomes "05" and then "0005", so
			// the TLV is the tag, then "02", then "0005".
			result = formatValue(object, Integer.class);
			if ( result == null || result.length() > 4 ) {
				return null;
			}
			while ( result.length() < 4 ) {
				result = "0" + result;
			}
		}
		else if ( tag.equalsIgnoreCase("DF14") || tag.equalsIgnoreCase("DF21") || tag.equalsIgnoreCase("CA") ) {
			// An empty value is refused here as well as a non-hex one. An empty String already
			// fails isHex, and an empty byte array gives "", which the length check rejects.
			result = formatValue(object, byte[].class);
			if ( result == null || result.length() == 0 ) {
				return null;
			}
		}
		else if ( tag.equalsIgnoreCase("DF20") ) {
			result = formatValue(object, StartMode.class);
			if ( result == null ) {
				return null;
			}
		}
		else if ( tag.equalsIgnoreCase("DF28") ) {
			// Only a String of 4 to 12 decimal digits is accepted, and any other type leaves
			// result null. "1234" becomes the bytes 01 02 03 04, or hex "01020304", four bytes
			// long.
			if ( object instanceof String ) {
				String hashCode = (String)object;
				if ( !Pattern.matches("\\d{4,12}", hashCode) ) {
					return null;
				}
				else {
					// Each decimal digit becomes one byte
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					for ( int i = 0; i < hashCode.length(); ) {
						baos.write(Integer.parseInt(hashCode.substring(i, i+1)));
						i++;
					}
					result = formatValue(baos.toByteArray(), byte[].class);
					if ( result == null ) {
						return null;
					}
				}
			}
		}
		else if ( tag.equalsIgnoreCase("DF03") ) {
			// Accepts 13 to 19 decimal digits. The value is one count byte, followed by the digits
			// left-padded with a 0 when the count is odd. Thirteen digits give "0D", then "0" plus
			// the 13 digits: 16 characters in all, so the length byte is 08 and it includes the
			// count byte.
			if ( object instanceof String ) {
				String digits = (String)object;
				if ( !Pattern.matches("\\d{13,19}", digits) ) {
					return null;
				}
				else {
					// Digit count first, then the digits padded to an even count
					String lengthHex = byteToHex((byte)digits.length());
					String paddedDigits = digits.length() % 2 != 0 ? "0" + digits : digits;
					result = lengthHex + paddedDigits;
				}
			}
		}
		else if ( tag.equalsIgnoreCase("DF04") ) {
			if ( object instanceof String ) {
				String ksn = (String)object;
				// Only a String of exactly 12 characters is accepted; any other type leaves result
				// null.
				if ( ksn.length() != 12 ) {
					return null;
				}
				else {
					try {
						// Each pair of decimal digits becomes one byte
						byte[] bytes = new byte[ksn.length() / 2];
						// Each pair is parsed as decimal, not hex, then stored as a byte.
						// "123456789012" gives 12, 34, 56, 78, 90 and 12, written as
						// "0C22384E5A0C". A pair with a non-digit throws inside the try, and the
						// method returns null because result has not been set yet.
						for ( int i = 0; i < ksn.length() - 1; i+=2 ) {
							bytes[i / 2] = (byte)Integer.parseInt(ksn.substring(i, i+2));
						}
						result = bytesToHex(bytes);
					} catch (Exception e) {
						return result;
					}
				}
			}
		}
		else if ( tag.equalsIgnoreCase("DF45") ) {
			// Has no emptiness check, so an empty byte array gives a zero-length TLV, "DF4500". A
			// string that is not hex gives null.
			result = formatValue(object, byte[].class);
		}
		else if ( tag.equalsIgnoreCase("DF32") ) {
			// Holds the concatenated feature codes. An empty feature array gives null, and so does
			// any object that is not a Feature array.
			result = formatValue(object, Feature[].class);
		}
		else if ( tag.equalsIgnoreCase("5F2A") ) {
			// Allows at most four hex characters and left-pads shorter codes to four. This branch
			// returns early with two TLVs, so it skips the common wrapping at the end of the
			// method.
			result = formatValue(object, byte[].class);
			if ( result == null ) {
				return null;
			}
			else if ( result.length() > 4 ) {
				return null;
			}
			
			while ( result.length() < 4 ) {
				result = "0" + result;
			}
			
			// The currency code is followed by its exponent (5F36)
			if ( currencyExponents.containsKey(result) ) {
				int exponent = currencyExponents.get(result).intValue();
				// For "0840" with exponent 2, the output is "5F2A020840" followed by "5F360102".
				result = "5F2A" + encodeLength(result.length() / 2) + result;
				String exponentString = formatValue(Integer.valueOf(exponent), Integer.class);
				result += "5F36" + encodeLength(exponentString.length() / 2) + exponentString;
			}
			else {
				return null;
			}
			
			return result;
		}
		
		// This is the common wrapping step: the length in bytes is the hex length halved.
		if ( result != null ) {
			result = tag + encodeLength(result.length() / 2) + result;
		}
		
		return result;
	}
	
	/**
	 * Builds 9F02 (amount), 9F03 (other amount), 5F2A (currency), 5F36 (exponent) and 9C
	 * (transaction type) as one hex string, in that order, or returns null if any check fails. The
	 * currency and transaction type are required, while a null amount or other amount counts as
	 * zero.
	 */
	protected static String buildAmountTlv(Object amount, Object amountOther, Object currencyCode, Object transactionType) {
		String result = null;
		
		if ( currencyCode == null || transactionType == null ) {
			return null;
		}
		
		String amountString = "";
		// Numbers and strings are turned into text with String.valueOf, and each comma becomes a
		// dot, so "12,50" is read as "12.50". Any other type gives null.
		if ( amount != null ) {
			if ( amount instanceof Float || amount instanceof Double ) {
				amountString = String.valueOf(amount);
				amountString = amountString.replaceAll(",", ".");
			}
			else if ( amount instanceof Short || amount instanceof Integer || amount instanceof Long ) {
				amountString = String.valueOf(amount);
				amountString = amountString.replaceAll(",", ".");
			}
			else if ( amount instanceof String ) {
				amountString = String.valueOf(amount);
				amountString = amountString.replaceAll(",", ".");
			}
			else {
				return null;
			}
		}
		
		String amountOtherString = "";
		if ( amountOther != null ) {
			if ( amountOther instanceof Float || amountOther instanceof Double ) {
				amountOtherString = String.valueOf(amountOther);
				amountOtherString = amountOtherString.replaceAll(",", ".");
			}
			else if ( amountOther instanceof Short || amountOther instanceof Integer || amountOther instanceof Long ) {
				amountOtherString = String.valueOf(amountOther);
				amountOtherString = amountOtherString.replaceAll(",", ".");
			}
			else if ( amountOther instanceof String ) {
				amountOtherString = String.valueOf(amountOther);
				amountOtherString = amountOtherString.replaceAll(",", ".");
			}
			else {
				return null;
			}
		}
		
		String currencyCodeHex = "";
		// Accepts the currency code as a String or a byte array. A code longer than four hex
		// characters gives null, and a shorter one is left-padded, so "840" becomes "0840". isHex
		// then rejects anything that is not hex.
		if ( currencyCode instanceof String || currencyCode instanceof byte[] ) {
			if ( currencyCode instanceof String ) {
				currencyCodeHex = (String)currencyCode;
			}
			else if ( currencyCode instanceof byte[] ) {
				currencyCodeHex = TlvUtil.bytesToHex((byte[])currencyCode);
			}
			
			if ( currencyCodeHex.length() > 4 ) {
				return null;
			}
			
			while ( currencyCodeHex.length() < 4 ) {
				currencyCodeHex = "0" + currencyCodeHex;
			}
			
			if ( !TlvUtil.isHex(currencyCodeHex) ) {
				return null;
			}
		}
		else {
			return null;
		}
		
		String transactionTypeHex = "";
		if ( transactionType instanceof TransactionType ) {
			TransactionType txnType = (TransactionType)transactionType;
			
			if ( amountString.equals("") ) {
				amountString = "0";
			}
			
			if ( amountOtherString.equals("") ) {
				amountOtherString = "0";
			}
			
			String regex = "";
			int exponent = 0;
			
			if ( currencyExponents.containsKey(currencyCodeHex) ) {
				exponent = currencyExponents.get(currencyCodeHex).intValue();
				if ( exponent > 0 ) {
					// With exponent 2 the pattern is \d{1,10}(\.\d{1,2})?, which allows up to 10
					// whole digits and 2 fraction digits, 12 digits in all. With exponent 0 no
					// fraction is allowed, so "12.5" is refused. Doubles that print in exponent
					// notation, such as "1.0E10", do not match.
					regex = "\\d{1," + (12 - exponent) + "}(\\.\\d{1," + exponent + "})?";
				}
				else {
					regex = "\\d{1,12}";
				}
			}
			else {
				return null;
			}
			
			if ( !Pattern.matches(regex, amountString) ) {
				return null;
			}
			else if ( !Pattern.matches(regex, amountOtherString) ) {
				return null;
			}
			else {
				double amountInDouble = Double.parseDouble(amountString);
				double amountOtherInDouble = Double.parseDouble(amountOtherString);
				
				// GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive amount, and
				// CASHBACK needs a positive other amount. INQUIRY and any other value pass without
				// a check.
				if ( txnType == TransactionType.GOODS || txnType == TransactionType.SERVICES || txnType == TransactionType.TRANSFER || txnType == TransactionType.PAYMENT || txnType == TransactionType.REFUND ) {
					if ( amountInDouble <= 0 ) {
						return null;
					}
				}
				else if ( txnType == TransactionType.CASHBACK ) {
					if ( amountOtherInDouble <= 0 ) {
						return null;
					}
				}
			}
			
			String amountDecimal = "";
			String amountFraction = "";
			
			// Splits the amount at the dot. The whole part is padded on the left to 12 minus the
			// exponent, and the fraction on the right to the exponent, which gives 12 decimal
			// digits written as 6 bytes. With exponent 2, "12.5" becomes "0000000012" and "50", so
			// the TLV is "9F0206000000001250".
			if ( amountString.indexOf(".") != -1 ) {
				amountDecimal = amountString.substring(0, amountString.indexOf("."));
				amountFraction = amountString.substring(amountString.indexOf(".") + 1);
			}
			else {
				amountDecimal = amountString;
			}
			
			while ( amountDecimal.length() < 12 - exponent ) {
				amountDecimal = "0" + amountDecimal;
			}
			
			while ( amountFraction.length() < exponent ) {
				amountFraction += "0";
			}
			
			String amountHex = amountDecimal + amountFraction;
			
			result = "";
			result += "9F02" + encodeLength(amountHex.length() / 2) + amountHex;
			
			String amountOtherDecimal = "";
			String amountOtherFraction = "";
			
			// The other amount is split and padded the same way, so an absent other amount becomes
			// twelve zeros.
			if ( amountOtherString.indexOf(".") != -1 ) {
				amountOtherDecimal = amountOtherString.substring(0, amountOtherString.indexOf("."));
				amountOtherFraction = amountOtherString.substring(amountOtherString.indexOf(".") + 1);
			}
			else {
				amountOtherDecimal = amountOtherString;
			}
			
			while ( amountOtherDecimal.length() < 12 - exponent ) {
				amountOtherDecimal = "0" + amountOtherDecimal;
			}
			
			while ( amountOtherFraction.length() < exponent ) {
				amountOtherFraction += "0";
			}
			
			String amountOtherHex = amountOtherDecimal + amountOtherFraction;
			
			result += "9F03" + encodeLength(amountOtherHex.length() / 2) + amountOtherHex;
			
			result += "5F2A" + encodeLength(currencyCodeHex.length() / 2) + currencyCodeHex;
			
			// Exponent 0 gives "00", 2 gives "02" and 3 gives "03", each a single byte.
			String exponentString = formatValue(Integer.valueOf(exponent), Integer.class);
			result += "5F36" + encodeLength(exponentString.length() / 2) + exponentString;
			
			// Sets the transaction type byte. A TransactionType not listed here leaves the value
			// empty, and encodeLength(0) gives "00", so that TLV is just "9C00".
			if ( txnType == TransactionType.GOODS ) {
				transactionTypeHex = "04";
			}
			else if ( txnType == TransactionType.SERVICES ) {
				transactionTypeHex = "08";
			}
			else if ( txnType == TransactionType.CASHBACK ) {
				transactionTypeHex = "02";
			}
			else if ( txnType == TransactionType.INQUIRY ) {
				transactionTypeHex = "06";
			}
			else if ( txnType == TransactionType.TRANSFER ) {
				transactionTypeHex = "10";
			}
			else if ( txnType == TransactionType.PAYMENT ) {
				transactionTypeHex = "12";
			}
			else if ( txnType == TransactionType.REFUND ) {
				transactionTypeHex = "14";
			}
			
			result += "9C" + TlvUtil.encodeLength(transactionTypeHex.length() / 2) + transactionTypeHex;
		}
		else {
			return null;
		}
		
		return result;
	}
}
