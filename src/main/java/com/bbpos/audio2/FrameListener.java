package com.bbpos.audio2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import com.bbpos.audio2.DeviceSession.DeviceMode;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * The link to the reader. In audio mode packets go out through an AudioSink and replies come in
 * through an AudioRecorder, which also become AudioTransfer's ends. Incoming bytes are put back
 * together into frames by their length field and handed to CommandProcessor.handleResponse.
 */
final class FrameListener {

	/**
	 * The largest packet for each mode, sent in DF39. Its hex form needs an even digit count.
	 */
	protected static final Map<DeviceMode, Integer> maxPacketLengths = new Hashtable<DeviceMode, Integer>();
	static {
		// 0xFE gives the hex "fe", an even number of digits.
		maxPacketLengths.put(DeviceMode.AUDIO, 0xFE);
	}

	private CommandProcessor processor;
	private DeviceMode mode;
	private ByteSink sink;
	private Poller poller;
	private ByteArrayOutputStream pending = new ByteArrayOutputStream();
	/**
	 * Set when a decoded audio frame is about to arrive: it stands alone, so what is left of it
	 * after the whole frames goes to handleResponse as a damaged frame.
	 */
	private boolean wholeFrame = false;

	protected FrameListener(DeviceSession session, CommandProcessor processor, DeviceMode mode, BluetoothSocket socket,
			BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ConnectParams params, boolean isCompany) {
		this.processor = processor;
		this.mode = mode;
		AudioSink audioSink = new AudioSink(session, this);
		AudioRecorder recorder = new AudioRecorder(this);
		// These statics point at this link's ends, so creating a new FrameListener takes them
		// over.
		AudioTransfer.listener = session;
		AudioTransfer.detector = processor;
		AudioTransfer.decoderState = audioSink;
		AudioTransfer.audioIo = recorder;
		sink = audioSink;
		poller = recorder;
		// The poller starts last, after the sink and every AudioTransfer field are set.
		poller.start3();
	}

	protected final DeviceMode getMode() {
		return mode;
	}

	protected final void sendPacket(Packet packet) {
		sink.write(packet.toBytes());
	}

	protected final void onFrameReady() {
		wholeFrame = true;
	}

	/**
	 * Fires for every sample while the recorder hears a frame; nothing waits on it.
	 */
	protected final void onReceiving() {
	}

	protected final synchronized void onData(byte[] data) {
		pending.write(data, 0, data.length);
		byte[] buffer = pending.toByteArray();
		int start = 0;
		// 6 bytes is the smallest frame: header 2, type and sequence 1, length 2, checksum 1.
		while (buffer.length - start >= 6) {
			// For example, length bytes 00 10 give 16 + 6 = 22 bytes.
			int length = ((buffer[start + 3] & 0xff) << 8 | (buffer[start + 4] & 0xff)) + 6;
			if (buffer.length - start < length) {
				break;
			}
			byte[] frame = new byte[length];
			System.arraycopy(buffer, start, frame, 0, length);
			start += length;
			processor.handleResponse(frame);
		}
		pending.reset();
		// A decoded audio frame stands alone, so its leftover is handed on rather than joined to
		// the next frame.
		if (wholeFrame && start < buffer.length) {
			byte[] rest = new byte[buffer.length - start];
			System.arraycopy(buffer, start, rest, 0, rest.length);
			processor.handleResponse(rest);
		} else {
			pending.write(buffer, start, buffer.length - start);
		}
		// The flag applies only to the chunk that followed onFrameReady.
		wholeFrame = false;
	}

	/**
	 * Drops a partly received frame.
	 */
	protected final synchronized void abort() {
		pending.reset();
	}

	protected final void stop() {
		poller.stop();
	}

	protected final void close() {
		stop();
		abort();
	}

}
