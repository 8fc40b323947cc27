package com.bbpos.emvswipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Turns the payload frames a reader of the controller's own protocol sends into the controller's
 * callbacks. Payloads by command ("tlv" is BER-TLV, "result" one byte, 0 meaning success):
 *   50 handshake: session id, firmware version (3 bytes)   08 device info: tlv
 *   2a KSN: tlv                                            2c card data: tlv, empty if none
 *   7a card check: CheckCardResult ordinal, tlv            86/87 start EMV: result
 *   26 power on ICC: result, tlv with DF07 ksn, 9F5A atr  28 power off ICC: result
 *   36 power on NFC: result, atr                           38 power off NFC: result
 *   3a NFC data: NfcDataExchangeStatus ordinal, data       78 APDU: result, response
 *   76 vipos APDU: 21 (batch) or 1b (single), result tlv   40 encrypt PIN: tlv with CE pin block, DF07 ksn
 *   42 encrypt data: empty for the next chunk, else tlv with C2 data, DF07 ksn
 *   46/48 terminal setting: TerminalSettingStatus ordinal, tlv
 * and the reader's requests and reports during a transaction:
 *   04 amount   06 application names, each ended by 00   0a PIN   0c server connectivity
 *   0e clear display   10 display: DisplayText ordinal   12 online process: tlv
 *   14 transaction log: tlv   16 result: TransactionResult ordinal, tlv   18 batch data: tlv
 *   1a reversal: tlv   1c refer: text   1e advice: text   24 final confirm   44 verify ID: language
 *   4e power down   80 terminal time
 */
final class CommandQueue {

	private EmvSwipeController controller;
	private byte lastCommand = 0;

	CommandQueue(EmvSwipeController controller) {
		this.controller = controller;
	}

	void reset() {
		lastCommand = 0;
	}

	byte lastCommand() {
		return lastCommand;
	}

	void push(CommandFrame frame) {
		// This is recorded before dispatch, so lastCommand also names frames that are ignored or
		// whose handling throws.
		lastCommand = frame.getCommand();
		byte[] p = frame.getPayload();
		// Success needs a first byte of 0. An empty payload counts as failure.
		boolean ok = (p.length > 0) && (p[0] == 0);
		String tlv = HexUtils.toHex(p, 0);
		// rest is the payload after its first byte. Math.min keeps the offset at 0 for an empty
		// payload instead of past its end.
		String rest = HexUtils.toHex(p, Math.min(1, p.length));
		// The rest is decoded for every frame, though only 7a, 26 and 16 read the map.
		Hashtable<String, String> restMap = EmvSwipeController.decodeTlv(rest);
		switch (frame.getCommand() & 0xff) {
			case 0x50:
				// The payload needs at least one byte here. copyOfRange zero-fills bytes 1 to 3
				// when the payload is shorter.
				SharedState.sessionId = p[0];
				controller.setSessionKey(Arrays.copyOfRange(p, 1, 4));
				break;
			case 0x08:
				// While probing, device info only confirms that a reader answers.
				if (SharedState.deviceLink.probing) {
					controller.notifyDeviceHere(true);
				}
				else {
					controller.notifyDeviceInfo(EmvSwipeController.decodeTlv(tlv));
				}
				break;
			case 0x2a:
				controller.notifyKsn(EmvSwipeController.decodeTlv(tlv));
				break;
			case 0x2c:
				controller.notifyEmvCardDataResult(p.length > 0, tlv);
				break;
			case 0x7a:
				// The status byte indexes CheckCardResult.values(), as the other ordinal bytes
				// below index their enums, so it must be below the enum's size. An empty map goes
				// out as null.
				controller.notifyCheckCardResultWithData(EmvSwipeController.CheckCardResult.values()[p[0]], restMap.isEmpty() ? null : restMap);
				break;
			case 0x86:
			case 0x87:
				controller.notifyStartEmvResult(ok ? EmvSwipeController.StartEmvResult.SUCCESS : EmvSwipeController.StartEmvResult.FAIL);
				break;
			case 0x26:
				// The ATR length is in bytes, half its hex length: "3B6800" gives 3. A missing
				// 9F5A gives 0.
				controller.notifyPowerOnIccResult(ok, restMap.get("ksn"), restMap.get("9F5A"), (restMap.get("9F5A") == null) ? 0 : restMap.get("9F5A").length() / 2);
				break;
			case 0x28:
				controller.notifyPowerOffIccResult(ok);
				break;
			case 0x36:
				controller.notifyPowerOnNfcResult(ok, rest, rest.length() / 2);
				break;
			case 0x38:
				controller.notifyPowerOffNfcResult(ok);
				break;
			case 0x3a:
				controller.notifyNfcDataResult(EmvSwipeController.NfcDataExchangeStatus.values()[p[0]], rest, rest.length() / 2);
				break;
			case 0x78:
				if (controller.pkcs7Padded) {
					controller.notifyApduResultWithPkcs7Padding(ok, rest);
				}
				else {
					controller.notifyApduResult(ok, rest, rest.length() / 2);
				}
				break;
			case 0x76:
				// 21 marks a batch response, which is kept. Any other marker is passed on at once.
				if (p[0] == 0x21) {
					controller.storeViposResult(rest);
				}
				else {
					controller.notifyViposExchangeApduResult(rest);
				}
				break;
			case 0x40:
				controller.notifyEncryptPinResult(EmvSwipeController.decodeTlv(tlv).get("CE"), EmvSwipeController.decodeTlv(tlv).get("ksn"));
				break;
			case 0x42:
				// An empty payload asks for the next chunk. Only a non-empty one carries the
				// result.
				if (p.length == 0) {
					controller.sendNextDataChunk();
				}
				else {
					controller.notifyEncryptDataResult(EmvSwipeController.decodeTlv(tlv).get("finalMessage"), EmvSwipeController.decodeTlv(tlv).get("ksn"));
				}
				break;
			case 0x46:
				controller.notifyUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus.values()[p[0]]);
				break;
			case 0x48:
				controller.notifyReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus.values()[p[0]], rest);
				break;
			case 0x04:
				controller.requestSetAmount();
				break;
			case 0x06:
				ArrayList<String> names = new ArrayList<String>();
				// Each name ends with a NUL byte. Empty pieces are dropped, so a trailing or
				// doubled 00 adds no name.
				for (String name : new String(p).split("\0")) {
					if (name.length() > 0) {
						names.add(name);
					}
				}
				controller.notifyRequestSelectApplication(names);
				break;
			case 0x0a:
				controller.requestPinEntry();
				break;
			case 0x0c:
				controller.requestCheckServerConnectivity();
				break;
			case 0x0e:
				controller.requestClearDisplay();
				break;
			case 0x10:
				controller.requestDisplayText(EmvSwipeController.DisplayText.values()[p[0]]);
				break;
			case 0x12:
				controller.requestOnlineProcess(tlv);
				break;
			case 0x14:
				controller.notifyTransactionLog(tlv);
				break;
			case 0x16:
				controller.notifyTransactionResult(EmvSwipeController.TransactionResult.values()[p[0]], restMap);
				break;
			case 0x18:
				controller.notifyBatchData(tlv);
				break;
			case 0x1a:
				controller.notifyReversalData(tlv);
				break;
			case 0x1c:
				controller.requestReferProcess(new String(p));
				break;
			case 0x1e:
				controller.requestAdviceProcess(new String(p));
				break;
			case 0x24:
				controller.requestFinalConfirm();
				break;
			case 0x44:
				controller.requestVerifyId(new String(p));
				break;
			case 0x4e:
				controller.notifyPowerDown();
				break;
			case 0x80:
				controller.requestTerminalTime();
				break;
			default:
				controller.notifyIgnored();
		}
	}

}
