/*
 * Stand-in: the audio jack for the readers on com.bbpos.audio (CSwiperController): audio2's
 * AudioJack, sending and listening at this engine's rates (AudioConfig).
 */
package com.bbpos.audio;

import com.bbpos.audio2.AudioJack;

public final class AudioPlug {

	public static AudioJack jack() {
		return new AudioJack(() -> AudioConfig.sampleRate, () -> AudioConfig.dataRate);
	}

}
