/*
 * Holds one protocol message: two header bytes, a 2-bit type, a 4-bit code and a body. The byte
 * constructor reads type and code from the third byte and a big-endian 16-bit body length from the
 * fourth and fifth bytes; toBytes writes that layout back and appends a CRC computed over
 * everything before it. An odd second header byte marks the packet as extended.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

final class Packet {

	private byte[] header; // 2 bytes
	private byte type; // 2 bits
	private byte code; // 4 bits
	private byte[] body;
	private boolean extended;

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		return copy();
	}

	protected Packet(byte[] header, byte type, byte code, byte[] payload) {
		this.header = header;
		this.type = type;
		this.code = code;
		this.body = payload;

		// Java's % keeps the sign, so a byte such as 0x83 gives -1; only odd values from 0x01 to
		// 0x7F set extended.
		if (header[1] % 2 == 1) {
			extended = true;
		}
	}

	protected Packet(byte[] data) {
		this.header = new byte[2];
		System.arraycopy(data, 0, this.header, 0, Math.min(data.length, this.header.length));

		if (data.length > 2) {
			this.type = (byte) ((data[2] >> 6) & 3);
			this.code = (byte) (data[2] & 0xf);
		}
		int length = data.length > 4 ? ((data[3] & 0xff) << 8) | (data[4] & 0xff) : 0;
		// The body takes the smaller of the declared length and the bytes after offset 5; e.g. 7
		// bytes declaring length 3 give a 2-byte body, and bytes past the declared length are
		// ignored.
		this.body = new byte[Math.min(length, Math.max(data.length - 5, 0))];
		if (this.body.length > 0) {
			System.arraycopy(data, 5, this.body, 0, this.body.length);
		}

		if (header[1] % 2 == 1) {
			extended = true;
		}
	}

	protected final byte[] getHeader() {
		return this.header;
	}

	protected final byte getType() {
		return this.type;
	}

	protected final byte getCode() {
		return this.code;
	}

	protected final byte[] getBody() {
		return this.body;
	}

	protected final boolean isExtended() {
		return extended;
	}

	protected final void setCode(byte code) {
		this.code = code;
	}

	protected final byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(this.header, 0, this.header.length);
		// Both are masked, so a code of 0x12 is written as 0x2.
		baos.write(((type & 3) << 6) | (code & 0xf));

		if (this.body != null) {
			baos.write((this.body.length >> 8) & 0xff);
			baos.write(this.body.length & 0xff);
			baos.write(this.body, 0, this.body.length);
		} else {
			baos.write(0);
			baos.write(0);
		}

		baos.write(CrcCalculator.calculate(baos.toByteArray()));

		return baos.toByteArray();
	}

	protected final Packet copy() {
		byte[] newHeader = new byte[this.header.length];
		System.arraycopy(this.header, 0, newHeader, 0, newHeader.length);

		byte[] newPayload = null;
		if (this.body != null) {
			newPayload = new byte[this.body.length];
			System.arraycopy(this.body, 0, newPayload, 0, newPayload.length);
		}

		return new Packet(newHeader, this.type, this.code, newPayload);
	}

}
