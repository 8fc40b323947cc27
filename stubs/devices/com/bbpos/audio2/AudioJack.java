/*
 * Stand-in: the audio jack between the phone and a card reader (devices.EmvReader). What the app
 * plays on an AudioTrack, which Robolectric's ShadowAudioTrack hands over, is demodulated with the
 * engine's own line code and heard by the reader once it has been played. The reader's frames are
 * modulated at the engine's current frame rate and read, between stretches of silence, by every
 * AudioRecord the app opens, through ShadowAudioRecord's source. plug sends the headset broadcast
 * that plugging the reader in or out causes.
 */
package com.bbpos.audio2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import devices.EmvReader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public final class AudioJack implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {

	public final EmvReader reader = new EmvReader(this::speak);
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	private final ArrayDeque<byte[]> line = new ArrayDeque<>();
	private int position = 0;
	private final DoubleSupplier sendRate;
	private final IntSupplier listenRate;

	public AudioJack() {
		this(() -> AudioTransfer.FREQUENCY, () -> AudioTransfer.FRAME_SIZE);
	}

	/** For an engine of other rates: the bit rate the phone sends at, and the one it listens at. */
	public AudioJack(DoubleSupplier sendRate, IntSupplier listenRate) {
		this.sendRate = sendRate;
		this.listenRate = listenRate;
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSource(this);
	}

	public static void plug(Context context, boolean in) {
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		intent.putExtra("state", in ? 1 : 0);
		intent.putExtra("microphone", in ? 1 : 0);
		context.sendStickyBroadcast(intent);
	}

	/** 8-bit stereo from the phone, decoded at the rate the phone sends with. */
	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		ToneDecoder decoder = new ToneDecoder(ToneDecoder.DecodeMode.SILENCE, (int) sendRate.getAsDouble(), 44100,
				ToneDecoder.Variant.NORMAL, null, 0);
		List<byte[]> frames = new ArrayList<>();
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			if (decoder.feedSample((short) (((pcm[i] & 0xff) - 128) << 8))) {
				frames.add(decoder.takeFrame());
			}
		}
		clock.schedule(() -> frames.forEach(reader::frame), pcm.length * 1000L / 88200 + 300, TimeUnit.MILLISECONDS);
	}

	/** The reader's frame, as 16-bit mono for the phone's microphone. */
	private void speak(byte[] frame) {
		byte[] pcm = AudioEncoder.encode(frame, listenRate.getAsInt(), false, 40, 8, 0);
		byte[] mono = new byte[pcm.length];
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			int sample = ((pcm[i] & 0xff) - 128) << 8;
			mono[i] = (byte) sample;
			mono[i + 1] = (byte) (sample >> 8);
		}
		synchronized (line) {
			line.add(mono);
		}
	}

	/** What the reader says, else a short stretch of silence. */
	@Override
	public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
		synchronized (line) {
			byte[] next = line.peek();
			if (next != null) {
				int count = Math.min(size, next.length - position) & ~1;
				System.arraycopy(next, position, data, offset, count);
				position += count;
				if (position >= next.length - 1) {
					line.poll();
					position = 0;
				}
				return count;
			}
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		Arrays.fill(data, offset, offset + size, (byte) 0);
		return size;
	}

}
