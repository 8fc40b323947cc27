/*
 * Builds hex-text TLV records (tag, length, value) from settings passed in by callers of a device
 * session. buildTlv chooses a value encoding by tag name, mostly through encodeValue, then wraps
 * the result with the tag and encodeLength. buildAmountData checks the amounts against the
 * currency's exponent and emits five records in a fixed order. The byte/hex helpers support both
 * paths, and the static currencyExponents table, filled once at class load, is shared by the
 * currency-code and amount paths. Most rejected input gives null, but a non-numeric string for an
 * integer value lets parseInt's NumberFormatException escape.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

final class TlvEncoder {
	
	/**
	 * Splits the byte into its high and low nibble, so negative bytes still give two digits, e.g.
	 * (byte)0xC8 gives "C8".
	 */
	protected static String byteToHex(byte num) {
	    char[] hexDigits = new char[2];
	    hexDigits[0] = Character.forDigit((num >> 4) & 0xF, 16);
	    hexDigits[1] = Character.forDigit((num & 0xF), 16);
	    return new String(hexDigits).toUpperCase(Locale.ENGLISH);
	}
	/**
	 * Adding 0x100 to the unsigned byte always yields three hex digits, and substring(1) keeps the
	 * last two, so leading zeros survive: 0x0A becomes "10a", then "0A". A null array gives an
	 * empty string. Output is upper case, unlike the lower-case hex from encodeLength and the
	 * Integer path of encodeValue.
	 */
	protected static String bytesToHex(byte[] b) {
		String result = "";
		if (b == null) {
			return result;
		}
		
		for (int i=0; i < b.length; i++) {
			result += 
			Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 ).toUpperCase(Locale.ENGLISH);
		}
		return result;
	}
	/**
	 * Reads the string two characters at a time, so an odd trailing character is silently dropped
	 * and null gives an empty array. A pair that is not hex makes parseInt throw
	 * NumberFormatException, which isHex relies on.
	 */
	protected static byte[] hexToBytes(String hexString) {
		if (hexString == null) {
			hexString = "";
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < hexString.length() - 1; i += 2) {
			//grab the hex in pairs
			String output = hexString.substring(i, (i + 2));
			//convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			baos.write(decimal);
		}
		return baos.toByteArray();
	}
	
	
	
	/**
	 * Rejects null, empty and odd-length strings up front, because hexToBytes would otherwise drop
	 * or ignore them. It then treats any exception from the trial conversion as "not hex".
	 */
	protected static boolean isHex(String s) {
		if (s == null || s.length() == 0 || s.length()%2 != 0) { return false; }
		boolean result = true;
		try {
			TlvEncoder.hexToBytes(s);
		}
		catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Returns the value as even-length hex text for the requested type, or null when the value's
	 * runtime class does not fit that type. Callers add the tag and length themselves.
	 */
	protected static <T> String encodeValue(Object value, Class<T> type) {
		String valueStr = null;
		if (type == byte[].class) {
			// A hex string is left-padded to an even length, so "ABC" becomes "0ABC". An empty
			// string fails isHex and gives null, while an empty byte array gives "".
			if (value instanceof String) {
				valueStr = (String)value;
				while (valueStr.length() % 2 != 0) {
					valueStr = "0" + valueStr;
				}
				if (TlvEncoder.isHex(valueStr)) {
					return valueStr;
				}
				else {
					return null;
				}
			}
			else if (value instanceof byte[]) {
				return TlvEncoder.bytesToHex((byte[])value);
			}
		}
		else if (type == DeviceSession.CheckCardMode.class) {
			if (value instanceof DeviceSession.CheckCardMode) {
				DeviceSession.CheckCardMode modeEnum = (DeviceSession.CheckCardMode)value;
				// Each mode maps to a fixed one-byte code. The combined modes equal the bitwise OR
				// of their single modes, e.g. MSR 01 | ICC 02 = MSR_ICC 03.
				switch (modeEnum) {
				case MSR: return "01";
				case ICC: return "02";
				case NFC: return "04";
				case MSR_ICC: return "03";
				case MSR_NFC: return "05";
				case ICC_NFC: return "06";
				case MSR_ICC_NFC: return "07";
				default: break;
				}
			}
		}
		else if (type == DeviceSession.EmvOptionCode.class) {
			if (value instanceof DeviceSession.EmvOptionCode) {
				DeviceSession.EmvOptionCode codeEnum = (DeviceSession.EmvOptionCode)value;
				switch (codeEnum) {
				case START: return "01";
				case START_WITH_FORCE_ONLINE: return "00";
				default: break;
				}
			}
		}
		else if (type == Integer.class) {
			int valueInt;
			if (value instanceof String) {
				valueInt = Integer.parseInt((String)value);
			}
			else if (value instanceof Integer) {
				valueInt = (Integer)value;
			}
			else {
				return null;
			}
			if (valueInt < 0) { return null; }
			valueStr = Integer.toHexString(valueInt);
			while (valueStr.length() % 2 != 0) {
				valueStr = "0" + valueStr;
			}
			return valueStr;
		}
		else if (type == DeviceSession.TagId[].class){
			if (value instanceof DeviceSession.TagId[]) {
				valueStr = "";
				for (int i = 0; i < ((DeviceSession.TagId[])value).length; i++) {
					valueStr += TlvEncoder.bytesToHex(TagRegistry.tags.get(((DeviceSession.TagId[])value)[i]));
				}
				if (valueStr.equals("")) { valueStr = null; }
				return valueStr;
			}
		}
		return null;
	}
	
	
	/**
	 * Encodes a byte count as a TLV length. Below 128 it is a single byte, e.g. 5 gives "05" and 0
	 * gives "00". From 128 up, a prefix byte 0x80 plus the number of length bytes comes first,
	 * e.g. 200 gives "c8" with prefix 0x81, so "81c8". The output is lower case.
	 */
	protected static String encodeLength(int value) {		
		String valueHex = Integer.toString(value, 16);
		while (valueHex.length() % 2 != 0) {
			valueHex = "0" + valueHex;
		}
		if (value >= 128) {
			// a.k.a. value >= 10000000
			int integer = 0x80 | (valueHex.length()/2); // always "or" 10000000
			valueHex = Integer.toString(integer, 16) + valueHex;
		}
		return valueHex;
	}
	
	
	/**
	 * Maps four-character, zero-padded currency code strings to their exponent (0, 2 or 3). It is
	 * filled only in the static block below and only read afterwards. Any lookup must pad the code
	 * to four characters first, as buildTlv and buildAmountData do.
	 */
	private static final Hashtable<String, Integer> currencyExponents = new Hashtable<String, Integer>();
	static {
		// Codes with exponent 0. buildAmountData allows no decimal point for these.
		currencyExponents.put("0108", 0);
		currencyExponents.put("0152", 0);
		currencyExponents.put("0174", 0);
		currencyExponents.put("0262", 0);
		currencyExponents.put("0324", 0);
		currencyExponents.put("0352", 0);
		currencyExponents.put("0392", 0);
		currencyExponents.put("0410", 0);
		currencyExponents.put("0548", 0);
		currencyExponents.put("0600", 0);
		currencyExponents.put("0646", 0);
		currencyExponents.put("0704", 0);
		currencyExponents.put("0800", 0);
		currencyExponents.put("0940", 0);
		currencyExponents.put("0950", 0);
		currencyExponents.put("0952", 0);
		currencyExponents.put("0953", 0);
		currencyExponents.put("0974", 0);
		currencyExponents.put("0990", 0);

		// Codes with exponent 2. buildAmountData allows at most 10 whole digits and 2 fraction
		// digits.
		currencyExponents.put("0008", 2);
		currencyExponents.put("0012", 2);
		currencyExponents.put("0032", 2);
		currencyExponents.put("0036", 2);
		currencyExponents.put("0044", 2);
		currencyExponents.put("0050", 2);
		currencyExponents.put("0051", 2);
		currencyExponents.put("0052", 2);
		currencyExponents.put("0060", 2);
		currencyExponents.put("0064", 2);
		currencyExponents.put("0068", 2);
		currencyExponents.put("0072", 2);
		currencyExponents.put("0084", 2);
		currencyExponents.put("0090", 2);
		currencyExponents.put("0096", 2);
		currencyExponents.put("0104", 2);
		currencyExponents.put("0116", 2);
		currencyExponents.put("0124", 2);
		currencyExponents.put("0132", 2);
		currencyExponents.put("0136", 2);
		currencyExponents.put("0144", 2);
		currencyExponents.put("0156", 2);
		currencyExponents.put("0170", 2);
		currencyExponents.put("0188", 2);
		currencyExponents.put("0191", 2);
		currencyExponents.put("0192", 2);
		currencyExponents.put("0203", 2);
		currencyExponents.put("0208", 2);
		currencyExponents.put("0214", 2);
		currencyExponents.put("0222", 2);
		currencyExponents.put("0230", 2);
		currencyExponents.put("0232", 2);
		currencyExponents.put("0238", 2);
		currencyExponents.put("0242", 2);
		currencyExponents.put("0270", 2);
		currencyExponents.put("0292", 2);
		currencyExponents.put("0320", 2);
		currencyExponents.put("0328", 2);
		currencyExponents.put("0332", 2);
		currencyExponents.put("0340", 2);
		currencyExponents.put("0344", 2);
		currencyExponents.put("0348", 2);
		currencyExponents.put("0356", 2);
		currencyExponents.put("0360", 2);
		currencyExponents.put("0364", 2);
		currencyExponents.put("0376", 2);
		currencyExponents.put("0388", 2);
		currencyExponents.put("0398", 2);
		currencyExponents.put("0404", 2);
		currencyExponents.put("0408", 2);
		currencyExponents.put("0417", 2);
		currencyExponents.put("0418", 2);
		currencyExponents.put("0422", 2);
		currencyExponents.put("0426", 2);
		currencyExponents.put("0428", 2);
		currencyExponents.put("0430", 2);
		currencyExponents.put("0440", 2);
		currencyExponents.put("0446", 2);
		currencyExponents.put("0454", 2);
		currencyExponents.put("0458", 2);
		currencyExponents.put("0462", 2);
		currencyExponents.put("0478", 2);
		currencyExponents.put("0480", 2);
		currencyExponents.put("0484", 2);
		currencyExponents.put("0496", 2);
		currencyExponents.put("0498", 2);
		currencyExponents.put("0504", 2);
		currencyExponents.put("0516", 2);
		currencyExponents.put("0524", 2);
		currencyExponents.put("0532", 2);
		currencyExponents.put("0533", 2);
		currencyExponents.put("0554", 2);
		currencyExponents.put("0558", 2);
		currencyExponents.put("0566", 2);
		currencyExponents.put("0578", 2);
		currencyExponents.put("0586", 2);
		currencyExponents.put("0590", 2);
		currencyExponents.put("0598", 2);
		currencyExponents.put("0604", 2);
		currencyExponents.put("0608", 2);
		currencyExponents.put("0634", 2);
		currencyExponents.put("0643", 2);
		currencyExponents.put("0654", 2);
		currencyExponents.put("0678", 2);
		currencyExponents.put("0682", 2);
		currencyExponents.put("0690", 2);
		currencyExponents.put("0694", 2);
		currencyExponents.put("0702", 2);
		currencyExponents.put("0706", 2);
		currencyExponents.put("0710", 2);
		currencyExponents.put("0728", 2);
		currencyExponents.put("0748", 2);
		currencyExponents.put("0752", 2);
		currencyExponents.put("0756", 2);
		currencyExponents.put("0760", 2);
		currencyExponents.put("0764", 2);
		currencyExponents.put("0776", 2);
		currencyExponents.put("0780", 2);
		currencyExponents.put("0784", 2);
		currencyExponents.put("0807", 2);
		currencyExponents.put("0818", 2);
		currencyExponents.put("0826", 2);
		currencyExponents.put("0834", 2);
		currencyExponents.put("0840", 2);
		currencyExponents.put("0858", 2);
		currencyExponents.put("0860", 2);
		currencyExponents.put("0882", 2);
		currencyExponents.put("0886", 2);
		currencyExponents.put("0901", 2);
		currencyExponents.put("0931", 2);
		currencyExponents.put("0932", 2);
		currencyExponents.put("0934", 2);
		currencyExponents.put("0936", 2);
		currencyExponents.put("0937", 2);
		currencyExponents.put("0938", 2);
		currencyExponents.put("0941", 2);
		currencyExponents.put("0943", 2);
		currencyExponents.put("0944", 2);
		currencyExponents.put("0946", 2);
		currencyExponents.put("0947", 2);
		currencyExponents.put("0948", 2);
		currencyExponents.put("0949", 2);
		currencyExponents.put("0951", 2);
		currencyExponents.put("0967", 2);
		currencyExponents.put("0968", 2);
		currencyExponents.put("0969", 2);
		currencyExponents.put("0970", 2);
		currencyExponents.put("0971", 2);
		currencyExponents.put("0972", 2);
		currencyExponents.put("0973", 2);
		currencyExponents.put("0975", 2);
		currencyExponents.put("0976", 2);
		currencyExponents.put("0977", 2);
		currencyExponents.put("0978", 2);
		currencyExponents.put("0979", 2);
		currencyExponents.put("0980", 2);
		currencyExponents.put("0981", 2);
		currencyExponents.put("0984", 2);
		currencyExponents.put("0985", 2);
		currencyExponents.put("0986", 2);
		currencyExponents.put("0997", 2);
		currencyExponents.put("0998", 2);

		// Codes with exponent 3. buildAmountData allows at most 9 whole digits and 3 fraction
		// digits.
		currencyExponents.put("0048", 3);
		currencyExponents.put("0368", 3);
		currencyExponents.put("0400", 3);
		currencyExponents.put("0414", 3);
		currencyExponents.put("0434", 3);
		currencyExponents.put("0512", 3);
		currencyExponents.put("0788", 3);
	}

	
	/**
	 * Picks a value encoding by case-insensitive tag name and prepends the tag, as given, plus its
	 * length. An unrecognised tag, or a value of the wrong runtime class, leaves valueStr null, so
	 * null is returned. A null tagName throws NullPointerException.
	 */
	protected static String buildTlv(Object value, String tagName) {
		String valueStr = null;
		
		if (tagName.equalsIgnoreCase("DF43")) {
			valueStr = TlvEncoder.encodeValue(value, Integer.class);
			// The value must fit in at most four hex digits, so the largest accepted value is
			// 0xFFFF.
			if (valueStr == null || valueStr.length() > 4) { return null; }
			while (valueStr.length() % 2 != 0) {
				valueStr = "0" + valueStr;
			}
		}
		else if (tagName.equalsIgnoreCase("DF0E")) {
			valueStr = TlvEncoder.encodeValue(value, DeviceSession.CheckCardMode.class);
			if (valueStr == null) { return null; }
		}
		else if (tagName.equalsIgnoreCase("DF65") || 
				 tagName.equalsIgnoreCase("DF60") || 
				 tagName.equalsIgnoreCase("DF68") || 
				 tagName.equalsIgnoreCase("DF67") ||
				 tagName.equalsIgnoreCase("DF61") ||
				 tagName.equalsIgnoreCase("DF64")) {
			// These tags always carry exactly two bytes. For example, 5 encodes as "05", is padded
			// to "0005" and gives tag + "02" + "0005".
			valueStr = TlvEncoder.encodeValue(value, Integer.class);
			if (valueStr == null || valueStr.length() > 4) { return null; }
			while (valueStr.length() < 4) {
				valueStr = "0" + valueStr;
			}
		}
		else if (tagName.equalsIgnoreCase("DF14") ||
				 tagName.equalsIgnoreCase("DF21") || 
				 tagName.equalsIgnoreCase("CA")) {
			// Accepts either a hex string or a byte array. An empty value gives null, so no
			// zero-length record is made.
			valueStr = TlvEncoder.encodeValue(value, byte[].class);
			if (valueStr == null || valueStr.length() == 0) { return null; }
		}
		else if (tagName.equalsIgnoreCase("DF20")) {
			valueStr = TlvEncoder.encodeValue(value, DeviceSession.EmvOptionCode.class);
			if (valueStr == null) { return null; }
		}
		
		else if (tagName.equalsIgnoreCase("DF28")){
			if (value instanceof String) {
				String passcode = (String)value;
				// Each of the 4 to 12 decimal digits becomes its own byte. For example, "1234"
				// becomes bytes 01 02 03 04, which gives "DF28" + "04" + "01020304".
				if (!Pattern.matches("\\d{4,12}", passcode)) { return null; }
				// one byte per decimal digit
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for (int i = 0; i < passcode.length(); i++) {
					int digit = Integer.parseInt(passcode.substring(i, i+1));
					baos.write(digit);
				}
				valueStr = TlvEncoder.encodeValue(baos.toByteArray(), byte[].class);  
				if (valueStr == null) { return null; }
			}
		}
		else if (tagName.equalsIgnoreCase("DF03")) {
			if (value instanceof String) {
				valueStr = (String)value;
				// Only 13 to 19 digits are accepted. The first value byte holds the digit count,
				// and the digits themselves are used directly as hex characters. An odd count gets
				// a leading "0" nibble: 17 digits give "11" + "0" + the digits, which is 10 bytes.
				if (!Pattern.matches("\\d{13,19}", valueStr)) { return null; }
				String length = TlvEncoder.byteToHex((byte)valueStr.length());
				if (valueStr.length() % 2 != 0) {
					valueStr = "0" + valueStr;
				}
				valueStr = length + valueStr;
			}
		}
		else if (tagName.equalsIgnoreCase("DF04")) {
			if (value instanceof String) {
				valueStr = (String)value;
				// Requires exactly 12 characters. Each pair is read as a decimal number, not hex,
				// into one byte, so "12" becomes 0x0C. A non-digit pair throws, which is caught
				// and turned into null.
				if (valueStr.length() != 12) { return null; }
				byte[] baResult = null;
				try {
					baResult = new byte[valueStr.length()/2];
					for (int i = 0; i < valueStr.length() -1 ; i += 2) {
						baResult[i/2] = (byte)Integer.parseInt(valueStr.substring(i, i+2));
					}
				}
				catch (Exception e) {
					return null;
				}
				valueStr = TlvEncoder.bytesToHex(baResult);
			}
		}
		else if (tagName.equalsIgnoreCase("DF45")) {
			// The value may be absent or of the wrong type. In that case encodeValue yields null,
			// and the method returns null without a record.
			valueStr = TlvEncoder.encodeValue(value, byte[].class);
		}
		else if (tagName.equalsIgnoreCase("DF32")) {
			valueStr = TlvEncoder.encodeValue(value, DeviceSession.TagId[].class);
		}
		else if (tagName.equalsIgnoreCase("5F2A")) {
			valueStr = TlvEncoder.encodeValue(value, byte[].class);
			if (valueStr == null) { return null; }
			if (valueStr.length() > 4) { return null; }
			while (valueStr.length() < 4) {
				valueStr = "0" + valueStr;
			}
			if (TlvEncoder.currencyExponents.containsKey(valueStr)) {
				int currencyExponent = TlvEncoder.currencyExponents.get(valueStr); 
				String tlv = "5F2A";
				tlv += TlvEncoder.encodeLength(valueStr.length()/2);
				tlv += valueStr;
				
				// The exponent is 0, 2 or 3, so encodeValue gives "00", "02" or "03", always one
				// byte.
				String currencyExponentStr = TlvEncoder.encodeValue(currencyExponent, Integer.class);
				tlv += "5F36";
				tlv += TlvEncoder.encodeLength(currencyExponentStr.length()/2);
				tlv += currencyExponentStr;
				return tlv;
			}
			else {
				return null;
			}
		}
		
		
		// The value is hex text, so half its character count is its byte length.
		if (valueStr != null)  {
			valueStr = tagName + TlvEncoder.encodeLength(valueStr.length()/2) + valueStr;
		}
		return valueStr;
	}
	
	/**
	 * Both the currency code and the transaction type must be present. A missing amount or other
	 * amount counts as "0". It returns 9F02, 9F03, 5F2A, 5F36 and 9C records concatenated in that
	 * order, or null on any rejected input.
	 */
	protected static String buildAmountData(Object amount, Object otherAmount, 
			Object currencyCode, Object transactionType) {
		String valueStr = null;
		
		if (currencyCode == null || transactionType == null) { return null; }
		
		String amountStr = "";
		if (amount != null) {
			if (!(amount instanceof Float ||
					amount instanceof Double ||
					amount instanceof Short ||
					amount instanceof Integer ||
					amount instanceof Long ||
					amount instanceof String)) { return null; }
			// Converts a boxed number with String.valueOf and replaces commas with dots. A Double
			// that prints in scientific notation, such as "1.0E10", then fails the digit pattern
			// below and gives null.
			amountStr = String.valueOf(amount);
			amountStr = amountStr.replaceAll(",", ".");
		}
		
		String otherAmountStr = "";
		if (otherAmount != null) {
			if (!(otherAmount instanceof Float ||
					otherAmount instanceof Double ||
					otherAmount instanceof Short ||
					otherAmount instanceof Integer ||
					otherAmount instanceof Long ||
					otherAmount instanceof String)) { return null; }
			otherAmountStr = String.valueOf(otherAmount);
			otherAmountStr = otherAmountStr.replaceAll(",", ".");
		}
		
		
		if (currencyCode instanceof String || currencyCode instanceof byte[]) {
			String currencyCodeStr = "";
			if (currencyCode instanceof String) {
				currencyCodeStr = (String)currencyCode;
			}
			else if (currencyCode instanceof byte[]) {
				currencyCodeStr = TlvEncoder.bytesToHex((byte[])currencyCode);
			}
			// The code may be a string or bytes but must fit in four hex characters. It is
			// left-padded to match the table's keys, so "840" looks up "0840".
			if (currencyCodeStr.length() > 4) { return null; }
			while (currencyCodeStr.length() < 4) {
				currencyCodeStr = "0" + currencyCodeStr;
			}
			if (!TlvEncoder.isHex(currencyCodeStr)) { return null; }
			
			
			if (transactionType instanceof DeviceSession.TransactionType) {
				DeviceSession.TransactionType transactionTypeObj = (DeviceSession.TransactionType)transactionType;
				
				if (amountStr.equals("")) {
					amountStr = "0";
				}
				if (otherAmountStr.equals("")) {
					otherAmountStr = "0";
				}
				
				if (TlvEncoder.currencyExponents.containsKey(currencyCodeStr)) {
					int currencyExponent = TlvEncoder.currencyExponents.get(currencyCodeStr);
					String amountDotRegex = "";
					// The whole part may use only as many digits as 12 minus the exponent leaves,
					// so the padded amount is always 12 digits. For exponent 2 this gives
					// \d{1,10}(\.\d{1,2})?. For exponent 0 no dot is allowed at all, so "5.0" is
					// rejected.
					if (currencyExponent > 0) {
						amountDotRegex = "\\d{1," + (12 - currencyExponent) + "}(\\.\\d{1," + currencyExponent + "})?";
					}
					else {
						amountDotRegex = "\\d{1,12}";
					}
					
					if (!Pattern.matches(amountDotRegex, amountStr)) { return null; }
					if (!Pattern.matches(amountDotRegex, otherAmountStr)) { return null; }
					
					double amountDouble = Double.parseDouble(amountStr);
					double otherAmountDouble = Double.parseDouble(otherAmountStr);
					// These types need a positive amount, and CASHBACK needs a positive other
					// amount. Any other type, such as INQUIRY, accepts zeros.
					if (transactionTypeObj == DeviceSession.TransactionType.GOODS ||
						transactionTypeObj == DeviceSession.TransactionType.SERVICES ||
						transactionTypeObj == DeviceSession.TransactionType.TRANSFER ||
						transactionTypeObj == DeviceSession.TransactionType.PAYMENT ||
						transactionTypeObj == DeviceSession.TransactionType.REFUND) {
						if (amountDouble <= 0) {
							return null;
						}
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.CASHBACK) {
						if (otherAmountDouble <= 0) {
							return null;
						}
					}


					// Builds the amount as 12 decimal digits used directly as hex characters (6
					// bytes). The whole part is left-padded and the fraction right-padded to the
					// exponent. For example, "12.5" with exponent 2 gives "0000000012" + "50", so
					// "9F0206000000001250".
					String amountWhole = "";
					String amountFraction = "";
					int amountDotIndex = amountStr.indexOf(".");
					if (amountDotIndex != -1) {
						amountWhole = amountStr.substring(0, amountDotIndex);
						amountFraction = amountStr.substring(amountDotIndex + 1);
					}
					else {
						amountWhole = amountStr;
						amountFraction = "";
					}
					
					while (amountWhole.length() < 12 - currencyExponent) {
						amountWhole = "0" + amountWhole;
					}
					while (amountFraction.length() < currencyExponent) {
						amountFraction += "0";
					}
					String amountStrProcessed = amountWhole + amountFraction;
					String tlv = "";
					tlv += "9F02";
					tlv += TlvEncoder.encodeLength(amountStrProcessed.length()/2);
					tlv += amountStrProcessed;

					// The other amount is padded by the same rule, so "0" with exponent 2 becomes
					// twelve zeros.
					String otherAmountWhole = "";
					String otherAmountFraction = "";
					int otherAmountDotIndex = otherAmountStr.indexOf(".");
					if (otherAmountDotIndex != -1) {
						otherAmountWhole = otherAmountStr.substring(0, otherAmountDotIndex);
						otherAmountFraction = otherAmountStr.substring(otherAmountDotIndex + 1);
					}
					else {
						otherAmountWhole = otherAmountStr;
						otherAmountFraction = "";
					}
					
					while (otherAmountWhole.length() < 12 - currencyExponent) {
						otherAmountWhole = "0" + otherAmountWhole;
					}
					while (otherAmountFraction.length() < currencyExponent) {
						otherAmountFraction += "0";
					}
					String otherAmountStrProcessed = otherAmountWhole + otherAmountFraction;
					tlv += "9F03";
					tlv += TlvEncoder.encodeLength(otherAmountStrProcessed.length()/2);
					tlv += otherAmountStrProcessed;
					
					// Emits the currency code and its exponent in the same pair form that buildTlv
					// uses for 5F2A.
					tlv += "5F2A";
					tlv += TlvEncoder.encodeLength(currencyCodeStr.length()/2);
					tlv += currencyCodeStr;
					String currencyExponentStr = TlvEncoder.encodeValue(currencyExponent, Integer.class);
					tlv += "5F36";
					tlv += TlvEncoder.encodeLength(currencyExponentStr.length()/2);
					tlv += currencyExponentStr;

					// Maps the transaction type to a one-byte code. A type outside these seven
					// leaves the code empty, which encodes as "9C" + "00" with no value byte.
					String typeStr = "";
					if (transactionTypeObj == DeviceSession.TransactionType.GOODS) {
						typeStr = "04";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.SERVICES) {
						typeStr = "08";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.CASHBACK) {
						typeStr = "02";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.INQUIRY) {
						typeStr = "06";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.TRANSFER) {
						typeStr = "10";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.PAYMENT) {
						typeStr = "12";
					}
					else if (transactionTypeObj == DeviceSession.TransactionType.REFUND) {
						typeStr = "14";
					}
					tlv += "9C";
					tlv += TlvEncoder.encodeLength(typeStr.length()/2);
					tlv += typeStr;
					
					return tlv;
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		// Reached only when the currency code is neither a String nor a byte array, so null is
		// returned.
		return valueStr;
	}
	
	
}
