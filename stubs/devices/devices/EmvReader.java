/*
 * Stand-in: a card reader of the framed-TLV protocol that the reader engines com.bbpos.audio2 and
 * com.bbpos.audio speak. A frame is a 2-byte command code, a byte with the type in bits 7-6 and
 * the status in bits 3-0, a 2-byte body length, a BER-TLV body and an XOR check byte. The reader
 * answers device info, KSN, card check and its cancel, the EMV transaction (amount, application,
 * terminal time, PIN, final confirm, online process, result), the chip's data for the card number
 * and the audio test. Every answer is computed from the card a test or the start run swipes or
 * inserts and from the request (amount, PIN, random number). It knows nothing of its transport:
 * frames come in through receive (a byte stream) or frame (one whole frame) and go out through
 * the Output it is given. Events it sends wait for the host's acknowledgement (code + 0x8001)
 * before the next one goes.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class EmvReader {

	public interface Output {
		void send(byte[] frame);
	}

	public String ksn = "FFFF9876543210E00001";
	private final Output output;
	private Card inserted, swiped, transaction;
	private boolean checking;
	private String random, amount, terminalTime, pinBlock;
	private byte[] lastSent;
	private boolean awaitingAck;
	private final ArrayDeque<byte[]> events = new ArrayDeque<>();
	private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

	public EmvReader(Output output) {
		this.output = output;
	}

	// THE CARD

	public synchronized void swipe(Card card) {
		if (checking) {
			cardData(card, true);
		} else {
			swiped = card;
		}
	}

	public synchronized void insert(Card card) {
		inserted = card;
		if (checking) {
			cardData(card, false);
		}
	}

	public synchronized void remove() {
		inserted = null;
	}

	// FRAMES IN

	/** Bytes of a stream, put back together into frames by their length field. */
	public synchronized void receive(byte[] chunk) {
		stream.write(chunk, 0, chunk.length);
		byte[] bytes = stream.toByteArray();
		int start = 0;
		while (bytes.length - start >= 6) {
			int length = (((bytes[start + 3] & 0xff) << 8) | (bytes[start + 4] & 0xff)) + 6;
			if (bytes.length - start < length) {
				break;
			}
			byte[] frame = new byte[length];
			System.arraycopy(bytes, start, frame, 0, length);
			frame(frame);
			start += length;
		}
		stream.reset();
		stream.write(bytes, start, bytes.length - start);
	}

	/** One whole frame; anything else, or a frame that fails its check, is not heard. */
	public synchronized void frame(byte[] frame) {
		int length = frame.length < 6 ? -1 : ((frame[3] & 0xff) << 8) | (frame[4] & 0xff);
		if (length < 0 || frame.length < length + 6 || check(frame, length + 5) != frame[length + 5]) {
			return;
		}
		int code = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
		int status = frame[2] & 0x0f;
		if (status == 0x0f) {
			output.send(lastSent);
		} else if ((code & 1) == 1) {
			awaitingAck = false;
			next();
		} else if (status == 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 5; i < length + 5; i++) {
				body.append(String.format("%02X", frame[i] & 0xff));
			}
			command(code, parse(body.toString()));
		}
	}

	private void command(int code, Map<String, String> tlv) {
		switch (code) {
		case 0x8000: // device info
			reply(0x0001, tlv("D3", "0102") + tlv("D4", ascii("EMV")) + tlv("D6", ascii("1.0.0")) + tlv("D7", ascii("2.1.0"))
					+ tlv("DF12", ascii("1.0")) + tlv("D8", "0123456789ABCDEF") + tlv("D9", "4335") + tlv("DA", "00")
					+ tlv("DB", "00") + tlv("DF05", ksn) + tlv("DF06", ksn) + tlv("DF07", ksn) + tlv("DF31", "31000001")
					+ tlv("DF3F", "00") + tlv("DF40", "010101"));
			break;
		case 0x8238: // KSN
			reply(0x0239, tlv("DF05", ksn) + tlv("DF06", ksn) + tlv("DF07", ksn) + tlv("D8", "0123456789ABCDEF") + tlv("DF31", "31000001"));
			break;
		case 0x8100: // check card: say how it waits, then read what is there
			checking = true;
			random = tlv.get("CA");
			reply(0x0101, tlv("DF0E", tlv.getOrDefault("DF0E", "07")));
			if (swiped != null) {
				cardData(swiped, true);
				swiped = null;
			} else if (inserted != null) {
				cardData(inserted, false);
			}
			break;
		case 0x8010: // cancel
			String cancelled = tlv.get("DF59");
			boolean ok = "8100".equals(cancelled) ? checking : transaction != null;
			if ("8100".equals(cancelled)) {
				checking = false;
			} else {
				transaction = null;
			}
			reply(0x0011, tlv("DE", ok ? "00" : "01") + tlv("DF59", cancelled));
			break;
		case 0x8200: // start EMV
			transaction = (inserted != null && inserted.chip) ? inserted : null;
			reply(0x0201, tlv("DE", transaction != null ? "00" : "01"));
			random = tlv.get("CA");
			terminalTime = tlv.get("DF04");
			amount = tlv.get("9F02");
			pinBlock = "";
			if (transaction != null) {
				if (amount == null) {
					event(0x0240, "");
				} else {
					event(0x020A, tlv("DF27", ascii("PBOC DEBIT") + "00") + tlv("DF3E", "01"));
				}
			}
			break;
		case 0x8206: // amount
			amount = tlv.get("9F02");
			reply(0x0207, tlv("DE", "00"));
			if (transaction == null) { // no transaction: the amount is shown and confirmed on the keypad
				event(0x0208, tlv("DE", "00"));
				break;
			}
			event(0x020A, tlv("DF27", ascii("PBOC DEBIT") + "00") + tlv("DF3E", "01"));
			break;
		case 0x820C: // application chosen: the terminal time is asked for unless START_EMV gave it
			reply(0x020D, tlv("DE", "00"));
			event(terminalTime == null ? 0x0110 : 0x0212, "");
			break;
		case 0x8114: // terminal time
			terminalTime = tlv.get("DF04");
			reply(0x0115, tlv("DE", "00"));
			event(0x0212, "");
			break;
		case 0x8214: // PIN, one digit per byte; none is a bypass
			pinBlock = pinBlock(tlv.getOrDefault("DF28", ""));
			reply(0x0215, tlv("DE", "00"));
			event(0x0228, "");
			break;
		case 0x822C: // final confirmation
			reply(0x022D, tlv("DE", "00"));
			if ("00".equals(tlv.get("DE"))) {
				event(0x0248, tlv("DF3B", tlv("C4", maskedPan(transaction)) + tlv("C2", chipData(transaction, true))));
			} else {
				result(1);
			}
			break;
		case 0x822A: // ID verified
			reply(0x022B, tlv("DE", "00"));
			break;
		case 0x8218: // online result: 8A "00" approves
			reply(0x0219, tlv("DE", "00"));
			result("3030".equals(parse(tlv.getOrDefault("DF3B", "")).get("8A")) ? 0 : 2);
			break;
		case 0x822E: // the chip's data, for the card number
			if (inserted != null && inserted.chip) {
				reply(0x022F, tlv("DF35", "01"));
				event(0x0230, tlv("DF46", chipData(inserted, false)));
			} else {
				reply(0x022F, tlv("DF35", "00"));
			}
			break;
		case 0x800E: // audio test: the pattern comes back
			reply(0x000F, tlv("DF45", tlv.getOrDefault("DF45", "")));
			break;
		default:
			send(packet(code & 0x7fff | 1, 0x0d, ""));
		}
	}

	// FRAMES OUT

	private void cardData(Card card, boolean stripe) {
		checking = false;
		if (!stripe) {
			event(0x0102, tlv("DF50", card.chip ? "01" : "FF"));
			return;
		}
		String block = tlv("C1", "61") + tlv("C2", tlv("57", card.track2()) + tlv("5A", Card.padF(card.pan)))
				+ tlv("DF07", ksn) + tlv("5F24", card.expiry) + tlv("5F20", ascii(card.holder))
				+ (random == null ? "" : tlv("CA", random));
		event(0x0102, tlv("DF50", "02") + tlv("DF03", ascii(card.maskedPan())) + tlv("5F30", card.serviceCode + "F")
				+ tlv("DF41", block));
	}

	private void result(int code) {
		transaction = null;
		event(0x0226, tlv("DF2A", String.format("%02X", code)));
	}

	private void reply(int code, String body) {
		send(packet(code, 0, body));
	}

	private void event(int code, String body) {
		events.add(packet(code, 0, body));
		next();
	}

	private void next() {
		if (!awaitingAck && !events.isEmpty()) {
			awaitingAck = true;
			send(events.poll());
		}
	}

	private void send(byte[] frame) {
		lastSent = frame;
		output.send(frame);
	}

	private static byte[] packet(int code, int status, String body) {
		int length = body.length() / 2;
		byte[] frame = new byte[length + 6];
		frame[0] = (byte) (code >> 8);
		frame[1] = (byte) code;
		frame[2] = (byte) status;
		frame[3] = (byte) (length >> 8);
		frame[4] = (byte) length;
		for (int i = 0; i < length; i++) {
			frame[5 + i] = (byte) Integer.parseInt(body.substring(i * 2, i * 2 + 2), 16);
		}
		frame[length + 5] = check(frame, length + 5);
		return frame;
	}

	private static byte check(byte[] bytes, int length) {
		byte check = 0;
		for (int i = 0; i < length; i++) {
			check ^= bytes[i];
		}
		return check;
	}

	// CARD DATA

	/** The masked PAN as the reader reports it: hidden digits and padding as F. */
	private static String maskedPan(Card card) {
		return Card.padF(card.maskedPan().replace('*', 'F'));
	}

	/**
	 * The chip's data: PAN, track 2, expiry, and for a transaction the amount, the PIN block, the
	 * random number and a cryptogram over them.
	 */
	private String chipData(Card card, boolean transaction) {
		String data = tlv("5A", Card.padF(card.pan)) + tlv("57", card.track2()) + tlv("5F24", card.expiry + "31");
		if (transaction) {
			data += tlv("9F02", amount) + (pinBlock.isEmpty() ? "" : tlv("99", pinBlock))
					+ (random == null ? "" : tlv("9F37", random));
			data += tlv("9F26", digest(data).substring(0, 16));
		}
		return data;
	}

	/** ISO 9564 format 0: the PIN field XOR the 12 PAN digits before the check digit. */
	private String pinBlock(String digits) {
		if (digits.isEmpty()) {
			return "";
		}
		StringBuilder pin = new StringBuilder("0" + Integer.toHexString(digits.length() / 2));
		for (int i = 1; i < digits.length(); i += 2) {
			pin.append(digits.charAt(i));
		}
		while (pin.length() < 16) {
			pin.append('F');
		}
		String pan = "0000" + transaction.pan.substring(transaction.pan.length() - 13, transaction.pan.length() - 1);
		return String.format("%016X", Long.parseUnsignedLong(pin.toString(), 16) ^ Long.parseUnsignedLong(pan, 16));
	}

	private static String digest(String hex) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(hex.getBytes())) {
				out.append(String.format("%02X", b & 0xff));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// TLV

	static String tlv(String tag, String value) {
		int length = value.length() / 2;
		return tag + (length < 0x80 ? String.format("%02X", length)
				: length < 0x100 ? String.format("81%02X", length) : String.format("82%04X", length)) + value;
	}

	static String ascii(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : text.getBytes()) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/** Tag to value; tags of one or two bytes. */
	static Map<String, String> parse(String hex) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i + 4 <= hex.length();) {
			int t = i + ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2);
			int length = Integer.parseInt(hex.substring(t, t + 2), 16);
			int v = t + 2;
			if (length > 0x80) {
				v += (length - 0x80) * 2;
				length = Integer.parseInt(hex.substring(t + 2, v), 16);
			}
			map.put(hex.substring(i, t), hex.substring(v, v + length * 2));
			i = v + length * 2;
		}
		return map;
	}

}
