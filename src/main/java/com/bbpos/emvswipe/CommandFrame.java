package com.bbpos.emvswipe;

/**
 * A frame of the controller's own protocol that carries a payload: a command to the reader, or the
 * reader's reply or request. DeviceLink holds the wire layout.
 */
final class CommandFrame {

	private byte command;
	private byte[] payload;

	CommandFrame(byte command, byte[] payload) {
		this.command = command;
		// The payload array is held, not copied; null becomes empty, so length and writes never
		// see null.
		this.payload = (payload == null) ? new byte[0] : payload;
	}

	byte getCommand() {
		return command;
	}

	byte[] getPayload() {
		return payload;
	}

	int getPayloadLength() {
		return payload.length;
	}

}
