package com.bbpos.audio2;

import com.bbpos.audio2.BitDecoder.DecodeState;

/**
 * The audio-jack demodulator: turns 16-bit samples back into the bytes AudioEncoder's line code
 * carries, with BitDecoder collecting the bits. The time between two level flips is half a bit
 * cell or a whole one; two halves make a 1 and a whole a 0. From idle the first flip starts the
 * preamble, the lead zeros. After at least four of them, and at least preamble of them, a 1 is
 * the start bit and data follows. No flip for six bit cells is silence, which ends the frame. The
 * DiffNew variants first take away the running mean of the signal, for phones that add an
 * offset. EmvSwipeController's own link listens with it too.
 */
public final class ToneDecoder {

	public enum DecodeMode {
		SILENCE, LENGTH
	}

	public enum Variant {
		NORMAL, DiffNew2K, DiffNew4K
	}

	/**
	 * A sample counts as high or low only beyond this distance from zero.
	 */
	private static final int THRESHOLD = 2000;

	private BitDecoder bits;
	private Variant variant;
	private int preamble;
	private double mean = 0;
	private int level = 0;
	private int sinceFlip = 0;
	private boolean half = false;
	private int zeros = 0;

	public ToneDecoder(DecodeMode mode, int bitRate, int sampleRate, Variant variant, Marker[] markers, int preamble) {
		this.bits = new BitDecoder(mode, bitRate, sampleRate, markers);
		this.variant = variant;
		// Fewer than four lead zeros never start data, even when a caller passes 0.
		this.preamble = Math.max(preamble, 4);
	}

	/**
	 * Returns true on the sample that completes a frame.
	 */
	public final boolean feedSample(short sample) {
		boolean wasReady = bits.isFrameReady();
		double x = sample;
		if (variant != Variant.NORMAL) {
			// Each sample moves the mean 1/getBitPeriod() of the way toward it, so slow offsets
			// are removed but tones are not.
			mean += (x - mean) / bits.getBitPeriod();
			x -= mean;
		}
		// Samples within ±2000 give 0, which is never a flip, so level holds through weak
		// stretches.
		int sign = x > THRESHOLD ? 1 : (x < -THRESHOLD ? -1 : 0);
		sinceFlip++;
		if (sign != 0 && sign != level) {
			// The first flip after idle, or from level 0, has no earlier flip to measure from, so
			// it only restarts the preamble count.
			if (level != 0 && bits.getState() != DecodeState.IDLE) {
				interval(sinceFlip);
			} else {
				bits.setState(DecodeState.PREAMBLE);
				zeros = 0;
				half = false;
			}
			level = sign;
			sinceFlip = 0;
		} else if (bits.getState() != DecodeState.IDLE && sinceFlip > bits.getThresholdSix()) {
			bits.setState(DecodeState.IDLE);
		}
		// Only the sample on which the frame turns ready returns true, so a frame not yet taken is
		// not reported again.
		return !wasReady && bits.isFrameReady();
	}

	private void interval(int samples) {
		if (samples >= bits.getThresholdQuarter() && samples < bits.getThresholdThreeQuarters()) {
			// A half cell only makes a 1 when its pair completes; a lone half followed by a whole
			// cell falls to idle.
			half = !half;
			if (!half) {
				bit(1);
			}
		} else if (samples >= bits.getThresholdThreeQuarters() && samples <= bits.getThresholdFiveQuarters() && !half) {
			bit(0);
		} else {
			// A length outside the half and whole cell windows is noise and drops the frame.
			bits.setState(DecodeState.IDLE);
		}
	}

	private void bit(int bit) {
		if (bits.getState() == DecodeState.DATA) {
			bits.feedBit((byte) bit);
		} else if (bit == 0) {
			zeros++;
		} else if (zeros >= preamble) {
			bits.setState(DecodeState.DATA);
		} else {
			// A 1 before enough lead zeros restarts the count.
			zeros = 0;
		}
	}

	protected final boolean isReceiving() {
		return bits.getState() != DecodeState.IDLE;
	}

	public final byte[] takeFrame() {
		return bits.takeFrame();
	}

}
