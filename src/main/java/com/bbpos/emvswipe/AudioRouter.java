package com.bbpos.emvswipe;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bbpos.audio2.AudioEncoder;

/**
 * The sending half of the controller's own link: frames become tones on the music stream, made by
 * the reader engine's modulator at 3000 bits per second. SharedState.audioMode 1 sends the swing
 * inverted, for phones that invert the headset output.
 */
final class AudioRouter {

	/**
	 * Repeats of the command in flight; sendCommand clears it.
	 */
	int retryCount = 0;
	private boolean enabled = false;
	private boolean inverted = false;

	AudioRouter(EmvSwipeController controller) {
		reconfigure();
	}

	void enableOutput() {
		enabled = true;
	}

	void disableOutput() {
		enabled = false;
	}

	void reconfigure() {
		inverted = SharedState.audioMode == 1;
	}

	/**
	 * Plays the bytes and returns once they have been played, or false at once while output is
	 * off.
	 */
	synchronized boolean play(byte[] bytes) {
		if (!enabled) {
			return false;
		}
		byte[] pcm = AudioEncoder.encode(bytes, 3000.0, inverted, 16, 16, 0);
		// 8-bit stereo at 44100 Hz is 88200 bytes a second; the buffer is at least the platform
		// minimum.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_8BIT, Math.max(pcm.length, AudioTrack.getMinBufferSize(44100,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT)), AudioTrack.MODE_STATIC);
		track.write(pcm, 0, pcm.length);
		track.play();
		try {
			// Waits out the play time before release, which would cut it short: 8820 bytes take
			// 100 ms, plus 50 ms margin.
			Thread.sleep((long) Math.ceil(1000.0 * pcm.length / 88200.0) + 50);
		} catch (InterruptedException e) {
		}
		track.release();
		return true;
	}

}
