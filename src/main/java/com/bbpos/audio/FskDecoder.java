/*
 * Collects bits most significant first into one of two 2048-byte buffers and hands finished frames
 * out through takeFrame. Callers feed bits with feedBit and drive the IDLE, PREAMBLE and DATA
 * states with setState. In SILENCE mode a frame ends when the state goes from DATA to IDLE; in
 * LENGTH mode with non-null patterns it ends once the byte count reaches headerBytes plus zeroRun.
 * Ending a frame swaps the active and ready buffers and sets frameReady, and no further frame is
 * swapped in until takeFrame clears it. The period fields are fixed fractions of bitPeriod,
 * exposed through getters.
 */
package com.bbpos.audio;

final class FskDecoder{
	enum DecoderState{
		IDLE, PREAMBLE, DATA
	}

	private Marker[] patterns;
	private DecoderState state = DecoderState.IDLE;
	private Modem.FrameMode mode;
	private int sampleRate;
	private int samplesPerBit;
	private double bitPeriod;
	private boolean frameReady = false;
	/**
	 * Bits go into activeBuffer while a finished frame waits in readyBuffer, so a new frame can
	 * start before the last one is taken.
	 */
	private byte[] bufferA = new byte[2048];
	private byte[] bufferB = new byte[2048];
	private byte[] activeBuffer = bufferA;
	private byte[] readyBuffer = null;
	private int byteIndex = 0;
	private int readyLength = 0;
	/**
	 * -128 is 0x80, the mask for the most significant bit; it moves right one place per input bit.
	 */
	private byte bitMask = -128;
	private boolean preambleSeen;
	private int zeroRun = 0;
	private int headerBytes = 0;
	private double quarterPeriod;
	private double fortyPercentPeriod;
	private double sixtyPercentPeriod;
	private double threeQuarterPeriod;
	private double oneAndQuarterPeriod;
	private double oneAndThreeQuarterPeriod;
	private double twoAndQuarterPeriod;
	private double sixPeriod;

	static {
		byte[] preamble = new byte[] { (byte) 0xb7, (byte) 0x41, (byte) 0xb0, (byte) 0x44 };
	}

	public FskDecoder(Modem.FrameMode mode, int samplesPerBit, int sampleRate, Marker[] patterns) {
		this.patterns = patterns;
		this.mode = mode;
		// bitPeriod is sampleRate divided by samplesPerBit, first at 44100 Hz; e.g. samplesPerBit
		// 20 gives 2205.0. The argument rate is adopted only when it is 16000, and the thresholds
		// are then recomputed.
		this.sampleRate = 44100;
		this.samplesPerBit = samplesPerBit;
		this.bitPeriod = (double) this.sampleRate / this.samplesPerBit;
		this.computeThresholds();
		if (sampleRate == 16000) {
			this.sampleRate = sampleRate;
			this.bitPeriod = (double) this.sampleRate / this.samplesPerBit;
			this.computeThresholds();
		}
		this.reset();
	}

	final DecoderState getState(){
		return this.state;
	}

	final Modem.FrameMode getMode(){
		return this.mode;
	}

	final double getBitPeriod(){
		return this.bitPeriod;
	}

	final boolean isFrameReady(){
		return this.frameReady;
	}

	final int getSamplesPerBit(){
		return this.samplesPerBit;
	}

	final boolean isPreambleSeen(){
		return this.preambleSeen;
	}

	final double getQuarterPeriod(){
		return this.quarterPeriod;
	}

	final double getFortyPercentPeriod(){
		return this.fortyPercentPeriod;
	}

	final double getSixtyPercentPeriod(){
		return this.sixtyPercentPeriod;
	}

	final double getThreeQuarterPeriod(){
		return this.threeQuarterPeriod;
	}

	final double getOneAndQuarterPeriod(){
		return this.oneAndQuarterPeriod;
	}

	final double getOneAndThreeQuarterPeriod(){
		return this.oneAndThreeQuarterPeriod;
	}

	final double getTwoAndQuarterPeriod(){
		return this.twoAndQuarterPeriod;
	}

	final double getSixPeriod(){
		return this.sixPeriod;
	}

	final void reset(){
		this.state = DecoderState.IDLE;
		// Fresh arrays are allocated, dropping any partial bits and any untaken frame.
		this.bufferA = new byte[2048];
		this.bufferB = new byte[2048];
		this.activeBuffer = this.bufferA;
		this.readyBuffer = null;
		this.byteIndex = 0;
		this.readyLength = 0;
		this.bitMask = -128;
		this.frameReady = false;
		this.zeroRun = 0;
		this.headerBytes = 0;
		this.preambleSeen = false;
	}

	final void feedBit(byte bit){
		int index = 0;
		Boolean matched = false;
		if (bit == 0) {
			// A 0 clears the masked bit and a 1 sets it; any other value leaves the bit unchanged
			// but still advances the mask.
			this.activeBuffer[this.byteIndex] &= ~this.bitMask;
		} else if (bit == 1) {
			this.activeBuffer[this.byteIndex] |= this.bitMask;
		}
		// The shift extends the sign and the mask of 127 clears it, so 0x80 becomes 0x40 and 0x01
		// becomes 0, which marks a full byte.
		this.bitMask = (byte) (this.bitMask >> 1);
		this.bitMask = (byte) (this.bitMask & 127);
		// preambleSeen is false while the first byte fills and true during the second; from byte 2
		// on it is left as it is.
		if (this.byteIndex < 2) {
			if (this.byteIndex == 0) {
				this.preambleSeen = false;
			} else if (this.byteIndex == 1) {
				this.preambleSeen = true;
			}
		}
		if (this.bitMask == 0) {
			this.bitMask = -128;
			// byteIndex stops at 2047, so further bits overwrite the last byte rather than run
			// past the 2048-byte buffer.
			if (this.byteIndex < 2047) {
				++this.byteIndex;
			}
			if (this.mode != Modem.FrameMode.SILENCE) {
				if (this.mode == Modem.FrameMode.LENGTH) {
					if (this.patterns != null) {
						int firstByte = this.activeBuffer[0] & 0xFF;
						// After the first byte, a zero first byte resets headerBytes and decoding
						// goes on; otherwise, or when patterns is empty, the state returns to
						// IDLE.
						if (this.byteIndex == 1) {
							matched = false;
							for (index = 0; index < this.patterns.length; ++index) {
								if (firstByte == 0) {
									this.headerBytes = 0;
									matched = true;
									break;
								}
							}
							if (!matched) {
								this.setState(DecoderState.IDLE);
							}
							return;
						}
						// After the fourth byte, a zero first byte resets zeroRun; nothing else
						// happens at this count.
						if (this.byteIndex == 4) {
							for (index = 0; index < this.patterns.length; ++index) {
								if (firstByte == 0) {
									this.zeroRun = 0;
									return;
								}
							}
							return;
						}
						if (this.byteIndex > 4) {
							// The decoder returns to IDLE and, unless an earlier frame is still
							// untaken, swaps buffers and records headerBytes plus zeroRun as the
							// length.
							if (this.byteIndex >= this.headerBytes + this.zeroRun) {
								this.setState(DecoderState.IDLE);
								if (!this.frameReady) {
									if (this.activeBuffer == this.bufferA) {
										this.activeBuffer = this.bufferB;
										this.readyBuffer = this.bufferA;
									} else {
										this.activeBuffer = this.bufferA;
										this.readyBuffer = this.bufferB;
									}
									this.frameReady = true;
									this.byteIndex = 0;
									this.bitMask = -128;
									this.readyLength = this.headerBytes + this.zeroRun;
								}
							}
						}
					}
				}
			}
		}
	}

	final void setState(DecoderState state){
		DecoderState previousState = this.state;

		if (state != this.state) {
			this.state = state;

			if (this.state == DecoderState.IDLE) {
				if (this.mode == Modem.FrameMode.SILENCE) {
					// Only a DATA to IDLE change ends a frame here, with its length being the
					// number of whole bytes collected; e.g. 37 bits give readyLength 4, and the 5
					// leftover bits are dropped.
					if (previousState == DecoderState.DATA && !this.frameReady) {
						if (this.activeBuffer == this.bufferA) {
							this.activeBuffer = this.bufferB;
							this.readyBuffer = this.bufferA;
						} else {
							this.activeBuffer = this.bufferA;
							this.readyBuffer = this.bufferB;
						}
						this.frameReady = true;
						this.readyLength = this.byteIndex;
						this.byteIndex = 0;
						this.bitMask = -128;
					}
				} else if (this.mode != Modem.FrameMode.LENGTH) {
				}
				// Any move to IDLE restarts the byte position, so bits gathered so far are lost
				// unless they were just swapped out.
				this.byteIndex = 0;
				this.bitMask = -128;
			} else if (this.state == DecoderState.PREAMBLE) {
				// Entering PREAMBLE clears frameReady, so a frame still waiting in readyBuffer is
				// dropped, and resets the counters.
				this.frameReady = false;
				this.zeroRun = 0;
				this.headerBytes = 0;
				this.byteIndex = 0;
				this.bitMask = -128;
			} else if (this.state == DecoderState.DATA) {
				this.preambleSeen = false;
			}
		}
		if (previousState != this.state) {
			if (previousState == DecoderState.IDLE && this.state == DecoderState.PREAMBLE) {
			} else if (previousState == DecoderState.PREAMBLE && this.state == DecoderState.DATA) {
			} else if (previousState == DecoderState.DATA && this.state == DecoderState.IDLE) {
			} else if (previousState == DecoderState.PREAMBLE) {
				previousState = DecoderState.IDLE;
			}
		}
	}

	/**
	 * readyBuffer is null until a first frame is finished, so callers check isFrameReady first;
	 * the returned array is a copy.
	 */
	final byte[] takeFrame(){
		byte[] frame = null;

		frame = new byte[this.readyLength];
		System.arraycopy(this.readyBuffer, 0, frame, 0, this.readyLength);
		this.frameReady = false;
		this.preambleSeen = false;

		return frame;
	}

	/**
	 * E.g. a bitPeriod of 2205 gives a quarterPeriod of 551.25 and a sixPeriod of 13230.
	 */
	private void computeThresholds(){
		this.quarterPeriod = this.bitPeriod * 0.25;
		this.fortyPercentPeriod = this.bitPeriod * 0.4;
		this.sixtyPercentPeriod = this.bitPeriod * 0.6;
		this.threeQuarterPeriod = this.bitPeriod * 0.75;
		this.oneAndQuarterPeriod = this.bitPeriod * 1.25;
		this.oneAndThreeQuarterPeriod = this.bitPeriod * 1.75;
		this.twoAndQuarterPeriod = this.bitPeriod * 2.25;
		this.sixPeriod= this.bitPeriod * 6;
	}
}
