/*
 * Defines the two-byte command codes of the message protocol as arrays parsed from hex strings.
 * The static block parses them in a fixed order and keeps 87 of them in commandId01 to
 * commandId87. The named constants below then alias those fields by position, so a name and its
 * numbered field refer to one and the same array. The numeric suffix counts kept codes only, so it
 * does not follow the hex value.
 */
package com.bbpos.audio2;

final class CommandCodes {

	/**
	 * Only these two are assigned where they are declared; the other 85 are blank finals, and the
	 * language requires the static block to assign each of them exactly once.
	 */
	protected static final byte[] commandId01 = Utils.hexToBytes("8000");
	protected static final byte[] commandId02 = Utils.hexToBytes("0001");
	protected static final byte[] commandId03;
	protected static final byte[] commandId04;
	protected static final byte[] commandId05;
	protected static final byte[] commandId06;
	protected static final byte[] commandId07;
	protected static final byte[] commandId08;
	protected static final byte[] commandId09;
	protected static final byte[] commandId10;
	protected static final byte[] commandId11;
	protected static final byte[] commandId12;
	protected static final byte[] commandId13;
	protected static final byte[] commandId14;
	protected static final byte[] commandId15;
	protected static final byte[] commandId16;
	protected static final byte[] commandId17;
	protected static final byte[] commandId18;
	protected static final byte[] commandId19;
	protected static final byte[] commandId20;
	protected static final byte[] commandId21;
	protected static final byte[] commandId22;
	protected static final byte[] commandId23;
	protected static final byte[] commandId24;
	protected static final byte[] commandId25;
	protected static final byte[] commandId26;
	protected static final byte[] commandId27;
	protected static final byte[] commandId28;
	protected static final byte[] commandId29;
	protected static final byte[] commandId30;
	protected static final byte[] commandId31;
	protected static final byte[] commandId32;
	protected static final byte[] commandId33;
	protected static final byte[] commandId34;
	protected static final byte[] commandId35;
	protected static final byte[] commandId36;
	protected static final byte[] commandId37;
	protected static final byte[] commandId38;
	protected static final byte[] commandId39;
	protected static final byte[] commandId40;
	protected static final byte[] commandId41;
	protected static final byte[] commandId42;
	protected static final byte[] commandId43;
	protected static final byte[] commandId44;
	protected static final byte[] commandId45;
	protected static final byte[] commandId46;
	protected static final byte[] commandId47;
	protected static final byte[] commandId48;
	protected static final byte[] commandId49;
	protected static final byte[] commandId50;
	protected static final byte[] commandId51;
	protected static final byte[] commandId52;
	protected static final byte[] commandId53;
	protected static final byte[] commandId54;
	protected static final byte[] commandId55;
	protected static final byte[] commandId56;
	protected static final byte[] commandId57;
	protected static final byte[] commandId58;
	protected static final byte[] commandId59;
	protected static final byte[] commandId60;
	protected static final byte[] commandId61;
	protected static final byte[] commandId62;
	protected static final byte[] commandId63;
	protected static final byte[] commandId64;
	protected static final byte[] commandId65;
	protected static final byte[] commandId66;
	protected static final byte[] commandId67;
	protected static final byte[] commandId68;
	protected static final byte[] commandId69;
	protected static final byte[] commandId70;
	protected static final byte[] commandId71;
	protected static final byte[] commandId72;
	protected static final byte[] commandId73;
	protected static final byte[] commandId74;
	protected static final byte[] commandId75;
	protected static final byte[] commandId76;
	protected static final byte[] commandId77;
	protected static final byte[] commandId78;
	protected static final byte[] commandId79;
	protected static final byte[] commandId80;
	protected static final byte[] commandId81;
	protected static final byte[] commandId82;
	protected static final byte[] commandId83;
	protected static final byte[] commandId84;
	protected static final byte[] commandId85;
	protected static final byte[] commandId86;
	protected static final byte[] commandId87;

	static {
		// codes without a field are parsed but not kept
		Utils.hexToBytes("8004");
		Utils.hexToBytes("0005");
		// commandId03 takes "0006" because the two codes parsed just before it are not kept; from
		// here on the suffix and the hex value part ways.
		commandId03 = Utils.hexToBytes("0006");
		commandId04 = Utils.hexToBytes("8007");
		commandId05 = Utils.hexToBytes("0008");
		commandId06 = Utils.hexToBytes("8009");
		Utils.hexToBytes("800A");
		Utils.hexToBytes("000B");
		Utils.hexToBytes("800C");
		Utils.hexToBytes("000D");
		// Four more unkept codes, "800A" to "000D", come before this line, so commandId07 holds
		// "800E".
		commandId07 = Utils.hexToBytes("800E");
		commandId08 = Utils.hexToBytes("000F");
		commandId09 = Utils.hexToBytes("0010");
		// A run that starts at "8100" begins here and ends at "0115" in commandId25, broken by six
		// unkept codes.
		commandId10 = Utils.hexToBytes("8100");
		commandId11 = Utils.hexToBytes("0101");
		commandId12 = Utils.hexToBytes("0102");
		commandId13 = Utils.hexToBytes("8103");
		commandId14 = Utils.hexToBytes("8104");
		commandId15 = Utils.hexToBytes("0105");
		commandId16 = Utils.hexToBytes("0106");
		commandId17 = Utils.hexToBytes("8107");
		Utils.hexToBytes("8108");
		Utils.hexToBytes("0109");
		Utils.hexToBytes("010A");
		Utils.hexToBytes("810B");
		Utils.hexToBytes("010C");
		Utils.hexToBytes("810D");
		commandId18 = Utils.hexToBytes("810E");
		commandId19 = Utils.hexToBytes("010F");
		commandId20 = Utils.hexToBytes("0110");
		commandId21 = Utils.hexToBytes("8111");
		commandId22 = Utils.hexToBytes("0112");
		commandId23 = Utils.hexToBytes("8113");
		commandId24 = Utils.hexToBytes("8114");
		commandId25 = Utils.hexToBytes("0115");
		// The run that starts at "8200" has low bytes that are never parsed at all, 0E to 11, 16
		// and 17, and 1A to 25, so the numbering carries on across them without a break.
		commandId26 = Utils.hexToBytes("8200");
		commandId27 = Utils.hexToBytes("0201");
		commandId28 = Utils.hexToBytes("8202");
		commandId29 = Utils.hexToBytes("0203");
		commandId30 = Utils.hexToBytes("0204");
		commandId31 = Utils.hexToBytes("8205");
		commandId32 = Utils.hexToBytes("8206");
		commandId33 = Utils.hexToBytes("0207");
		commandId34 = Utils.hexToBytes("0208");
		commandId35 = Utils.hexToBytes("8209");
		commandId36 = Utils.hexToBytes("020A");
		commandId37 = Utils.hexToBytes("820B");
		commandId38 = Utils.hexToBytes("820C");
		commandId39 = Utils.hexToBytes("020D");
		commandId40 = Utils.hexToBytes("0212");
		commandId41 = Utils.hexToBytes("8213");
		commandId42 = Utils.hexToBytes("8214");
		commandId43 = Utils.hexToBytes("0215");
		commandId44 = Utils.hexToBytes("8218");
		commandId45 = Utils.hexToBytes("0219");
		commandId46 = Utils.hexToBytes("0226");
		commandId47 = Utils.hexToBytes("8227");
		commandId48 = Utils.hexToBytes("0228");
		commandId49 = Utils.hexToBytes("8229");
		commandId50 = Utils.hexToBytes("822A");
		commandId51 = Utils.hexToBytes("022B");
		commandId52 = Utils.hexToBytes("822C");
		commandId53 = Utils.hexToBytes("022D");
		commandId54 = Utils.hexToBytes("822E");
		commandId55 = Utils.hexToBytes("022F");
		commandId56 = Utils.hexToBytes("0230");
		commandId57 = Utils.hexToBytes("8231");
		commandId58 = Utils.hexToBytes("0232");
		commandId59 = Utils.hexToBytes("8233");
		commandId60 = Utils.hexToBytes("8234");
		commandId61 = Utils.hexToBytes("0235");
		commandId62 = Utils.hexToBytes("8236");
		commandId63 = Utils.hexToBytes("0237");
		commandId64 = Utils.hexToBytes("8238");
		commandId65 = Utils.hexToBytes("0239");
		commandId66 = Utils.hexToBytes("823A");
		commandId67 = Utils.hexToBytes("023B");
		commandId68 = Utils.hexToBytes("023C");
		commandId69 = Utils.hexToBytes("823D");
		commandId70 = Utils.hexToBytes("023E");
		commandId71 = Utils.hexToBytes("823F");
		commandId72 = Utils.hexToBytes("0240");
		commandId73 = Utils.hexToBytes("8241");
		commandId74 = Utils.hexToBytes("0248");
		commandId75 = Utils.hexToBytes("8249");
		commandId76 = Utils.hexToBytes("8250");
		commandId77 = Utils.hexToBytes("0251");
		commandId78 = Utils.hexToBytes("8252");
		commandId79 = Utils.hexToBytes("0253");
		commandId80 = Utils.hexToBytes("8254");
		commandId81 = Utils.hexToBytes("0255");
		Utils.hexToBytes("8260");
		Utils.hexToBytes("0261");
		Utils.hexToBytes("8262");
		Utils.hexToBytes("0263");
		Utils.hexToBytes("8264");
		Utils.hexToBytes("0265");
		// The six codes "8260" to "0265" above are parsed but not kept, so commandId82 follows on
		// with "8270".
		commandId82 = Utils.hexToBytes("8270");
		commandId83 = Utils.hexToBytes("0271");
		commandId84 = Utils.hexToBytes("8272");
		commandId85 = Utils.hexToBytes("0273");
		// The last two fields take "8010" and "0011"; by hex value they sit beside the early
		// codes, but they are assigned last, so CANCEL_COMMAND and CANCEL_COMMAND_RESULT close the
		// alias list.
		commandId86 = Utils.hexToBytes("8010");
		commandId87 = Utils.hexToBytes("0011");
	}

	/**
	 * The names CommandProcessor uses, in the same order; declared after the static block, so each
	 * takes the array that block assigned.
	 */
	protected static final byte[] GET_DEVICE_INFO = commandId01;
	/**
	 * Each alias copies a reference, not the bytes: an alias and its numbered field are one array,
	 * so changing an element through either name changes what every user of both names sees.
	 * DEVICE_INFO holds the array parsed from "0001", and GET_DEVICE_INFO the one from "8000".
	 */
	protected static final byte[] DEVICE_INFO = commandId02;
	/**
	 * SESSION_END is "0006" and SESSION_END_ACK is "8007"; the unkept "8004" and "0005" fall
	 * between these and DEVICE_INFO.
	 */
	protected static final byte[] SESSION_END = commandId03;
	protected static final byte[] SESSION_END_ACK = commandId04;
	/**
	 * DISPLAY_PROMPT is "0008" and DISPLAY_PROMPT_ACK is "8009".
	 */
	protected static final byte[] DISPLAY_PROMPT = commandId05;
	protected static final byte[] DISPLAY_PROMPT_ACK = commandId06;
	/**
	 * AUDIO_TEST is "800E" and AUDIO_TEST_RESULT is "000F", coming after the four unkept codes.
	 */
	protected static final byte[] AUDIO_TEST = commandId07;
	protected static final byte[] AUDIO_TEST_RESULT = commandId08;
	/**
	 * RESEND_REQUEST, "0010", has no paired name next to it; the next hex value, "0011", belongs
	 * to CANCEL_COMMAND_RESULT.
	 */
	protected static final byte[] RESEND_REQUEST = commandId09;
	/**
	 * CHECK_CARD through PIN_RESULT_ACK hold the eight codes from "8100" to "8107" in hex order.
	 */
	protected static final byte[] CHECK_CARD = commandId10;
	protected static final byte[] CHECK_CARD_STATUS = commandId11;
	protected static final byte[] CARD_DATA = commandId12;
	protected static final byte[] CARD_DATA_ACK = commandId13;
	protected static final byte[] PIN_REQUEST = commandId14;
	protected static final byte[] PIN_REQUEST_STATUS = commandId15;
	protected static final byte[] PIN_RESULT = commandId16;
	protected static final byte[] PIN_RESULT_ACK = commandId17;
	/**
	 * ENCRYPT_DATA through TERMINAL_TIME_RESULT pick up again at "810E" and end at "0115"; "8108"
	 * to "810D" are not kept.
	 */
	protected static final byte[] ENCRYPT_DATA = commandId18;
	protected static final byte[] ENCRYPT_DATA_RESULT = commandId19;
	/**
	 * READY_EVENT is "0110" and READY_EVENT_ACK is "8111"; the ENCRYPTED_DATA_EVENT pair that
	 * follows is "0112" and "8113".
	 */
	protected static final byte[] READY_EVENT = commandId20;
	protected static final byte[] READY_EVENT_ACK = commandId21;
	protected static final byte[] ENCRYPTED_DATA_EVENT = commandId22;
	protected static final byte[] ENCRYPTED_DATA_EVENT_ACK = commandId23;
	protected static final byte[] SET_TERMINAL_TIME = commandId24;
	protected static final byte[] TERMINAL_TIME_RESULT = commandId25;
	/**
	 * START_EMV through SELECTION_RESULT hold "8200" to "020D" in hex order.
	 */
	protected static final byte[] START_EMV = commandId26;
	protected static final byte[] START_EMV_RESULT = commandId27;
	protected static final byte[] CONTROL_REQUEST = commandId28;
	protected static final byte[] CONTROL_RESULT = commandId29;
	protected static final byte[] AMOUNT_CONFIRM = commandId30;
	protected static final byte[] AMOUNT_CONFIRM_ACK = commandId31;
	protected static final byte[] SET_AMOUNT = commandId32;
	protected static final byte[] SET_AMOUNT_RESULT = commandId33;
	protected static final byte[] REMOTE_STATUS = commandId34;
	protected static final byte[] REMOTE_STATUS_ACK = commandId35;
	protected static final byte[] AID_LIST = commandId36;
	protected static final byte[] AID_LIST_ACK = commandId37;
	protected static final byte[] SEND_SELECTION = commandId38;
	protected static final byte[] SELECTION_RESULT = commandId39;
	/**
	 * RESET_EVENT jumps to "0212", and SEND_DATA and EMV_RESULT later jump to "8218" and "0226",
	 * across the hex gaps noted in the static block.
	 */
	protected static final byte[] RESET_EVENT = commandId40;
	protected static final byte[] RESET_EVENT_ACK = commandId41;
	protected static final byte[] SEND_PIN = commandId42;
	protected static final byte[] PIN_SENT_RESULT = commandId43;
	protected static final byte[] SEND_DATA = commandId44;
	protected static final byte[] DATA_SENT_RESULT = commandId45;
	protected static final byte[] EMV_RESULT = commandId46;
	protected static final byte[] EMV_RESULT_ACK = commandId47;
	protected static final byte[] DONE_EVENT = commandId48;
	protected static final byte[] DONE_EVENT_ACK = commandId49;
	/**
	 * SEND_CONFIRMATION through FINAL_CONFIRMATION_RESULT hold "822A" to "022D", and
	 * READ_ONLINE_DATA goes on at "822E".
	 */
	protected static final byte[] SEND_CONFIRMATION = commandId50;
	protected static final byte[] CONFIRMATION_RESULT = commandId51;
	protected static final byte[] SEND_FINAL_CONFIRMATION = commandId52;
	protected static final byte[] FINAL_CONFIRMATION_RESULT = commandId53;
	protected static final byte[] READ_ONLINE_DATA = commandId54;
	protected static final byte[] READ_ONLINE_DATA_STATUS = commandId55;
	protected static final byte[] ONLINE_DATA = commandId56;
	protected static final byte[] ONLINE_DATA_ACK = commandId57;
	protected static final byte[] HEX_DATA = commandId58;
	protected static final byte[] HEX_DATA_ACK = commandId59;
	protected static final byte[] READ_TAG_VALUE = commandId60;
	protected static final byte[] TAG_VALUE = commandId61;
	/**
	 * ENCRYPT_PIN is "8236", ENCRYPTED_PIN "0237", GET_KSN "8238" and KSN_RESULT "0239".
	 */
	protected static final byte[] ENCRYPT_PIN = commandId62;
	protected static final byte[] ENCRYPTED_PIN = commandId63;
	protected static final byte[] GET_KSN = commandId64;
	protected static final byte[] KSN_RESULT = commandId65;
	/**
	 * NUMERIC_INPUT and its three related names hold "823A", "023B", "023C" and "823D".
	 */
	protected static final byte[] NUMERIC_INPUT = commandId66;
	protected static final byte[] NUMERIC_INPUT_STATUS = commandId67;
	protected static final byte[] NUMERIC_INPUT_RESULT = commandId68;
	protected static final byte[] NUMERIC_INPUT_RESULT_ACK = commandId69;
	protected static final byte[] CARD_MODE_EVENT = commandId70;
	protected static final byte[] CARD_MODE_EVENT_ACK = commandId71;
	protected static final byte[] AMOUNT_REQUEST = commandId72;
	protected static final byte[] AMOUNT_REQUEST_ACK = commandId73;
	/**
	 * DATA_EVENT jumps to "0248" and GET_ATR to "8250"; the values in between are never parsed.
	 */
	protected static final byte[] DATA_EVENT = commandId74;
	protected static final byte[] DATA_EVENT_ACK = commandId75;
	/**
	 * GET_ATR through APDU_RESULT hold "8250" to "0255" in hex order.
	 */
	protected static final byte[] GET_ATR = commandId76;
	protected static final byte[] ATR_RESULT = commandId77;
	protected static final byte[] ACTION_REQUEST = commandId78;
	protected static final byte[] ACTION_RESULT = commandId79;
	protected static final byte[] APDU_REQUEST = commandId80;
	protected static final byte[] APDU_RESULT = commandId81;
	/**
	 * GET_TAG through SET_TAG_RESULT are "8270" to "0273", the fields kept after the unkept "8260"
	 * to "0265".
	 */
	protected static final byte[] GET_TAG = commandId82;
	protected static final byte[] GET_TAG_RESULT = commandId83;
	protected static final byte[] SET_TAG = commandId84;
	protected static final byte[] SET_TAG_RESULT = commandId85;
	/**
	 * CANCEL_COMMAND is "8010" and CANCEL_COMMAND_RESULT is "0011", the last fields the static
	 * block assigns.
	 */
	protected static final byte[] CANCEL_COMMAND = commandId86;
	protected static final byte[] CANCEL_COMMAND_RESULT = commandId87;

}
