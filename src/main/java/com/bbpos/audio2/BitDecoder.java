/*
 * Collects demodulated bits, most significant first, into one of two 2048-byte buffers and
 * publishes a finished frame by swapping them, so the next frame fills the other buffer while the
 * first waits. setState moves it between IDLE, PREAMBLE and DATA; in SILENCE mode a change from
 * DATA to IDLE completes the frame, while in LENGTH mode feedBit closes it by byte count.
 * takeFrame copies the waiting frame out and clears frameReady. It also keeps thresholds scaled
 * from bitPeriod for the caller's signal detection.
 */
package com.bbpos.audio2;

import com.bbpos.audio2.ToneDecoder.DecodeMode;

final class BitDecoder {

	private DecodeState state = DecodeState.IDLE;
	private DecodeMode mode;
	private boolean frameReady = false;
	private byte[] bufferA = new byte[2048];
	private byte[] bufferB = new byte[2048];
	/**
	 * Either bufferA or bufferB; after a swap readyBuffer points at the other one and holds the
	 * frame until it is taken.
	 */
	private byte[] activeBuffer = bufferA;
	private byte[] readyBuffer = null;
	private int byteIndex = 0;
	private int readyLength = 0;
	/**
	 * In LENGTH mode, preambleBits plus headerBits is the byteIndex at which a frame closes, and
	 * it becomes readyLength.
	 */
	private int headerBits = 0;
	private int preambleBits = 0;
	private byte bitMask = (byte) 0x80; // 1000 0000
	private Marker[] patterns;
	private int sampleRate;
	private int samplesPerBit;
	private double bitPeriod;
	private double thresholdQuarter;
	private double thresholdFourTenths;
	private double thresholdSixTenths;
	private double thresholdThreeQuarters;
	private double thresholdFiveQuarters;
	private double thresholdSevenQuarters;
	private double thresholdNineQuarters;
	private double thresholdSix;
	private boolean lastBit;

	final DecodeState getState() {
		return this.state;
	}

	final DecodeMode getMode() {
		return this.mode;
	}

	final double getBitPeriod() {
		return bitPeriod;
	}

	final boolean isFrameReady() {
		return this.frameReady;
	}

	final int getSamplesPerBit() {
		return samplesPerBit;
	}

	final boolean isLastBit() {
		return lastBit;
	}

	final double getThresholdQuarter() {
		return thresholdQuarter;
	}

	final double getThresholdFourTenths() {
		return thresholdFourTenths;
	}

	final double getThresholdSixTenths() {
		return thresholdSixTenths;
	}

	final double getThresholdThreeQuarters() {
		return thresholdThreeQuarters;
	}

	final double getThresholdFiveQuarters() {
		return thresholdFiveQuarters;
	}

	final double getThresholdSevenQuarters() {
		return thresholdSevenQuarters;
	}

	final double getThresholdNineQuarters() {
		return thresholdNineQuarters;
	}

	final double getThresholdSix() {
		return thresholdSix;
	}

	static {
		byte[] pattern = { (byte) 0xB7, (byte) 0x41, (byte) 0xB0, (byte) 0x44 };
	}

	public BitDecoder(DecodeMode decodeMode, int samplesPerBit, int sampleRate, Marker[] patterns) {
		this.patterns = patterns;
		this.mode = decodeMode;
		// The rate is 44100 unless the argument is 16000; with samplesPerBit 20, bitPeriod is
		// 44100 / 20 = 2205.0, or 800.0 at 16000. The division is in double, so samplesPerBit 0
		// gives Infinity rather than an exception.
		this.sampleRate = 44100;
		this.samplesPerBit = samplesPerBit;
		this.bitPeriod = (double) this.sampleRate / (double) this.samplesPerBit;
		this.computeThresholds();
		if (sampleRate == 16000) {
			this.sampleRate = sampleRate;
			this.bitPeriod = (double) this.sampleRate / (double) this.samplesPerBit;
			this.computeThresholds();
		}
		this.reset();
	}

	/**
	 * Clears frameReady and readyBuffer as well as allocating new buffers, so a frame not yet
	 * taken is lost.
	 */
	final void reset() {
		this.state = DecodeState.IDLE;
		bufferA = new byte[2048];
		bufferB = new byte[2048];
		activeBuffer = bufferA;
		readyBuffer = null;
		byteIndex = 0;
		readyLength = 0;
		bitMask = (byte) 0x80;
		frameReady = false;
		headerBits = 0;
		preambleBits = 0;
		lastBit = false;
	}

	/**
	 * Main decoding method - processes each bit received and decides when a
	 * frame has been formed.
	 * 
	 * @param bit
	 *            the bit value, 0 or 1
	 */
	final void feedBit(byte bit) {
		if (bit == 0) {
			this.activeBuffer[this.byteIndex] &= ~this.bitMask; // set bit to 0
		} else if (bit == 1) {
			this.activeBuffer[this.byteIndex] |= this.bitMask; // set bit to 1
		}
		// The shift acts on the sign-extended value, which turns 0x80 into 0xC0; the mask leaves
		// 0x40, and later bits step through 0x20 down to 0x01, then 0 after the eighth bit.
		this.bitMask >>= 1;
		this.bitMask &= 0x7F; // don't propagate sign bit
		// lastBit reads false while the first byte fills and true while the second fills; later
		// bytes leave it as it is.
		if (this.byteIndex < 2) {
			if (this.byteIndex == 0) {
				lastBit = false;
			} else if (this.byteIndex == 1) {
				lastBit = true;
			}
		}
		if (this.bitMask == 0) {
			this.bitMask = (byte) 0x80;
			// Once byteIndex reaches 2047 it stays there, so further bits overwrite the last byte
			// instead of running past the array.
			if (this.byteIndex < 2047) {
				this.byteIndex++;
			}
			/*
			 * End of byte reached - decide if a frame has arrived.
			 * In SILENCE mode a frame ends when the state goes from DATA back
			 * to IDLE; in LENGTH mode the count of received bytes decides it.
			 */
			if (this.mode == DecodeMode.SILENCE) {
				// frame end is handled in setState
			} else if (this.mode == DecodeMode.LENGTH) {
				if (this.patterns == null) {
					return;
				}
				int first = 0xFF & (int) this.activeBuffer[0];
				if (this.byteIndex == 1) {
					boolean patternFound = false;
					for (Marker p : this.patterns) {
						if (first == 0x00) {
							patternFound = true;
							this.preambleBits = 0;
							break;
						}
					}
					if (!patternFound) {
						// A rejected first byte drops the decoder to IDLE, which resets byteIndex
						// and bitMask and discards the partial frame.
						this.setState(DecodeState.IDLE);
					}
				} else if (this.byteIndex == 4) {
					for (Marker p : this.patterns) {
						if (first == 0x00) {
							this.headerBits = 0;
							break;
						}
					}
				} else if (this.byteIndex > 4) {
					// Tested only at byte boundaries with byteIndex above 4, so LENGTH mode closes
					// a frame no earlier than at the fifth completed byte.
					if (this.byteIndex >= (this.preambleBits + this.headerBits)) {
						this.setState(DecodeState.IDLE);
						if (!this.frameReady) {
							if (activeBuffer == bufferA) {
								this.activeBuffer = bufferB;
								readyBuffer = bufferA;
							} else {
								this.activeBuffer = bufferA;
								readyBuffer = bufferB;
							}
							this.frameReady = true;
							this.byteIndex = 0;
							this.bitMask = (byte) 0x80;
							readyLength = this.preambleBits + this.headerBits;
						}
					}
				}
			}
		}
	}

	/**
	 * Processes a change in decoding state and prepares the decoder for the
	 * state implied by the change.
	 * 
	 * @param newState
	 *            the state to switch to
	 */
	final void setState(DecodeState newState) {
		DecodeState oldState = state;
		if (newState != state) {
			state = newState;
			if (state == DecodeState.IDLE) {
				if (this.mode == DecodeMode.SILENCE) {
					// Only DATA to IDLE completes a frame; PREAMBLE to IDLE falls through to the
					// reset below, which discards the bytes.
					if (oldState == DecodeState.DATA) {
						// If the previous frame is still waiting, the new one is not swapped out
						// and the reset below discards it.
						if (!this.frameReady) {
							if (activeBuffer == bufferA) {
								this.activeBuffer = bufferB;
								readyBuffer = bufferA;
							} else {
								this.activeBuffer = bufferA;
								readyBuffer = bufferB;
							}
							this.frameReady = true;
							// Whole bytes only: after 43 bits byteIndex is 5, so the three bits of
							// the partial sixth byte are left out.
							this.readyLength = byteIndex;
							this.byteIndex = 0;
							this.bitMask = (byte) 0x80;
						} else {
							// no room for frame
						}
					} else {
						// previous state wasn't data...
					}
				} else if (this.mode == DecodeMode.LENGTH) {

				}
				// Each entry to IDLE, in either mode, restarts filling at byte 0 with mask 0x80.
				this.byteIndex = 0;
				this.bitMask = (byte) 0x80;
			} else if (state == DecodeState.PREAMBLE) {
				// Entering PREAMBLE clears frameReady, so a frame not yet taken is no longer
				// reported and the next swap may overwrite it.
				this.frameReady = false;
				this.preambleBits = 0;
				this.headerBits = 0;
				this.byteIndex = 0;
				this.bitMask = (byte) 0x80;
			} else if (state == DecodeState.DATA) {
				lastBit = false;
			}

		} else {
			// state unchanged
		}

		if (oldState != this.state) {
			if (oldState == DecodeState.IDLE && this.state == DecodeState.PREAMBLE) {

			} else if (oldState == DecodeState.PREAMBLE && this.state == DecodeState.DATA) {

			} else if (oldState == DecodeState.DATA && this.state == DecodeState.IDLE) {

			} else if (oldState == DecodeState.PREAMBLE && this.state == DecodeState.IDLE) {

			}
		} else {
			// same state...
		}
	}

	/**
	 * Call only after isFrameReady: before any frame has completed, readyBuffer is null and
	 * arraycopy throws NullPointerException. The copy stays valid when later swaps reuse the
	 * buffer.
	 */
	final byte[] takeFrame() {
		byte[] data = new byte[this.readyLength];
		System.arraycopy(readyBuffer, 0, data, 0, this.readyLength);
		frameReady = false;
		lastBit = false;
		return data;
	}

	/**
	 * Computes the thresholds (for signal detection) as multiples of the bit
	 * period, which is calculated from the sample rate and samples/bit.
	 */
	private void computeThresholds() {
		// With bitPeriod 2205.0 these come to 551.25, 882.0, 1323.0, 1653.75, 2756.25, 3858.75,
		// 4961.25 and 13230.0.
		this.thresholdQuarter = this.bitPeriod * 0.25D;
		this.thresholdFourTenths = this.bitPeriod * 0.4D;
		this.thresholdSixTenths = this.bitPeriod * 0.6D;
		this.thresholdThreeQuarters = this.bitPeriod * 0.75D;
		this.thresholdFiveQuarters = this.bitPeriod * 1.25D;
		this.thresholdSevenQuarters = this.bitPeriod * 1.75D;
		this.thresholdNineQuarters = this.bitPeriod * 2.25D;
		this.thresholdSix = this.bitPeriod * 6.0D;
	}

	enum DecodeState {
		IDLE, PREAMBLE, DATA
	}

}
