package com.bbpos.emvswipe;

/**
 * A status frame of the controller's own protocol: a command byte and one status byte, such as
 * 0xf0 (more follows) or 0xf2 (reset), and the acknowledgement sent back for it. DeviceLink holds
 * the wire layout.
 */
final class ResponseFrame {

	private byte command;
	private byte status;

	/**
	 * Both bytes are fixed at construction; nothing here changes them afterwards.
	 */
	ResponseFrame(byte command, byte status) {
		this.command = command;
		this.status = status;
	}

	byte getCommand() {
		return command;
	}

	byte getStatus() {
		return status;
	}

}
