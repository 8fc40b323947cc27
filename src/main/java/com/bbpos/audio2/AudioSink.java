/*
 * Plays each buffer as audio: AudioEncoder renders it as 8-bit stereo PCM, the music stream is set
 * to its maximum volume less DEPTH, and a static AudioTrack plays the clip while write sleeps for
 * its length. The class-wide lock allows only one playback at a time.
 */
package com.bbpos.audio2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bbpos.audio2.DeviceSession.WarningCode;

final class AudioSink extends ByteSink {

	private static final Object lock = new Object();
	private AudioTrack track;
	private DeviceSession host;
	private long lastPlayTime = 0;

	protected AudioSink(DeviceSession session, FrameListener listener) {
		this.host = session;
	}

	@Override
	protected final void write(byte[] buffer) {
		int rA = AudioTransfer.RATE_A;
		int rB = AudioTransfer.RATE_B;
		// After more than 8 s without a write, RATE_A is raised to at least 16 for this buffer.
		if (System.currentTimeMillis() - lastPlayTime > 8000) {
			rA = Math.max(rA, 16);
		}
		lastPlayTime = System.currentTimeMillis();
		if (AudioTransfer.FREQUENCY == 11025.0) {
			rA <<= 2;
			rB <<= 2;
		}
		byte[] data = AudioEncoder.encode(buffer, AudioTransfer.FREQUENCY, false, rA, rB, AudioTransfer.GAIN);
		// 88200 bytes per second is 44100 frames of two 8-bit channels; 44100 bytes give 500 ms,
		// plus 50, so write sleeps 550 ms.
		int duration = (int) Math.ceil(1000.0 * data.length / 88200.0) + 50;
		synchronized (lock) {
			AudioManager audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int set = max - AudioTransfer.DEPTH;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set, 0);
			int now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (now != set) {
				host.reportWarning(WarningCode.VOLUME_WARNING_NOT_ACCEPTED);
			}
			if (track != null) {
				try {
					track.stop();
					track.release();
					track = null;
				} catch (Exception e) {
				}
			}
			int size = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
			// A static track must hold the whole clip, so the buffer is at least data.length.
			size = Math.max(size, data.length);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, size, AudioTrack.MODE_STATIC);
			track.setStereoVolume(1, 1);
			track.write(data, 0, data.length);
			track.play();
			try {
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
