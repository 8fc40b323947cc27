/*
 * Reads 16-bit mono PCM from the microphone at 44100 Hz on a background thread, rebuilds each
 * little-endian sample and feeds it to a ToneDecoder, passing finished frames and receive activity
 * to the FrameListener. start3 opens the recorder under a class-wide lock and starts the reader;
 * stop clears the volatile recording flag, waits for the reader to exit, then stops and releases
 * the recorder. Between startCapture and takeSamples the reader also keeps a copy of the raw
 * bytes.
 */
package com.bbpos.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.bbpos.audio2.ToneDecoder.DecodeMode;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends Poller {

	private static final Object lock = new Object();
	/**
	 * Fifty times the platform minimum for this format, worked out once when the class loads.
	 */
	private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT) * 50;
	private AudioRecord recorder;
	private volatile boolean recording = false;
	private Thread thread;
	private ToneDecoder decoder;
	private ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private boolean capturing = false;
	protected boolean paused = false;
	private FrameListener listener;

	protected AudioRecorder(FrameListener listener) {
		this.listener = listener;
		this.initDecoder();
	}

	protected final void initDecoder() {
		decoder = new ToneDecoder(DecodeMode.SILENCE, AudioTransfer.FRAME_SIZE, 44100, AudioTransfer.MODULATION, null,
				AudioTransfer.PREAMBLE_COUNT);
	}

	@Override
	protected final void start3() {
		// A second start3 while recording is already on does nothing.
		if (recording == false) {
			synchronized (lock) {
				recording = true;
				recorder = new AudioRecord(AudioTransfer.CHANNELS_USED, 44100, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				recorder.startRecording();
			}
			final AudioRecorder self = this;
			thread = new Thread(new Runnable() {
				@Override
				public final void run() {
					byte[] buffer = new byte[4096];
					// 26460 bytes is 13230 samples, 0.3 s at 44100 Hz; the whole read that takes
					// the counter to zero or below is dropped too.
					int startOffset = 26460; // bytes skipped right after recording starts
					while (self.recording) {
						int bytesRead = self.recorder.read(buffer, 0, buffer.length);
						if (startOffset > 0) {
							startOffset -= bytesRead;
						} else if (bytesRead > 0) {
							if (self.capturing) {
								self.captured.write(buffer, 0, bytesRead);
							}
							// Bytes pair low then high, e.g. 0x34 then 0x12 gives 0x1234; an odd
							// last byte is skipped.
							for (int i = 0; i < bytesRead - 1; i += 2) {
								short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] & 0xff) << 8);
								if (self.decoder.feedSample(sample)) {
									self.listener.onFrameReady();
									byte[] data = self.decoder.takeFrame();
									self.listener.onData(data);
								}
								if (self.decoder.isReceiving()) {
									self.listener.onReceiving();
								}
							}
						}
					}
				}
			});
			thread.start();
		}
	}

	@Override
	protected final void stop() {
		synchronized (lock) {
			recording = false;
			if (thread != null) {
				try {
					// The join runs while the lock is held, so a start3 waiting on the lock cannot
					// open a new recorder before the old reader has exited.
					thread.join();
				} catch (InterruptedException e) {
				}
			}
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
				}
				recorder.release();
				recorder = null;
			}
		}
	}

	protected final void startCapture() {
		captured.reset();
		capturing = true;
	}

	protected final short[] takeSamples() {
		capturing = false;
		byte[] buffer = captured.toByteArray();
		captured.reset();
		short[] samples = new short[buffer.length / 2];
		for (int i = 0; i < buffer.length; i += 2) {
			samples[i / 2] = (short) ((buffer[i] & 0xff) | (buffer[i + 1] & 0xff) << 8);
		}
		return samples;
	}

}
