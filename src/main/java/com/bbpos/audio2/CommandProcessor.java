/*
 * Translates between host calls and a card-reader device's framed packets. Request methods check
 * for a link and a ready device, build a hex string of TLV entries, wrap it in a Packet stored as
 * pendingCommand and send it over the FrameListener. Replies enter handleResponse, which checks
 * length and CRC; dispatchResponse then matches the header, reads TLV tags, often acknowledges,
 * and reports to the DeviceSession. Shared fields tie the two directions together: pendingCommand
 * and retryCount drive resends, secureMode changes how card data is reported, pendingAmount and
 * amountPending hold an amount until the device asks for it, and the tag arrays drive chained tag
 * reads.
 */
package com.bbpos.audio2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import com.bbpos.audio2.DeviceSession.BatteryLevel;
import com.bbpos.audio2.DeviceSession.CardSource;
import com.bbpos.audio2.DeviceSession.CheckCardMode;
import com.bbpos.audio2.DeviceSession.DeviceMode;
import com.bbpos.audio2.DeviceSession.DisplayMessage;
import com.bbpos.audio2.DeviceSession.EmvResult;
import com.bbpos.audio2.DeviceSession.NumericInputResult;
import com.bbpos.audio2.DeviceSession.PinResult;
import com.bbpos.audio2.DeviceSession.TagStatus;
import com.bbpos.audio2.DeviceSession.WarningCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Most request methods check in the same order. With no link they report COMM_LINK_UNINITIALIZED,
 * and with a device that is not ready they call notifyDeviceNotReady. Only after both checks do
 * they build and send a packet.
 */
final class CommandProcessor {
	/**
	 * Receives the warnings and parsed results. The reply handlers report through it instead of
	 * returning values.
	 */
	private DeviceSession listener;
	/**
	 * Transport that connect creates and only closeLink clears. disconnect stops it but leaves the
	 * reference in place.
	 */
	private FrameListener link;
	/**
	 * Answers of a multi-tag read, keyed by the caller's Integer keys from readTagValues. It is
	 * handed over whole once the last tag has arrived.
	 */
	private Hashtable<Integer, String> tagResults;
	/**
	 * Position in tagKeys, tagCodes, tagValues and tagData of the tag read now outstanding. It
	 * starts at 0 and advances by one for each TAG_VALUE reply in a chain.
	 */
	private int tagIndex;
	/**
	 * Third string of each readTagValues entry, sent as DF2B. Its length decides when the chain of
	 * reads ends.
	 */
	private String[] tagData;
	/**
	 * Caller keys in ascending order, parallel to the other tag arrays. Each answer is filed in
	 * tagResults under the key at its position.
	 */
	private int[] tagKeys;
	/**
	 * Fourteen-character second strings of the readTagValues entries, sent as DF4F.
	 */
	private String[] tagValues;
	/**
	 * Two-character first strings of the readTagValues entries, sent as DF2E.
	 */
	private String[] tagCodes;
	/**
	 * Counts the resends of pendingCommand made by resendWithStatus. Request methods reset it to
	 * 0, but the acknowledgements sent through sendCommand do not. Once it reaches 2, further
	 * failures become warnings instead of resends.
	 */
	private int retryCount;
	/**
	 * Last packet sent, kept so a bad frame or a resend request can repeat it. Every parsable
	 * reply except RESEND_REQUEST clears it. Each acknowledgement sent by sendCommand replaces it,
	 * so a later resend repeats that acknowledgement rather than the earlier request.
	 */
	private Packet pendingCommand;
	/**
	 * Compared with "010000" to suppress the ENTER_PIN prompt, and with "030000" to make setAmount
	 * send at once. Nothing in this class assigns it beyond its empty start value.
	 */
	protected String transactionType = "";
	/**
	 * Set by verifyDeviceInfo so that the DEVICE_INFO reply is reported through
	 * notifyCompleted(true) instead of notifyDeviceInfo.
	 */
	protected boolean completed = false;
	/**
	 * Set by requestCardNumber. While it is set, the card data and online data replies report only
	 * a card number string instead of the full result. Those two replies and requestOnlineData
	 * clear it.
	 */
	private boolean secureMode = false;
	/**
	 * TLV hex built by setAmount and held until the device sends AMOUNT_REQUEST. An empty string
	 * means nothing is held.
	 */
	private String pendingAmount = "";
	/**
	 * Set when AMOUNT_REQUEST arrives and no amount is held. The next setAmount then sends
	 * SET_AMOUNT straight away and clears the flag.
	 */
	private boolean amountPending = false;
	/**
	 * Chooses how TAG_VALUE replies are handled. It is true after readTagValues starts a chain and
	 * false after readTagValue asks for a single tag.
	 */
	private boolean tagListReady = false;

	// battery voltage thresholds, one step per percent
	private final static double[] batteryCurve = new double[] {
		3.397, 3.442, 3.475, 3.500, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601,
		3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 
		3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695,
		3.698, 3.702, 3.706, 3.710, 3.714, 3.717, 3.721, 3.726, 3.730, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758, 3.763, 3.768, 
		3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.830, 3.837, 3.843, 3.850, 3.856, 3.862, 3.869, 3.877, 
		3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.940, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 
		4.043, 4.054, 4.066, 4.077, 4.092, 4.110
	};

	/**
	 * Only stores the session. No link exists until connect is called, so the guarded request
	 * methods report COMM_LINK_UNINITIALIZED before that.
	 */
	protected CommandProcessor(DeviceSession deviceSession) {
		listener = deviceSession;
	}

	/**
	 * Builds the FrameListener with this processor as its reply target. A second call while a link
	 * exists is ignored, even with a different mode, so switching transports needs closeLink
	 * first.
	 */
	protected final void connect(DeviceMode mode, BluetoothSocket socket, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ConnectParams params, boolean isCompany) {
		if (link == null) {
			link = new FrameListener(listener, this, mode, socket, gatt, characteristic, params, isCompany);
		}
	}

	/**
	 * Stops the link but keeps the reference. getCurrentMode still reports the link's mode, and
	 * connect stays a no-op until closeLink runs.
	 */
	protected final void disconnect() {
		if (link != null) {
			link.stop();
		}
	}

	/**
	 * Closes and drops the link only when the caller names the link's own mode. With no link it
	 * does nothing. A mismatched mode only raises INVALID_FUNCTION_IN_CURRENT_MODE and leaves the
	 * link open.
	 */
	protected final void closeLink(DeviceMode mode) {
		if (link == null || mode == link.getMode()) {
			if (link != null) {
				link.close();
				link = null;
			}
		} else {
			listener.notifyWarning(WarningCode.INVALID_FUNCTION_IN_CURRENT_MODE);
		}
	}

	/**
	 * Reports NONE only when no link exists. A stopped link that has not been closed still reports
	 * its mode.
	 */
	protected final DeviceMode getCurrentMode() {
		return (link != null) ? link.getMode() : DeviceMode.NONE;
	}

	/**
	 * Entry point for each raw frame from the link. The frame must be longer than 5 bytes and hold
	 * 5 + body length bytes plus one CRC byte. Any failure drops the frame and asks
	 * resendWithStatus for a retry with status 0x0F.
	 */
	protected final void handleResponse(byte[] record) {
		// validate response
		if (record.length > 5) {
			// Body length is the big-endian value of bytes 3 and 4. For example, 0x00 0x12 gives
			// 18, so the frame needs at least 24 bytes.
			int bodyLen = ((record[3] & 0xff) << 8) | (record[4] & 0xff);

			if (record.length >= bodyLen + 6) {
				byte[] verifyMe = new byte[5 + bodyLen];
				System.arraycopy(record, 0, verifyMe, 0, verifyMe.length);

				// The CRC covers bytes 0 through 4 + body length and must equal the next byte.
				// With an 18-byte body, bytes 0..22 are checked against byte 23.
				if (CrcCalculator.computeCrc(verifyMe) != record[verifyMe.length]) {
					resendWithStatus((byte) 0x0F);
					return;
				}
			} else {
				resendWithStatus((byte) 0x0F);
				return;
			}
		} else {
			resendWithStatus((byte) 0x0F);
			return;
		}

		// parse response
		Packet response = new Packet(record);

		// Type 0x01 warns of a low battery, yet the reply is still processed below.
		if (response.getType() == (byte) 0x01) {
			listener.notifyBattery(BatteryLevel.LOW);
		} else if (response.getType() == (byte) 0x02) {
			// Type 0x02 reports a critically low battery and discards the rest of the frame, so no
			// handler runs and no acknowledgement is sent.
			listener.notifyBattery(BatteryLevel.CRITICALLY_LOW);
			return;
		}

		// Only code 0x00 reaches the header dispatch. Code 0x0F asks for a resend of our last
		// packet with status 0x00, and codes 0x0B to 0x0D become warnings. Any other code is
		// ignored.
		if (response.getCode() == (byte) 0x00) {
			dispatchResponse(response);
		} else if (response.getCode() == (byte) 0x0F) {
			resendWithStatus((byte) 0x00);
		} else if (response.getCode() == (byte) 0x0D) {
			listener.notifyWarning(WarningCode.CMD_NOT_SUPPORT);
		} else if (response.getCode() == (byte) 0x0C) {
			listener.notifyWarning(WarningCode.INPUT_INVALID);
		} else if (response.getCode() == (byte) 0x0B) {
			listener.notifyWarning(WarningCode.DEVICE_BUSY);
		}
	}

	/**
	 * Decodes the body into TLV entries and selects a branch by exact header match. Most branches
	 * read tags, map a hex value to an enum, send an acknowledgement or a 0x0C status for the
	 * command involved, and then notify the session. A missing tag or an unparsable value usually
	 * ends in that 0x0C status, because Integer.parseInt throws on null or non-hex input and the
	 * catch handles it.
	 */
	private void dispatchResponse(Packet response) {
		List<TlvEntry> tlv = TlvParser.parse(TlvEncoder.bytesToHex(response.getBody()));

		if (tlv != null) {
			// a resend request keeps the pending command for retransmission
			if (!Arrays.equals(response.getHeader(), CommandCodes.RESEND_REQUEST)) {
				// Clearing happens before the header is matched, so it also applies to headers
				// that no branch handles; those replies are otherwise ignored.
				pendingCommand = null;
			}

			// Device info reply: each field defaults to an empty string when its tag is absent.
			// Text fields are hex-decoded to characters, while KSNs and IDs stay as hex. Flag
			// fields become "true" or "false" depending on whether a byte is "01". Tag-to-key
			// mapping as written: bootloaderVersion comes from D6, firmwareVersion from D7,
			// batteryLevel from D9 and isCharging from DA.
			if (Arrays.equals(response.getHeader(), CommandCodes.DEVICE_INFO)) {
				String pidTlv = TlvParser.findEntry(tlv, "D3").value;
				String dnameTlv = TlvParser.findEntry(tlv, "D4").value;
				String tctidTlv = TlvParser.findEntry(tlv, "DF25").value;
				String atctidTlv = TlvParser.findEntry(tlv, "DF3A").value;
				String bLevelTlv = TlvParser.findEntry(tlv, "CD").value;
				String hwTlv = TlvParser.findEntry(tlv, "DF12").value;
				String blTlv = TlvParser.findEntry(tlv, "D5").value;
				String fwTlv = TlvParser.findEntry(tlv, "D6").value;
				String siTlv = TlvParser.findEntry(tlv, "D7").value;
				String sidTlv = TlvParser.findEntry(tlv, "D8").value;
				String bootTlv = TlvParser.findEntry(tlv, "D9").value;
				String bladerModeTlv = TlvParser.findEntry(tlv, "DA").value;
				String dockedTlv = TlvParser.findEntry(tlv, "DB").value;
				String pinKsnTlv = TlvParser.findEntry(tlv, "DF05").value;
				String emvKsnTlv = TlvParser.findEntry(tlv, "DF06").value;
				String dukptKsnTlv = TlvParser.findEntry(tlv, "DF07").value;
				String agiXTlv = TlvParser.findEntry(tlv, "DF08").value;
				String csnTlv = TlvParser.findEntry(tlv, "DF31").value;

				String thetidTlv = TlvParser.findEntry(tlv, "DF0F").value;
				String tmtidTlv = TlvParser.findEntry(tlv, "DF10").value;
				String mtidTlv = TlvParser.findEntry(tlv, "DF11").value;

				String supportedIfsTlv = TlvParser.findEntry(tlv, "DF3F").value;
				String supportedMcrHdsTlv = TlvParser.findEntry(tlv, "DF40").value;

				String productId = pidTlv == null ? "" : pidTlv;
				String formatId = dnameTlv == null ? "" : new String(TlvEncoder.hexToBytes(dnameTlv));
				// Each track flag reads one byte of DF40 by position. For example, "010100" gives
				// track1 "true", track2 "true" and track3 "false". A DF40 shorter than 6 hex
				// digits throws StringIndexOutOfBoundsException, which this method does not catch.
				String isSupportedTrack1 = supportedMcrHdsTlv == null ? "" : "" + supportedMcrHdsTlv.substring(0, 2).equals("01");
				String isSupportedTrack2 = supportedMcrHdsTlv == null ? "" : "" + supportedMcrHdsTlv.substring(2, 4).equals("01");
				String isSupportedTrack3 = supportedMcrHdsTlv == null ? "" : "" + supportedMcrHdsTlv.substring(4, 6).equals("01");
				String isSupportedNfc = supportedIfsTlv == null ? "" : "" + supportedIfsTlv.substring(0, 2).equals("01");
				String batteryPercentage = "";
				String bootloaderVersion = fwTlv == null ? "" : new String(TlvEncoder.hexToBytes(fwTlv));
				String firmwareVersion = siTlv == null ? "" : new String(TlvEncoder.hexToBytes(siTlv));
				String isUsbConnected = dockedTlv == null ? "" : "" + dockedTlv.substring(0, 2).equals("01");
				String isCharging = bladerModeTlv == null ? "" : "" + bladerModeTlv.substring(0, 2).equals("01");
				// raw battery reading converted to volts
				String batteryLevel = "";
				if (bootTlv != null) {
					// The raw D9 value is read as hex, scaled to millivolts, rounded, and divided
					// down to volts. Example: "4335" is 17205, and 17205 / 47 * 69 / 5 * 3 / 4.096
					// is about 3699.96, which rounds to 3700 and yields "3.7".
					batteryLevel = "" + (Math.round(Integer.parseInt(bootTlv, 0x10) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0);
				}
				String hardwareVersion = hwTlv == null ? "" : new String(TlvEncoder.hexToBytes(hwTlv));
				String pinKsn = pinKsnTlv == null ? "" : pinKsnTlv;
				String trackKsn = dukptKsnTlv == null ? "" : dukptKsnTlv;
				String emvKsn = emvKsnTlv == null ? "" : emvKsnTlv;
				String csn = csnTlv == null ? "" : csnTlv;
				String uid = sidTlv == null ? "" : sidTlv;

				if (!batteryLevel.equals("")) {
					double voltage = Double.parseDouble(batteryLevel);

					int percentage = 0;

					// The percentage is the index of the last curve entry that the voltage
					// strictly exceeds; the scan stops at the first entry it does not exceed. 3.7
					// V exceeds 3.698 at index 42 but not 3.702, giving 42. 3.397 V or less gives
					// 0, and anything above 4.110 gives 100, the last of the 101 entries.
					for (int i = 0; i < batteryCurve.length; i++) {
						if (voltage > batteryCurve[i]) {
							percentage = i;
						} else
							break;
					}

					batteryPercentage = String.valueOf(percentage);
				}

				// Every key is put even when its tag was missing, with an empty string as the
				// value.
				Hashtable<String, String> deviceInfoData = new Hashtable<String, String>();
				deviceInfoData.put("productId", productId);
				deviceInfoData.put("formatID", formatId);
				deviceInfoData.put("isSupportedTrack1", isSupportedTrack1);
				deviceInfoData.put("isSupportedTrack2", isSupportedTrack2);
				deviceInfoData.put("isSupportedTrack3", isSupportedTrack3);
				deviceInfoData.put("isSupportedNfc", isSupportedNfc);
				deviceInfoData.put("batteryPercentage", batteryPercentage);
				deviceInfoData.put("bootloaderVersion", bootloaderVersion);
				deviceInfoData.put("firmwareVersion", firmwareVersion);

				deviceInfoData.put("isUsbConnected", isUsbConnected);
				deviceInfoData.put("isCharging", isCharging);

				deviceInfoData.put("batteryLevel", batteryLevel);
				deviceInfoData.put("hardwareVersion", hardwareVersion);
				deviceInfoData.put("pinKsn", pinKsn);
				deviceInfoData.put("trackKsn", trackKsn);
				deviceInfoData.put("emvKsn", emvKsn);
				deviceInfoData.put("csn", csn);
				deviceInfoData.put("uid", uid);

				// This branch neither sends an acknowledgement nor resets completed.
				if (completed) {
					listener.notifyCompleted(true);
				} else {
					listener.notifyDeviceInfo(deviceInfoData);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.SESSION_END)) {
				// The session end is acknowledged before the session is told it has finished.
				sendCommand(CommandCodes.SESSION_END_ACK, (byte) 0x00);
				listener.notifyFinished();
			} else if (Arrays.equals(response.getHeader(), CommandCodes.DISPLAY_PROMPT)) {
				try {
					DisplayMessage result;
					// Display prompt: DF0D is read as hex and mapped to a message. Code 8 is
					// acknowledged with 0x00 and not shown. Codes 0, 28 to 30, values above 31 and
					// a missing or non-hex DF0D are acknowledged with 0x0C.
					String displayTlv = TlvParser.findEntry(tlv, "DF0D").value;
					int code = Integer.parseInt(displayTlv, 0x10);

					switch (code) {
					case 1:
						result = DisplayMessage.AMOUNT;
						break;
					case 2:
						result = DisplayMessage.AMOUNT_OK_OR_NOT;
						break;
					case 3:
						result = DisplayMessage.APPROVED;
						break;
					case 4:
						result = DisplayMessage.CALL_YOUR_BANK;
						break;
					case 5:
						result = DisplayMessage.CANCEL_OR_ENTER;
						break;
					case 6:
						result = DisplayMessage.CARD_ERROR;
						break;
					case 7:
						result = DisplayMessage.DECLINED;
						break;
					case 8:
						sendCommand(CommandCodes.DISPLAY_PROMPT_ACK, (byte) 0x00);
						return;
					case 9:
						// Code 9 is acknowledged but not shown when transactionType is "010000".
						// For any other type it becomes ENTER_PIN.
						if (transactionType.equals("010000")) {
							sendCommand(CommandCodes.DISPLAY_PROMPT_ACK, (byte) 0x00);
							return;
						}
						result = DisplayMessage.ENTER_PIN;
						break;
					case 10:
						result = DisplayMessage.INCORRECT_PIN;
						break;
					case 11:
						result = DisplayMessage.INSERT_CARD;
						break;
					case 12:
						result = DisplayMessage.NOT_ACCEPTED;
						break;
					case 13:
						result = DisplayMessage.PIN_OK;
						break;
					case 14:
						result = DisplayMessage.PLEASE_WAIT;
						break;
					case 15:
						result = DisplayMessage.PROCESSING_ERROR;
						break;
					case 16:
						result = DisplayMessage.REMOVE_CARD;
						break;
					case 17:
						result = DisplayMessage.USE_CHIP_READER;
						break;
					case 18:
						result = DisplayMessage.USE_MAG_STRIPE;
						break;
					case 19:
						result = DisplayMessage.TRY_AGAIN;
						break;
					case 20:
						result = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
						break;
					case 21:
						result = DisplayMessage.TRANSACTION_TERMINATED;
						break;
					case 22:
						result = DisplayMessage.TRY_ANOTHER_INTERFACE;
						break;
					case 23:
						result = DisplayMessage.ONLINE_REQUIRED;
						break;
					case 24:
						result = DisplayMessage.PROCESSING;
						break;
					case 25:
						result = DisplayMessage.WELCOME;
						break;
					case 26:
						result = DisplayMessage.PRESENT_ONLY_ONE_CARD;
						break;
					case 27:
						result = DisplayMessage.CAPK_LOADING_FAILED;
						break;
					case 31:
						result = DisplayMessage.LAST_PIN_TRY;
						break;
					default:
						sendCommand(CommandCodes.DISPLAY_PROMPT_ACK, (byte) 0x0C);
						return;
					}

					sendCommand(CommandCodes.DISPLAY_PROMPT_ACK, (byte) 0x00);
					listener.notifyDisplay(result);
				} catch (Exception e) {
					sendCommand(CommandCodes.DISPLAY_PROMPT_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CHECK_CARD_STATUS)) {
				// Card check status: DF35 wins when both tags are present. A successful reply
				// sends nothing back. Errors send CHECK_CARD itself with status 0x0C rather than
				// an acknowledgement.
				String hasCardTlv = TlvParser.findEntry(tlv, "DF35").value;
				String cardStatusTlv = TlvParser.findEntry(tlv, "DF0E").value;

				if (hasCardTlv != null) {
					try {
						boolean cardPresent;
						int code = Integer.parseInt(hasCardTlv, 0x10);

						// A DF35 value of 0 is reported as true and 1 as false.
						switch (code) {
						case 0:
							cardPresent = true;
							break;
						case 1:
							cardPresent = false;
							break;
						default:
							sendCommand(CommandCodes.CHECK_CARD, (byte) 0x0C);
							return;
						}

						listener.notifyFlag(cardPresent);
					} catch (Exception e) {
						sendCommand(CommandCodes.CHECK_CARD, (byte) 0x0C);
					}
				} else if (cardStatusTlv != null) {
					try {
						CheckCardMode mode;
						int code = Integer.parseInt(cardStatusTlv, 0x10);

						// This branch numbers DF0E with MSR_ICC at 3 and NFC at 4, the reverse of
						// the CARD_MODE_EVENT branch. Values outside 1 to 7 get status 0x0C.
						switch (code) {
						case 1:
							mode = CheckCardMode.MSR;
							break;
						case 2:
							mode = CheckCardMode.ICC;
							break;
						case 3:
							mode = CheckCardMode.MSR_ICC;
							break;
						case 4:
							mode = CheckCardMode.NFC;
							break;
						case 5:
							mode = CheckCardMode.MSR_NFC;
							break;
						case 6:
							mode = CheckCardMode.ICC_NFC;
							break;
						case 7:
							mode = CheckCardMode.MSR_ICC_NFC;
							break;
						default:
							sendCommand(CommandCodes.CHECK_CARD, (byte) 0x0C);
							return;
						}

						listener.notifyCardInterface(mode);
					} catch (Exception e) {
						sendCommand(CommandCodes.CHECK_CARD, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.CHECK_CARD, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CARD_DATA)) {
				// Card data reply, checked in the order DF35, then the DF50 status. With neither
				// tag present it gets status 0x0C. The local constants are the DF50 values this
				// branch understands.
				final int STATUS_MCR = 2;
				final int STATUS_ICC = 1;
				final int STATUS_NO_CARD = 0;
				final int STATUS_NOT_ICC = 255;
				final int STATUS_BAD_SWIPE = 254;
				final int STATUS_MAG_HEAD_FAIL = 252;
				final int STATUS_INCORRECT_INPUT = 250;

				String hasCardTlv = TlvParser.findEntry(tlv, "DF35").value;
				String actionStatusTlv = TlvParser.findEntry(tlv, "DE").value;
				String statusTlv = TlvParser.findEntry(tlv, "DF50").value;

				String formatTlv = TlvParser.findEntry(tlv, "CD").value;
				String panTlv = TlvParser.findEntry(tlv, "C4").value;
				String dpanTlv = TlvParser.findEntry(tlv, "DF03").value;
				String holderTlv = TlvParser.findEntry(tlv, "5F20").value;
				String expTlv = TlvParser.findEntry(tlv, "5F30").value;
				String serviceTlv = TlvParser.findEntry(tlv, "5F24").value;
				String t1Tlv = TlvParser.findEntry(tlv, "D0").value;
				String t2Tlv = TlvParser.findEntry(tlv, "D1").value;
				String t3Tlv = TlvParser.findEntry(tlv, "D2").value;
				String tagListTlv = TlvParser.findEntry(tlv, "DF00").value;
				String maskedTagsTlv = TlvParser.findEntry(tlv, "DF01").value;
				String randomNumberTlv = TlvParser.findEntry(tlv, "CA").value;
				String trackBlockTlv = TlvParser.findEntry(tlv, "DF41").value;
				String encryptModeTlv = TlvParser.findEntry(tlv, "DF07").value;

				if (hasCardTlv != null) {
					try {
						boolean cardPresent;

						switch (Integer.parseInt(hasCardTlv, 0x10)) {
						case 0:
							cardPresent = true;
							break;
						case 1:
							cardPresent = false;
							break;
						default:
							sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x0C);
							return;
						}

						// This acknowledgement carries an extra DE entry with one zero byte,
						// unlike the plain acknowledgements elsewhere.
						sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x00, TlvEncoder.hexToBytes("DE0100"));
						listener.notifyFlag(cardPresent);
					} catch (Exception e) {
						sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x0C);
					}
				} else if (statusTlv != null) {
					try {
						CardSource status;
						Hashtable<String, String> data;
						// DF50 is parsed as hex, so a status of "FE" becomes 254 and selects
						// BAD_SWIPE.
						int code = Integer.parseInt(statusTlv, 0x10);

						switch (code) {
						case STATUS_NO_CARD:
							status = CardSource.NO_CARD;
							data = null;
							break;
						case STATUS_ICC:
							status = CardSource.ICC;
							data = null;
							break;
						// MCR data comes in one of two ways. It is either a nested TLV block in
						// DF41, parsed into a table, or it is built from the separate tags of this
						// reply.
						case STATUS_MCR: {
							status = CardSource.MCR;

							if (trackBlockTlv != null) {
								TlvParser parser = new TlvParser(TlvEncoder.hexToBytes(trackBlockTlv));

								// A nested block that fails to parse is still acknowledged with
								// 0x00. It is then reported as CRC_ERROR, with no card callback.
								if (parser.failed) {
									sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x00);
									listener.notifyWarning(WarningCode.CRC_ERROR);
									return;
								}

								data = parser.toHashtable();

								// For format "61", the masked PAN is replaced by the hex-decoded
								// text of DF03 and the service code by the first three characters
								// of 5F30. Without both tags the reply is acknowledged but nothing
								// is reported. Any other format passes the parsed table on as it
								// is.
								if (data.get("formatID").equals("61")) {
									if (dpanTlv != null && expTlv != null) {
										data.put("maskedPAN", new String(TlvEncoder.hexToBytes(dpanTlv)));
										data.put("serviceCode", expTlv.substring(0, 3));
										break;
									}

									sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x00);
									return;
								}
								break;
							}

							// the masked PAN is padded with F's, shown as trailing X's which are removed
							String maskedPan = panTlv == null ? "" : panTlv.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
							// Example: "1234FFFFFF5678FF" becomes "1234XXXXXX5678XX" and then
							// "1234XXXXXX5678". An F between other digits also turns into X but
							// stays in place.
							while (maskedPan.endsWith("X")) {
								maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
							}

							// The encoding comes from bit 3 of the second CD byte: "0008" gives
							// BCD and "0000" gives ASCII. A CD value shorter than two bytes
							// throws, and the catch turns that into status 0x0C.
							String encodingTlv = formatTlv != null
									? (((TlvEncoder.hexToBytes(formatTlv)[1] >> 3) & 1) == 1 ? "BCD" : "ASCII")
									: "";

							// slot the data
							data = new Hashtable<String, String>();
							// The table always holds the same 23 keys, with empty strings for
							// unsupplied fields. Mapping as written: expiryDate holds 5F24,
							// serviceCode holds 5F30 and ksn holds DF07.
							data.put("formatID", "");
							data.put("maskedPAN", maskedPan);
							data.put("PAN", dpanTlv == null ? "" : dpanTlv);
							data.put("expiryDate", serviceTlv == null ? "" : serviceTlv);
							data.put("cardholderName", holderTlv == null ? "" : holderTlv);
							data.put("ksn", encryptModeTlv == null ? "" : encryptModeTlv);
							data.put("serviceCode", expTlv == null ? "" : expTlv);
							// Each track TLV begins with one length byte followed by the data. For
							// example, "25AB..." gives track2Length "37" and encTrack2 "AB...".
							data.put("track1Length", t1Tlv == null ? "" : "" + Integer.parseInt(t1Tlv.substring(0, 2), 0x10));
							data.put("track2Length", t2Tlv == null ? "" : "" + Integer.parseInt(t2Tlv.substring(0, 2), 0x10));
							data.put("track3Length", t3Tlv == null ? "" : "" + Integer.parseInt(t3Tlv.substring(0, 2), 0x10));
							data.put("encTracks", "");
							data.put("encTrack1", t1Tlv == null ? "" : t1Tlv.substring(2));
							data.put("encTrack2", t2Tlv == null ? "" : t2Tlv.substring(2));
							data.put("encTrack3", t3Tlv == null ? "" : t3Tlv.substring(2));
							data.put("partialTrack", "");
							data.put("track1Status", "");
							data.put("track2Status", "");
							data.put("track3Status", "");
							data.put("productType", "");
							data.put("trackEncoding", encodingTlv);
							data.put("finalMessage", "");
							data.put("randomNumber", randomNumberTlv == null ? "" : randomNumberTlv);
							data.put("encWorkingKey", "");
							break;
						}
						// Incorrect input is acknowledged with 0x00 and reported only as
						// INPUT_INVALID, without a card callback.
						case STATUS_INCORRECT_INPUT:
							sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x00);
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						case STATUS_MAG_HEAD_FAIL:
							status = CardSource.MAG_HEAD_FAIL;
							data = null;
							break;
						case STATUS_BAD_SWIPE:
							status = CardSource.BAD_SWIPE;
							data = null;
							break;
						case STATUS_NOT_ICC:
							status = CardSource.NOT_ICC;
							data = null;
							break;
						default:
							sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x0C);
							return;
						}

						// Every status that reaches this point is acknowledged with 0x00 before
						// the session hears of it.
						sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x00);

						// After requestCardNumber only one string is passed. For MCR it is the
						// PAN, falling back to the masked PAN and then to an empty string; other
						// sources give an empty string. Clearing the flag makes the next read
						// report the full table again.
						if (secureMode) {
							secureMode = false;

							String temp = "";

							if (status == CardSource.MCR) {
								temp = data.get("PAN");
								if (temp == null || temp.equals("")) {
									temp = data.get("maskedPAN");
									if (temp == null || temp.equals("")) {
										temp = "";
									}
								}
							}

							listener.notifyCardRead(status, temp);
						} else {
							// Outside that mode the full table goes out; it is null for every
							// source except MCR.
							listener.notifyCardRead(status, data);
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.CARD_DATA_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CARD_MODE_EVENT)) {
				// Card mode event: unlike the status branch, this one answers both success and
				// failure with CARD_MODE_EVENT_ACK.
				String cardStatusTlv = TlvParser.findEntry(tlv, "DF0E").value;

				if (cardStatusTlv != null) {
					try {
						CheckCardMode mode;
						int code = Integer.parseInt(cardStatusTlv, 0x10);

						// This branch numbers DF0E with NFC at 3 and MSR_ICC at 4.
						switch (code) {
						case 1:
							mode = CheckCardMode.MSR;
							break;
						case 2:
							mode = CheckCardMode.ICC;
							break;
						case 3:
							mode = CheckCardMode.NFC;
							break;
						case 4:
							mode = CheckCardMode.MSR_ICC;
							break;
						case 5:
							mode = CheckCardMode.MSR_NFC;
							break;
						case 6:
							mode = CheckCardMode.ICC_NFC;
							break;
						case 7:
							mode = CheckCardMode.MSR_ICC_NFC;
							break;
						default:
							sendCommand(CommandCodes.CARD_MODE_EVENT_ACK, (byte) 0x0C);
							return;
						}

						sendCommand(CommandCodes.CARD_MODE_EVENT_ACK, (byte) 0x00);
						listener.notifyCardInterface(mode);
					} catch (Exception e) {
						sendCommand(CommandCodes.CARD_MODE_EVENT_ACK, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.CARD_MODE_EVENT_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.PIN_REQUEST_STATUS)) {
				// PIN request status: DF35 takes priority. A DF35 of 0 gives the session
				// PinResult.CANCEL with no data, and a DE of 1 raises CMD_NOT_AVAILABLE; the other
				// accepted values do nothing. Neither path sends an acknowledgement, and errors
				// send PIN_REQUEST with status 0x0C.
				String result = TlvParser.findEntry(tlv, "DF35").value;
				String kid = TlvParser.findEntry(tlv, "DE").value;

				if (result != null) {
					try {
						int code;

						switch (Integer.parseInt(result, 0x10)) {
						case 0:
							code = 1;
							break;
						case 1:
							code = 0;
							break;
						default:
							sendCommand(CommandCodes.PIN_REQUEST, (byte) 0x0C);
							return;
						}

						if (code != 0) {
							listener.notifyPinResult(PinResult.CANCEL, null);
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.PIN_REQUEST, (byte) 0x0C);
					}
				} else if (kid != null) {
					try {
						int code;

						switch (Integer.parseInt(kid, 0x10)) {
						case 0:
							code = 1;
							break;
						case 1:
							code = 0;
							break;
						default:
							sendCommand(CommandCodes.PIN_REQUEST, (byte) 0x0C);
							return;
						}

						if (code == 0) {
							listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.PIN_REQUEST, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.PIN_REQUEST, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.PIN_RESULT)) {
				final int PIN_OK = 0;
				final int PIN_CANCEL = 1;
				final int PIN_TIMEOUT = 2;
				final int PIN_KEY_ERR = 3;
				final int PIN_BYPASS = 4;
				final int PIN_LEN_WRONG = 5;
				final int PIN_INCORRECT = 6;

				// PIN result: DF51 selects the outcome. CE and DF05 are added as epb and ksn only
				// when present, so the table may be empty.
				String result = TlvParser.findEntry(tlv, "DF51").value;
				String epb = TlvParser.findEntry(tlv, "CE").value;
				String ksn = TlvParser.findEntry(tlv, "DF05").value;

				if (result == null) {
					sendCommand(CommandCodes.PIN_RESULT_ACK, (byte) 0x0C);
				} else {
					try {
						PinResult pinResult;

						switch (Integer.parseInt(result, 0x10)) {
						case PIN_OK:
							pinResult = PinResult.ENTERED;
							break;
						case PIN_CANCEL:
							pinResult = PinResult.CANCEL;
							break;
						case PIN_TIMEOUT:
							pinResult = PinResult.TIMEOUT;
							break;
						case PIN_KEY_ERR:
							pinResult = PinResult.KEY_ERROR;
							break;
						case PIN_BYPASS:
							pinResult = PinResult.BYPASS;
							break;
						case PIN_LEN_WRONG:
							pinResult = PinResult.WRONG_PIN_LENGTH;
							break;
						case PIN_INCORRECT:
							pinResult = PinResult.INCORRECT_PIN;
							break;
						default:
							sendCommand(CommandCodes.PIN_RESULT_ACK, (byte) 0x0C);
							return;
						}

						Hashtable<String, String> h = new Hashtable<String, String>();

						if (epb != null) {
							h.put("epb", epb);
						}

						if (ksn != null) {
							h.put("ksn", ksn);
						}

						sendCommand(CommandCodes.PIN_RESULT_ACK, (byte) 0x00);
						listener.notifyPinResult(pinResult, h);
					} catch (Exception e) {
						sendCommand(CommandCodes.PIN_RESULT_ACK, (byte) 0x0C);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ENCRYPT_DATA_RESULT)) {
				// Encrypt result: a DE of 0 needs both DF1F and DF06, or it gets status 0x0C. A DE
				// of 1 reports false with an empty table. A missing DE makes parseInt throw, which
				// the catch handles the same way. No acknowledgement is sent on success.
				String result = TlvParser.findEntry(tlv, "DE").value;
				String epb = TlvParser.findEntry(tlv, "DF1F").value;
				String ksn = TlvParser.findEntry(tlv, "DF06").value;

				try {
					boolean status;

					switch (Integer.parseInt(result, 0x10)) {
					case (0):
						status = true;
						break;
					case (1):
						status = false;
						break;
					default:
						sendCommand(CommandCodes.ENCRYPT_DATA, (byte) 0x0C);
						return;
					}

					Hashtable<String, String> h = new Hashtable<String, String>();

					if (status) {
						if (epb == null || ksn == null) {
							sendCommand(CommandCodes.ENCRYPT_DATA, (byte) 0x0C);
							return;
						}

						h.put("encryptedData", epb);
						h.put("ksn", ksn);
					}

					listener.notifyEncrypted(status, h);
				} catch (Exception e) {
					sendCommand(CommandCodes.ENCRYPT_DATA, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ENCRYPTED_DATA_EVENT)) {
				// Decoded the same way as the encrypt result, but this one is acknowledged with
				// 0x00 before the session is told.
				String result = TlvParser.findEntry(tlv, "DE").value;
				String epb = TlvParser.findEntry(tlv, "DF1F").value;
				String ksn = TlvParser.findEntry(tlv, "DF06").value;

				try {
					boolean status;

					switch (Integer.parseInt(result, 0x10)) {
					case (0):
						status = true;
						break;
					case (1):
						status = false;
						break;
					default:
						sendCommand(CommandCodes.ENCRYPTED_DATA_EVENT_ACK, (byte) 0x0C);
						return;
					}

					Hashtable<String, String> h = new Hashtable<String, String>();

					if (status) {
						if (epb == null || ksn == null) {
							sendCommand(CommandCodes.ENCRYPTED_DATA_EVENT_ACK, (byte) 0x0C);
							return;
						}

						h.put("encryptedData", epb);
						h.put("ksn", ksn);
					}

					sendCommand(CommandCodes.ENCRYPTED_DATA_EVENT_ACK, (byte) 0x00);
					listener.notifyEncrypted(status, h);
				} catch (Exception e) {
					sendCommand(CommandCodes.ENCRYPTED_DATA_EVENT_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.READY_EVENT)) {
				// The ready event is acknowledged and then reported.
				sendCommand(CommandCodes.READY_EVENT_ACK, (byte) 0x00);
				listener.notifyReady();
			} else if (Arrays.equals(response.getHeader(), CommandCodes.TERMINAL_TIME_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.START_EMV_RESULT)) {
				// Start EMV result: a missing DE is ignored, 0 needs no action, and 1 raises
				// INPUT_INVALID.
				String result = TlvParser.findEntry(tlv, "DE").value;

				if (result != null) {
					try {
						int code;

						switch (Integer.parseInt(result, 0x10)) {
						case 0:
							code = 1;
							break;
						case 1:
							code = 0;
							break;
						default:
							sendCommand(CommandCodes.START_EMV, (byte) 0x0C);
							return;
						}

						if (code == 0) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.START_EMV, (byte) 0x0C);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.AMOUNT_REQUEST)) {
				// Amount request: acknowledged first. If setAmount already supplied an amount, it
				// is sent now as SET_AMOUNT with a fresh retry count. Otherwise amountPending
				// makes the next setAmount send at once, and the session is asked for the amount.
				sendCommand(CommandCodes.AMOUNT_REQUEST_ACK, (byte) 0x00);

				if (!pendingAmount.equals("")) {
					retryCount = 0;
					pendingCommand = new Packet(CommandCodes.SET_AMOUNT, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(pendingAmount));
					pendingAmount = "";
					link.sendPacket(pendingCommand);
				} else {
					amountPending = true;
					listener.notifyAmountRequest();
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.SET_AMOUNT_RESULT)) {
				// Set amount result: a DE of 1 raises CMD_NOT_AVAILABLE, and a missing DE is
				// ignored.
				String result = TlvParser.findEntry(tlv, "DE").value;

				if (result != null) {
					try {
						int code;

						switch (Integer.parseInt(result, 0x10)) {
						case 0:
							code = 1;
							break;
						case 1:
							code = 0;
							break;
						default:
							sendCommand(CommandCodes.SET_AMOUNT, (byte) 0x0C);
							return;
						}

						if (code == 0) {
							listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.SET_AMOUNT, (byte) 0x0C);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.AID_LIST)) {
				// AID list: DF27 holds AID strings, each ended by a zero byte. A DF3E of 1 sets
				// isAllAid true and 0 sets it false. Both tags are needed and at least one AID
				// must be found, or the acknowledgement carries 0x0C.
				String allAidsTlv = TlvParser.findEntry(tlv, "DF27").value;
				String filterTlv = TlvParser.findEntry(tlv, "DF3E").value;

				if (allAidsTlv != null && filterTlv != null) {
					// AIDs are separated by zero bytes
					byte[] aidBytes = TlvEncoder.hexToBytes(allAidsTlv);
					List<String> aidList = new ArrayList<String>();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Runs of zero bytes are skipped, and bytes after the last zero are never
					// added. For example, "41 42 00 00 43 44 00 45" gives "AB" and "CD" and drops
					// "E".
					for (int i = 0; i < aidBytes.length; i++) {
						if (aidBytes[i] != (byte) 0x00) {
							baos.write(aidBytes[i]);
						} else {
							if (baos.size() > 0) {
								aidList.add(new String(baos.toByteArray()));
								baos.reset();
							}
						}
					}

					if (aidList.size() == 0) {
						sendCommand(CommandCodes.AID_LIST_ACK, (byte) 0x0C);
						return;
					}

					boolean isAllAid;

					try {
						switch (Integer.parseInt(filterTlv, 0x10)) {
						case 0:
							isAllAid = false;
							break;
						case 1:
							isAllAid = true;
							break;
						default:
							sendCommand(CommandCodes.AID_LIST_ACK, (byte) 0x0C);
							return;
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.AID_LIST_ACK, (byte) 0x0C);
						return;
					}

					sendCommand(CommandCodes.AID_LIST_ACK, (byte) 0x00);
					listener.notifyAids(aidList, isAllAid);
				} else {
					sendCommand(CommandCodes.AID_LIST_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.SELECTION_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.RESET_EVENT)) {
				// The reset event is acknowledged and then reported.
				sendCommand(CommandCodes.RESET_EVENT_ACK, (byte) 0x00);
				listener.notifyReset();
			} else if (Arrays.equals(response.getHeader(), CommandCodes.PIN_SENT_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.DATA_EVENT)) {
				// Data event: only the first present of DF3B, DF3C and DF3D is reported. The
				// session is notified before the acknowledgement, the reverse of most branches.
				String t1Tlv = TlvParser.findEntry(tlv, "DF3B").value;
				String t2Tlv = TlvParser.findEntry(tlv, "DF3C").value;
				String t3Tlv = TlvParser.findEntry(tlv, "DF3D").value;

				if (t1Tlv != null) {
					listener.notifyDataOne(t1Tlv);
				} else if (t2Tlv != null) {
					listener.notifyDataTwo(t2Tlv);
				} else if (t3Tlv != null) {
					listener.notifyDataThree(t3Tlv);
				} else {
					sendCommand(CommandCodes.DATA_EVENT_ACK, (byte) 0x0C);
					return;
				}

				sendCommand(CommandCodes.DATA_EVENT_ACK, (byte) 0x00);
			} else if (Arrays.equals(response.getHeader(), CommandCodes.DATA_SENT_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.EMV_RESULT)) {
				// EMV result: DF2A values 0 to 14 and 20 map to a result. Values 15 to 19 and
				// anything else get status 0x0C.
				String emvResultTlv = TlvParser.findEntry(tlv, "DF2A").value;
				String emvAmountTlv = TlvParser.findEntry(tlv, "9F04").value;

				if (emvResultTlv != null) {
					try {
						EmvResult result;
						int code = Integer.parseInt(emvResultTlv, 0x10);

						switch (code) {
						case 0:
							result = EmvResult.APPROVED;
							break;
						case 1:
							result = EmvResult.TERMINATED;
							break;
						case 2:
							result = EmvResult.DECLINED;
							break;
						case 3:
							result = EmvResult.CANCEL;
							break;
						case 4:
							result = EmvResult.CAPK_FAIL;
							break;
						case 5:
							result = EmvResult.NOT_ICC;
							break;
						case 6:
							result = EmvResult.CARD_BLOCKED;
							break;
						case 7:
							result = EmvResult.DEVICE_ERROR;
							break;
						case 8:
							result = EmvResult.CARD_NOT_SUPPORTED;
							break;
						case 9:
							result = EmvResult.MISSING_MANDATORY_DATA;
							break;
						case 10:
							result = EmvResult.NO_EMV_APPS;
							break;
						case 11:
							result = EmvResult.INVALID_ICC_DATA;
							break;
						case 12:
							result = EmvResult.CONDITION_NOT_SATISFIED;
							break;
						case 13:
							result = EmvResult.APPLICATION_BLOCKED;
							break;
						case 14:
							result = EmvResult.NOT_ACCEPTED;
							break;
						case 20:
							result = EmvResult.ICC_CARD_REMOVED;
							break;
						default:
							sendCommand(CommandCodes.EMV_RESULT_ACK, (byte) 0x0C);
							return;
						}

						sendCommand(CommandCodes.EMV_RESULT_ACK, (byte) 0x00);
						listener.notifyEmvResult(result);
					} catch (Exception e) {
						sendCommand(CommandCodes.EMV_RESULT_ACK, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.EMV_RESULT_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.DONE_EVENT)) {
				// The done event is acknowledged and then reported.
				sendCommand(CommandCodes.DONE_EVENT_ACK, (byte) 0x00);
				listener.notifyDone();
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CONFIRMATION_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.READ_ONLINE_DATA_STATUS)) {
				// Online data status: a DF35 of 0 reports an empty result, either as an empty
				// string while secureMode is set or as notifyOnlineData(false, "") otherwise. A
				// value of 1 sends nothing. This branch leaves secureMode set for the ONLINE_DATA
				// reply.
				String arqcTlv = TlvParser.findEntry(tlv, "DF35").value;

				if (arqcTlv != null) {
					try {
						switch (Integer.parseInt(arqcTlv, 0x10)) {
						case 0:
							if (secureMode) {
								listener.notifyTlvText("");
								break;
							}
							listener.notifyOnlineData(false, "");
							break;
						case 1:
							// still waiting
							break;
						default:
							sendCommand(CommandCodes.READ_ONLINE_DATA, (byte) 0x0C);
							break;
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.READ_ONLINE_DATA, (byte) 0x0C);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ONLINE_DATA)) {
				// Online data: acknowledged before anything else. With secureMode set, the DF46
				// content is parsed as TLV and only tag 5A is passed on, or C4 when 5A is absent.
				// Otherwise the whole DF46 hex goes out. A missing or empty DF46 gives an empty
				// string in secure mode and a null payload otherwise.
				String arpcTlv = TlvParser.findEntry(tlv, "DF46").value;

				sendCommand(CommandCodes.ONLINE_DATA_ACK, (byte) 0x00);

				if (arpcTlv != null && arpcTlv.length() > 0) {
					if (secureMode) {
						// only the card number is passed on
						Hashtable<String, String> h = DeviceSession.parseTlvTable(arpcTlv);
						String c = h.get("5A");
						if (c == null) {
							c = h.get("C4");
						}
						String pan = c == null ? "" : c;
						listener.notifyTlvText(pan);
					} else {
						listener.notifyOnlineData(true, arpcTlv);
					}
				} else {
					if (secureMode) {
						listener.notifyTlvText("");
					} else {
						listener.notifyOnlineData(false, (String) null);
					}
				}
				// The online data ends the read that secureMode covered.
				secureMode = false;
			} else if (Arrays.equals(response.getHeader(), CommandCodes.HEX_DATA)) {
				// Hex data: acknowledged, then the whole body is passed on as hex, not just one
				// tag.
				sendCommand(CommandCodes.HEX_DATA_ACK, (byte) 0x00);
				listener.notifyHex(TlvEncoder.bytesToHex(response.getBody()));
			} else if (Arrays.equals(response.getHeader(), CommandCodes.FINAL_CONFIRMATION_RESULT)) {
				// nothing to do
			} else if (Arrays.equals(response.getHeader(), CommandCodes.KSN_RESULT)) {
				// KSN result: DF05, DF06, DF07 and D8 are required, while DF31 is optional and
				// defaults to empty. A missing required tag sends GET_KSN with status 0x0C.
				// Success sends no acknowledgement.
				String pinKsnTlv = TlvParser.findEntry(tlv, "DF05").value;
				String emvKsnTlv = TlvParser.findEntry(tlv, "DF06").value;
				String dukptKsnTlv = TlvParser.findEntry(tlv, "DF07").value;
				String uidTlv = TlvParser.findEntry(tlv, "D8").value;
				String csnTlv = TlvParser.findEntry(tlv, "DF31").value;

				if (pinKsnTlv == null || emvKsnTlv == null || dukptKsnTlv == null || uidTlv == null) {
					sendCommand(CommandCodes.GET_KSN, (byte) 0x0C);
				} else {
					String csn = csnTlv == null ? "" : csnTlv;
					Hashtable<String, String> h = new Hashtable<String, String>();
					h.put("pinKsn", pinKsnTlv);
					h.put("emvKsn", emvKsnTlv);
					h.put("trackKsn", dukptKsnTlv);
					h.put("uid", uidTlv);
					h.put("csn", csn);
					listener.notifyKeyMap(h);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ATR_RESULT)) {
				// ATR result: DE selects the status. The other fields are reported even when the
				// status is false, defaulting to empty strings and a length of 0.
				String atrResultTlv = TlvParser.findEntry(tlv, "DE").value;
				String atrTlv = TlvParser.findEntry(tlv, "DF13").value;
				String atrLengthTlv = TlvParser.findEntry(tlv, "DF42").value;
				String atrKsnTlv = TlvParser.findEntry(tlv, "DF06").value;

				try {
					boolean status;

					switch (Integer.parseInt(atrResultTlv, 0x10)) {
					case 0:
						status = true;
						break;
					case 1:
						status = false;
						break;
					default:
						sendCommand(CommandCodes.GET_ATR, (byte) 0x0C);
						return;
					}

					String atrValue = atrTlv == null ? "" : atrTlv;
					String atrLength = atrLengthTlv == null ? "0" : atrLengthTlv;
					String atrKsn = atrKsnTlv == null ? "" : atrKsnTlv;

					Hashtable<String, String> h = new Hashtable<String, String>();
					h.put("atr", atrValue);
					// DF42 is read as hex, so "13" is reported as "19". A non-hex length lands in
					// the catch and sends GET_ATR with status 0x0C.
					h.put("atrLength", "" + Integer.parseInt(atrLength, 0x10));
					h.put("ksn", atrKsn);

					listener.notifyAtr(status, h);
				} catch (Exception e) {
					sendCommand(CommandCodes.GET_ATR, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ACTION_RESULT)) {
				// Action result: a DE of 0 reports true and 1 reports false. A missing DE throws
				// into the catch and sends ACTION_REQUEST with status 0x0C.
				String resultTlv = TlvParser.findEntry(tlv, "DE").value;

				try {
					boolean status;

					switch (Integer.parseInt(resultTlv, 0x10)) {
					case 0:
						status = true;
						break;
					case 1:
						status = false;
						break;
					default:
						sendCommand(CommandCodes.ACTION_REQUEST, (byte) 0x0C);
						return;
					}

					listener.notifyStatusChanged(status);
				} catch (Exception e) {
					sendCommand(CommandCodes.ACTION_REQUEST, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.APDU_RESULT)) {
				// APDU result: on success the "apdu" key takes DF15, which is required.
				// "apduLength" takes the hex value of DF43 in decimal when present. On failure the
				// session gets a null table.
				String resultTlv = TlvParser.findEntry(tlv, "DE").value;
				String responseTlv = TlvParser.findEntry(tlv, "DF43").value;
				String atrTlv = TlvParser.findEntry(tlv, "DF15").value;

				try {
					boolean status;

					switch (Integer.parseInt(resultTlv, 0x10)) {
					case 0:
						status = true;
						break;
					case 1:
						status = false;
						break;
					default:
						sendCommand(CommandCodes.APDU_REQUEST, (byte) 0x0C);
						return;
					}

					Hashtable<String, String> h = null;

					if (status) {
						if (atrTlv == null) {
							sendCommand(CommandCodes.APDU_REQUEST, (byte) 0x0C);
							return;
						}

						h = new Hashtable<String, String>();
						h.put("apdu", atrTlv);

						if (responseTlv != null) {
							h.put("apduLength", String.valueOf(Integer.parseInt(responseTlv, 0x10)));
						}
					}

					listener.notifyApdu(status, h);
				} catch (Exception e) {
					sendCommand(CommandCodes.APDU_REQUEST, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.GET_TAG_RESULT)) {
				// Get tag result: on success the other entries are rebuilt as tag, length and
				// value strings joined together, skipping DF54. A success with nothing else in the
				// reply gets status 0x0C. Other statuses pass an empty string.
				String resultTlv = TlvParser.findEntry(tlv, "DF54").value;

				try {
					TagStatus output;

					switch (Integer.parseInt(resultTlv, 0x10)) {
					case 0:
						output = TagStatus.SUCCESS;
						break;
					case 1:
						output = TagStatus.TAG_NOT_FOUND;
						break;
					case 2:
						output = TagStatus.TAG_INCORRECT;
						break;
					case 3:
						output = TagStatus.BOOTLOADER_NOT_SUPPORT;
						break;
					default:
						sendCommand(CommandCodes.GET_TAG, (byte) 0x0C);
						return;
					}

					String output2 = "";

					if (output == TagStatus.SUCCESS) {
						// every returned entry except the status itself
						for (int i = 0; i < tlv.size(); i++) {
							TlvEntry tlvEntry = tlv.get(i);
							if (!tlvEntry.tag.equalsIgnoreCase("DF54")) {
								output2 += tlvEntry.tag + tlvEntry.length + tlvEntry.value;
							}
						}

						if (output2.equals("")) {
							sendCommand(CommandCodes.GET_TAG, (byte) 0x0C);
							return;
						}
					}

					listener.notifyTagRead(output, output2);
				} catch (Exception e) {
					sendCommand(CommandCodes.GET_TAG, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.SET_TAG_RESULT)) {
				// Set tag result: a DF55 of 2 is LENGTH_INCORRECT here, whereas in the get branch
				// 2 means TAG_INCORRECT.
				String resultTlv = TlvParser.findEntry(tlv, "DF55").value;

				try {
					TagStatus output;

					switch (Integer.parseInt(resultTlv, 0x10)) {
					case 0:
						output = TagStatus.SUCCESS;
						break;
					case 1:
						output = TagStatus.TAG_NOT_FOUND;
						break;
					case 2:
						output = TagStatus.LENGTH_INCORRECT;
						break;
					case 3:
						output = TagStatus.TLV_INCORRECT;
						break;
					case 4:
						output = TagStatus.BOOTLOADER_NOT_SUPPORT;
						break;
					default:
						sendCommand(CommandCodes.SET_TAG, (byte) 0x0C);
						return;
					}

					listener.notifyTagStatus(output);
				} catch (Exception e) {
					sendCommand(CommandCodes.SET_TAG, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.ENCRYPTED_PIN)) {
				// Encrypted PIN: CE and DF05 are both required, and the table then holds epb and
				// pinKsn. Success sends no acknowledgement; a missing tag sends ENCRYPT_PIN with
				// status 0x0C.
				String pinblockTlv = TlvParser.findEntry(tlv, "CE").value;
				String pinKsnTlv = TlvParser.findEntry(tlv, "DF05").value;

				if (pinblockTlv != null && pinKsnTlv != null) {
					Hashtable<String, String> h = new Hashtable<String, String>();

					if (pinblockTlv != null) {
						h.put("epb", pinblockTlv);
					}

					if (pinKsnTlv != null) {
						h.put("pinKsn", pinKsnTlv);
					}

					listener.notifyEpb(h);
				} else {
					sendCommand(CommandCodes.ENCRYPT_PIN, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.AUDIO_TEST_RESULT)) {
				// the device echoes a counting byte pattern
				String verifyTlv = TlvParser.findEntry(tlv, "DF45").value;

				// The echoed DF45 must read 00 01 02 ..., with byte i equal to i mod 256, which is
				// the pattern the audio tests send. A mismatch or a missing DF45 signals failure
				// to the waiting audio transfer. No acknowledgement is sent.
				if (verifyTlv != null) {
					byte[] counterBytes = TlvEncoder.hexToBytes(verifyTlv);

					for (int i = 0; i < counterBytes.length; i++) {
						if ((counterBytes[i] & 0xff) != (i & 0xff)) {
							AudioTransfer.signalWaiter(false);
							return;
						}
					}

					AudioTransfer.signalWaiter(true);
					return;
				}

				AudioTransfer.signalWaiter(false);
			} else if (Arrays.equals(response.getHeader(), CommandCodes.REMOTE_STATUS)) {
				// Remote status: acknowledged with 0x00 once DE is valid, then reported.
				String resultTlv = TlvParser.findEntry(tlv, "DE").value;

				try {
					boolean status;

					switch (Integer.parseInt(resultTlv, 0x10)) {
					case 0:
						status = true;
						break;
					case 1:
						status = false;
						break;
					default:
						sendCommand(CommandCodes.REMOTE_STATUS_ACK, (byte) 0x0C);
						return;
					}

					sendCommand(CommandCodes.REMOTE_STATUS_ACK, (byte) 0x00);
					listener.notifyRemote(status);
				} catch (Exception e) {
					sendCommand(CommandCodes.REMOTE_STATUS_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CONTROL_RESULT)) {
				// Control result: DF35 takes priority and goes to notifyCancelStatus, while DE
				// goes to notifyActionStatus. With neither tag, CONTROL_REQUEST is sent with
				// status 0x0C.
				String actionTlv = TlvParser.findEntry(tlv, "DE").value;
				String terminalTlv = TlvParser.findEntry(tlv, "DF35").value;

				try {
					if (terminalTlv != null) {
						boolean result;

						switch (Integer.parseInt(terminalTlv, 0x10)) {
						case 0:
							result = true;
							break;
						case 1:
							result = false;
							break;
						default:
							sendCommand(CommandCodes.CONTROL_REQUEST, (byte) 0x0C);
							return;
						}

						listener.notifyCancelStatus(result);
					} else if (actionTlv != null) {
						boolean result;

						switch (Integer.parseInt(actionTlv, 0x10)) {
						case 0:
							result = true;
							break;
						case 1:
							result = false;
							break;
						default:
							sendCommand(CommandCodes.CONTROL_REQUEST, (byte) 0x0C);
							return;
						}

						listener.notifyActionStatus(result);
					} else {
						sendCommand(CommandCodes.CONTROL_REQUEST, (byte) 0x0C);
					}
				} catch (Exception e) {
					sendCommand(CommandCodes.CONTROL_REQUEST, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.AMOUNT_CONFIRM)) {
				// Amount confirm: a DF53 of 0 needs 9F02, 5F2A and 5F36 to report the amount. A
				// value of 1 reports a cancel, and 2 is only acknowledged.
				String amountTlv = TlvParser.findEntry(tlv, "9F02").value;
				String otherAmountTlv = TlvParser.findEntry(tlv, "9F03").value;
				String currencyTlv = TlvParser.findEntry(tlv, "5F2A").value;
				String exponentTlv = TlvParser.findEntry(tlv, "5F36").value;
				String typeTlv = TlvParser.findEntry(tlv, "9C").value;
				String resultTlv = TlvParser.findEntry(tlv, "DF53").value;

				if (resultTlv == null) {
					sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x0C);
				} else {
					try {
						switch (Integer.parseInt(resultTlv, 0x10)) {
						case 0:
							if (amountTlv != null && currencyTlv != null && exponentTlv != null) {
								// insert the decimal point and drop leading zeros
								int exponent = Integer.parseInt(exponentTlv, 0x10);
								// Example: amount "000000001250" with exponent "02" becomes
								// "0000000012.50", then "12.50" once leading zeros are removed;
								// "000000000050" stops at "0.50". An exponent longer than the
								// amount throws into the catch, giving status 0x0C.
								if (exponent > 0) {
									amountTlv = amountTlv.substring(0, amountTlv.length() - exponent) + "."
											+ amountTlv.substring(amountTlv.length() - exponent);
								}
								// With exponent 0, an all-zero amount is stripped to an empty
								// string. The loop stops only when no leading 0 remains or the
								// text starts with "0.".
								while (amountTlv.startsWith("0") && !amountTlv.startsWith("0.")) {
									amountTlv = amountTlv.substring(1);
								}

								Hashtable<String, String> h = new Hashtable<String, String>();
								h.put("amount", amountTlv);
								h.put("currencyCode", currencyTlv);
								sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x00);
								listener.notifyAmountConfirm(h);
								break;
							}
							sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x0C);
							break;
						case 1:
							sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x00);
							listener.notifyCancelStatus(true);
							break;
						case 2:
							sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x00);
							break;
						default:
							sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x0C);
							break;
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.AMOUNT_CONFIRM_ACK, (byte) 0x0C);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.NUMERIC_INPUT_STATUS)) {
				// Numeric input status: DF35 takes priority. A DF35 of 0 reports a cancel with
				// empty input, and 1 raises CMD_NOT_AVAILABLE. A DE of 0 needs no action, and 1
				// raises CMD_NOT_AVAILABLE. Success sends nothing back; errors send NUMERIC_INPUT
				// with status 0x0C.
				String actionTlv = TlvParser.findEntry(tlv, "DE").value;
				String terminalTlv = TlvParser.findEntry(tlv, "DF35").value;

				try {
					if (terminalTlv != null) {
						switch (Integer.parseInt(terminalTlv, 0x10)) {
						case 0:
							listener.notifyNumericInput(NumericInputResult.CANCEL, "");
							break;
						case 1:
							listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
							break;
						default:
							sendCommand(CommandCodes.NUMERIC_INPUT, (byte) 0x0C);
							break;
						}
					} else if (actionTlv != null) {
						switch (Integer.parseInt(actionTlv, 0x10)) {
						case 0:
							break;
						case 1:
							listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
							break;
						default:
							sendCommand(CommandCodes.NUMERIC_INPUT, (byte) 0x0C);
							break;
						}
					} else {
						sendCommand(CommandCodes.NUMERIC_INPUT, (byte) 0x0C);
					}
				} catch (Exception e) {
					sendCommand(CommandCodes.NUMERIC_INPUT, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.NUMERIC_INPUT_RESULT)) {
				// Numeric input result: DF35 takes priority over DF56, and DF2D holds the digits
				// when DF56 is 0. Every path sends NUMERIC_INPUT_RESULT_ACK, with 0x00 or 0x0C.
				String terminalTlv = TlvParser.findEntry(tlv, "DF35").value;
				String inputStatusTlv = TlvParser.findEntry(tlv, "DF56").value;
				String inputTlv = TlvParser.findEntry(tlv, "DF2D").value;

				try {
					if (terminalTlv != null) {
						switch (Integer.parseInt(terminalTlv, 0x10)) {
						case 0:
							sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x00);
							listener.notifyNumericInput(NumericInputResult.CANCEL, "");
							break;
						case 1:
							sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x00);
							listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
							break;
						default:
							sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x0C);
							break;
						}
					} else if (inputStatusTlv != null) {
						NumericInputResult inputResult;

						switch (Integer.parseInt(inputStatusTlv, 0x10)) {
						case 0: {
							if (inputTlv == null) {
								sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x0C);
								return;
							}
							// one decimal digit per byte
							byte[] digits = TlvEncoder.hexToBytes(inputTlv);
							inputTlv = "";
							// Each byte is appended as a signed decimal number. "010203" gives
							// "123", a byte 0A gives "10", and FF gives "-1".
							for (int i = 0; i < digits.length; i++) {
								inputTlv = inputTlv + digits[i];
							}
							inputResult = NumericInputResult.ENTERED;
							break;
						}
						case 1:
							inputResult = NumericInputResult.TIMEOUT;
							break;
						case 2:
							inputResult = NumericInputResult.WRONG_LENGTH;
							break;
						case 3:
							inputResult = NumericInputResult.CANCEL;
							break;
						case 4:
							inputResult = NumericInputResult.BYPASS;
							break;
						default:
							sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x0C);
							return;
						}

						String input = inputTlv == null ? "" : inputTlv;
						sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x00);
						listener.notifyNumericInput(inputResult, input);
					} else {
						sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x0C);
					}
				} catch (Exception e) {
					sendCommand(CommandCodes.NUMERIC_INPUT_RESULT_ACK, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.CANCEL_COMMAND_RESULT)) {
				// Cancel command result: DF59 must be exactly two bytes naming the cancelled
				// command, as sendCancel builds it. For result 0, CHECK_CARD reports true and
				// CONTROL_REQUEST reports a cancel status of true. NUMERIC_INPUT, SEND_PIN,
				// SEND_SELECTION and SET_AMOUNT need nothing, and any other command gets status
				// 0x0C.
				String resultTlv = TlvParser.findEntry(tlv, "DE").value;
				String commandTlv = TlvParser.findEntry(tlv, "DF59").value;

				if (resultTlv != null && commandTlv != null && commandTlv.length() == 4) {
					try {
						byte[] command = TlvEncoder.hexToBytes(commandTlv);

						switch (Integer.parseInt(resultTlv, 0x10)) {
						case 0:
							if (Arrays.equals(command, CommandCodes.CHECK_CARD)) {
								listener.notifyFlag(true);
								break;
							}
							if (!Arrays.equals(command, CommandCodes.NUMERIC_INPUT) && !Arrays.equals(command, CommandCodes.SEND_PIN)
									&& !Arrays.equals(command, CommandCodes.SEND_SELECTION) && !Arrays.equals(command, CommandCodes.SET_AMOUNT)) {
								if (Arrays.equals(command, CommandCodes.CONTROL_REQUEST)) {
									listener.notifyCancelStatus(true);
									break;
								}
								sendCommand(CommandCodes.CANCEL_COMMAND, (byte) 0x0C);
							}
							break;
						// For result 1, CHECK_CARD reports false, the four input commands raise
						// CMD_NOT_AVAILABLE, and CONTROL_REQUEST reports false.
						case 1:
							if (Arrays.equals(command, CommandCodes.CHECK_CARD)) {
								listener.notifyFlag(false);
								break;
							}
							if (Arrays.equals(command, CommandCodes.NUMERIC_INPUT)) {
								listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
								break;
							}
							if (Arrays.equals(command, CommandCodes.SEND_PIN)) {
								listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
								break;
							}
							if (Arrays.equals(command, CommandCodes.SEND_SELECTION)) {
								listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
								break;
							}
							if (Arrays.equals(command, CommandCodes.SET_AMOUNT)) {
								listener.notifyWarning(WarningCode.CMD_NOT_AVAILABLE);
								break;
							}
							if (Arrays.equals(command, CommandCodes.CONTROL_REQUEST)) {
								listener.notifyCancelStatus(false);
								break;
							}
							sendCommand(CommandCodes.CANCEL_COMMAND, (byte) 0x0C);
							break;
						default:
							sendCommand(CommandCodes.CANCEL_COMMAND, (byte) 0x0C);
							break;
						}
					} catch (Exception e) {
						sendCommand(CommandCodes.CANCEL_COMMAND, (byte) 0x0C);
					}
				} else {
					sendCommand(CommandCodes.CANCEL_COMMAND, (byte) 0x0C);
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.TAG_VALUE)) {
				// Tag value: without DF2C, READ_TAG_VALUE is sent with status 0x0C. This also
				// halts a running chain, since no next request is made.
				String valueTlv = TlvParser.findEntry(tlv, "DF2C").value;
				String tagTlv = TlvParser.findEntry(tlv, "DF2E").value;

				if (valueTlv == null) {
					sendCommand(CommandCodes.READ_TAG_VALUE, (byte) 0x0C);
				} else if (!tagListReady) {
					listener.notifyTagValue(valueTlv);
				} else {
					// collect the answer and request the next tag of the list
					tagResults.put(tagKeys[tagIndex], valueTlv);
					// Example: with sorted keys 2 and 5, the first answer is stored under 2,
					// tagIndex becomes 1 and the second request goes out. After the answer for 5
					// the index equals the array length, and the whole table is reported.
					tagIndex++;
					if (tagIndex < tagData.length) {
						sendNextTagRequest();
					} else {
						listener.notifyTagValues(tagResults);
					}
				}
			} else if (Arrays.equals(response.getHeader(), CommandCodes.RESEND_REQUEST)) {
				// Resend request: during an audio transfer it counts as a failed test. Otherwise
				// the pending command is resent unchanged only when its second header byte is
				// even, e.g. 0x02 but not 0x03. Anything else, including no pending command, is
				// reported as unexpected.
				if (AudioTransfer.running) {
					AudioTransfer.signalWaiter(false);
				} else if (pendingCommand != null && pendingCommand.getHeader()[1] % 2 == 0) {
					link.sendPacket(pendingCommand);
				} else {
					listener.notifyUnexpectedResponse();
				}
			}
		} else {
			// An unparsable body is treated like a bad frame, with status 0x0C for the resend.
			resendWithStatus((byte) 0x0C);
		}
	}

	/**
	 * Sends a packet and makes it the pending command, so a later resend repeats it. retryCount is
	 * left unchanged.
	 */
	private void sendCommand(byte[] commandCode, byte options, byte[] data) {
		pendingCommand = new Packet(commandCode, (byte) 0x00, options, data);
		link.sendPacket(pendingCommand);
	}

	private void sendCommand(byte[] commandCode, byte options) {
		sendCommand(commandCode, options, null);
	}

	/**
	 * Retries the pending command at most twice until a request method resets retryCount. Each
	 * retry is a copy with its code set to status, so the stored packet stays unchanged. With
	 * retries left but no pending command, nothing happens.
	 */
	private void resendWithStatus(byte status) {
		if (retryCount < 2) {
			if (pendingCommand != null) {
				retryCount++;
				Packet retry = pendingCommand.copy();
				retry.setCode(status);
				link.sendPacket(retry);
			}
		} else if (status != 0 && status != 15) {
			// Once the retries are spent, status 0x0C from a bad body gives COMM_ERROR. Status
			// 0x0F from a bad frame and 0x00 from a device resend request give CRC_ERROR.
			listener.notifyWarning(WarningCode.COMM_ERROR);
		} else {
			listener.notifyWarning(WarningCode.CRC_ERROR);
		}
	}

	/**
	 * Sends AUDIO_TEST with the link's maximum packet length in DF39 and a ten-byte DF45 pattern
	 * 00..09. The AUDIO_TEST_RESULT branch checks that pattern when it is echoed. Returns false,
	 * after notifyDeviceNotReady, when the device is not ready.
	 */
	protected final boolean sendShortAudioTest() {
		if (listener.isDeviceReady()) {
			// The length is written in hex without padding; e.g. 4096 gives "1000", which is two
			// bytes.
			String size = Integer.toHexString(FrameListener.maxPacketLengths.get(link.getMode()).intValue());
			String data = "DF39" + TlvEncoder.encodeLength(size.length() / 2) + size;
			byte[] pattern = new byte[10];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = (byte) i;
			}
			data = data + TlvEncoder.buildTlv(pattern, "DF45");
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.AUDIO_TEST, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
			return true;
		}
		listener.notifyDeviceNotReady();
		return false;
	}

	/**
	 * Like the short test, but the pattern fills the largest packet: the maximum length minus 10
	 * minus the bytes already in data. With a maximum of 4096 and a 5-byte DF39 entry, the pattern
	 * is 4081 bytes. The byte cast wraps i past 255 back to 0, which matches the i & 0xff check on
	 * the echo.
	 */
	protected final boolean sendLongAudioTest() {
		if (listener.isDeviceReady()) {
			String size = Integer.toHexString(FrameListener.maxPacketLengths.get(link.getMode()).intValue());
			String data = "DF39" + TlvEncoder.encodeLength(size.length() / 2) + size;
			// fill the rest of the largest packet with the test pattern
			byte[] pattern = new byte[FrameListener.maxPacketLengths.get(link.getMode()).intValue() - 10 - data.length() / 2];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = (byte) i;
			}
			data = data + TlvEncoder.buildTlv(pattern, "DF45");
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.AUDIO_TEST, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
			return true;
		}
		listener.notifyDeviceNotReady();
		return false;
	}

	/**
	 * Sends the READ_TAG_VALUE for position tagIndex, built from the parallel arrays as DF2E code,
	 * DF4F value and DF2B tag. Each length is the hex length halved, so every part needs an even
	 * number of hex digits. The 2- and 14-character parts are even by length, and readTagValues
	 * checks the tag.
	 */
	private void sendNextTagRequest() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			new ByteArrayOutputStream();
			String code = tagCodes[tagIndex];
			String value = tagValues[tagIndex];
			String tag = tagData[tagIndex];
			String data = "DF2E" + TlvEncoder.encodeLength(code.length() / 2) + code;
			data = data + "DF4F" + TlvEncoder.encodeLength(value.length() / 2) + value;
			data = data + "DF2B" + TlvEncoder.encodeLength(tag.length() / 2) + tag;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.READ_TAG_VALUE, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Sends SEND_PIN with a DF28 entry that holds no digits, which sendPin's 4-to-12-digit check
	 * would not allow.
	 */
	protected final void bypassPin() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String data = "DF28" + TlvEncoder.encodeLength("".length() / 2) + "";
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.SEND_PIN, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Acts only while an audio transfer runs; the link is aborted before the transfer is
	 * cancelled.
	 */
	protected final void stopAudio() {
		if (AudioTransfer.running) {
			link.abort();
			AudioTransfer.cancel();
		}
	}

	/**
	 * Each of the four cancels sends CANCEL_COMMAND naming the command to stop. The reply is
	 * handled in the CANCEL_COMMAND_RESULT branch.
	 */
	protected final void cancelCheckCard() {
		sendCancel(CommandCodes.CHECK_CARD);
	}

	protected final void cancelPinEntry() {
		sendCancel(CommandCodes.SEND_PIN);
	}

	protected final void cancelSelection() {
		sendCancel(CommandCodes.SEND_SELECTION);
	}

	protected final void cancelSetAmount() {
		sendCancel(CommandCodes.SET_AMOUNT);
	}

	/**
	 * The command code is sent as hex in DF59. Only a two-byte code can be matched back, because
	 * the result branch accepts exactly four hex digits.
	 */
	private void sendCancel(byte[] commandCode) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String command = TlvEncoder.bytesToHex(commandCode);
			String data = "DF59" + TlvEncoder.encodeLength(command.length() / 2) + command;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.CANCEL_COMMAND, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Sends CHECK_CARD with DF39 set to the maximum packet length and a fixed DF02 of 01. The
	 * optional mode, timeout, order ID and random number follow in that order. Any value that
	 * buildTlv rejects with null, or that throws, stops the request with INPUT_INVALID and nothing
	 * is sent. A null params sends only the fixed entries.
	 */
	protected final void checkCard(Hashtable<String, Object> params) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String size = Integer.toHexString(FrameListener.maxPacketLengths.get(link.getMode()).intValue());
			String data = "DF39" + TlvEncoder.encodeLength(size.length() / 2) + size;
			data = data + "DF02" + TlvEncoder.encodeLength("01".length() / 2) + "01";
			if (params != null) {
				try {
					Object mode = params.get("checkCardMode");
					if (mode != null) {
						String entry = TlvEncoder.buildTlv(mode, "DF0E");
						if (entry == null) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						}
						data = data + entry;
					}
					Object timeout = params.get("checkCardTimeout");
					if (timeout != null) {
						String entry = TlvEncoder.buildTlv(timeout, "DF60");
						if (entry == null) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						}
						data = data + entry;
					}
					Object orderId = params.get("orderID");
					if (orderId != null) {
						String entry = TlvEncoder.buildTlv(orderId, "DF21");
						if (entry == null) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						}
						data = data + entry;
					}
					Object randomNumber = params.get("randomNumber");
					if (randomNumber != null) {
						String entry = TlvEncoder.buildTlv(randomNumber, "CA");
						if (entry == null) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						}
						data = data + entry;
					}
				} catch (Exception e) {
					listener.notifyWarning(WarningCode.INPUT_INVALID);
					return;
				}
			}
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.CHECK_CARD, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Lists the wanted tags in DF0A as one concatenated hex string; its length halved is the byte
	 * count, e.g. "D3DF12" is 3 bytes.
	 */
	protected final void getDeviceInfo() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String tags = "D3" + "DF12" + "D7" + "D6" + "D8" + "D9" + "DA" + "DB" + "DF05" + "DF06" + "DF07" + "DF31"
					+ "DF3F" + "DF40" + "D4";
			String data = "DF0A" + TlvEncoder.encodeLength(tags.length() / 2) + tags;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.GET_DEVICE_INFO, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Asks for online data with full reporting. Clearing secureMode makes the status and data
	 * replies go to notifyOnlineData.
	 */
	protected final void requestOnlineData() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			secureMode = false;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.READ_ONLINE_DATA, (byte) 0x00, (byte) 0x00, null);
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Sends the same command as requestOnlineData, but setting secureMode makes the replies yield
	 * only the card number through notifyTlvText.
	 */
	protected final void requestCardNumber() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			secureMode = true;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.READ_ONLINE_DATA, (byte) 0x00, (byte) 0x00, null);
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Requests the four tags that the KSN_RESULT branch requires, plus DF31, which that branch
	 * treats as optional.
	 */
	protected final void getKsn() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String tags = "DF05" + "DF06" + "DF07" + "D8" + "DF31";
			String data = "DF0A" + TlvEncoder.encodeLength(tags.length() / 2) + tags;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.GET_KSN, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Works like getDeviceInfo but without D6 and D4. completed is set after the send, so the
	 * DEVICE_INFO reply is reported as notifyCompleted(true).
	 */
	protected final void verifyDeviceInfo() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String tags = "D3" + "DF12" + "D7" + "D8" + "D9" + "DA" + "DB" + "DF05" + "DF06" + "DF07" + "DF31" + "DF3F"
					+ "DF40";
			String data = "DF0A" + TlvEncoder.encodeLength(tags.length() / 2) + tags;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.GET_DEVICE_INFO, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
			completed = true;
		}
	}

	/**
	 * Sends ACTION_REQUEST with no body; the outcome arrives in the ACTION_RESULT branch.
	 */
	protected final void requestAction() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.ACTION_REQUEST, (byte) 0x00, (byte) 0x00, null);
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Sends GET_ATR with no body; the reply is handled in the ATR_RESULT branch.
	 */
	protected final void requestAtr() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.GET_ATR, (byte) 0x00, (byte) 0x00, null);
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Valid only in AUDIO mode. It does not check device readiness and finishes the audio transfer
	 * with true.
	 */
	protected final void activateAudio() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (link.getMode() != DeviceMode.AUDIO) {
			listener.notifyWarning(WarningCode.INVALID_FUNCTION_IN_CURRENT_MODE);
		} else {
			AudioTransfer.finish(true);
		}
	}

	/**
	 * Sends the chosen index in DF24, encoded as an Integer by encodeValue.
	 */
	protected final void selectItem(int index) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String value = TlvEncoder.encodeValue(Integer.valueOf(index), Integer.class);
			String data = "DF24" + TlvEncoder.encodeLength(value.length() / 2) + value;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.SEND_SELECTION, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * The confirmation goes in DE: 00 for confirmed and 01 otherwise, the same 0/1 sense the reply
	 * branches use.
	 */
	protected final void sendConfirmation(boolean confirmed) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String value;
			if (confirmed) {
				value = "00";
			} else {
				value = "01";
			}
			String data = "DE" + TlvEncoder.encodeLength(value.length() / 2) + value;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.SEND_CONFIRMATION, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Sends hex data in DF3B. null becomes an empty string, and non-hex input gives INPUT_INVALID
	 * without sending.
	 */
	protected final void sendData(String value) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			if (value == null) {
				value = "";
			}
			if (!value.equals("") && !TlvEncoder.isHex(value)) {
				listener.notifyWarning(WarningCode.INPUT_INVALID);
			} else {
				String data = "DF3B" + TlvEncoder.encodeLength(value.length() / 2) + value;
				retryCount = 0;
				pendingCommand = new Packet(CommandCodes.SEND_DATA, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
				link.sendPacket(pendingCommand);
			}
		}
	}

	/**
	 * A PIN of 4 to 12 digits is sent one digit per byte, so "1234" becomes 01020304, a 4-byte
	 * DF28. Any other input raises INPUT_INVALID and then cancels PIN entry on the device.
	 */
	protected final void sendPin(String pin) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			if (Pattern.matches("\\d{4,12}", pin)) {
				// one digit per byte
				ByteArrayOutputStream digits = new ByteArrayOutputStream();
				for (int i = 0; i < pin.length(); i++) {
					digits.write(Integer.parseInt(pin.substring(i, i + 1)));
				}
				String value = TlvEncoder.bytesToHex(digits.toByteArray());
				String data = "DF28" + TlvEncoder.encodeLength(value.length() / 2) + value;
				retryCount = 0;
				pendingCommand = new Packet(CommandCodes.SEND_PIN, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
				link.sendPacket(pendingCommand);
				return;
			}
			listener.notifyWarning(WarningCode.INPUT_INVALID);
			cancelPinEntry();
		}
	}

	/**
	 * Needs exactly 12 characters. Each pair is read as a decimal number and stored as one byte,
	 * so "45" becomes 2D rather than BCD 45. A non-numeric pair gives INPUT_INVALID.
	 */
	protected final void setTerminalTime(String time) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else if (time.length() != 12) {
			listener.notifyWarning(WarningCode.INPUT_INVALID);
		} else {
			byte[] values;
			try {
				// each pair of decimal digits becomes one byte
				values = new byte[time.length() / 2];
				for (int i = 0; i < time.length() - 1; i += 2) {
					values[i / 2] = (byte) Integer.parseInt(time.substring(i, i + 2));
				}
			} catch (Exception e) {
				listener.notifyWarning(WarningCode.INPUT_INVALID);
				return;
			}
			String value = TlvEncoder.bytesToHex(values);
			String data = "DF04" + TlvEncoder.encodeLength(value.length() / 2) + value;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.SET_TERMINAL_TIME, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Uses the same DE 00/01 encoding as sendConfirmation, sent as SEND_FINAL_CONFIRMATION.
	 */
	protected final void sendFinalConfirmation(boolean confirmed) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String value;
			if (confirmed) {
				value = "00";
			} else {
				value = "01";
			}
			String data = "DE" + TlvEncoder.encodeLength(value.length() / 2) + value;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.SEND_FINAL_CONFIRMATION, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Returns true when the amount was either sent or held, and false after any warning. At least
	 * one of amount and cashbackAmount is needed, and both buildAmountData and the optional DF32
	 * must succeed. A null params throws inside the try and ends as INPUT_INVALID.
	 */
	protected final boolean setAmount(Hashtable<String, Object> params) {
		boolean accepted;
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
			accepted = false;
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
			accepted = false;
		} else {
			String data;
			try {
				Object amount = params.get("amount");
				Object cashbackAmount = params.get("cashbackAmount");
				if (amount == null && cashbackAmount == null) {
					listener.notifyWarning(WarningCode.INPUT_INVALID);
					return false;
				}
				String amountData = TlvEncoder.buildAmountData(amount, cashbackAmount, params.get("currencyCode"), params.get("transactionType"));
				if (amountData == null) {
					listener.notifyWarning(WarningCode.INPUT_INVALID);
					return false;
				}
				data = "" + amountData;
				Object currencyCharacters = params.get("currencyCharacters");
				if (currencyCharacters != null) {
					String entry = TlvEncoder.buildTlv(currencyCharacters, "DF32");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return false;
					}
					data = data + entry;
				}
			} catch (Exception e) {
				listener.notifyWarning(WarningCode.INPUT_INVALID);
				return false;
			}
			// hold the amount until the device asks for it
			if (!amountPending && !transactionType.equals("030000")) {
				// A held amount is sent by the AMOUNT_REQUEST branch. A second call before that
				// replaces the first.
				pendingAmount = data;
			} else {
				// The amount is sent at once when the device has already asked (amountPending) or
				// when transactionType is "030000".
				retryCount = 0;
				pendingCommand = new Packet(CommandCodes.SET_AMOUNT, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
				amountPending = false;
				link.sendPacket(pendingCommand);
			}
			accepted = true;
		}
		return accepted;
	}

	/**
	 * Hands value to the audio transfer only in AUDIO mode and only when no transfer is running;
	 * otherwise it raises a warning.
	 */
	protected final void startAudio(String value) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (link.getMode() != DeviceMode.AUDIO) {
			listener.notifyWarning(WarningCode.INVALID_FUNCTION_IN_CURRENT_MODE);
		} else if (AudioTransfer.running) {
			listener.notifyWarning(WarningCode.DEVICE_BUSY);
		} else {
			AudioTransfer.receiveResponse(value);
		}
	}

	protected final void startAudioDetection() {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (link.getMode() != DeviceMode.AUDIO) {
			listener.notifyWarning(WarningCode.INVALID_FUNCTION_IN_CURRENT_MODE);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else if (AudioTransfer.running) {
			listener.notifyWarning(WarningCode.DEVICE_BUSY);
		} else {
			// Runs AudioTransfer.transmit on a new thread so this call returns immediately.
			new Thread(new Runnable() {
				@Override
				public final void run() {
					AudioTransfer.transmit();
				}
			}).start();
		}
	}

	/**
	 * Sends START_EMV with DF39 first, then each optional parameter in a fixed order: option,
	 * order ID, random number, the six timeouts, amount data, terminal time and currency
	 * characters. The first value that buildTlv or buildAmountData rejects ends the request with
	 * INPUT_INVALID, and nothing is sent. Any exception, including one from a null params, does
	 * the same.
	 */
	protected final void startEmv(Hashtable<String, Object> params) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			String size = Integer.toHexString(FrameListener.maxPacketLengths.get(link.getMode()).intValue());
			String data = "DF39" + TlvEncoder.encodeLength(size.length() / 2) + size;
			try {
				Object emvOption = params.get("emvOption");
				if (emvOption != null) {
					String entry = TlvEncoder.buildTlv(emvOption, "DF20");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object orderId = params.get("orderID");
				if (orderId != null) {
					String entry = TlvEncoder.buildTlv(orderId, "DF21");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object randomNumber = params.get("randomNumber");
				if (randomNumber != null) {
					String entry = TlvEncoder.buildTlv(randomNumber, "CA");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object checkCardTimeout = params.get("checkCardTimeout");
				if (checkCardTimeout != null) {
					String entry = TlvEncoder.buildTlv(checkCardTimeout, "DF60");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object pinEntryTimeout = params.get("pinEntryTimeout");
				if (pinEntryTimeout != null) {
					String entry = TlvEncoder.buildTlv(pinEntryTimeout, "DF61");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object selectApplicationTimeout = params.get("selectApplicationTimeout");
				if (selectApplicationTimeout != null) {
					String entry = TlvEncoder.buildTlv(selectApplicationTimeout, "DF64");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object setAmountTimeout = params.get("setAmountTimeout");
				if (setAmountTimeout != null) {
					String entry = TlvEncoder.buildTlv(setAmountTimeout, "DF65");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object onlineProcessTimeout = params.get("onlineProcessTimeout");
				if (onlineProcessTimeout != null) {
					String entry = TlvEncoder.buildTlv(onlineProcessTimeout, "DF67");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object finalConfirmTimeout = params.get("finalConfirmTimeout");
				if (finalConfirmTimeout != null) {
					String entry = TlvEncoder.buildTlv(finalConfirmTimeout, "DF68");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object amount = params.get("amount");
				Object cashbackAmount = params.get("cashbackAmount");
				// Amount data is added only when amount or cashback is given. Unlike in setAmount,
				// it is optional here.
				if (amount != null || cashbackAmount != null) {
					String entry = TlvEncoder.buildAmountData(amount, cashbackAmount, params.get("currencyCode"), params.get("transactionType"));
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object terminalTime = params.get("terminalTime");
				if (terminalTime != null) {
					String entry = TlvEncoder.buildTlv(terminalTime, "DF04");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
				Object currencyCharacters = params.get("currencyCharacters");
				if (currencyCharacters != null) {
					String entry = TlvEncoder.buildTlv(currencyCharacters, "DF32");
					if (entry == null) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					data = data + entry;
				}
			} catch (Exception e) {
				listener.notifyWarning(WarningCode.INPUT_INVALID);
				return;
			}
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.START_EMV, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
		}
	}

	/**
	 * Validates every entry before changing any state, then starts a chain of READ_TAG_VALUE
	 * requests in ascending key order. The TAG_VALUE branch sends each next request and reports
	 * all answers under the keys given. Each entry needs three non-empty strings: a 2-character
	 * code, a 14-character value and a tag of even length. A null or empty map gives
	 * INPUT_INVALID.
	 */
	protected final void readTagValues(Hashtable<Integer, String[]> requests) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else {
			if (requests != null && requests.size() != 0) {
				List<String> codes = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				List<String> tags = new ArrayList<String>();
				Object[] keys = requests.keySet().toArray();
				// Sorting fixes the request order: keys 5 and 2 are read as 2 first, then 5.
				Arrays.sort(keys);
				for (int i = 0; i < keys.length; i++) {
					String[] entry = requests.get(keys[i]);
					if (entry == null || entry.length != 3) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					for (int j = 0; j < entry.length; j++) {
						String part = entry[j];
						if (part == null || part.length() == 0) {
							listener.notifyWarning(WarningCode.INPUT_INVALID);
							return;
						}
					}
					if (entry[0].length() != 2) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					if (entry[1].length() != 14) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					if (entry[2].length() % 2 != 0) {
						listener.notifyWarning(WarningCode.INPUT_INVALID);
						return;
					}
					codes.add(entry[0]);
					values.add(entry[1]);
					tags.add(entry[2]);
				}
				tagIndex = 0;
				tagKeys = new int[tags.size()];
				for (int i = 0; i < keys.length; i++) {
					tagKeys[i] = (Integer) keys[i];
				}
				tagCodes = new String[codes.size()];
				for (int i = 0; i < codes.size(); i++) {
					tagCodes[i] = codes.get(i);
				}
				tagValues = new String[values.size()];
				for (int i = 0; i < values.size(); i++) {
					tagValues[i] = values.get(i);
				}
				tagData = new String[tags.size()];
				for (int i = 0; i < tags.size(); i++) {
					tagData[i] = tags.get(i);
				}
				tagResults = new Hashtable<Integer, String>();
				sendNextTagRequest();
				// Set after the first request is sent, so TAG_VALUE replies are routed into the
				// chain rather than to notifyTagValue.
				tagListReady = true;
				return;
			}
			listener.notifyWarning(WarningCode.INPUT_INVALID);
		}
	}

	/**
	 * Reads one tag by DF2B. Clearing tagListReady routes the reply to notifyTagValue, and any
	 * chain in progress receives no further requests.
	 */
	protected final void readTagValue(String tag) {
		if (link == null) {
			listener.notifyWarning(WarningCode.COMM_LINK_UNINITIALIZED);
		} else if (!listener.isDeviceReady()) {
			listener.notifyDeviceNotReady();
		} else if (!TlvEncoder.isHex(tag)) {
			listener.notifyWarning(WarningCode.INPUT_INVALID);
		} else {
			String data = "DF2B" + TlvEncoder.encodeLength(tag.length() / 2) + tag;
			retryCount = 0;
			pendingCommand = new Packet(CommandCodes.READ_TAG_VALUE, (byte) 0x00, (byte) 0x00, TlvEncoder.hexToBytes(data));
			link.sendPacket(pendingCommand);
			tagListReady = false;
		}
	}
}
