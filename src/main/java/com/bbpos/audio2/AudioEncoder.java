package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

/**
 * The audio-jack modulator, the sending half of ToneDecoder's line code. Bytes go out MSB first in
 * biphase code at bitRate bits per second: the level flips at the start of every bit cell, and a
 * 1 flips it once more half way through. leadCells zeros and a start 1 come first. After the last
 * cell one closing flip ends it, the level is held for tailCells cells, and the line rests for 8
 * cells. The result is 8-bit unsigned stereo PCM at 44100 Hz; gain 0 swings most of the range and
 * gain 1 half of that, and invert starts the swing low. EmvSwipeController's own link sends with it
 * too.
 */
public final class AudioEncoder {

	public static byte[] encode(byte[] data, double bitRate, boolean invert, int leadCells, int tailCells, int gain) {
		// Samples per bit cell; for example, 4410 bit/s gives 10 samples per cell.
		double cell = 44100.0 / bitRate;
		// The levels sit around the midpoint 128, so the samples span 8 to 248. The sign is
		// flipped before the first cell.
		int level = (gain == 0 ? 120 : 60) * (invert ? 1 : -1);
		int cells = leadCells + 1 + data.length * 8;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int n = 0; n < cells; n++) {
			int bit = n - leadCells - 1;
			// Bit -1 is the start bit and is always 1. Lower values are lead cells and are always
			// 0.
			boolean one = bit == -1 || (bit >= 0 && ((data[bit / 8] >> (7 - bit % 8)) & 1) == 1);
			level = -level;
			if (one) {
				fill(pcm, level, (n + 0.5) * cell);
				level = -level;
			}
			fill(pcm, level, (n + 1) * cell);
		}
		// Here level is the final level, so -level makes the closing flip.
		fill(pcm, -level, (cells + tailCells) * cell);
		fill(pcm, 0, (cells + tailCells + 8) * cell);
		return pcm.toByteArray();
	}

	/**
	 * Writes the level to both channels until the sample count reaches the given time, counted in
	 * samples.
	 */
	private static void fill(ByteArrayOutputStream pcm, int level, double until) {
		// Each stereo frame is 2 bytes. Rounding the running target, rather than each cell's
		// length, keeps cell edges from drifting.
		while (pcm.size() / 2 < Math.round(until)) {
			pcm.write(128 + level);
			pcm.write(128 + level);
		}
	}

}
