package com.bbpos.audio;

import com.bbpos.audio2.ToneDecoder;

/**
 * The audio-jack demodulator: audio2's ToneDecoder, the receiving half of AudioEncoder's line code,
 * under this engine's names. AudioRecorder gives no markers, so none are passed on.
 */
final class Modem{
	enum FrameMode{
		SILENCE, LENGTH
	}

	enum AudioMode{
		NORMAL, DiffNew4K
	}

	private ToneDecoder decoder;
	private boolean frameReady = false;

	protected Modem(FrameMode frameMode, int bitRate, int sampleRate, AudioMode mode, Marker[] markers, int offset){
		// The enum names must match ToneDecoder's constants exactly, or valueOf throws
		// IllegalArgumentException. The markers argument is never passed on.
		decoder = new ToneDecoder(ToneDecoder.DecodeMode.valueOf(frameMode.name()), bitRate, sampleRate, ToneDecoder.Variant.valueOf(mode.name()), null, offset);
	}

	/**
	 * Returns true once a frame is complete, until it is taken.
	 */
	protected final boolean feedSample(short sample){
		// The OR keeps the flag set until takeFrame clears it, so a later false from the decoder
		// cannot hide a pending frame.
		frameReady |= decoder.feedSample(sample);
		return frameReady;
	}

	protected final boolean isFrameReady(){
		return frameReady;
	}

	protected final byte[] takeFrame(){
		frameReady = false;
		return decoder.takeFrame();
	}
}
