/*
 * Encodes one frame to PCM for each listed rate and every decoder variant, feeds the samples one
 * at a time to a fresh ToneDecoder, and expects the same frame back.
 */
package com.bbpos.audio2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The line code must come through at every rate and variant auto-configuration can choose. */
public class ToneDecoderTest {

	@Test
	public void framesSurviveEveryRateAndVariant() {
		byte[] frame = {(byte) 0x80, 0x00, 0x00, 0x00, 0x03, (byte) 0xDF, 0x45, 0x00, (byte) 0xFF, 0x5A};
		for (int rate : new int[] {2000, 3000, 4000, 7350, 11025}) {
			for (ToneDecoder.Variant variant : ToneDecoder.Variant.values()) {
				byte[] pcm = AudioEncoder.encode(frame, rate, variant == ToneDecoder.Variant.DiffNew2K, 34, 1, 1);
				ToneDecoder decoder = new ToneDecoder(ToneDecoder.DecodeMode.SILENCE, rate, 44100, variant, null, 34);
				byte[] heard = null;
				for (int i = 0; i < pcm.length; i += 2) {
					// Takes every second PCM byte as an unsigned 8-bit sample and centres it on
					// zero at 16-bit scale: 0x80 gives 0, 0xFF gives 32512 and 0x00 gives -32768.
					if (decoder.feedSample((short) (((pcm[i] & 0xff) - 128) << 8))) {
						heard = decoder.takeFrame();
					}
				}
				// heard stays null if no frame was decoded; the message names the rate and variant
				// that failed.
				assertArrayEquals(rate + " " + variant, frame, heard);
			}
		}
	}

}
