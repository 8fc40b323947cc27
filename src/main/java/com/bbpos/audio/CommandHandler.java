/*
 * Drives a card reader's command protocol over a Bluetooth link. The public methods build TLV
 * payloads as hex strings, wrap them in a Frame with a command header and hand them to
 * BluetoothLink. Incoming bytes go through onReceive, which checks length and LRC, and then
 * handleResponse, which compares the header with the Commands arrays, reads TLV tags and reports
 * to the AudioDevice listener. The senders, the NAK path and the command09 resend request all
 * share the last frame sent in pendingCommand, with retryCount limiting resends. The magneticMode,
 * pendingAmount and amountPending fields carry state from a request to the device's later frames,
 * and startLink must run before any sender can send.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

final class CommandHandler {
    private AudioDevice listener;
    /**
     * Last frame sent, kept so sendNak and a command09 request can send it again. handleResponse
     * drops it for every accepted response except command09, and the reply frames sent from the
     * branches then replace it, so after most responses it holds the acknowledgement rather than
     * the caller's command.
     */
    private Frame pendingCommand;
    /**
     * Counts NAK-triggered resends of pendingCommand. The public senders reset it to 0 before each
     * new command; once it reaches 2, sendNak stops resending and reports a warning instead.
     */
    private int retryCount;
    /**
     * Set by startMsrRead and startCardSwipe and cleared by stopMsrRead and by the command12
     * result. While true, command12, command55 and command56 results go to onSwipeResult or
     * onPanRead instead of the check-card and card-data callbacks.
     */
    private boolean magneticMode = false;
    /**
     * Amount TLV hex that startTransaction built before the device asked for an amount; the
     * command72 branch sends it as a command32 frame and empties it.
     */
    private String pendingAmount = "";
    /**
     * True after a command72 request arrived with no stored amount, so the next startTransaction
     * sends its amount at once instead of storing it; startTransaction clears it when it sends.
     */
    private boolean amountPending = false;
    private boolean unusedFlag = false;
    private BluetoothLink link;
    /**
     * Compared with fixed codes in this class: "010000" makes a PIN prompt be acknowledged without
     * calling onPrompt, and "030000" makes startTransaction send its amount immediately.
     */
    protected String transactionCode = "";
    protected boolean ready = false;
    /**
     * Ascending voltages with 101 entries, indices 0 to 100, so the index found by the lookup in
     * the command02 branch is reported directly as the battery percentage.
     */
    private static final double[] batteryVoltageTable = new double[] {
            3.397, 3.442, 3.475, 3.500, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605,
            3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663,
            3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.710, 3.714, 3.717,
            3.721, 3.726, 3.730, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795,
            3.801, 3.806, 3.812, 3.819, 3.823, 3.830, 3.837, 3.843, 3.850, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899,
            3.907, 3.914, 3.922, 3.932, 3.940, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043,
            4.054, 4.066, 4.077, 4.092, 4.110
    };

    /**
     * The listener receives every callback and warning from this class and is also handed to the
     * BluetoothLink that startLink creates.
     */
    protected CommandHandler(AudioDevice listener) {
        this.listener = listener;
    }

    /**
     * Creates a link only when none exists; a call while a link is held is ignored without a
     * warning, so closeLink must run first before a different socket, GATT connection or transport
     * can be used. The link is given this handler and the listener.
     */
    protected final void startLink(AudioDevice.LinkState state, BluetoothSocket bluetoothSocket, BluetoothGatt bluetoothGatt,
                                   BluetoothGattCharacteristic inputCharacteristic, Transport transport, boolean usDevice) {
        if (link == null) {
            link = new BluetoothLink(listener, this, state, bluetoothSocket, bluetoothGatt, inputCharacteristic, transport, usDevice);
        }
    }

    /**
     * Stops the link but keeps the reference, so getLinkState still reports the link's own state
     * and the senders still see a non-null link; only closeLink discards it.
     */
    protected final void stopLink() {
        if (link != null) {
            link.stop();
        }
    }

    /**
     * Closes only when the caller names the current state; a mismatch raises
     * INVALID_FUNCTION_IN_CURRENT_MODE and leaves the link as it is. With no link, NONE matches
     * the state getLinkState returns and nothing happens.
     */
    protected final void closeLink(AudioDevice.LinkState state) {
        if (state == getLinkState()) {
            if (link != null) {
                link.close();
                link = null;
            }
        } else {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INVALID_FUNCTION_IN_CURRENT_MODE);
        }
    }

    protected final AudioDevice.LinkState getLinkState() {
        return link != null ? link.getState() : AudioDevice.LinkState.NONE;
    }

    /**
     * Frame layout checked here: five header bytes with a big-endian payload length in bytes 3 and
     * 4, the payload, then one LRC byte over everything before it. For length bytes 00 03 the
     * buffer needs at least 9 bytes: Checksum.compute covers bytes 0 to 7 and must equal byte 8. A
     * buffer of five bytes or fewer, a truncated one or a checksum mismatch all go to sendNak with
     * 0x0F, which resends pendingCommand with that sequence byte.
     */
    protected final void onReceive(byte[] buffer) {
        if (buffer.length > 5) {
            int length = ((buffer[3] & 0xff) << 8) | (buffer[4] & 0xff);
            if (buffer.length >= (5 + length + 1)) {
                byte[] bl = new byte[5 + length];
                System.arraycopy(buffer, 0, bl, 0, bl.length);
                byte lrc = Checksum.compute(bl);
                // Only the first 5 + length + 1 bytes are checked; the whole buffer, trailing
                // bytes included, is given to the Frame constructor.
                if (lrc == buffer[bl.length]) {
                    Frame frame = new Frame(buffer);

                    // Type 0x01 reports a low battery and then processes the frame as usual; type
                    // 0x02 reports critically low and drops the frame, so no response handling and
                    // no reply follow.
                    if (frame.getType() == 0x01) {
                        listener.onBatteryLow(AudioDevice.BatteryLevel.LOW);

                    } else if (frame.getType() == 0x02) {
                        listener.onBatteryLow(AudioDevice.BatteryLevel.CRITICALLY_LOW);
                        return;
                    }

                    // The sequence byte picks the action: 0x00 is a normal response, 0x0F asks for
                    // the last frame again so pendingCommand is resent with sequence 0x00, and
                    // 0x0B to 0x0D become warnings; any other value is ignored.
                    if (frame.getSequence() == 0x00) {
                        handleResponse(frame);
                    } else if (frame.getSequence() == 0x0F) {
                        sendNak((byte) 0x00);
                    } else if (frame.getSequence() == 0x0D) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_SUPPORT);
                    } else if (frame.getSequence() == 0x0C) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    } else if (frame.getSequence() == 0x0B) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.DEVICE_BUSY);
                    } else {
                        // ignore
                    }
                } else {
                    sendNak((byte) 0x0F);
                }
            } else {
                sendNak((byte) 0x0F);
            }
        } else {
            sendNak((byte) 0x0F);
        }
    }

    /**
     * Converts the payload to hex, parses it as a TLV list and branches on the frame header. Tags
     * are read with TlvParser.find, and a null value is treated as an absent tag. Hex values are
     * parsed with Integer.parseInt(value, 16), which throws NumberFormatException for a missing
     * tag; branches with a try block turn that into a 0x0C reply. Most device requests get a reply
     * with a paired header and a result byte of 0x00 when accepted or 0x0C when the content can't
     * be used.
     */
    private void handleResponse(Frame frame) {
        String payloadHex = TlvUtil.bytesToHex(frame.getPayload());
        List<TlvItem> list = TlvParser.parse(payloadHex);

        // A payload that can't be parsed is handled like a transmission fault: sendNak with 0x0C
        // resends pendingCommand, and after two resends reports COMM_ERROR.
        if (list == null) {
            sendNak((byte) 0x0C);
        } else {
            // command09 asks for the last frame again, so pendingCommand must survive it; any
            // other response means the last command was answered, so it is dropped before a branch
            // may store a reply frame.
            if (!Arrays.equals(frame.getHeader(), Commands.command09)) {
                pendingCommand = null;
            }

            // Device info reply to requestDeviceInfo. Text fields D4, D6, D7 and DF12 are hex
            // decoded into strings; flag fields compare one byte with "01" and become "true" or
            // "false"; a missing tag gives an empty string, because Hashtable rejects null values.
            if (Arrays.equals(frame.getHeader(), Commands.command02)) {
                String tag_d3 = TlvParser.find(list, "D3").value;
                String tag_d4 = TlvParser.find(list, "D4").value;
                String tag_DF25 = TlvParser.find(list, "DF25").value;
                String tag_DF3A = TlvParser.find(list, "DF3A").value;
                String tag_cd = TlvParser.find(list, "CD").value;
                String tag_df12 = TlvParser.find(list, "DF12").value;
                String tag_d5 = TlvParser.find(list, "D5").value;
                String tag_d6 = TlvParser.find(list, "D6").value;
                String tag_d7 = TlvParser.find(list, "D7").value;
                String tag_d8 = TlvParser.find(list, "D8").value;
                String tag_d9 = TlvParser.find(list, "D9").value;
                String tag_da = TlvParser.find(list, "DA").value;
                String tag_db = TlvParser.find(list, "DB").value;
                String tag_df05 = TlvParser.find(list, "DF05").value;
                String tag_df06 = TlvParser.find(list, "DF06").value;
                String tag_df07 = TlvParser.find(list, "DF07").value;
                String tag_df08 = TlvParser.find(list, "DF08").value;
                String tag_df31 = TlvParser.find(list, "DF31").value;
                String tag_df0f = TlvParser.find(list, "DF0F").value;
                String tag_df10 = TlvParser.find(list, "DF10").value;
                String tag_df11 = TlvParser.find(list, "DF11").value;
                String tag_df3f = TlvParser.find(list, "DF3F").value;
                String tag_df40 = TlvParser.find(list, "DF40").value;
                String productID = "";
                String formatID = "";
                String isSupportedTrack1 = "";
                String isSupportedTrack2 = "";
                String isSupportedTrack3 = "";
                String isSupportedNfc = "";
                String batteryPercentage = "";
                String bootloaderVersion = "";
                String firmwareVersion = "";
                String isUsbConnected = "";
                String isCharging = "";
                String batteryLevel = "";
                String hardwareVersion = "";
                String pinKsn = "";
                String trackKsn = "";
                String emvKsn = "";
                String csn = "";
                String uid = "";
                productID = tag_d3 == null ? "" : tag_d3;
                formatID = tag_d4 == null ? "" : new String(TlvUtil.hexToBytes(tag_d4));
                // DF40 has one byte per track, so "010001" gives "true", "false", "true" for
                // tracks 1 to 3; DF3F, DA and DB use only their first byte the same way.
                isSupportedTrack1 = tag_df40 == null ? "" : "" + tag_df40.substring(0, 2).equals("01");
                isSupportedTrack2 = tag_df40 == null ? "" : "" + tag_df40.substring(2, 4).equals("01");
                isSupportedTrack3 = tag_df40 == null ? "" : "" + tag_df40.substring(4, 6).equals("01");
                isSupportedNfc = tag_df3f == null ? "" : "" + tag_df3f.substring(0, 2).equals("01");

                bootloaderVersion = tag_d6 == null ? "" : new String(TlvUtil.hexToBytes(tag_d6));
                firmwareVersion = tag_d7 == null ? "" : new String(TlvUtil.hexToBytes(tag_d7));
                isUsbConnected = tag_db == null ? "" : "" + tag_db.substring(0, 2).equals("01");
                isCharging = tag_da == null ? "" : "" + tag_da.substring(0, 2).equals("01");
                // D9 is a raw reading turned into volts with three decimals. For D9 "4300" =
                // 17152: /47 = 364.94, *69 = 25180.6, /5 = 5036.1, *3 = 15108.4, /4.096 = 3688.6,
                // rounded to 3689 and divided by 1000 gives "3.689".
                batteryLevel = tag_d9 == null ? "" : "" + (Math.round(Integer.parseInt(tag_d9, 16) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0);
                hardwareVersion = tag_df12 == null ? "" : new String(TlvUtil.hexToBytes(tag_df12));
                pinKsn = tag_df05 == null ? "" : tag_df05;
                trackKsn = tag_df07 == null ? "" : tag_df07;
                emvKsn = tag_df06 == null ? "" : tag_df06;
                csn = tag_df31 == null ? "" : tag_df31;
                uid = tag_d8 == null ? "" : tag_d8;

                if (!batteryLevel.equals("")) {
                    double v = Double.parseDouble(batteryLevel);

                    // last table index whose voltage is still below the measured one
                    int i = 0;
                    // With 3.689 the loop passes index 39 (3.688) and stops at index 40 (3.692),
                    // giving "39". A reading at or below 3.397 gives 0, and one above 4.110 runs
                    // through the table and gives 100.
                    for (int j = 0; j < batteryVoltageTable.length && v > batteryVoltageTable[j]; j++) {
                        i = j;
                    }
                    batteryPercentage = String.valueOf(i);
                }

                // All eighteen keys are always put; values are strings and batteryPercentage stays
                // empty when D9 was missing.
                Hashtable<String, String> deviceInfoData = new Hashtable<String, String>();
                deviceInfoData.put("productId", productID);
                deviceInfoData.put("formatID", formatID);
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
                listener.onDeviceInfo(deviceInfoData);

            } else if (Arrays.equals(frame.getHeader(), Commands.command03)) {
                // Acknowledged with command04 first, then reported to the listener without any tag
                // data.
                sendCommandNoData(Commands.command04, (byte) 0x00);
                listener.onCommand03Received();

            } else if (Arrays.equals(frame.getHeader(), Commands.command05)) {
                // Prompt request: DF0D picks the message. The command06 reply goes out with 0x00
                // before onPrompt, or with 0x0C for an unknown code, a missing DF0D or non-hex
                // text, since parseInt then throws. Codes 0x1C to 0x1E and anything above 0x1F
                // have no case and are rejected.
                try {
                    String valCode = TlvParser.find(list, "DF0D").value;
                    AudioDevice.PromptCode promptCode;
                    switch (Integer.parseInt(valCode, 16)) {
                        case 0x01:
                            promptCode = AudioDevice.PromptCode.AMOUNT;
                            break;

                        case 0x02:
                            promptCode = AudioDevice.PromptCode.AMOUNT_OK_OR_NOT;
                            break;

                        case 0x03:
                            promptCode = AudioDevice.PromptCode.APPROVED;
                            break;

                        case 0x04:
                            promptCode = AudioDevice.PromptCode.CALL_YOUR_BANK;
                            break;

                        case 0x05:
                            promptCode = AudioDevice.PromptCode.CANCEL_OR_ENTER;
                            break;

                        case 0x06:
                            promptCode = AudioDevice.PromptCode.CARD_ERROR;
                            break;

                        case 0x07:
                            promptCode = AudioDevice.PromptCode.DECLINED;
                            break;

                        case 0x08:
                            // Code 0x08 is acknowledged and produces no callback.
                            sendCommandNoData(Commands.command06, (byte) 0x00);
                            return;

                        case 0x09: // enter pin
                            // During a transaction whose code is "010000" the PIN prompt is only
                            // acknowledged and never reaches the listener.
                            if (transactionCode.equals("010000")) {
                                sendCommandNoData(Commands.command06, (byte) 0x00);
                                return;
                            }
                            promptCode = AudioDevice.PromptCode.ENTER_PIN;
                            break;

                        case 0x0A:
                            promptCode = AudioDevice.PromptCode.INCORRECT_PIN;
                            break;

                        case 0x0B:
                            promptCode = AudioDevice.PromptCode.INSERT_CARD;
                            break;

                        case 0x0C:
                            promptCode = AudioDevice.PromptCode.NOT_ACCEPTED;
                            break;

                        case 0x0D:
                            promptCode = AudioDevice.PromptCode.PIN_OK;
                            break;

                        case 0x0E:
                            promptCode = AudioDevice.PromptCode.PLEASE_WAIT;
                            break;

                        case 0x0F:
                            promptCode = AudioDevice.PromptCode.PROCESSING_ERROR;
                            break;

                        case 0x10:
                            promptCode = AudioDevice.PromptCode.REMOVE_CARD;
                            break;

                        case 0x11:
                            promptCode = AudioDevice.PromptCode.USE_CHIP_READER;
                            break;

                        case 0x12:
                            promptCode = AudioDevice.PromptCode.USE_MAG_STRIPE;
                            break;

                        case 0x13:
                            promptCode = AudioDevice.PromptCode.TRY_AGAIN;
                            break;

                        case 0x14:
                            promptCode = AudioDevice.PromptCode.REFER_TO_YOUR_PAYMENT_DEVICE;
                            break;

                        case 0x15:
                            promptCode = AudioDevice.PromptCode.TRANSACTION_TERMINATED;
                            break;

                        case 0x16:
                            promptCode = AudioDevice.PromptCode.TRY_ANOTHER_INTERFACE;
                            break;

                        case 0x17:
                            promptCode = AudioDevice.PromptCode.ONLINE_REQUIRED;
                            break;

                        case 0x18:
                            promptCode = AudioDevice.PromptCode.PROCESSING;
                            break;

                        case 0x19:
                            promptCode = AudioDevice.PromptCode.WELCOME;
                            break;

                        case 0x1A:
                            promptCode = AudioDevice.PromptCode.PRESENT_ONLY_ONE_CARD;
                            break;

                        case 0x1B:
                            promptCode = AudioDevice.PromptCode.CAPK_LOADING_FAILED;
                            break;

                        case 0x1F:
                            promptCode = AudioDevice.PromptCode.LAST_PIN_TRY;
                            break;

                        default:
                            sendCommandNoData(Commands.command06, (byte) 0x0C);
                            return;
                    }

                    sendCommandNoData(Commands.command06, (byte) 0x00);
                    listener.onPrompt(promptCode);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command06, (byte) 0x0C);
                }


            } else if (Arrays.equals(frame.getHeader(), Commands.command11)) {
                // DF35 takes precedence over DF0E, and a frame with neither gets a 0x0C reply.
                // Only failures are answered here, with command10 and 0x0C; a valid DF35 goes to
                // onCheckCardCancelled with 0x00 meaning bypass, and a valid DF0E goes to
                // onInterfaceType without any reply frame.
                String tag_DF35 = TlvParser.find(list, "DF35").value;
                String tag_DF0E = TlvParser.find(list, "DF0E").value;

                if (tag_DF35 != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_DF35, 16);
                        boolean isBypass = false;
                        switch (valueNumber) {
                            case 0x00:
                                isBypass = true;
                                break;

                            case 0x01:
                                isBypass = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command10, (byte) 0x0C);
                                return;
                        }

                        listener.onCheckCardCancelled(isBypass);

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command10, (byte) 0x0C);
                    }

                } else if (tag_DF0E != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_DF0E, 16);
                        AudioDevice.InterfaceType interfaceType;
                        // DF0E numbering in this branch puts MSR_ICC at 0x03 and NFC at 0x04; the
                        // command70 branch maps these two codes the other way round.
                        switch (valueNumber) {
                            case 0x01:
                                interfaceType = AudioDevice.InterfaceType.MSR;
                                break;

                            case 0x02:
                                interfaceType = AudioDevice.InterfaceType.ICC;
                                break;

                            case 0x03:
                                interfaceType = AudioDevice.InterfaceType.MSR_ICC;
                                break;

                            case 0x04:
                                interfaceType = AudioDevice.InterfaceType.NFC;
                                break;

                            case 0x05:
                                interfaceType = AudioDevice.InterfaceType.MSR_NFC;
                                break;

                            case 0x06:
                                interfaceType = AudioDevice.InterfaceType.ICC_NFC;
                                break;

                            case 0x07:
                                interfaceType = AudioDevice.InterfaceType.MSR_ICC_NFC;
                                break;

                            default:
                                sendCommandNoData(Commands.command10, (byte) 0x0C);
                                return;
                        }

                        listener.onInterfaceType(interfaceType);

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command10, (byte) 0x0C);
                    }

                } else {
                    sendCommandNoData(Commands.command10, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command12)) {
                // Check-card result. DF35, when present, reports a cancel; otherwise DF50 holds
                // the card status, and for a swipe the card data is taken either from a nested TLV
                // block in DF41 or from the separate tags read here. Failures are answered with
                // command13 and 0x0C.
                String tag_df35 = TlvParser.find(list, "DF35").value;
                String tag_de = TlvParser.find(list, "DE").value;
                String tag_df50 = TlvParser.find(list, "DF50").value;
                String tag_cd = TlvParser.find(list, "CD").value;
                String tag_c4 = TlvParser.find(list, "C4").value;
                String tag_df03 = TlvParser.find(list, "DF03").value;
                String tag_5f20 = TlvParser.find(list, "5F20").value;
                String tag_5f30 = TlvParser.find(list, "5F30").value;
                String tag_5f24 = TlvParser.find(list, "5F24").value;
                String tag_d0 = TlvParser.find(list, "D0").value;
                String tag_d1 = TlvParser.find(list, "D1").value;
                String tag_d2 = TlvParser.find(list, "D2").value;
                String tag_df00 = TlvParser.find(list, "DF00").value;
                String tag_df01 = TlvParser.find(list, "DF01").value;
                String tag_ca = TlvParser.find(list, "CA").value;
                String tag_df41 = TlvParser.find(list, "DF41").value;
                String tag_df07 = TlvParser.find(list, "DF07").value;

                if (tag_df35 != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_df35, 16);
                        boolean isBypass = false;
                        switch (valueNumber) {
                            case 0x00:
                                isBypass = true;
                                break;

                            case 0x01:
                                isBypass = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command13, (byte) 0x0C);
                                return;
                        }

                        // The reply payload "DE0100" is tag DE, length 1, value 00; it is sent
                        // before onCheckCardCancelled.
                        sendCommand(Commands.command13, (byte) 0x00, TlvUtil.hexToBytes("DE0100"));
                        listener.onCheckCardCancelled(isBypass);

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command13, (byte) 0x0C);
                    }

                } else if (tag_df50 != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_df50, 16);
                        AudioDevice.CardStatus cardStatus = AudioDevice.CardStatus.NO_CARD;
                        Hashtable<String, String> decodeData = null;

                        // Statuses 0x00, 0x01, 0xFC, 0xFE and 0xFF only set cardStatus and leave
                        // decodeData null; 0xFA is acknowledged and reported as INPUT_INVALID with
                        // no card result; any other value gets a 0x0C reply.
                        switch (valueNumber) {
                            case 0x00:
                                cardStatus = AudioDevice.CardStatus.NO_CARD;
                                break;

                            case 0x01:
                                cardStatus = AudioDevice.CardStatus.ICC;
                                break;

                            case 0x02:
                                cardStatus = AudioDevice.CardStatus.MCR;
                                // With DF41 present, its bytes are parsed as a TLV block and
                                // decoded into the result table; a parse error is still
                                // acknowledged with 0x00 but reported as CRC_ERROR instead of a
                                // card result.
                                if (tag_df41 != null) {
                                    TlvParser p = new TlvParser(TlvUtil.hexToBytes(tag_df41));
                                    if (p.hasError) {
                                        sendCommandNoData(Commands.command13, (byte) 0x00);
                                        listener.onDeviceWarning(AudioDevice.DeviceWarning.CRC_ERROR);
                                        return;
                                    }
                                    decodeData = p.decode();
                                    // For format "61" the masked PAN is added from DF03, hex
                                    // decoded to text, and the service code from the first three
                                    // characters of 5F30; if either tag is missing the frame is
                                    // acknowledged and dropped with no callback.
                                    if (decodeData.get("formatID").equals("61")) {
                                        if (tag_df03 == null || tag_5f30 == null) {
                                            sendCommandNoData(Commands.command13, (byte) 0x00);
                                            return;
                                        }
                                        decodeData.put("maskedPAN", new String(TlvUtil.hexToBytes(tag_df03)));
                                        decodeData.put("serviceCode", tag_5f30.substring(0, 3));
                                    }
                                    break;
                                }
                                // Masked PAN from C4: upper-cased, every F turned into X, then
                                // trailing X removed, so "12FF34FF" becomes "12XX34XX" and then
                                // "12XX34". A missing C4 gives an empty string.
                                String maskedPAN = tag_c4 == null ? "" : tag_c4.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
                                while (maskedPAN.endsWith("X")) {
                                    maskedPAN = maskedPAN.substring(0, maskedPAN.length () - 1);
                                }

                                String PAN = tag_df03 == null ? "" : tag_df03;
                                String expiryDate = tag_5f24 == null ? "" : tag_5f24;
                                String cardholderName = tag_5f20 == null ? "" : tag_5f20;
                                String ksn = tag_df07 == null ? "" : tag_df07;
                                String serviceCode = tag_5f30 == null ? "" : tag_5f30;
                                // The first byte of D0, D1 or D2 is the track length, reported in
                                // decimal, and the rest is the encrypted track: D1 "25ABCD" gives
                                // track2Length "37" and encTrack2 "ABCD".
                                String track1Length = tag_d0 == null ? "" : "" + Integer.parseInt(tag_d0.substring(0, 2), 16);
                                String track2Length = tag_d1 == null ? "" : "" + Integer.parseInt(tag_d1.substring(0, 2), 16);
                                String track3Length = tag_d2 == null ? "" : "" + Integer.parseInt(tag_d2.substring(0, 2), 16);
                                String encTrack1 = tag_d0 == null ? "" : tag_d0.substring(2);
                                String encTrack2 = tag_d1 == null ? "" : tag_d1.substring(2);
                                String encTrack3 = tag_d2 == null ? "" : tag_d2.substring(2);
                                String trackEncoding = "";
                                // Bit 3 of the second byte of CD selects the encoding: CD "0008"
                                // has 0x08, and (0x08 >> 3) & 1 = 1, so "BCD". A CD shorter than
                                // two bytes throws, which ends in a 0x0C reply from the catch
                                // below.
                                if (tag_cd != null) {
                                    byte b = TlvUtil.hexToBytes(tag_cd)[1];
                                    if (((b >> 3) & 1) == 1) { // useBCD
                                        trackEncoding = "BCD";
                                    } else {
                                        trackEncoding = "ASCII";
                                    }
                                }
                                String randomNumber_df41 = tag_ca == null ? "" : tag_ca;

                                // Keys with no source in this path are filled with empty strings,
                                // since Hashtable can't hold null values.
                                decodeData = new Hashtable<String, String>();
                                decodeData.put("formatID", "");
                                decodeData.put("maskedPAN", maskedPAN);
                                decodeData.put("PAN", PAN);
                                decodeData.put("expiryDate", expiryDate);
                                decodeData.put("cardholderName", cardholderName);
                                decodeData.put("ksn", ksn);
                                decodeData.put("serviceCode", serviceCode);
                                decodeData.put("track1Length", track1Length);
                                decodeData.put("track2Length", track2Length);
                                decodeData.put("track3Length", track3Length);
                                decodeData.put("encTracks", "");
                                decodeData.put("encTrack1", encTrack1);
                                decodeData.put("encTrack2", encTrack2);
                                decodeData.put("encTrack3", encTrack3);
                                decodeData.put("partialTrack", "");
                                decodeData.put("track1Status", "");
                                decodeData.put("track2Status", "");
                                decodeData.put("track3Status", "");
                                decodeData.put("productType", "");
                                decodeData.put("trackEncoding", trackEncoding);
                                decodeData.put("finalMessage", "");
                                decodeData.put("randomNumber", randomNumber_df41);
                                decodeData.put("encWorkingKey", "");
                                break;

                            case 0xFA:
                                sendCommandNoData(Commands.command13, (byte) 0x00);
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                                return;

                            case 0xFC: // head fail
                                cardStatus = AudioDevice.CardStatus.MAG_HEAD_FAIL;
                                break;

                            case 0xFE: // bad swipe
                                cardStatus = AudioDevice.CardStatus.BAD_SWIPE;
                                break;

                            case 0xFF:
                                cardStatus = AudioDevice.CardStatus.NOT_ICC;
                                break;

                            default:
                                sendCommandNoData(Commands.command13, (byte) 0x0C);
                                return;
                        }

                        // Every status that reaches this point is acknowledged once before the
                        // result is reported.
                        sendCommandNoData(Commands.command13, (byte) 0x00);

                        // magnetic mode check
                        if (magneticMode) {
                            // A swipe started by startCardSwipe or startMsrRead ends here: the
                            // flag is cleared and only a PAN is reported, falling back to the
                            // masked PAN and then to an empty string; any status other than MCR
                            // reports an empty PAN.
                            magneticMode = false;
                            String pan = "";
                            if (cardStatus == AudioDevice.CardStatus.MCR) {
                                pan = decodeData.get("PAN");
                                String maskedPAN = decodeData.get("maskedPAN");
                                if (pan == null || pan.equals("")) {
                                    if (maskedPAN == null || maskedPAN.equals("")) {
                                        pan = "";
                                    } else {
                                        pan = maskedPAN;
                                    }
                                }
                            }
                            listener.onSwipeResult(cardStatus, pan);

                        } else {
                            // decodeData is null for every status other than MCR, so the listener
                            // must accept a null table.
                            listener.onCheckCardResult(cardStatus, decodeData);
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command13, (byte) 0x0C);
                    }

                } else {
                    sendCommandNoData(Commands.command13, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command70)) {
                // Interface-type request; unlike the DF0E case of command11 it is acknowledged
                // with command71 before onInterfaceType, and a missing or unknown DF0E gets 0x0C.
                String tag_DF0E = TlvParser.find(list, "DF0E").value;

                if (tag_DF0E != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_DF0E, 16);
                        AudioDevice.InterfaceType interfaceType;
                        switch (valueNumber) {
                            case 0x01:
                                interfaceType = AudioDevice.InterfaceType.MSR;
                                break;

                            case 0x02:
                                interfaceType = AudioDevice.InterfaceType.ICC;
                                break;

                            case 0x03:
                                interfaceType = AudioDevice.InterfaceType.NFC;
                                break;

                            case 0x04:
                                interfaceType = AudioDevice.InterfaceType.MSR_ICC;
                                break;

                            case 0x05:
                                interfaceType = AudioDevice.InterfaceType.MSR_NFC;
                                break;

                            case 0x06:
                                interfaceType = AudioDevice.InterfaceType.ICC_NFC;
                                break;

                            case 0x07:
                                interfaceType = AudioDevice.InterfaceType.MSR_ICC_NFC;
                                break;

                            default:
                            sendCommandNoData(Commands.command71, (byte) 0x0C);
                            return;
                        }

                        sendCommandNoData(Commands.command71, (byte) 0x00);
                        listener.onInterfaceType(interfaceType);

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command71, (byte) 0x0C);
                    }

                } else {
                    sendCommandNoData(Commands.command71, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command15)) {
                // Errors here are answered with command14, the header setPinEntryTimeout sends.
                // DF35 0x00 reports a PIN cancel with a null table; DE 0x01 reports
                // CMD_NOT_AVAILABLE; the other valid values produce neither a callback nor a
                // reply.
                String tag_df35 = TlvParser.find(list, "DF35").value;
                String tag_de = TlvParser.find(list, "DE").value;

                if (tag_df35 != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_df35, 16);
                        boolean isSuccess = false;
                        switch (valueNumber) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                            sendCommandNoData(Commands.command14, (byte) 0x0C);
                            return;
                        }

                        if (isSuccess) {
                            listener.onPinResult(AudioDevice.PinResult.CANCEL, null);
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command14, (byte) 0x0C);
                    }

                } else if (tag_de != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_de, 16);
                        boolean isSuccess = false;
                        switch (valueNumber) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                            sendCommandNoData(Commands.command14, (byte) 0x0C);
                            return;
                        }

                        if (!isSuccess) {
                            listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command14, (byte) 0x0C);
                    }

                } else {
                    sendCommandNoData(Commands.command14, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command16)) { // pin entry complete
                // PIN entry result: DF51 is required and selects the PinResult. CE is added as
                // "epb" and DF05 as "ksn" only when present, so the listener must expect either
                // key to be missing. The command17 acknowledgement goes out before the callback.
                String tag_df51 = TlvParser.find(list, "DF51").value;
                String tag_ce = TlvParser.find(list, "CE").value;
                String tag_df05 = TlvParser.find(list, "DF05").value;

                if (tag_df51 == null) {
                    sendCommandNoData(Commands.command17, (byte) 0x0C);
                    return;
                }

                try {
                    int valueNumber = Integer.parseInt(tag_df51, 16);
                    AudioDevice.PinResult pinResult;
                    switch (valueNumber) {
                        case 0x00:
                            pinResult = AudioDevice.PinResult.ENTERED;
                            break;

                        case 0x01:
                            pinResult = AudioDevice.PinResult.CANCEL;
                            break;

                        case 0x02:
                            pinResult = AudioDevice.PinResult.TIMEOUT;
                            break;

                        case 0x03:
                            pinResult = AudioDevice.PinResult.KEY_ERROR;
                            break;

                        case 0x04:
                            pinResult = AudioDevice.PinResult.BYPASS;
                            break;

                        case 0x05:
                            pinResult = AudioDevice.PinResult.WRONG_PIN_LENGTH;
                            break;

                        case 0x06:
                            pinResult = AudioDevice.PinResult.INCORRECT_PIN;
                            break;

                        default:
                            sendCommandNoData(Commands.command17, (byte) 0x0C);
                            return;
                    }

                    Hashtable<String, String> decodeData = new Hashtable<String, String>();
                    if (tag_ce != null) {
                        decodeData.put("epb", tag_ce);
                    }
                    if (tag_df05 != null) {
                        decodeData.put("ksn", tag_df05);
                    }

                    sendCommandNoData(Commands.command17, (byte) 0x00);
                    listener.onPinResult(pinResult, decodeData);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command17, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command19)) {
                // DE 0x00 requires DF1F and DF06, passed on as "encryptedData" and "ksn"; without
                // them a 0x0C reply is sent and no callback. DE 0x01 reports failure with an empty
                // table. Success sends no acknowledgement, unlike the command22 branch.
                String tag_de = TlvParser.find(list, "DE").value;
                String tag_df1f = TlvParser.find(list, "DF1F").value;
                String tag_df06 = TlvParser.find(list, "DF06").value;

                try {
                    int valueNumber = Integer.parseInt(tag_de, 16);
                    boolean isSuccess = false;
                    switch (valueNumber) {
                        case 0x00:
                            isSuccess = true;
                            break;

                        case 0x01:
                            isSuccess = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command18, (byte) 0x0C);
                            return;
                    }

                    Hashtable<String, String> decodeData = new Hashtable<String, String>();
                    if (isSuccess) {
                        if (tag_df1f == null || tag_df06 == null) {
                            sendCommandNoData(Commands.command18, (byte) 0x0C);

                        } else {
                            decodeData.put("encryptedData", tag_df1f);
                            decodeData.put("ksn", tag_df06);
                            listener.onEncryptedDataResult(isSuccess, decodeData);
                        }

                    } else {
                        listener.onEncryptedDataResult(isSuccess, decodeData);
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command18, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command22)) {
                // Same decoding as command19, but each callback is preceded by a command23
                // acknowledgement; a missing DE or a missing DF1F or DF06 on success gives a 0x0C
                // reply.
                String tag_de = TlvParser.find(list, "DE").value;
                String tag_df1f = TlvParser.find(list, "DF1F").value;
                String tag_df06 = TlvParser.find(list, "DF06").value;

                try {
                    int valueNumber = Integer.parseInt(tag_de, 16);
                    boolean isSuccess = false;
                    switch (valueNumber) {
                        case 0x00:
                            isSuccess = true;
                            break;

                        case 0x01:
                            isSuccess = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command23, (byte) 0x0C);
                            return;
                    }

                    Hashtable<String, String> decodeData = new Hashtable<String, String>();
                    if (isSuccess) {
                        if (tag_df1f == null || tag_df06 == null) {
                            sendCommandNoData(Commands.command23, (byte) 0x0C);

                        } else {
                            decodeData.put("encryptedData", tag_df1f);
                            decodeData.put("ksn", tag_df06);
                            sendCommandNoData(Commands.command23, (byte) 0x00);
                            listener.onEncryptedDataResult(isSuccess, decodeData);
                        }

                    } else {
                        sendCommandNoData(Commands.command23, (byte) 0x00);
                        listener.onEncryptedDataResult(isSuccess, decodeData);
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command23, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command20)) {
                sendCommandNoData(Commands.command21, (byte) 0x00);
                listener.onCommand20Received();

            } else if (Arrays.equals(frame.getHeader(), Commands.command25)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command27)) {
                // Errors are answered with command26, the header startEmvTransaction sends. DE
                // 0x01 becomes INPUT_INVALID; 0x00 needs no action, and a missing DE is ignored
                // without any reply.
                String tag_de = TlvParser.find(list, "DE").value;

                if (tag_de != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_de, 16);
                        boolean isSuccess = false;
                        switch (valueNumber) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                            sendCommandNoData(Commands.command26, (byte) 0x0C);
                            return;
                        }

                        if (!isSuccess) {
                            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command26, (byte) 0x0C);
                    }
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command72)) { // set amount
                // The device asks for the amount. The acknowledgement goes out first, so
                // afterwards pendingCommand holds the command32 amount frame, which a NAK or a
                // command09 request would resend.
                sendCommandNoData(Commands.command73, (byte) 0x00);

                // An amount already stored by startTransaction is sent now with a fresh retry
                // count; otherwise amountPending lets the next startTransaction send at once, and
                // the listener is asked for an amount.
                if (!pendingAmount.equals("")) {
                    retryCount = 0;
                    pendingCommand = new Frame(Commands.command32, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(pendingAmount));
                    pendingAmount = "";
                    link.send(pendingCommand);
                } else {
                    amountPending = true;
                    listener.onRequestSetAmount();
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command33)) {
                // DE 0x01 is reported as CMD_NOT_AVAILABLE; 0x00 and a missing DE produce nothing,
                // and errors are answered with command32.
                String tag_de = TlvParser.find(list, "DE").value;

                if (tag_de != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_de, 16);
                        boolean isSuccess = false;
                        switch (valueNumber) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command32, (byte) 0x0C);
                                return;
                        }

                        if (!isSuccess) {
                            listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command32, (byte) 0x0C);
                    }
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command36)) {
                // Application selection: DF27 and DF3E are both required, and any failure is
                // answered with command37 and 0x0C.
                String appList = TlvParser.find(list, "DF27").value;
                String tag_df3e = TlvParser.find(list, "DF3E").value;

                if (appList == null || tag_df3e == null) {
                    sendCommandNoData(Commands.command37, (byte) 0x0C);
                    return;
                }

                byte[] appListBytes = TlvUtil.hexToBytes(appList);
                List<String> seperatedAppList = new ArrayList<String>();
                ByteArrayOutputStream ms = new ByteArrayOutputStream();
                // Names in DF27 are separated by 0x00; a name is kept only when a 0x00 follows it,
                // and empty segments are skipped. Bytes 41 42 00 00 43 44 00 yield "AB" and "CD",
                // while bytes after the last 0x00 are not added.
                for (int i = 0; i < appListBytes.length; i++) {
                    if (appListBytes[i] == 0x00) {
                        if (ms.size() > 0) {
                            seperatedAppList.add(new String(ms.toByteArray()));
                            ms.reset();
                        }
                        continue;
                    }
                    ms.write(appListBytes[i]);
                }

                if (seperatedAppList.size() == 0) {
                    sendCommandNoData(Commands.command37, (byte) 0x0C);
                    return;
                }

                // DF3E 0x01 sets isForce; it is checked before the acknowledgement, so a bad value
                // gives only a 0x0C reply and no selection request.
                boolean isForce = false;
                try {
                    int valueNumber = Integer.parseInt(tag_df3e, 16);

                    switch (valueNumber) {
                        case 0x00:
                            isForce = false;
                            break;

                        case 0x01:
                            isForce = true;
                            break;

                        default:
                            sendCommandNoData(Commands.command37, (byte) 0x0C);
                            return;
                    }

                } catch (Exception ex) {
                    sendCommandNoData(Commands.command37, (byte) 0x0C);
                    return;
                }

                sendCommandNoData(Commands.command37, (byte) 0x00);
                listener.onRequestSelectApplication(seperatedAppList, isForce);

            } else if (Arrays.equals(frame.getHeader(), Commands.command39)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command40)) {
                sendCommandNoData(Commands.command41, (byte) 0x00);
                listener.onCommand40Received();

            } else if (Arrays.equals(frame.getHeader(), Commands.command43)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command74)) {
                // The first present tag of DF3B, DF3C and DF3D, in that order, is reported; here
                // the 0x00 acknowledgement follows the callback instead of preceding it.
                String df3b = TlvParser.find(list, "DF3B").value;
                String df3c = TlvParser.find(list, "DF3C").value;
                String df3d = TlvParser.find(list, "DF3D").value;

                if (df3b != null) {
                    listener.onTagDF3B(df3b);

                } else if (df3c != null) {
                    listener.onTagDF3C(df3c);

                } else if (df3d != null) {
                    listener.onTagDF3D(df3d);

                } else {
                    sendCommandNoData(Commands.command75, (byte) 0x0C);
                    return;
                }

                sendCommandNoData(Commands.command75, (byte) 0x00);

            } else if (Arrays.equals(frame.getHeader(), Commands.command45)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command46)) { // EMV transaction result
                // EMV result from DF2A; codes 0x0F to 0x13 and anything above 0x14 have no case
                // and get a 0x0C reply, as does a missing DF2A.
                String result = TlvParser.find(list, "DF2A").value;
                String cardBalance = TlvParser.find(list, "9F04").value;

                if (result != null) {
                    try {
                        int valueNumber = Integer.parseInt(result, 16);
                        AudioDevice.EmvResult emvResult;
                        switch (valueNumber) {
                            case 0x00:
                                emvResult = AudioDevice.EmvResult.APPROVED;
                                break;

                            case 0x01:
                                emvResult = AudioDevice.EmvResult.TERMINATED;
                                break;

                            case 0x02:
                                emvResult = AudioDevice.EmvResult.DECLINED;
                                break;

                            case 0x03:
                                emvResult = AudioDevice.EmvResult.CANCEL;
                                break;

                            case 0x04:
                                emvResult = AudioDevice.EmvResult.CAPK_FAIL;
                                break;

                            case 0x05:
                                emvResult = AudioDevice.EmvResult.NOT_ICC;
                                break;

                            case 0x06:
                                emvResult = AudioDevice.EmvResult.CARD_BLOCKED;
                                break;

                            case 0x07:
                                emvResult = AudioDevice.EmvResult.DEVICE_ERROR;
                                break;

                            case 0x08:
                                emvResult = AudioDevice.EmvResult.CARD_NOT_SUPPORTED;
                                break;

                            case 0x09:
                                emvResult = AudioDevice.EmvResult.MISSING_MANDATORY_DATA;
                                break;

                            case 0x0A:
                                emvResult = AudioDevice.EmvResult.NO_EMV_APPS;
                                break;

                            case 0x0B:
                                emvResult = AudioDevice.EmvResult.INVALID_ICC_DATA;
                                break;

                            case 0x0C:
                                emvResult = AudioDevice.EmvResult.CONDITION_NOT_SATISFIED;
                                break;

                            case 0x0D:
                                emvResult = AudioDevice.EmvResult.APPLICATION_BLOCKED;
                                break;

                            case 0x0E:
                                emvResult = AudioDevice.EmvResult.NOT_ACCEPTED;
                                break;

                            case 0x14:
                                emvResult = AudioDevice.EmvResult.ICC_CARD_REMOVED;
                                break;

                            default:
                            sendCommandNoData(Commands.command47, (byte) 0x0C);
                            return;
                        }

                        sendCommandNoData(Commands.command47, (byte) 0x00);
                        listener.onEmvResult(emvResult);

                    } catch (Exception ex) {
                        sendCommandNoData(Commands.command47, (byte) 0x0C);
                    }

                } else {
                    sendCommandNoData(Commands.command47, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command48)) {
                sendCommandNoData(Commands.command49, (byte) 0x00);
                listener.onCommand48Received();

            } else if (Arrays.equals(frame.getHeader(), Commands.command51)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command55)) {
                // DF35 0x00 reports an empty read: onPanRead("") in magnetic mode, else
                // onCardDataResult(false, ""). magneticMode is left set here.
                String tag_df35 = TlvParser.find(list, "DF35").value;

                if (tag_df35 != null) {
                    try {
                        int valueNumber = Integer.parseInt(tag_df35, 16);
                        boolean isSuccess = false;
                        switch (valueNumber) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command54, (byte) 0x0C);
                                return;
                        }

                        if (isSuccess) {
                            if (magneticMode) {
                                listener.onPanRead("");
                            } else {
                                listener.onCardDataResult(false, "");
                            }
                        }

                    } catch (Exception e) {
                        sendCommandNoData(Commands.command54, (byte) 0x0C);
                    }
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command56)) {
                // Card data in DF46, acknowledged before anything is reported. In magnetic mode
                // DF46 is decoded as TLV and the PAN is taken from 5A, then C4, then empty;
                // otherwise the DF46 hex is passed on as it is. A missing or empty DF46 reports
                // failure, with an empty PAN or a null string.
                String tag_df46 = TlvParser.find(list, "DF46").value;
                sendCommandNoData(Commands.command57, (byte) 0x00);

                if (tag_df46 != null && tag_df46.length() > 0) {
                    if (magneticMode) {
                        Hashtable<String, String> tlvDecodeData = AudioDevice.decodeTlv(tag_df46);
                        String track1 = tlvDecodeData.get("5A");
                        if (track1 == null) {
                            track1 = tlvDecodeData.get("C4");
                        }
                        if (track1 == null) {
                            track1 = "";
                        }
                        listener.onPanRead(track1);
                    } else {
                        listener.onCardDataResult(true, tag_df46);
                    }
                } else {
                    if (magneticMode) {
                        listener.onPanRead("");
                    } else {
                        listener.onCardDataResult(false, (String) null);
                    }
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command58)) {
                sendCommandNoData(Commands.command59, (byte) 0x00);
                // The whole payload, not a single tag, is passed on as hex.
                listener.onRawData(TlvUtil.bytesToHex(frame.getPayload()));

            } else if (Arrays.equals(frame.getHeader(), Commands.command53)) { // no response

            } else if (Arrays.equals(frame.getHeader(), Commands.command65)) {
                // KSN info: DF05, DF06, DF07 and D8 are required and DF31 defaults to an empty
                // string; success sends no acknowledgement, and a missing tag gets command64 with
                // 0x0C.
                String tag_DF05 = TlvParser.find(list, "DF05").value;
                String tag_DF06 = TlvParser.find(list, "DF06").value;
                String tag_DF07 = TlvParser.find(list, "DF07").value;
                String tag_D8 = TlvParser.find(list, "D8").value;
                String tag_DF31 = TlvParser.find(list, "DF31").value;

                if (tag_DF05 == null || tag_DF06 == null || tag_DF07 == null
                        || tag_D8 == null) {
                    sendCommandNoData(Commands.command64, (byte) 0x0C);
                    return;
                }

                String csn = tag_DF31 == null ? "" : tag_DF31;

                Hashtable<String, String> deviceInfoData = new Hashtable<String, String>();
                deviceInfoData.put("pinKsn", tag_DF05);
                deviceInfoData.put("emvKsn", tag_DF06);
                deviceInfoData.put("trackKsn", tag_DF07);
                deviceInfoData.put("uid", tag_D8);
                deviceInfoData.put("csn", csn);
                listener.onKsnInfo(deviceInfoData);

            } else if (Arrays.equals(frame.getHeader(), Commands.command77)) {
                // ATR result. DE 0x00 sets isICC; DF42 is hex and is reported in decimal, "13"
                // giving "19", with "0" when absent. A missing DE or non-hex DF42 leads to a 0x0C
                // reply.
                String tag_de = TlvParser.find(list, "DE").value;
                String tag_df13 = TlvParser.find(list, "DF13").value;
                String tag_df42 = TlvParser.find(list, "DF42").value;
                String tag_df06 = TlvParser.find(list, "DF06").value;

                try {
                    boolean isICC = false;
                    switch (Integer.parseInt(tag_de, 16)) {
                        case 0x00:
                            isICC = true;
                            break;

                        case 0x01:
                            isICC = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command76, (byte) 0x0C);
                            return;
                    }

                    String atr = tag_df13 == null ? "" : tag_df13;
                    String atrLength = tag_df42 == null ? "0" : tag_df42;
                    String ksn = tag_df06 == null ? "" : tag_df06;
                    Hashtable<String, String> decodeData;

                    decodeData = new Hashtable<String, String>();
                    decodeData.put("atr", atr);
                    decodeData.put("atrLength", "" + Integer.parseInt(atrLength, 16));
                    decodeData.put("ksn", ksn);
                    listener.onAtrResult(isICC, decodeData);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command76, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command79)) {
                String tag_DE = TlvParser.find(list, "DE").value;
                try {
                    boolean isSuccess = false;
                    switch (Integer.parseInt(tag_DE, 16)) {
                        case 0x00:
                            isSuccess = true;
                            break;

                        case 0x01:
                            isSuccess = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command78, (byte) 0x0C);
                            return;
                    }

                    listener.onCommand79Result(isSuccess);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command78, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command81)) { // apdu send
                // APDU result. On success DF15 is required and DF43, when present, is converted
                // from hex to decimal for "apduLength"; on failure the listener gets a null table.
                String tag_DE = TlvParser.find(list, "DE").value;
                String tag_DF43 = TlvParser.find(list, "DF43").value;
                String tag_DF15 = TlvParser.find(list, "DF15").value;

                try {
                    boolean isSuccess = false;
                    switch (Integer.parseInt(tag_DE, 16)) {
                        case 0x00:
                            isSuccess = true;
                            break;

                        case 0x01:
                            isSuccess = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command80, (byte) 0x0C);
                            return;
                    }

                    Hashtable<String, String> decodeData = null;
                    if (isSuccess) {
                        if (tag_DF15 == null) {
                            sendCommandNoData(Commands.command80, (byte) 0x0C);
                            return;
                        }
                        decodeData = new Hashtable<String, String>();
                        decodeData.put("apdu", tag_DF15);
                        if (tag_DF43 != null) {
                            decodeData.put("apduLength", String.valueOf(Integer.parseInt(tag_DF43, 16)));
                        }
                    }
                    listener.onApduResult(isSuccess, decodeData);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command80, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command83)) { // read bootloader tags result
                // Tag read result from DF54. On SUCCESS the tag, length and value strings of every
                // other item are concatenated in list order, DF54 skipped regardless of case; an
                // empty result is rejected with 0x0C. Other statuses report an empty data string.
                String result = TlvParser.find(list, "DF54").value;

                try {
                    AudioDevice.TagStatus tagStatus;
                    switch (Integer.parseInt(result, 16)) {
                        case 0x00:
                            tagStatus = AudioDevice.TagStatus.SUCCESS;
                            break;

                        case 0x01:
                            tagStatus = AudioDevice.TagStatus.TAG_NOT_FOUND;
                            break;

                        case 0x02:
                            tagStatus = AudioDevice.TagStatus.TAG_INCORRECT;
                            break;

                        case 0x03:
                            tagStatus = AudioDevice.TagStatus.BOOTLOADER_NOT_SUPPORT;
                            break;

                        default:
                            sendCommandNoData(Commands.command82, (byte) 0x0C);
                            return;
                    }

                    String data = "";
                    if (tagStatus == AudioDevice.TagStatus.SUCCESS) {
                        for (int i = 0; i < list.size(); i++) {
                            TlvItem item = list.get(i);
                            if (!item.tag.equalsIgnoreCase("DF54")) {
                                data += item.tag;
                                data += item.length;
                                data += item.value;
                            }
                        }

                        if (data.equals("")) {
                            sendCommandNoData(Commands.command82, (byte) 0x0C);
                            return;
                        }
                    }

                    listener.onReadTagsResult(tagStatus, data);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command82, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command85)) { // write bootloader tags
                // Tag write result from DF55; here code 0x02 is LENGTH_INCORRECT, while the read
                // branch maps 0x02 to TAG_INCORRECT.
                String result = TlvParser.find(list, "DF55").value;

                try {
                    AudioDevice.TagStatus tagStatus;
                    switch (Integer.parseInt(result, 16)) {
                        case 0x00:
                            tagStatus = AudioDevice.TagStatus.SUCCESS;
                            break;

                        case 0x01:
                            tagStatus = AudioDevice.TagStatus.TAG_NOT_FOUND;
                            break;

                        case 0x02:
                            tagStatus = AudioDevice.TagStatus.LENGTH_INCORRECT;
                            break;

                        case 0x03:
                            tagStatus = AudioDevice.TagStatus.TLV_INCORRECT;
                            break;

                        case 0x04:
                            tagStatus = AudioDevice.TagStatus.BOOTLOADER_NOT_SUPPORT;
                            break;

                        default:
                            sendCommandNoData(Commands.command84, (byte) 0x0C);
                            return;
                    }

                    listener.onWriteTagsResult(tagStatus);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command84, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command63)) {
                // PIN block result: CE and DF05 are both required and reported as "epb" and
                // "pinKsn", a different key from the "ksn" used by the command16 branch.
                String tag_ce = TlvParser.find(list, "CE").value;
                String tag_df05 = TlvParser.find(list, "DF05").value;

                if (tag_ce == null || tag_df05 == null) {
                    sendCommandNoData(Commands.command62, (byte) 0x0C);
                    return;
                }

                Hashtable<String, String> decodeData = new Hashtable<String, String>();
                if (tag_ce != null) {
                    decodeData.put("epb", tag_ce);
                }
                if (tag_df05 != null) {
                    decodeData.put("pinKsn", tag_df05);
                }
                listener.onPinBlockResult(decodeData);

            } else if (Arrays.equals(frame.getHeader(), Commands.command08)) {
                // Echo check that wakes the AudioConfig waiter: DF45 must hold bytes counting up
                // from 0, compared with i & 0xFF so the pattern wraps after 0xFF. "00010203" wakes
                // it with true; "00010303" fails at index 2 and wakes it with false, as does a
                // missing DF45. No reply frame is sent.
                String data = TlvParser.find(list, "DF45").value;

                if (data != null) {
                    byte[] original = TlvUtil.hexToBytes(data);
                    for (int i = 0; i < original.length; i++) {
                        if ((original[i] & 0xFF) != (i & 0xFF)) {
                            AudioConfig.wakeWaiter(false);
                            return;
                        }
                    }

                    AudioConfig.wakeWaiter(true);
                    return;
                } else {
                    AudioConfig.wakeWaiter(false);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command34)) {
                // Acknowledged with command35 before onCommand34Result; a missing or unknown DE
                // gets 0x0C instead.
                String tag_DE = TlvParser.find(list, "DE").value;
                try {
                    boolean isSuccess = false;
                    switch (Integer.parseInt(tag_DE, 16)) {
                        case 0x00:
                            isSuccess = true;
                            break;

                        case 0x01:
                            isSuccess = false;
                            break;

                        default:
                            sendCommandNoData(Commands.command35, (byte) 0x0C);
                            return;
                    }

                    sendCommandNoData(Commands.command35, (byte) 0x00);
                    listener.onCommand34Result(isSuccess);

                } catch (Exception e) {
                    sendCommandNoData(Commands.command35, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command29)) {

                // DF35 is checked first and reported through onAmountCancelled; otherwise DE goes
                // to onSetAmountResult. Success sends no acknowledgement, and a frame with neither
                // tag gets command28 with 0x0C.
                String tag_DE = TlvParser.find(list, "DE").value;
                String tag_df35 = TlvParser.find(list, "DF35").value;
                try {
                    boolean isSuccess = false;
                    if (tag_df35 != null) {
                        switch (Integer.parseInt(tag_df35, 16)) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command28, (byte) 0x0C);
                                return;
                        }

                        listener.onAmountCancelled(isSuccess);
                    } else if (tag_DE != null) {
                        switch (Integer.parseInt(tag_DE, 16)) {
                            case 0x00:
                                isSuccess = true;
                                break;

                            case 0x01:
                                isSuccess = false;
                                break;

                            default:
                                sendCommandNoData(Commands.command28, (byte) 0x0C);
                                return;
                        }

                        listener.onSetAmountResult(isSuccess);
                    } else {
                        sendCommandNoData(Commands.command28, (byte) 0x0C);
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command28, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command30)) {
                // Amount entered on the device. DF53 0x00 requires 9F02, 5F2A and 5F36 and reports
                // the amount with its currency code; 0x01 reports a cancel; 0x02 is only
                // acknowledged; a missing DF53 gets 0x0C.
                String amount = TlvParser.find(list, "9F02").value;
                String otherAmount = TlvParser.find(list, "9F03").value;
                String currency = TlvParser.find(list, "5F2A").value;
                String decimals = TlvParser.find(list, "5F36").value;
                String tt = TlvParser.find(list, "9C").value;
                String df53 = TlvParser.find(list, "DF53").value;
                if (df53 == null) {
                    sendCommandNoData(Commands.command31, (byte) 0x0C);
                } else {
                    try {
                        switch (Integer.parseInt(df53, 16)) {
                            case 0x00:
                                if (amount == null || currency == null || decimals == null) {
                                    sendCommandNoData(Commands.command31, (byte) 0x0C);
                                    break;
                                }

                                // 5F36 gives the number of decimals: amount "000000012345" with
                                // "02" becomes "0000000123.45", and the loop strips leading zeros
                                // to "123.45"; "000000000050" ends as "0.50" because a leading
                                // "0." is kept. More decimals than digits makes substring throw,
                                // which leads to a 0x0C reply.
                                int decimalNum = Integer.parseInt(decimals, 16);
                                if (decimalNum > 0) {
                                    amount = amount.substring(0, amount.length()-decimalNum)+"."+amount.substring(amount.length()-decimalNum);
                                }
                                while (amount.startsWith("0") && !amount.startsWith("0.")) {
                                    amount = amount.substring(1);
                                }

                                Hashtable<String, String> decodeData = new Hashtable<String, String>();
                                decodeData.put("amount", amount);
                                decodeData.put("currencyCode", currency);
                                sendCommandNoData(Commands.command31, (byte) 0x00);
                                listener.onAmountEntered(decodeData);
                                break;

                            case 0x01:
                                sendCommandNoData(Commands.command31, (byte) 0x00);
                                listener.onAmountCancelled(true);
                                break;

                            case 0x02:
                                sendCommandNoData(Commands.command31, (byte) 0x00);
                                break;

                            default:
                                sendCommandNoData(Commands.command31, (byte) 0x0C);
                                return;
                        }
                    } catch (Exception e) {
                        sendCommandNoData(Commands.command31, (byte) 0x0C);
                    }
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command67)) {
                // Errors are answered with command66, the header cancelTransaction sends. DF35
                // 0x00 reports an entry cancel and 0x01 CMD_NOT_AVAILABLE; DE 0x00 is silent and
                // 0x01 warns. Success sends no reply.
                String tag_DE = TlvParser.find(list, "DE").value;
                String tag_df35 = TlvParser.find(list, "DF35").value;
                try {
                    if (tag_df35 != null) {
                        switch (Integer.parseInt(tag_df35, 16)) {
                            case 0x00:
                                listener.onEntryResult(AudioDevice.EntryResult.CANCEL, "");
                                break;

                            case 0x01:
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                                break;

                            default:
                                sendCommandNoData(Commands.command66, (byte) 0x0C);
                                return;
                        }
                    } else if (tag_DE != null) {
                        switch (Integer.parseInt(tag_DE, 16)) {
                            case 0x00:
                                break;

                            case 0x01:
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                                break;

                            default:
                                sendCommandNoData(Commands.command66, (byte) 0x0C);
                                return;
                        }
                    } else {
                        sendCommandNoData(Commands.command66, (byte) 0x0C);
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command66, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command68)) {
                // Entry result. DF35 is checked first and acknowledged with command69 before its
                // callback; otherwise DF56 gives the result, and a frame with neither tag gets
                // 0x0C.
                String tag_DF35 = TlvParser.find(list, "DF35").value;
                String tag_DF56 = TlvParser.find(list, "DF56").value;
                String tag_DF2D = TlvParser.find(list, "DF2D").value;
                try {
                    if (tag_DF35 != null) {
                        switch (Integer.parseInt(tag_DF35, 16)) {
                            case 0x00:
                                sendCommandNoData(Commands.command69, (byte) 0x00);
                                listener.onEntryResult(AudioDevice.EntryResult.CANCEL, "");
                                break;

                            case 0x01:
                                sendCommandNoData(Commands.command69, (byte) 0x00);
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                                break;

                            default:
                                sendCommandNoData(Commands.command69, (byte) 0x0C);
                                return;
                        }
                    } else if (tag_DF56 != null) {
                        String amount = tag_DF2D;
                        AudioDevice.EntryResult entryResult;
                        switch (Integer.parseInt(tag_DF56, 16)) {
                            case 0x00:
                                entryResult = AudioDevice.EntryResult.ENTERED;
                                if (tag_DF2D == null) {
                                    sendCommandNoData(Commands.command69, (byte) 0x0C);
                                    return;
                                }
                                // For ENTERED each byte of DF2D is appended as its decimal value,
                                // so "0105" gives "15" and "010203" gives "123".
                                byte[] data = TlvUtil.hexToBytes(tag_DF2D);
                                amount = "";
                                for (int i = 0; i < data.length; i++) {
                                    amount += data[i];
                                }
                                break;

                            case 0x01:
                                entryResult = AudioDevice.EntryResult.TIMEOUT;
                                break;

                            case 0x02:
                                entryResult = AudioDevice.EntryResult.WRONG_LENGTH;
                                break;

                            case 0x03:
                                entryResult = AudioDevice.EntryResult.CANCEL;
                                break;

                            case 0x04:
                                entryResult = AudioDevice.EntryResult.BYPASS;
                                break;

                            default:
                                sendCommandNoData(Commands.command69, (byte) 0x0C);
                                return;
                        }

                        // For results other than ENTERED the amount is the DF2D hex as received,
                        // or empty when the tag is absent.
                        if (amount == null) {
                            amount = "";
                        }
                        sendCommandNoData(Commands.command69, (byte) 0x00);
                        listener.onEntryResult(entryResult, amount);
                    } else {
                        sendCommandNoData(Commands.command69, (byte) 0x0C);
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command69, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command87)) {
                // Outcome of a command86 request whose DF59 holds a command header, as built by
                // sendCardStatus, sendPinCancel, sendSkipStep, sendInputCancel and
                // sendAmountCancel. DF59 must be exactly four hex digits, two bytes, before it is
                // compared with the Commands arrays. DE 0x00 reports success for command10 and
                // command28 and is silent for the other listed headers; DE 0x01 reports failure or
                // CMD_NOT_AVAILABLE. Unknown headers get 0x0C, and success sends no reply.
                String tag_DE = TlvParser.find(list, "DE").value;
                String tag_df59 = TlvParser.find(list, "DF59").value;

                if (tag_DE == null || tag_df59 == null || tag_df59.length() != 4) {
                    sendCommandNoData(Commands.command86, (byte) 0x0C);
                    return;
                }

                try {
                    byte[] data = TlvUtil.hexToBytes(tag_df59);
                    switch (Integer.parseInt(tag_DE, 16)) {
                        case 0x00:
                            if (Arrays.equals(data, Commands.command10)) {
                                listener.onCheckCardCancelled(true);
                            } else if (Arrays.equals(data, Commands.command66)) {
                            } else if (Arrays.equals(data, Commands.command42)) {
                            } else if (Arrays.equals(data, Commands.command38)) {
                            } else if (Arrays.equals(data, Commands.command32)) {
                            } else if (Arrays.equals(data, Commands.command28)) {
                                listener.onAmountCancelled(true);
                            } else {
                                sendCommandNoData(Commands.command86, (byte) 0x0C);
                            }
                            return;

                        case 0x01:
                            if (Arrays.equals(data, Commands.command10)) {
                                listener.onCheckCardCancelled(false);
                            } else if (Arrays.equals(data, Commands.command66)) {
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                            } else if (Arrays.equals(data, Commands.command42)) {
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                            } else if (Arrays.equals(data, Commands.command38)) {
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                            } else if (Arrays.equals(data, Commands.command32)) {
                                listener.onDeviceWarning(AudioDevice.DeviceWarning.CMD_NOT_AVAILABLE);
                            } else if (Arrays.equals(data, Commands.command28)) {
                                listener.onAmountCancelled(false);
                            } else {
                                sendCommandNoData(Commands.command86, (byte) 0x0C);
                            }
                            return;

                        default:
                            sendCommandNoData(Commands.command86, (byte) 0x0C);
                            return;
                    }

                } catch (Exception e) {
                    sendCommandNoData(Commands.command86, (byte) 0x0C);
                }

            } else if (Arrays.equals(frame.getHeader(), Commands.command61)) {
                // Only DF2C is required and passed on; no acknowledgement is sent on success.
                String tag_DF2C = TlvParser.find(list, "DF2C").value;
                String tag_DF2E = TlvParser.find(list, "DF2E").value;

                if (tag_DF2C == null) {
                    sendCommandNoData(Commands.command60, (byte) 0x0C);
                    return;
                }
                listener.onTagDF2C(tag_DF2C);

            } else if (Arrays.equals(frame.getHeader(), Commands.command09)) {
                // Resend request: pendingCommand, kept by the check near the top of this method,
                // is sent again unless it is null or its second header byte is odd, in which case
                // the listener is told nothing is pending.
                if (pendingCommand == null || pendingCommand.getHeader()[1] % 2 != 0) {
                    listener.onNoPendingCommand();
                } else {
                    link.send(pendingCommand);
                }

            }
        }
    }

    /**
     * Used for replies from handleResponse: stores the frame as pendingCommand, replacing whatever
     * was outstanding, and leaves retryCount unchanged. The end byte is the 0x00 or 0x0C result
     * the branch chose.
     */
    private void sendCommand(byte[] header, byte end, byte[] payload) {
        pendingCommand = new Frame(header, (byte) 0x00, end, payload);
        link.send(pendingCommand);
    }

    private void sendCommandNoData(byte[] header, byte end) {
        sendCommand(header, end, null);
    }

    /**
     * Resends pendingCommand with the given sequence byte and counts the attempt; nothing is sent
     * while pendingCommand is null. Once retryCount reaches 2, sequences 0x00 and 0x0F report
     * CRC_ERROR and any other, such as 0x0C, reports COMM_ERROR, and this repeats on every later
     * NAK until a public sender resets the count.
     */
    private void sendNak(byte sendSeq) {
        if (retryCount < 2) {
            if (pendingCommand != null) {
                retryCount++;
                Frame frame = pendingCommand.copy();
                frame.setSequence(sendSeq);
                link.send(frame);
            }

        } else {
            if (sendSeq == (byte) 0x00 || sendSeq == (byte) 0x0F) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.CRC_ERROR);
            } else {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_ERROR);
            }
        }
    }

    /**
     * Pattern shared by the public senders below: a null link gives COMM_LINK_UNINITIALIZED, a
     * device that is not ready gives onDeviceNotReady, and only then is retryCount reset and the
     * new frame stored in pendingCommand and sent. Here the command86 payload is a DF59 TLV
     * wrapping the command10 header, which the command87 branch decodes against the same header.
     */
    protected final void sendCardStatus() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        // The header bytes become TLV data: the hex length divided by 2 is the byte count passed
        // to encodeLength.
        String cardStatus = TlvUtil.bytesToHex(Commands.command10);
        String result = "";
        result += "DF59" + TlvUtil.encodeLength(cardStatus.length() / 2) + cardStatus;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command86, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Same DF59 request as sendCardStatus, carrying the command66 header; the command87 branch
     * reports CMD_NOT_AVAILABLE for DE 0x01 and nothing for DE 0x00.
     */
    protected final void sendPinCancel() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String cardStatus = TlvUtil.bytesToHex(Commands.command66);
        String result = "";
        result += "DF59" + TlvUtil.encodeLength(cardStatus.length() / 2) + cardStatus;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command86, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Same DF59 request carrying the command38 header, which is also the header setTimeout sends.
     */
    protected final void sendSkipStep() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String cardStatus = TlvUtil.bytesToHex(Commands.command38);
        String result = "";
        result += "DF59" + TlvUtil.encodeLength(cardStatus.length() / 2) + cardStatus;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command86, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Same DF59 request carrying the command32 header, which is also the header of the amount
     * frames from startTransaction and the command72 branch.
     */
    protected final void sendInputCancel() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String cardStatus = TlvUtil.bytesToHex(Commands.command32);
        String result = "";
        result += "DF59" + TlvUtil.encodeLength(cardStatus.length() / 2) + cardStatus;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command86, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Builds a command10 payload: DF39 from the link state, card type DF02 "01", then the optional
     * DF0E, DF60, DF21 and CA from the map in that order. A null map sends only the first two
     * tags.
     */
    protected final void startCheckCard(Hashtable<String, Object> data) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        // DF39 carries the hex of the BluetoothLink.modeCodes entry for the current link state.
        String timeout = Integer.toHexString(BluetoothLink.modeCodes.get(link.getState()));
        String result = "";
        result += "DF39" + TlvUtil.encodeLength(timeout.length() / 2) + timeout;
        String cardType = "01";
        result += "DF02" + TlvUtil.encodeLength(cardType.length() / 2) + cardType;

        // Each optional entry is encoded by TlvUtil.encodeTlv; a null encoding or any exception
        // aborts with INPUT_INVALID before anything is sent, so pendingCommand and retryCount stay
        // unchanged.
        try {
            if (data != null) {
                if (data.get("checkCardMode") != null) {
                    String checkCardMode = TlvUtil.encodeTlv(data.get("checkCardMode"), "DF0E");
                    if (checkCardMode == null) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                        return;
                    } else {
                        result += checkCardMode;
                    }
                }

                if (data.get("checkCardTimeout") != null) {
                    String checkCardTimeoutStr = TlvUtil.encodeTlv(data.get("checkCardTimeout"), "DF60");
                    if (checkCardTimeoutStr == null) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                        return;
                    } else {
                        result += checkCardTimeoutStr;
                    }
                }

                if (data.get("orderID") != null) {
                    String orderIDStr = TlvUtil.encodeTlv(data.get("orderID"), "DF21");
                    if (orderIDStr == null) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                        return;
                    } else {
                        result += orderIDStr;
                    }
                }

                if (data.get("randomNumber") != null) {
                    String randomNumberStr = TlvUtil.encodeTlv(data.get("randomNumber"), "CA");
                    if (randomNumberStr == null) {
                        listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                        return;
                    } else {
                        result += randomNumberStr;
                    }
                }
            }
        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command10, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Same DF59 request carrying the command28 header; the command87 branch reports
     * onAmountCancelled with true for DE 0x00 and false for DE 0x01.
     */
    protected final void sendAmountCancel() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String cardStatus = TlvUtil.bytesToHex(Commands.command28);
        String result = "";
        result += "DF59" + TlvUtil.encodeLength(cardStatus.length() / 2) + cardStatus;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command86, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Builds DF32 (optional), 5F2A (required) and DF65 (optional) in that order and sends them
     * with command28; a missing currencyCode or a null encoding ends with INPUT_INVALID and
     * nothing sent.
     */
    protected final void setAmount(Hashtable<String, Object> data) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String result = "";
        if (data.get("currencyCharacters") != null) {
            String str = TlvUtil.encodeTlv(data.get("currencyCharacters"), "DF32");
            if (str == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return;
            } else {
                result += str;
            }
        }

        if (data.get("currencyCode") != null) {
            String str = TlvUtil.encodeTlv(data.get("currencyCode"), "5F2A");
            if (str == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return;
            } else {
                result += str;
            }
        } else {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        if (data.get("setAmountTimeout") != null) {
            String str = TlvUtil.encodeTlv(data.get("setAmountTimeout"), "DF65");
            if (str == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return;
            } else {
                result += str;
            }
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command28, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * DF0A lists the wanted tags as concatenated tag bytes: eight one-byte and seven two-byte tags
     * make 44 hex digits, so encodeLength gets 22. The command02 branch reads these tags back into
     * the device info table.
     */
    protected final void requestDeviceInfo() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String tags = "";
        tags += "D3";
        tags += "DF12";
        tags += "D7";
        tags += "D6";
        tags += "D8";
        tags += "D9";
        tags += "DA";
        tags += "DB";
        tags += "DF05";
        tags += "DF06";
        tags += "DF07";
        tags += "DF31";
        tags += "DF3F";
        tags += "DF40";
        tags += "D4";
        String deviceInfo = tags;
        String result = "";
        result += "DF0A" + TlvUtil.encodeLength(deviceInfo.length() / 2) + deviceInfo;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command01, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Sends the same bare command54 frame as startMsrRead; only magneticMode differs, and it is
     * cleared before sending so later command55 and command56 results go to onCardDataResult.
     */
    protected final void stopMsrRead() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        magneticMode = false;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command54, (byte) 0x00, (byte) 0x00, null);
        link.send(pendingCommand);
    }

    /**
     * Sets magneticMode before sending, so the command55 and command56 results are reported
     * through onPanRead.
     */
    protected final void startMsrRead() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        magneticMode = true;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command54, (byte) 0x00, (byte) 0x00, null);
        link.send(pendingCommand);
    }

    /**
     * Like startCheckCard with card type "00" and a fixed DF0E of MSR. magneticMode is set only
     * after the frame is sent, and only when every step before succeeded, so the command12 result
     * goes to onSwipeResult.
     */
    protected final void startCardSwipe() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String timeout = Integer.toHexString(BluetoothLink.modeCodes.get(link.getState()));
        String result = "";
        result += "DF39" + TlvUtil.encodeLength(timeout.length() / 2) + timeout;
        String cardType = "00";
        result += "DF02" + TlvUtil.encodeLength(cardType.length() / 2) + cardType;

        try {
            String str = TlvUtil.encodeTlv(AudioDevice.InterfaceType.MSR, "DF0E");
            if (str == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return;
            } else {
                result = result + str;
            }
        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command10, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);

        magneticMode = true;
    }

    /**
     * DF24 holds the timeout as formatted by TlvUtil.formatValue for an Integer and is sent with
     * command38, the header sendSkipStep wraps in DF59.
     */
    protected final void setTimeout(int timeoutSeconds) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String timeout = TlvUtil.formatValue(Integer.valueOf(timeoutSeconds), Integer.class);
        String result = "";
        result += "DF24" + TlvUtil.encodeLength(timeout.length() / 2) + timeout;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command38, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * The DE value is inverted: enabled sends 00 and disabled sends 01, in a command50 frame.
     */
    protected final void setBypassMode(boolean enabled) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String bypass = "";
        if (enabled) {
            bypass = "00";
        } else {
            bypass = "01";
        }
        String result = "";
        result += "DE" + TlvUtil.encodeLength(bypass.length() / 2) + bypass;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command50, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * A null message is sent as an empty DF3B; non-hex text is rejected with INPUT_INVALID before
     * a frame is built.
     */
    protected final void sendDisplayMessage(String hexMessage) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        if (hexMessage == null) {
            hexMessage = "";
        }

        if (!hexMessage.equals("") && !TlvUtil.isHex(hexMessage)) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        String cardStatus_df3b = hexMessage;
        String result = "";
        result += "DF3B" + TlvUtil.encodeLength(cardStatus_df3b.length() / 2) + cardStatus_df3b;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command44, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Expects exactly 12 characters read as six decimal pairs, each stored as one byte:
     * "101112131415" becomes bytes 10 to 15 and is sent in DF04 as "0A0B0C0D0E0F". A pair that is
     * not a decimal number gives INPUT_INVALID.
     */
    protected final void setTerminalTime(String terminalTime) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        if (terminalTime.length() != 12) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        byte[] terminalTimeBytes = null;
        try {
            terminalTimeBytes = new byte[terminalTime.length()/2];
            for (int i = 0; i < terminalTime.length()-1; i+=2) {
                terminalTimeBytes[i/2] = (byte) Integer.parseInt(terminalTime.substring(i, i+2));
            }
        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        String terminalTime_df_04 = TlvUtil.bytesToHex(terminalTimeBytes);
        String result = "";
        result += "DF04" + TlvUtil.encodeLength(terminalTime_df_04.length() / 2) + terminalTime_df_04;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command24, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * As in setBypassMode the DE flag is inverted: enabled sends 00 and disabled 01, here in a
     * command52 frame.
     */
    protected final void setCardReaderEnabled(boolean enabled) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String disable = "";
        if (enabled) {
            disable = "00";
        } else {
            disable = "01";
        }
        String result = "";
        result += "DE" + TlvUtil.encodeLength(disable.length() / 2) + disable;

        retryCount = 0;
        pendingCommand = new Frame(Commands.command52, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Returns true once the amount TLV is sent or stored, false after any warning. At least one of
     * amount and cashbackAmount is needed; TlvUtil.buildAmountTlv encodes them with currencyCode
     * and transactionType, and DF32 is appended when given. A null map throws inside the try and
     * is reported as INPUT_INVALID.
     */
    protected final boolean startTransaction(Hashtable<String, Object> data) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return false;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return false;
        }

        String tlv = "";
        try {
            Object amount = data.get("amount");
            Object cashbackAmount = data.get("cashbackAmount");

            if (amount == null && cashbackAmount == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return false;
            }

            Object currencyCode = data.get("currencyCode");
            Object transactionType = data.get("transactionType");
            String amountTlv = TlvUtil.buildAmountTlv(amount, cashbackAmount, currencyCode, transactionType);
            if (amountTlv == null) {
                listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                return false;
            } else {
                tlv += amountTlv;
            }

            Object currencyCharacters = data.get("currencyCharacters");
            if (currencyCharacters != null) {
                String currencyCharactersStr = TlvUtil.encodeTlv(currencyCharacters, "DF32");
                if (currencyCharactersStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return false;
                } else {
                    tlv += currencyCharactersStr;
                }
            }

        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return false;
        }

        // send now if the device already asked for the amount, otherwise keep it until it does
        if (amountPending || transactionCode.equals("030000")) {
            // retryCount is reset as in the other senders, and amountPending is cleared so the
            // next call stores its amount again until the device asks.
            retryCount = 0;
            pendingCommand = new Frame(Commands.command32, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(tlv));
            amountPending = false;
            link.send(pendingCommand);

        } else {
            // Kept until the command72 branch sends it; a second call before then overwrites the
            // stored amount.
            pendingAmount = tlv;
        }

        return true;
    }

    /**
     * Builds a command26 payload: DF39 from the link state, then in this order the optional DF20,
     * DF21, CA, DF60, DF61, DF64, DF65, DF67 and DF68, the amount TLV when amount or
     * cashbackAmount is given, DF04 and DF32. Any failed encoding or a null map aborts with
     * INPUT_INVALID before pendingCommand changes.
     */
    protected final void startEmvTransaction(Hashtable<String, Object> data) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String timeout = Integer.toHexString(BluetoothLink.modeCodes.get(link.getState()));
        String result = "";
        result += "DF39" + TlvUtil.encodeLength(timeout.length() / 2) + timeout;

        try {
            if (data.get("emvOption") != null) {
                String emvOptionStr = TlvUtil.encodeTlv(data.get("emvOption"), "DF20");
                if (emvOptionStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += emvOptionStr;
                }
            }

            if (data.get("orderID") != null) {
                String orderIDStr = TlvUtil.encodeTlv(data.get("orderID"), "DF21");
                if (orderIDStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += orderIDStr;
                }
            }

            if (data.get("randomNumber") != null) {
                String randomNumberStr = TlvUtil.encodeTlv(data.get("randomNumber"), "CA");
                if (randomNumberStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += randomNumberStr;
                }
            }

            if (data.get("checkCardTimeout") != null) {
                String checkCardTimeoutStr = TlvUtil.encodeTlv(data.get("checkCardTimeout"), "DF60");
                if (checkCardTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += checkCardTimeoutStr;
                }
            }

            if (data.get("pinEntryTimeout") != null) {
                String pinEntryTimeoutStr = TlvUtil.encodeTlv(data.get("pinEntryTimeout"), "DF61");
                if (pinEntryTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += pinEntryTimeoutStr;
                }
            }

            if (data.get("selectApplicationTimeout") != null) {
                String selectApplicationTimeoutStr = TlvUtil.encodeTlv(data.get("selectApplicationTimeout"), "DF64");
                if (selectApplicationTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += selectApplicationTimeoutStr;
                }
            }

            if (data.get("setAmountTimeout") != null) {
                String setAmountTimeoutStr = TlvUtil.encodeTlv(data.get("setAmountTimeout"), "DF65");
                if (setAmountTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += setAmountTimeoutStr;
                }
            }

            if (data.get("onlineProcessTimeout") != null) {
                String onlineProcessTimeoutStr = TlvUtil.encodeTlv(data.get("onlineProcessTimeout"), "DF67");
                if (onlineProcessTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += onlineProcessTimeoutStr;
                }
            }

            if (data.get("finalConfirmTimeout") != null) {
                String finalConfirmTimeoutStr = TlvUtil.encodeTlv(data.get("finalConfirmTimeout"), "DF68");
                if (finalConfirmTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += finalConfirmTimeoutStr;
                }
            }

            Object amount = data.get("amount");
            Object cashbackAmount = data.get("cashbackAmount");

            if (amount != null || cashbackAmount != null) {
                Object currencyCode = data.get("currencyCode");
                Object transactionType = data.get("transactionType");
                String amountTlv = TlvUtil.buildAmountTlv(amount, cashbackAmount, currencyCode, transactionType);
                if (amountTlv == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += amountTlv;
                }
            }

            if (data.get("terminalTime") != null) {
                String terminalTimeStr = TlvUtil.encodeTlv(data.get("terminalTime"), "DF04");
                if (terminalTimeStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += terminalTimeStr;
                }
            }

            if (data.get("currencyCharacters") != null) {
                String currencyCharactersStr = TlvUtil.encodeTlv(data.get("currencyCharacters"), "DF32");
                if (currencyCharactersStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += currencyCharactersStr;
                }
            }

        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command26, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }

    /**
     * Sends command66 with no payload; sendPinCancel instead wraps the command66 header in DF59
     * inside a command86 frame.
     */
    protected final void cancelTransaction() {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command66, (byte) 0x00, (byte) 0x00, null);
        link.send(pendingCommand);
    }

    /**
     * DF61 is added only when pinEntryTimeout is present; without it command14 goes out with no
     * tags. The command15 branch answers its errors with the same command14 header.
     */
    protected final void setPinEntryTimeout(Hashtable<String, Object> data) {
        if (link == null) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.COMM_LINK_UNINITIALIZED);
            return;
        }

        if (!listener.isDeviceReady()) {
            listener.onDeviceNotReady();
            return;
        }

        String result = "";
        try {
            if (data.get("pinEntryTimeout") != null) {
                String pinEntryTimeoutStr = TlvUtil.encodeTlv(data.get("pinEntryTimeout"), "DF61");
                if (pinEntryTimeoutStr == null) {
                    listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
                    return;
                } else {
                    result += pinEntryTimeoutStr;
                }
            }
        } catch (Exception ex) {
            listener.onDeviceWarning(AudioDevice.DeviceWarning.INPUT_INVALID);
            return;
        }

        retryCount = 0;
        pendingCommand = new Frame(Commands.command14, (byte) 0x00, (byte) 0x00, TlvUtil.hexToBytes(result));
        link.send(pendingCommand);
    }
}
