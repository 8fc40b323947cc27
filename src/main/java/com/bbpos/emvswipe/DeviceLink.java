package com.bbpos.emvswipe;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.bbpos.audio2.ToneDecoder;

import java.io.ByteArrayOutputStream;

/**
 * The link of the controller's own protocol over the audio jack. Frames go out through
 * AudioRouter. The microphone is decoded by the reader engine's demodulator at 2000 bits per
 * second, and each frame that arrives goes to handleIncoming (status frames) or dispatchResponse
 * (frames with a payload).
 *
 * Wire layout, both ways, the check byte being the XOR of the bytes before it:
 *   payload frame: 02, command, payload length (2 bytes, big-endian), payload, check
 *   status frame:  06, command, status, check
 *
 * A command that gets no answer within a second is sent again, at most twice. If the handshake
 * (0x50) still gets none, the reader speaks the newer protocol of the reader engine: the
 * controller connects to it through connectRemote, and the threads waiting for the handshake go
 * on. Any other command then reports TIMEOUT, or, after flush, that the device is not here.
 */
final class DeviceLink {

	/**
	 * Milliseconds.
	 */
	private static final long REPLY_TIMEOUT = 1000;

	private EmvSwipeController controller;
	/**
	 * Volatile so stop, called on another thread, ends the listen loop.
	 */
	private volatile boolean listening = false;
	private Thread thread;
	private CommandFrame outstanding;
	private long sentAt;
	private int lastCommand = -1;
	/**
	 * Set by flush: the command in flight asks only whether the device is here.
	 */
	boolean probing = false;

	DeviceLink(EmvSwipeController controller, Context context) {
		this.controller = controller;
	}

	void start() {
		if (!listening) {
			listening = true;
			thread = new Thread(new Runnable() {
				public final void run() {
					listen();
				}
			});
			thread.start();
		}
	}

	void stop() {
		listening = false;
		// A stop made on the listen thread itself skips the join, which would never return.
		if ((thread != null) && (thread != Thread.currentThread())) {
			try {
				thread.join();
			}
			catch (InterruptedException e) {
			}
		}
		clear();
	}

	/**
	 * Listens again, or no longer, after SharedState.detectionEnabled changed.
	 */
	void refresh() {
		stop();
		if (SharedState.detectionEnabled) {
			start();
		}
	}

	boolean isReady() {
		// Ready only while listening and no reply is awaited.
		return listening && (outstanding == null);
	}

	int getLastCommand() {
		return lastCommand;
	}

	/**
	 * Ends the exchange in flight.
	 */
	synchronized void clear() {
		outstanding = null;
		lastCommand = -1;
	}

	void resetLink() {
		clear();
	}

	void flush() {
		probing = true;
	}

	boolean send(CommandFrame frame) {
		if (!listening) {
			return false;
		}
		synchronized (this) {
			lastCommand = frame.getCommand();
			probing = false;
			outstanding = frame;
			// Long.MAX_VALUE keeps watch from timing out while play still blocks; transmit stamps
			// the real time.
			sentAt = Long.MAX_VALUE;
		}
		return transmit(frame);
	}

	void send(ResponseFrame frame) {
		SharedState.audioRouter.play(new byte[] {0x06, frame.getCommand(), frame.getStatus(), (byte)(0x06 ^ frame.getCommand() ^ frame.getStatus())});
	}

	void acknowledge(ResponseFrame frame) {
		send(frame);
	}

	private boolean transmit(CommandFrame frame) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(0x02);
		os.write(frame.getCommand());
		// Big-endian: a 300-byte payload gives 01 2C.
		os.write(frame.getPayloadLength() >> 8);
		os.write(frame.getPayloadLength());
		os.write(frame.getPayload(), 0, frame.getPayloadLength());
		// The check covers everything before it: 02 50 00 00 gives 0x52.
		os.write(check(os.toByteArray(), os.size()));
		boolean played = SharedState.audioRouter.play(os.toByteArray());
		synchronized (this) {
			// The stamp goes on only if no reply or clear removed the frame during play; an
			// unplayed frame is dropped so watch does not resend it.
			if ((outstanding == frame) && played) {
				sentAt = System.currentTimeMillis();
			}
			else if (outstanding == frame) {
				outstanding = null;
			}
		}
		return played;
	}

	private static byte check(byte[] bytes, int length) {
		byte check = 0;
		for (int i = 0; i < length; i++) {
			check ^= bytes[i];
		}
		return check;
	}

	private void listen() {
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 44100 * 2);
		recorder.startRecording();
		// Preamble 0 means ToneDecoder's minimum of four lead zeros.
		ToneDecoder decoder = new ToneDecoder(ToneDecoder.DecodeMode.SILENCE, 2000, 44100, ToneDecoder.Variant.NORMAL, null, 0);
		byte[] buffer = new byte[4096];
		while (listening) {
			int read = recorder.read(buffer, 0, buffer.length);
			// Stops before an odd last byte; a negative read skips the loop. Samples are
			// little-endian.
			for (int i = 0; i < read - 1; i += 2) {
				if (decoder.feedSample((short)((buffer[i] & 0xff) | (buffer[i + 1] << 8)))) {
					receive(decoder.takeFrame());
				}
			}
			// Checked once per buffer, at most 2048 samples, about 46 ms apart.
			watch();
		}
		recorder.stop();
		recorder.release();
	}

	/**
	 * Anything that is not a whole frame of this protocol is left alone.
	 */
	private void receive(byte[] bytes) {
		// Status frame: the check at index 3 covers bytes 0 to 2.
		if ((bytes.length >= 4) && (bytes[0] == 0x06) && (check(bytes, 3) == bytes[3])) {
			synchronized (this) {
				outstanding = null;
			}
			controller.handleIncoming(new ResponseFrame(bytes[1], bytes[2]));
		}
		else if ((bytes.length >= 5) && (bytes[0] == 0x02)) {
			int length = ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
			// The check follows the payload: a 3-byte payload makes an 8-byte frame, with the
			// check at index 7.
			if ((bytes.length >= length + 5) && (check(bytes, length + 4) == bytes[length + 4])) {
				byte[] payload = new byte[length];
				System.arraycopy(bytes, 4, payload, 0, length);
				synchronized (this) {
					outstanding = null;
				}
				controller.dispatchResponse(new CommandFrame(bytes[1], payload));
			}
		}
	}

	private void watch() {
		CommandFrame frame;
		synchronized (this) {
			// While sentAt is Long.MAX_VALUE the difference is negative, so a frame still playing
			// never times out.
			if ((outstanding == null) || (System.currentTimeMillis() - sentAt < REPLY_TIMEOUT)) {
				return;
			}
			frame = outstanding;
			outstanding = null;
		}
		AudioRouter router = SharedState.audioRouter;
		// At most two resends, three sends in all; a probe is not resent.
		if ((router.retryCount < 2) && !probing) {
			router.retryCount++;
			synchronized (this) {
				outstanding = frame;
				sentAt = Long.MAX_VALUE;
			}
			transmit(frame);
		}
		else if (frame.getCommand() == 0x50) {
			// connectRemote runs on its own thread so the listen loop goes on; notifyAll wakes the
			// threads waiting on lock for the handshake.
			new Thread(new Runnable() {
				public final void run() {
					controller.connectRemote();
					synchronized (EmvSwipeController.lock) {
						EmvSwipeController.lock.notifyAll();
					}
				}
			}).start();
		}
		else if (probing) {
			controller.notifyDeviceHere(false);
		}
		else {
			controller.notifyError(EmvSwipeController.Error.TIMEOUT);
		}
	}

}
