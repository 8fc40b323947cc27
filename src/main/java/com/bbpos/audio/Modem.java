package com.bbpos.audio;

/**
 * The audio-jack demodulator: turns 16-bit samples back into the bytes of AudioEncoder's line code
 * (biphase, MSB first), with FskDecoder collecting the bits. The time between two level flips is
 * half a bit cell or a whole one; two halves make a 1 and a whole a 0. From idle the first flip
 * starts the preamble, the lead zeros. After at least four of them, and at least offset of them, a
 * 1 is the start bit and data follows. No flip for six bit cells is silence, which ends the frame.
 * DiffNew4K first takes away the running mean of the signal, for phones that add an offset. The
 * same decoder as audio2's ToneDecoder, kept alike.
 */
final class Modem{
	enum FrameMode{
		SILENCE, LENGTH
	}

	enum AudioMode{
		NORMAL, DiffNew4K
	}

	/**
	 * A sample counts as high or low only beyond this distance from zero.
	 */
	private static final int THRESHOLD = 2000;

	private FskDecoder bits;
	private AudioMode mode;
	private int preamble;
	private double mean = 0;
	private int level = 0;
	private int sinceFlip = 0;
	private boolean half = false;
	private int zeros = 0;

	protected Modem(FrameMode frameMode, int bitRate, int sampleRate, AudioMode mode, Marker[] markers, int offset){
		this.bits = new FskDecoder(frameMode, bitRate, sampleRate, markers);
		this.mode = mode;
		this.preamble = Math.max(offset, 4);
	}

	/**
	 * Returns true on the sample that completes a frame.
	 */
	protected final boolean feedSample(short sample){
		boolean wasReady = bits.isFrameReady();
		double x = sample;
		if(mode!=AudioMode.NORMAL){
			mean += (x-mean)/bits.getBitPeriod();
			x -= mean;
		}
		int sign = x>THRESHOLD ? 1 : (x<-THRESHOLD ? -1 : 0);
		sinceFlip++;
		if(sign!=0 && sign!=level){
			if(level!=0 && bits.getState()!=FskDecoder.DecoderState.IDLE){
				interval(sinceFlip);
			}
			else{
				bits.setState(FskDecoder.DecoderState.PREAMBLE);
				zeros = 0;
				half = false;
			}
			level = sign;
			sinceFlip = 0;
		}
		else if(bits.getState()!=FskDecoder.DecoderState.IDLE && sinceFlip>bits.getSixPeriod()){
			bits.setState(FskDecoder.DecoderState.IDLE);
		}
		return !wasReady && bits.isFrameReady();
	}

	private void interval(int samples){
		if(samples>=bits.getQuarterPeriod() && samples<bits.getThreeQuarterPeriod()){
			half = !half;
			if(!half){
				bit(1);
			}
		}
		else if(samples>=bits.getThreeQuarterPeriod() && samples<=bits.getOneAndQuarterPeriod() && !half){
			bit(0);
		}
		else{
			bits.setState(FskDecoder.DecoderState.IDLE);
		}
	}

	private void bit(int bit){
		if(bits.getState()==FskDecoder.DecoderState.DATA){
			bits.feedBit((byte)bit);
		}
		else if(bit==0){
			zeros++;
		}
		else if(zeros>=preamble){
			bits.setState(FskDecoder.DecoderState.DATA);
		}
		else{
			zeros = 0;
		}
	}

	protected final boolean isFrameReady(){
		return bits.isFrameReady();
	}

	protected final byte[] takeFrame(){
		return bits.takeFrame();
	}
}
