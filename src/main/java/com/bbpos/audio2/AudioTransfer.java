/*
 * Finds and keeps the audio link settings that work for this handset: frequency, gain, depth, two
 * rates, frame size and flags, modulation, preamble and channel count. Defaults come from model
 * tables read through Build when the class loads. transmit first tests those defaults with five
 * long audio tests. If they fail, it searches the combinations in stages, then packs the winning
 * values and handset details into a padded, encrypted hex report for listener.finish. Each test is
 * a handshake: the probing thread sends through detector and blocks on lock until signalWaiter
 * reports a result, and cancel sets interrupted and wakes it. receiveResponse parses the same
 * eleven leading report fields back into the shared static settings.
 */
package com.bbpos.audio2;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static, so the settings, the progress flags and the wait handshake are shared by
 * all callers in the process.
 */
final class AudioTransfer {
	/**
	 * Result carried from signalWaiter to the waiting test method. It is cleared to false before
	 * each send, so a test that is never answered with true reads as a failure.
	 */
	private static boolean notification;
	/**
	 * Set by signalWaiter under lock and cleared before each send, so a signal that arrives
	 * before the wait begins is not lost.
	 */
	private static boolean signalled;
	/**
	 * Set by cancel and cleared at the start of transmit. transmit polls it between steps and,
	 * when it is set, restores the settings saved at entry and reports INTERRUPTED.
	 */
	private static boolean interrupted;

	//settings from the last completed exchange
	private static boolean FRAME_FLAGS0_SERVER;
	/**
	 * Each _SERVER field is written together with its working counterpart, at the end of a
	 * successful transmit and in receiveResponse, so right after either one each pair holds the
	 * same value.
	 */
	private static double FREQUENCY0_SERVER;
	private static int GAIN0_SERVER;
	private static int DEPTH0_SERVER;
	private static boolean LEGACY_DEVICE0_SERVER;
	private static int RATE_A0_SERVER;
	private static int RATE_B0_SERVER;
	private static int FRAME_SIZE0_SERVER;
	private static boolean FRAME_FLAGS1_SERVER;
	private static ToneDecoder.Variant MODULATION0_SERVER;
	private static int PREAMBLE_COUNT0_SERVER;
	private static int CHANNELS_USED0_SERVER;

	/**
	 * Collaborators assigned by other code in the package. They are dereferenced without null
	 * checks, so each must be set before any method that uses it is called: listener by cancel,
	 * detector by the test methods, and audioIo by finish and every decoder or output reset.
	 */
	protected static DeviceSession listener;
	protected static CommandProcessor detector;
	protected static AudioSink decoderState;
	protected static AudioRecorder audioIo;

	/**
	 * Switches read by transmit and the model lookups. They are private and assigned only here, so
	 * as shown all three stay true.
	 */
	private static boolean ALLOW_SLOW_TRANSFER = true;
	private static boolean ALLOW_DEFAULT_RATE = true;
	private static boolean ALLOW_EXTENDED_SEARCH = true;
	/**
	 * Manufacturer checks made once at class load. isSonyDevice adds three offline decode trials
	 * per channel count, and isMotorolaDevice adds the second frame flag value. transmit enlarges
	 * its progress total to match in each case.
	 */
	private static boolean isSonyDevice = Build.MANUFACTURER.equalsIgnoreCase("SONY");
	private static boolean isMotorolaDevice = Build.MANUFACTURER.equalsIgnoreCase("MOTOROLA") || Build.MANUFACTURER.equalsIgnoreCase("COOLPAD") || Build.MANUFACTURER.equalsIgnoreCase("ZTE");

	/**
	 * Monitor for the handshake between waitForSignal or waitForTone and signalWaiter. signalled
	 * is only tested and set while holding it.
	 */
	private static final Object lock = new Object();
	/**
	 * Frame flag values for the search. Index 1 (true) is tried only when isMotorolaDevice is set.
	 */
	private static final boolean[] variants = { false, true };
	/**
	 * Channel counts tried in this order by the search. These are also the only two values
	 * getChannelsUsed returns.
	 */
	private static final int[] channelCounts = { 6, 1 };
	/**
	 * RATE_A candidates. rates[0] also serves as the fixed RATE_A while the first rate stage
	 * varies RATE_B.
	 */
	private static final int[] rates = { 16, 25, 50 };
	/**
	 * RATE_B candidates. The paired rate stage reads rates[i] with the altRates bound, so both
	 * arrays must keep the same length.
	 */
	private static final int[] altRates = { 1, 25, 50 };
	/**
	 * GAIN values tried at each depth in the extended 11025 Hz stage.
	 */
	private static final int[] gains = { 0, 1 };

	/**
	 * True from the start of transmit until it returns by any path.
	 */
	protected static boolean running = false;
	/**
	 * Set after a successful transmit or receiveResponse. While it is true, transmit first resets
	 * every setting to the model defaults before its quick confirmations.
	 */
	private static boolean transferSettingExchanged = false;
	/**
	 * Cleared at the start of transmit and tested in the search loop's condition. If it were set
	 * during the search, the loop would stop before the next depth.
	 */
	private static boolean searchAborted = false;
	private static byte[] txData = new byte[0xfe];

	//current parameters, starting from the defaults for this mobile device
	private static boolean FRAME_FLAGS0 = false;
	/**
	 * Static initializers run in text order, so these lookups see the switches and manufacturer
	 * flags declared above. If these fields were moved above them, the lookups would read those
	 * fields as false.
	 */
	protected static double FREQUENCY = getFrequency(); //transmit frequency
	protected static int GAIN = getGain(); //transmit gain
	protected static int DEPTH = getDepth(); //transmit depth
	protected static boolean LEGACY_DEVICE = getLegacyDevice();
	protected static int RATE_A = getRate(); //transmit rate
	protected static int RATE_B = getAltRate(); //transmit rate
	protected static int FRAME_SIZE = getFrameSize(); //frame size
	private static boolean FRAME_FLAGS = getFrameFlags(); //frame flags
	protected static ToneDecoder.Variant MODULATION = getModulation(); //modulation
	protected static int PREAMBLE_COUNT = getPreamble(); //preamble count
	protected static int CHANNELS_USED = getChannelsUsed(); //number of channels used
	protected static byte CODE_MODE; //derived from frame flags and frame size

	static {
		byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < txData.length; i ++) {
			txData[i] = (byte) (i + 1);
		}
		// The static block runs after every field initializer above, so CODE_MODE is derived from
		// the model-based FRAME_FLAGS and FRAME_SIZE before any method runs.
		updateCodeMode();
	}

	/**
	 * Probes the link and reports through listener. It calls finish(true, null) when the settings
	 * in force already pass, and finish(false, report) with the encrypted settings when a search
	 * succeeds. Otherwise it reports INTERRUPTED or PHONE_NOT_SUPPORTED, and in both of those
	 * cases the settings held at entry are put back. It blocks for the whole probe, including
	 * fixed pauses and every test round trip.
	 */
	protected static void transmit() {
		// Progress is counted in phases, and each reportProgress value is a percentage of the
		// total. Math.ceil(2.5) is 3, matching the three depths (0, 2, 4) the search visits. By
		// default that is 3 × 2 channel counts = 6 search phases.
		int searchPhases = (int) Math.ceil(2.5) * channelCounts.length;
		// Three rate stages of three attempts each: 3 × 3 = 9 phases.
		int ratePhases = rates.length * 3;
		// With isSonyDevice each channel trial spends four phases, one capture plus three offline
		// decodes: (3 × 2) << 2 = 24, since * binds tighter than <<. With isMotorolaDevice both
		// frame flag values are tried: 3 × 2 × 2 = 12.
		if (isSonyDevice) {
			searchPhases = (int) Math.ceil(2.5) * channelCounts.length << 2;
		} else if (isMotorolaDevice) {
			searchPhases = (int) Math.ceil(2.5) * variants.length * channelCounts.length;
		}
		int finalPhases;
		int frequencyPhases;
		// With extended search on, six phases cover two gains at three depths in the 11025 Hz
		// stage, plus two for the closing frame-size steps. With it off, only one closing phase is
		// counted.
		if (ALLOW_EXTENDED_SEARCH) {
			frequencyPhases = gains.length * (int) Math.ceil(2.5);
			finalPhases = 2;
		} else {
			finalPhases = 1;
			frequencyPhases = 0;
		}
		// Default case: 6 + 2 + 9 + 6 + 2 = 25 phases, so each phase is worth 4 percent. The 2
		// counts the two quick confirmations made before any search.
		int totalNumOfPhases = searchPhases + 2 + ratePhases + frequencyPhases + finalPhases;
		listener.reportProgress(0.0 / totalNumOfPhases);
		// These flags are reset first, so a cancel left from an earlier run does not stop this
		// one. A cancel that arrives during the entry reset below is still caught by the next
		// check.
		interrupted = false;
		running = true;
		searchAborted = false;
		// Snapshot of every setting at entry. Each INTERRUPTED and PHONE_NOT_SUPPORTED exit passes
		// it to applySettings, so a failed or cancelled probe leaves the previous settings in
		// force.
		boolean savedFrameFlags0 = FRAME_FLAGS0;
		double savedFrequency = FREQUENCY;
		int savedGain = GAIN;
		int savedDepth = DEPTH;
		boolean savedLegacyDevice = LEGACY_DEVICE;
		int savedRateA = RATE_A;
		int savedRateB = RATE_B;
		int savedFrameSize = FRAME_SIZE;
		boolean savedFrameFlags = FRAME_FLAGS;
		ToneDecoder.Variant savedModulation = MODULATION;
		int savedPreamble = PREAMBLE_COUNT;
		int savedChannels = CHANNELS_USED;
		// After an exchange, the quick checks below run against the model defaults rather than the
		// exchanged values. The snapshot above still holds the exchanged values for any restore.
		if (transferSettingExchanged) {
			FRAME_FLAGS0 = false;
			FREQUENCY = getFrequency();
			GAIN = getGain();
			DEPTH = getDepth();
			LEGACY_DEVICE = getLegacyDevice();
			RATE_A = getRate();
			RATE_B = getAltRate();
			FRAME_SIZE = getFrameSize();
			FRAME_FLAGS = getFrameFlags();
			MODULATION = getModulation();
			PREAMBLE_COUNT = getPreamble();
			CHANNELS_USED = getChannelsUsed();
			updateCodeMode();
			resetDecoder();
			prepareTones();
		}
		// Same exit as every interrupted check below: clear running, restore the snapshot and
		// report INTERRUPTED.
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// Two chances of five long tests on the settings as they stand. Passing either ends the
		// probe with finish(true, null) and no report, and the current settings stay in place.
		if (confirmFiveTones()) {
			running = false;
			listener.finish(true, (String)null);
			return;
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		listener.reportProgress(100.0 / totalNumOfPhases);
		if (confirmFiveTones()) {
			running = false;
			listener.finish(true, (String)null);
			return;
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// By default this reports 8 percent: 2 of 25 phases, after 4 percent for the first.
		listener.reportProgress(200.0 / totalNumOfPhases);
		// Fixed starting point for the search: 3000 Hz, gain 0, depth 0, both rates 50, frame size
		// 2000, NORMAL, no preamble, one channel. applySettings then pushes it into the decoder
		// and output, which costs about 600 ms of pauses.
		FRAME_FLAGS0 = false;
		FREQUENCY = 3000.0;
		GAIN = 0;
		DEPTH = 0;
		LEGACY_DEVICE = false;
		RATE_A = 50;
		RATE_B = 50;
		FRAME_SIZE = 2000;
		FRAME_FLAGS = false;
		MODULATION = ToneDecoder.Variant.NORMAL;
		PREAMBLE_COUNT = 0;
		CHANNELS_USED = 1;
		applySettings(FRAME_FLAGS0, FREQUENCY, GAIN, DEPTH, LEGACY_DEVICE, RATE_A, RATE_B, FRAME_SIZE, FRAME_FLAGS, MODULATION, PREAMBLE_COUNT, CHANNELS_USED);
		// Phase 2 accounts for the two quick confirmations. Each failed trial below adds one, so
		// after an exhausted search phase has reached 2 + searchPhases.
		int phase = 2;
		boolean found = false;
		//search for working frame flags and channel count, stepping up the depth
		search:
		while (DEPTH < 5 && !searchAborted) {
			for (int fi = 0; fi < variants.length; fi ++) {
				// Index 1 is skipped unless isMotorolaDevice is set. updateCodeMode must follow
				// each FRAME_FLAGS change so CODE_MODE stays in step.
				if (fi != 1 || isMotorolaDevice) {
					FRAME_FLAGS = variants[fi];
					updateCodeMode();
					for (int ci = 0; ci < channelCounts.length; ci ++) {
						CHANNELS_USED = channelCounts[ci];
						// prepareTones restarts audioIo for the new channel count and takes about
						// 400 ms because of its two pauses.
						prepareTones();
						// Checked after each restart, so a cancel during it ends the probe before
						// the next capture.
						if (interrupted) {
							running = false;
							applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
							listener.reportStatus(DeviceSession.Status.INTERRUPTED);
							return;
						}
						// Each trial starts again from NORMAL with no preamble. This undoes values
						// left by an offline match that then failed its live confirmation.
						MODULATION = ToneDecoder.Variant.NORMAL;
						PREAMBLE_COUNT = 0;
						resetDecoder();
						// Capture runs during the live confirmation so the same audio can be
						// decoded again offline. On success the recorded samples are taken and
						// dropped, which ends the capture before the search exits.
						audioIo.startCapture();
						if (confirmFiveTones()) {
							found = true;
							audioIo.takeSamples();
							break search;
						}
						short[] baseSamples = audioIo.takeSamples();
						// The failed live trial counts as one phase. By default the first one
						// brings progress to 100 × 3 / 25 = 12 percent.
						phase ++;
						listener.reportProgress(100.0 * phase / totalNumOfPhases);
						// Instead of more live trials, the captured audio is decoded three more
						// ways: NORMAL with preamble 34, then DiffNew2K without and with preamble
						// 34. A variant is tried live only when matchesFrames accepts it. A live
						// success keeps that MODULATION and PREAMBLE_COUNT.
						if (isSonyDevice) {
							//try to decode the captured samples with other modulations and preambles
							ToneDecoder.DecodeMode mode = ToneDecoder.DecodeMode.SILENCE;
							// FRAME_SIZE stays 2000 throughout the search. Each new ToneDecoder
							// walks the same baseSamples from the start, so the three variants are
							// judged on identical audio.
							if (matchesFrames(new ToneDecoder(mode, FRAME_SIZE, 44100, ToneDecoder.Variant.NORMAL, null, 34), baseSamples)) {
								MODULATION = ToneDecoder.Variant.NORMAL;
								PREAMBLE_COUNT = 34;
								resetDecoder();
								if (confirmFiveTones()) {
									found = true;
									break search;
								}
							}
							phase ++;
							listener.reportProgress(100.0 * phase / totalNumOfPhases);
							if (matchesFrames(new ToneDecoder(mode, FRAME_SIZE, 44100, ToneDecoder.Variant.DiffNew2K, null, 0), baseSamples)) {
								MODULATION = ToneDecoder.Variant.DiffNew2K;
								PREAMBLE_COUNT = 0;
								resetDecoder();
								if (confirmFiveTones()) {
									found = true;
									break search;
								}
							}
							phase ++;
							listener.reportProgress(100.0 * phase / totalNumOfPhases);
							if (matchesFrames(new ToneDecoder(mode, FRAME_SIZE, 44100, ToneDecoder.Variant.DiffNew2K, null, 34), baseSamples)) {
								MODULATION = ToneDecoder.Variant.DiffNew2K;
								PREAMBLE_COUNT = 34;
								resetDecoder();
								if (confirmFiveTones()) {
									found = true;
									break search;
								}
							}
							// Four phases per channel trial on this path, which is why
							// searchPhases is shifted left by two for isSonyDevice.
							phase ++;
							listener.reportProgress(100.0 * phase / totalNumOfPhases);
							// Checked once per offline round, after all three extra decodes.
							if (interrupted) {
								running = false;
								applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
								listener.reportStatus(DeviceSession.Status.INTERRUPTED);
								return;
							}
						}
					}
				}
			}
			// Reached only when no combination at this depth passed.
			DEPTH += 2;
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// One-second pause before the rate stages. An interrupt only cuts it short and is printed;
		// the probe carries on.
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// No depth, flag and channel combination passed, so the snapshot is restored and
		// PHONE_NOT_SUPPORTED is reported.
		if (!found) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.PHONE_NOT_SUPPORTED);
			return;
		}
		//search for working rates
		int ratePhase = searchPhases + 2;
		listener.reportProgress(100.0 * ratePhase / totalNumOfPhases);
		boolean ok = false;
		RATE_A = rates[0];
		for (int ri = 0; ri < altRates.length; ri ++) {
			RATE_B = altRates[ri];
			// Checked before and after each pair, so a cancel seen during the tests ends the probe
			// before another pair is sent.
			if (interrupted) {
				running = false;
				applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
				listener.reportStatus(DeviceSession.Status.INTERRUPTED);
				return;
			}
			boolean success = true;
			// A rate pair passes only when five short tests in a row succeed. The loop stops at
			// the first failure, so a bad pair usually costs a single test.
			for (int i = 0; i < 5 && success; i ++) {
				success = waitForSignal();
			}
			if (success) {
				ok = true;
				break;
			}
			if (interrupted) {
				running = false;
				applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
				listener.reportStatus(DeviceSession.Status.INTERRUPTED);
				return;
			}
			ratePhase = ratePhase + 1;
			listener.reportProgress(100.0 * ratePhase / totalNumOfPhases);
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// Stage 2 runs only if stage 1 found nothing. It holds RATE_B at 1 while RATE_A tries 16,
		// 25 and 50. By default progress resumes at 3 + 8 = 11 phases.
		if (!ok) {
			int rateAPhase = altRates.length + (searchPhases + 2);
			listener.reportProgress(100.0 * rateAPhase / totalNumOfPhases);
			RATE_B = altRates[0];
			for (int i = 0; i < rates.length; i ++) {
				RATE_A = rates[i];
				if (interrupted) {
					running = false;
					applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
					listener.reportStatus(DeviceSession.Status.INTERRUPTED);
					return;
				}
				boolean success = true;
				for (int n = 0; n < 5 && success; n ++) {
					success = waitForSignal();
				}
				if (success) {
					ok = true;
					break;
				}
				rateAPhase = rateAPhase + 1;
				listener.reportProgress(100.0 * rateAPhase / totalNumOfPhases);
				if (interrupted) {
					running = false;
					applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
					listener.reportStatus(DeviceSession.Status.INTERRUPTED);
					return;
				}
			}
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// Stage 3 tries the matched pairs (16, 1), (25, 25) and (50, 50), starting progress at 6 +
		// 8 = 14. Together the three stages make the nine rate phases.
		if (!ok) {
			int pairPhase = (rates.length << 1) + (searchPhases + 2);
			listener.reportProgress(100.0 * pairPhase / totalNumOfPhases);
			for (int i = 0; i < altRates.length; i ++) {
				RATE_A = rates[i];
				RATE_B = altRates[i];
				if (interrupted) {
					running = false;
					applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
					listener.reportStatus(DeviceSession.Status.INTERRUPTED);
					return;
				}
				boolean success = true;
				for (int n = 0; n < 5 && success; n ++) {
					success = waitForSignal();
				}
				if (success) {
					ok = true;
					break;
				}
				pairPhase = pairPhase + 1;
				listener.reportProgress(100.0 * pairPhase / totalNumOfPhases);
				if (interrupted) {
					running = false;
					applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
					listener.reportStatus(DeviceSession.Status.INTERRUPTED);
					return;
				}
			}
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// No rate pair passed in any stage, so the probe ends as unsupported even though a depth
		// and channel count were found.
		if (!ok) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.PHONE_NOT_SUPPORTED);
			return;
		}
		// Extended stage: retries at 11025 Hz with depths 4, 2 and 0 and gains 0 then 1, and takes
		// the first combination that passes five long tests. By default progress starts at 8 + 9 =
		// 17 phases.
		if (ALLOW_EXTENDED_SEARCH) {
			//try the higher frequency with decreasing depth
			int frequencyPhase = searchPhases + 2 + ratePhases;
			listener.reportProgress(100.0 * frequencyPhase / totalNumOfPhases);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			FREQUENCY = 11025.0;
			// The depth the search found, put back if 11025 Hz fails at every depth.
			int depth = DEPTH;
			DEPTH = 4;
			boolean frequencyOk = false;
			depthSearch:
			while (DEPTH >= 0) {
				for (int g = 0; g < gains.length; g ++) {
					GAIN = gains[g];
					if (confirmFiveTones()) {
						frequencyOk = true;
						break depthSearch;
					}
					if (interrupted) {
						running = false;
						applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
						listener.reportStatus(DeviceSession.Status.INTERRUPTED);
						return;
					}
					// Each failed gain trial adds a phase. By default the sixth failure brings
					// progress to 23 of 25, or 92 percent.
					frequencyPhase = frequencyPhase + 1;
					listener.reportProgress(100.0 * frequencyPhase / totalNumOfPhases);
				}
				DEPTH -= 2;
			}
			// On failure GAIN returns to 0, the search's own value rather than the model default,
			// and FREQUENCY returns to the 3000 Hz the search used.
			if (!frequencyOk) {
				GAIN = 0;
				FREQUENCY = 3000.0;
				DEPTH = depth;
			}
		}
		// Closing stage: tries the larger frame size 4000 and lifts DiffNew2K to DiffNew4K with
		// it. NORMAL stays NORMAL at either size.
		FRAME_SIZE = 4000;
		if (MODULATION == ToneDecoder.Variant.DiffNew2K) {
			MODULATION = ToneDecoder.Variant.DiffNew4K;
		}
		updateCodeMode();
		resetDecoder();
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// By default 8 + 9 + 6 = 23 phases are done at this point.
		int framePhase = searchPhases + 2 + ratePhases + frequencyPhases;
		listener.reportProgress(100.0 * framePhase / totalNumOfPhases);
		// If five long tests fail at 4000, it falls back to 2000, the size the search ran at, and
		// DiffNew4K returns to DiffNew2K.
		if (!confirmFiveTones()) {
			if (MODULATION == ToneDecoder.Variant.DiffNew4K) {
				MODULATION = ToneDecoder.Variant.DiffNew2K;
			}
			FRAME_SIZE = 2000;
			updateCodeMode();
			resetDecoder();
			if (interrupted) {
				running = false;
				applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
				listener.reportStatus(DeviceSession.Status.INTERRUPTED);
				return;
			}
			// Counts the fallback as one of the closing phases.
			framePhase = framePhase + 1;
			listener.reportProgress(100.0 * framePhase / totalNumOfPhases);
		} else if (ALLOW_EXTENDED_SEARCH) {
			ToneDecoder.Variant mod = MODULATION;
			MODULATION = ToneDecoder.Variant.NORMAL;
			FRAME_SIZE = 7350;
			resetDecoder();
			updateCodeMode();
			if (interrupted) {
				running = false;
				applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
				listener.reportStatus(DeviceSession.Status.INTERRUPTED);
				return;
			}
			if (!confirmFiveTones()) {
				MODULATION = mod;
				FRAME_SIZE = 4000;
				updateCodeMode();
				resetDecoder();
			}
		}
		if (interrupted) {
			running = false;
			applySettings(savedFrameFlags0, savedFrequency, savedGain, savedDepth, savedLegacyDevice, savedRateA, savedRateB, savedFrameSize, savedFrameFlags, savedModulation, savedPreamble, savedChannels);
			listener.reportStatus(DeviceSession.Status.INTERRUPTED);
			return;
		}
		// Every phase is now counted, so this reports 100 percent.
		listener.reportProgress(100.0 * (searchPhases + 2 + ratePhases + frequencyPhases + finalPhases) / totalNumOfPhases);
		// Report text: eleven comma-separated settings in the order receiveResponse parses them,
		// then manufacturer, model, OS release and a fixed library version, ending with a comma.
		// FREQUENCY prints as a double such as 3000.0 or 11025.0, and MODULATION by its enum
		// string.
		String deviceInfo;
		// Eight random bytes go in front of the text. receiveResponse skips the first 16
		// characters of what it decrypts, the length these bytes take as hex.
		byte[] noise = new byte[8];
		new Random().nextBytes(noise);
		StringBuilder builder = new StringBuilder();
		builder.append("");
		// Flags are written as 0 or 1, the only values receiveResponse accepts at indexes 0 and 2.
		builder.append(FRAME_FLAGS0 ? "1," : "0,");
		builder.append(DEPTH).append(",");
		builder.append(FRAME_FLAGS ? "1," : "0,");
		builder.append(CHANNELS_USED).append(",");
		builder.append(RATE_A).append(",");
		builder.append(RATE_B).append(",");
		builder.append(FREQUENCY).append(",");
		builder.append(GAIN).append(",");
		builder.append(FRAME_SIZE).append(",");
		builder.append(MODULATION).append(",");
		builder.append(PREAMBLE_COUNT).append(",");
		builder.append(Build.MANUFACTURER).append(",");
		builder.append(Build.MODEL).append(",");
		builder.append(Build.VERSION.RELEASE).append(",");
		builder.append("1.0.0-beta25,");
		deviceInfo = builder.toString();
		byte[] bytes = new byte[noise.length + deviceInfo.length()];
		System.arraycopy(noise, 0, bytes, 0, noise.length);
		System.arraycopy(deviceInfo.getBytes(), 0, bytes, noise.length, deviceInfo.length());
		String dataString = TlvEncoder.bytesToHex(bytes);
		//pad to a whole block, each pad byte holding the pad count
		int padding = 8;
		// The hex length modulo 16, halved, is the number of bytes past the last full 8-byte
		// block, so padding runs from 1 to 8 and fits one digit. Example: 8 + 50 bytes give 116
		// hex characters; 116 % 16 = 4, 4 / 2 = 2, padding is 6, and six "06" pairs bring the
		// length to 128. An aligned string gets a whole extra block of "08".
		padding -= dataString.length()%16/2;
		for (int i = 0; i < padding; i ++) {
			dataString += "0" + padding;
		}
		// Encryption runs on the padded hex text, and the result is the report handed to
		// listener.finish.
		dataString = StringCipher.encrypt(dataString, "YOUR_TRANSFER_KEY_HEX");
		// The settings left in force are mirrored into the _SERVER fields and marked exchanged. As
		// a result, the next transmit restarts its quick checks from the model defaults.
		FRAME_FLAGS0_SERVER = FRAME_FLAGS0;
		FREQUENCY0_SERVER = FREQUENCY;
		GAIN0_SERVER = GAIN;
		DEPTH0_SERVER = DEPTH;
		LEGACY_DEVICE0_SERVER = LEGACY_DEVICE;
		RATE_A0_SERVER = RATE_A;
		RATE_B0_SERVER = RATE_B;
		FRAME_SIZE0_SERVER = FRAME_SIZE;
		FRAME_FLAGS1_SERVER = FRAME_FLAGS;
		MODULATION0_SERVER = MODULATION;
		PREAMBLE_COUNT0_SERVER = PREAMBLE_COUNT;
		CHANNELS_USED0_SERVER = CHANNELS_USED;
		running = false;
		transferSettingExchanged = true;
		// finish(false, ...) carries the encrypted report, unlike the finish(true, null) used when
		// no search was needed.
		listener.finish(false, dataString);
	}

	/**
	 * Decodes a recorded buffer offline. It returns true only if the buffer yields at least one
	 * usable frame and every usable frame passes its checksum. A frame is usable when it is
	 * non-empty and its first byte is not 78. A buffer with no usable frame, including an empty
	 * one, returns false.
	 */
	private static boolean matchesFrames(ToneDecoder decoder, short[] samples) {
		List<byte[]> accepted = new ArrayList<byte[]>();
		// Every sample is fed before any checksum is checked, so all frames in the buffer are
		// collected first.
		for (int i = 0; i < samples.length; i ++) {
			if (decoder.feedSample(samples[i])) {
				byte[] frame = decoder.takeFrame();
				if (frame.length != 0 && frame[0] != 78) {
					accepted.add(frame);
				}
			}
		}
		if (accepted.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < accepted.size(); i ++) {
				byte[] frame = accepted.get(i);
				// Everything but the last byte is the payload. For example, a 5-byte frame gives a
				// 4-byte payload, checked against frame[4].
				byte[] payload = new byte[frame.length -1];
				System.arraycopy(frame, 0, payload, 0, payload.length);
				//last byte is the checksum of the payload
				if (CrcCalculator.compute(payload) != frame[payload.length]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Sets interrupted before waking any blocked test with a false result. The woken prober
	 * therefore sees the flag at its next check and restores its snapshot.
	 */
	protected static void cancel() {
		interrupted = true;
		signalWaiter(false);
	}

	/**
	 * Applies settings sent back in the report format. It decrypts, drops the 16-character prefix,
	 * strips the padding, decodes the hex and parses the first eleven comma-separated fields. If
	 * any of these steps fails, it reports INPUT_INVALID and returns before any setting changes.
	 * The checks that reject are a decode or parse error, a pad count over 8, fewer than eleven
	 * fields, and a flag other than 0 or 1.
	 */
	protected static void receiveResponse(String data) {
		String dataString;
		try {
			data = StringCipher.decrypt(data, "YOUR_TRANSFER_KEY_HEX");
			data = data.substring(16);
			// The last two characters give the pad count. For example, "06" means six pad bytes,
			// so twelve characters are cut below. A pad above 8 cannot come from transmit's
			// padding and is rejected.
			int padding = Integer.parseInt(data.substring(data.length()-2, data.length()));
			if (padding > 8) {
				listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
				return;
			}
			// Shifting left by one turns the pad byte count into hex characters, two per byte.
			data = data.substring(0, data.length()-(padding<<1));
			dataString = new String(TlvEncoder.hexToBytes(data));
		} catch (Exception e){
			listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
			return;
		}
		// split drops trailing empty strings, so the final comma adds no field. Manufacturer,
		// model and anything after index 10 are not read.
		String[] variantStrings = dataString.split(",");
		if (variantStrings.length < 11) {
			listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
			return;
		}
		boolean v0;
		int v1;
		boolean v2;
		int v3;
		int v4;
		int v5;
		double v6;
		int v7;
		int v8;
		ToneDecoder.Variant v9;
		int v10;
		try {
			// Flags accept exactly 0 or 1; a value such as 2 is rejected.
			int flag = Integer.parseInt(variantStrings[0]);
			if (flag == 0)
				v0 = false;
			else if (flag == 1)
				v0 = true;
			else {
				listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
				return;
			}
			// Numeric fields are parsed but not range checked. A depth or rate outside what the
			// search tries is stored as given.
			v1 = Integer.parseInt(variantStrings[1]);
			flag = Integer.parseInt(variantStrings[2]);
			if (flag == 0)
				v2 = false;
			else if (flag == 1)
				v2 = true;
			else {
				listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
				return;
			}
			v3 = Integer.parseInt(variantStrings[3]);
			v4 = Integer.parseInt(variantStrings[4]);
			v5 = Integer.parseInt(variantStrings[5]);
			v6 = Double.parseDouble(variantStrings[6]);
			v7 = Integer.parseInt(variantStrings[7]);
			v8 = Integer.parseInt(variantStrings[8]);
			// An unrecognised modulation name is not rejected; it falls back to NORMAL.
			if (variantStrings[9].equals("NORMAL"))
				v9 = ToneDecoder.Variant.NORMAL;
			else if (variantStrings[9].equals("DiffNew2K"))
				v9 = ToneDecoder.Variant.DiffNew2K;
			else if (variantStrings[9].equals("DiffNew4K"))
				v9 = ToneDecoder.Variant.DiffNew4K;
			else
				v9 = ToneDecoder.Variant.NORMAL;
			v10 = Integer.parseInt(variantStrings[10]);
		} catch (Exception e) {
			listener.reportWarning(DeviceSession.WarningCode.INPUT_INVALID);
			return;
		}
		// Fields are assigned only after all parsing has succeeded, so a bad message never leaves
		// a partial update. LEGACY_DEVICE is not in the message and is set to false.
		FRAME_FLAGS0_SERVER = v0;
		FRAME_FLAGS0 = v0;
		FREQUENCY0_SERVER = v6;
		FREQUENCY = v6;
		GAIN0_SERVER = v7;
		GAIN = v7;
		DEPTH0_SERVER = v1;
		DEPTH = v1;
		LEGACY_DEVICE0_SERVER = false;
		LEGACY_DEVICE = false;
		RATE_A0_SERVER = v4;
		RATE_A = v4;
		RATE_B0_SERVER = v5;
		RATE_B = v5;
		FRAME_SIZE0_SERVER = v8;
		FRAME_SIZE = v8;
		FRAME_FLAGS1_SERVER = v2;
		FRAME_FLAGS = v2;
		MODULATION0_SERVER = v9;
		MODULATION = v9;
		PREAMBLE_COUNT0_SERVER = v10;
		PREAMBLE_COUNT = v10;
		CHANNELS_USED0_SERVER = v3;
		CHANNELS_USED = v3;
		// Pushes the new values the same way applySettings does. The exchanged flag then makes the
		// next transmit restart from defaults.
		updateCodeMode();
		resetDecoder();
		prepareTones();
		transferSettingExchanged = true;
	}

	/**
	 * Writes all twelve settings, with parameters in the same order as the snapshot taken in
	 * transmit. It then rebuilds CODE_MODE, reinitialises the decoder and restarts output, about
	 * 600 ms of pauses in all.
	 */
	private static void applySettings(boolean v0, double v1, int v2, int v3, boolean v4, int v5, int v6, int v7, boolean v8, ToneDecoder.Variant v9, int v10, int v11) {
			FRAME_FLAGS0 = v0;
			FREQUENCY = v1;
			GAIN = v2;
			DEPTH = v3;
			LEGACY_DEVICE = v4;
			RATE_A = v5;
			RATE_B = v6;
			FRAME_SIZE = v7;
			FRAME_FLAGS = v8;
			MODULATION = v9;
			PREAMBLE_COUNT = v10;
			CHANNELS_USED = v11;
			updateCodeMode();
			resetDecoder();
			prepareTones();
	}

	/**
	 * Runs one short audio test and blocks until signalWaiter reports its result. It returns false
	 * at once when sendShortAudioTest returns false. The rate stages leave RATE_A and RATE_B in
	 * their package-visible fields before each call.
	 */
	private static boolean waitForSignal() {
		boolean result = false;
		// Both flags are cleared before the send, so a result from an earlier round cannot be
		// taken for this one.
		notification = false;
		signalled = false;
		audioIo.paused = false;
		if (detector.sendShortAudioTest()) {
			synchronized (lock) {
				try {
					// Waits until signalWaiter has run. One signalWaiter releases one waiting thread.
					while (!signalled) {
						// The loop guards against spurious wakeups. A thread interrupt is caught
						// and printed, and the method then returns whatever notification holds.
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Read after leaving the lock. signalWaiter writes notification before it enters the
			// lock, so the lock hand-off makes the value visible here.
			result = notification;
		}
		return result;
	}

	/**
	 * Same round trip as waitForSignal, but sent with sendLongAudioTest. Used only by
	 * confirmFiveTones.
	 */
	private static boolean waitForTone() {
		boolean result = false;
		notification = false;
		signalled = false;
		audioIo.paused = false;
		// A false return from sendLongAudioTest skips the wait and counts as a failed test.
		if (detector.sendLongAudioTest()) {
			synchronized (lock) {
				try {
					while (!signalled) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = notification;
		}
		return result;
	}

	/**
	 * Passes only when five long tests in a row succeed. It stops at the first failure, so a
	 * failing setting costs one test rather than five.
	 */
	private static boolean confirmFiveTones() {
		for (int i = 0; i < 5; i ++) {
			if (!waitForTone()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Completes the waiting test by storing the result, then setting signalled and notifying under
	 * lock. notify wakes only one waiter, which fits the single prober these test methods serve.
	 */
	protected static void signalWaiter(boolean success) {
		listener.isDebugLogEnabled();
		notification = success;
		// Because the flag is set and notify is called inside the lock the waiter holds while it
		// tests the flag, the wakeup cannot fall between that test and lock.wait.
		synchronized (lock) {
			signalled = true;
			lock.notify();
		}
	}

	/**
	 * Maps FRAME_FLAGS and FRAME_SIZE to CODE_MODE. Frame flags set bit 0, size 2000 sets bit 1,
	 * and any size other than 2000 or 4000 sets bit 4. So false with 4000 gives 0, true with 4000
	 * gives 1, false with 2000 gives 2 and true with 2000 gives 3; 7350 gives 0x10 or 0x11. Call
	 * it after every change to either field.
	 */
	private static void updateCodeMode() {
		if (FRAME_FLAGS) {
			switch (FRAME_SIZE) {
				case 2000:
					CODE_MODE = 3;
					break;
				case 4000:
					CODE_MODE = 1;
					break;
				default:
					CODE_MODE = 0x11;
					break;
			}
		} else {
			switch (FRAME_SIZE) {
				case 2000:
					CODE_MODE = 2;
					break;
				case 4000:
					CODE_MODE = 0;
					break;
				default:
					CODE_MODE = 0x10;
					break;
			}
		}
	}

	/**
	 * Reinitialises the decoder and pauses 200 ms before the next test. An interrupt only shortens
	 * the pause.
	 */
	private static void resetDecoder() {
		audioIo.initDecoder();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops audioIo and then calls start3, pausing 200 ms after each step (about 400 ms in all),
	 * so the new settings are in place before the next test.
	 */
	private static void prepareTones() {
		audioIo.stop();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioIo.start3();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets every setting to the model defaults and pushes them the same way applySettings does.
	 * It leaves transferSettingExchanged and the _SERVER fields as they are.
	 */
	protected static void finish(boolean setFactoryDefault) {
		FRAME_FLAGS0 = false;
		FREQUENCY = getFrequency();
		GAIN = getGain();
		DEPTH = getDepth();
		LEGACY_DEVICE = getLegacyDevice();
		RATE_A = getRate();
		RATE_B = getAltRate();
		FRAME_SIZE = getFrameSize();
		FRAME_FLAGS = getFrameFlags();
		MODULATION = getModulation();
		PREAMBLE_COUNT = getPreamble();
		CHANNELS_USED = getChannelsUsed();
		updateCodeMode();
		resetDecoder();
		prepareTones();
	}
	
	//Retrieve transmit frequency for this mobile
	private static double getFrequency() {
		// Model lookup: exact names compared without case, plus contains tests on the model in
		// upper case for families whose names carry extra text. Locale.ENGLISH keeps that
		// uppercasing independent of the device locale.
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("5860E") ||
				model.equalsIgnoreCase("7260A") ||
				model.equalsIgnoreCase("C6603") ||
				model.equalsIgnoreCase("C6902") ||
				model.equalsIgnoreCase("C6903") ||
				model.equalsIgnoreCase("C6906") ||
				model.equalsIgnoreCase("C771") ||
				model.equalsIgnoreCase("Coolpad 7290") ||
				model.equalsIgnoreCase("Coolpad 8017") ||
				model.equalsIgnoreCase("Coolpad 8970L") ||
				model.equalsIgnoreCase("DROID X2") ||
				model.equalsIgnoreCase("F-05E") ||
				model.equalsIgnoreCase("GN800") ||
				model.equalsIgnoreCase("GT-I8250") ||
				model.equalsIgnoreCase("GT-I9208") ||
				model.equalsIgnoreCase("GT-S6102") ||
				model.equalsIgnoreCase("HTC 7088") ||
				model.equalsIgnoreCase("HTC One S") ||
				model.equalsIgnoreCase("HTC One X") ||
				model.equalsIgnoreCase("HTC Z560e") ||
				model.equalsIgnoreCase("HUAWEI G6-C00") ||
				model.equalsIgnoreCase("HUAWEI G630-T00") ||
				model.equalsIgnoreCase("HUAWEI MT1-U06") ||
				model.equalsIgnoreCase("HUAWEI T8300") ||
				model.equalsIgnoreCase("HUAWEI U8815") ||
				model.equalsIgnoreCase("HUAWEI U8825D") ||
				model.equalsIgnoreCase("HUAWEI-M835") ||
				model.equalsIgnoreCase("Huawei-U8665") ||
				model.equalsIgnoreCase("K-Touch Tou ch3") ||
				model.equalsIgnoreCase("K-Touch U81t") ||
				model.equalsIgnoreCase("L39h") ||
				model.equalsIgnoreCase("Lenovo A298t") ||
				model.equalsIgnoreCase("Lenovo A360") ||
				model.equalsIgnoreCase("Lenovo A65") ||
				model.equalsIgnoreCase("Lenovo A690") ||
				model.equalsIgnoreCase("Lenovo A710e") ||
				model.equalsIgnoreCase("Lenovo A765e") ||
				model.equalsIgnoreCase("Lenovo A788t") ||
				model.equalsIgnoreCase("Lenovo A828t") ||
				model.equalsIgnoreCase("Lenovo K800") ||
				model.equalsIgnoreCase("Lenovo K860") ||
				model.equalsIgnoreCase("Lenovo S850t") ||
				model.equalsIgnoreCase("Lenovo S880i") ||
				model.equalsIgnoreCase("Lenovo S899T") ||
				model.equalsIgnoreCase("Lenovo S930") ||
				model.equalsIgnoreCase("LG-F240L") ||
				model.equalsIgnoreCase("LT18i") ||
				model.equalsIgnoreCase("LT22i") ||
				model.equalsIgnoreCase("MI 2SC") ||
				model.equalsIgnoreCase("MOTWX435KT") ||
				model.equalsIgnoreCase("Mswipe") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("MT865") ||
				model.equalsIgnoreCase("Prism") ||
				model.equalsIgnoreCase("T9200") ||
				model.equalsIgnoreCase("TCLW989") ||
				model.equalsIgnoreCase("T-Mobile myTouch 3G Slide") ||
				model.equalsIgnoreCase("TOOKY T1982") ||
				model.equalsIgnoreCase("U9500") ||
				model.equalsIgnoreCase("vivo S7t") ||
				model.equalsIgnoreCase("vivo Y1") ||
				model.equalsIgnoreCase("vivo Y15T") ||
				model.equalsIgnoreCase("XT882") ||
				model.equalsIgnoreCase("ZTE N9120") ||
				model.equalsIgnoreCase("ZTE U788+") ||
				model.equalsIgnoreCase("ZTE U807") ||
				model.equalsIgnoreCase("ZTE U817") ||
				model.equalsIgnoreCase("ZTE U880F1") ||
				model.equalsIgnoreCase("ZTE U880s") ||
				model.equalsIgnoreCase("ZTE U970") ||
				model.equalsIgnoreCase("ZTE V988") ||
				model.equalsIgnoreCase("ZTE-T U812") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9500") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9502") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9505") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9506") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9508") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-01D") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-04E") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I545") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I959") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-R970") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I337") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I537") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-M919") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-N045") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E300") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E330") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9006") ||
				model.toUpperCase(Locale.ENGLISH).contains("SPH-L720")
		) {
			// Listed models get 3000.0.
			return 3000.0;
		} else {
			// With ALLOW_DEFAULT_RATE at its true value, unlisted models also get 3000.0. 11025.0
			// is returned only if that switch is false.
			if (ALLOW_DEFAULT_RATE) {
				return 3000.0;
			} else {
				return 11025.0;
			}
		}
	}

	//Retrieve transmit gain for this mobile
	private static int getGain() {
		// Gain 1 for the listed models and families, 0 for all others. These are the same two
		// values the extended stage tries.
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("A500") ||
				model.equalsIgnoreCase("ADR6410LVW") ||
				model.equalsIgnoreCase("DROID2") ||
				model.equalsIgnoreCase("F-05D") ||
				model.equalsIgnoreCase("GHONG W100") ||
				model.equalsIgnoreCase("GT-I8250") ||
				model.equalsIgnoreCase("H30-C00") ||
				model.equalsIgnoreCase("HTC M8t") ||
				model.equalsIgnoreCase("HTC One X+") ||
				model.equalsIgnoreCase("HTC One") ||
				model.equalsIgnoreCase("HTC One_M8") ||
				model.equalsIgnoreCase("HTC X920e") ||
				model.equalsIgnoreCase("Hyundai H6") ||
				model.equalsIgnoreCase("K-Touch Tou ch 1") ||
				model.equalsIgnoreCase("K-Touch U9") ||
				model.equalsIgnoreCase("Lenovo A278t") ||
				model.equalsIgnoreCase("Lenovo A288t") ||
				model.equalsIgnoreCase("Lenovo A520") ||
				model.equalsIgnoreCase("Lenovo B6000-H") ||
				model.equalsIgnoreCase("Lenovo A590") ||
				model.equalsIgnoreCase("Lenovo A820t") ||
				model.equalsIgnoreCase("Lenovo K900") ||
				model.equalsIgnoreCase("Lenovo P70") ||
				model.equalsIgnoreCase("Lenovo S720") ||
				model.equalsIgnoreCase("LG-P970") ||
				model.equalsIgnoreCase("LT26i") ||
				model.equalsIgnoreCase("LT28at") ||
				model.equalsIgnoreCase("LT30at") ||
				model.equalsIgnoreCase("M030") ||
				model.equalsIgnoreCase("M031") ||
				model.equalsIgnoreCase("MI 1SC") ||
				model.equalsIgnoreCase("MI 4LTE") ||
				model.equalsIgnoreCase("Milestone 2") ||
				model.equalsIgnoreCase("MT680") ||
				model.equalsIgnoreCase("R801") ||
				model.equalsIgnoreCase("S36h") ||
				model.equalsIgnoreCase("TOOKY T1982") ||
				model.equalsIgnoreCase("VS840 4G") ||
				model.equalsIgnoreCase("VS930 4G") ||
				model.equalsIgnoreCase("VTAB1008") ||
				model.equalsIgnoreCase("XM50t") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-N7100") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-N7102") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-N7105") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-N7105") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-N7108") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P5100") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P5110") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P5113") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P7500") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P7510") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-02E") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I605") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I905") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I915") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-N719") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-R950") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I317") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-N025") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-T889") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E250") ||
				model.toUpperCase(Locale.ENGLISH).contains("SPH-L900")
		) {
			return 1;
		} else {
			return 0;
		}
	}

	//Retrieve depth for this mobile
	private static int getDepth() {
		// Branch order decides the depth: a model named in two lists takes the first list's value,
		// and the lists are checked in the order 0, 8, 6, 5, 4, 3, 2. Models in none of them reach
		// the last test. There, the negated list returns 1 for a fixed manufacturer name or the
		// listed models.
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		if (
				model.equalsIgnoreCase("8720") ||
				model.equalsIgnoreCase("Coolpad 5951") ||
				model.equalsIgnoreCase("Coolpad 7290") ||
				model.equalsIgnoreCase("Coolpad 8970L") ||
				model.equalsIgnoreCase("G620-L75") ||
				model.equalsIgnoreCase("GT-P3110") ||
				model.equalsIgnoreCase("HM 1SW") ||
				model.equalsIgnoreCase("IQ445") ||
				model.equalsIgnoreCase("K-Touch U81t") ||
				model.equalsIgnoreCase("L39h") ||
				model.equalsIgnoreCase("L39t") ||
				model.equalsIgnoreCase("Lenovo A278t") ||
				model.equalsIgnoreCase("Lenovo A590") ||
				model.equalsIgnoreCase("Lenovo A800") ||
				model.equalsIgnoreCase("Lenovo S880i") ||
				model.equalsIgnoreCase("Lenovo S930") ||
				model.equalsIgnoreCase("LG-LS840") ||
				model.equalsIgnoreCase("MI 2A") ||
				model.equalsIgnoreCase("MI 4W") ||
				model.equalsIgnoreCase("MI-ONE Plus") ||
				model.equalsIgnoreCase("SM-N900") ||
				model.equalsIgnoreCase("vivo X510t") ||
				model.equalsIgnoreCase("X907") ||
				model.equalsIgnoreCase("ZTE N5S") ||
				model.equalsIgnoreCase("ZTE Q503U") ||
				model.equalsIgnoreCase("ZTE U807") ||
				model.equalsIgnoreCase("ZTE U880F1")
		) {
			return 0;
		} else if (
				model.equalsIgnoreCase("M355") ||
				model.equalsIgnoreCase("M356")
		) {
			// Depths 8, 6, 5 and 3 lie outside the 0, 2 and 4 the search visits, so they come only
			// from this table or from receiveResponse.
			return 8;
		} else if (
				model.equalsIgnoreCase("EVO") ||
				model.equalsIgnoreCase("HTC One S") ||
				model.equalsIgnoreCase("Lenovo A680")
		) {
			return 6;
		} else if (
				model.equalsIgnoreCase("HTC Z710t")
		) {
			return 5;
		} else if (
				model.equalsIgnoreCase("A690") ||
				model.equalsIgnoreCase("A720") ||
				model.equalsIgnoreCase("AMOI A920W") ||
				model.equalsIgnoreCase("AMOI N890") ||
				model.equalsIgnoreCase("AUX V950") ||
				model.equalsIgnoreCase("BIRD A11C") ||
				model.equalsIgnoreCase("C605") ||
				model.equalsIgnoreCase("C6802") ||
				model.equalsIgnoreCase("Coolpad 5892") ||
				model.equalsIgnoreCase("Coolpad 7235") ||
				model.equalsIgnoreCase("Coolpad 7295C") ||
				model.equalsIgnoreCase("Coolpad 7296") ||
				model.equalsIgnoreCase("Coolpad 7298A") ||
				model.equalsIgnoreCase("Coolpad 8675") ||
				model.equalsIgnoreCase("Coolpad 9976A") ||
				model.equalsIgnoreCase("Coolpad8295M") ||
				model.equalsIgnoreCase("DOOV D360") ||
				model.equalsIgnoreCase("DOOV D500") ||
				model.equalsIgnoreCase("DOOV S1") ||
				model.equalsIgnoreCase("DOOV_D50") ||
				model.equalsIgnoreCase("DROIDX") ||
				model.equalsIgnoreCase("GN137") ||
				model.equalsIgnoreCase("GN180") ||
				model.equalsIgnoreCase("GN305") ||
				model.equalsIgnoreCase("GN700W") ||
				model.equalsIgnoreCase("GN705T") ||
				model.equalsIgnoreCase("GN9000") ||
				model.equalsIgnoreCase("GT-I9050") ||
				model.equalsIgnoreCase("GT-I9220") ||
				model.equalsIgnoreCase("GT-S7278") ||
				model.equalsIgnoreCase("H30-C00") ||
				model.equalsIgnoreCase("H30-U10") ||
				model.equalsIgnoreCase("Hasee_H45_T2") ||
				model.equalsIgnoreCase("HS-T950") ||
				model.equalsIgnoreCase("HS-T959") ||
				model.equalsIgnoreCase("HTC D516t") ||
				model.equalsIgnoreCase("HTC D610t") ||
				model.equalsIgnoreCase("HTC D816t") ||
				model.equalsIgnoreCase("HTC D816w") ||
				model.equalsIgnoreCase("HTC D820u") ||
				model.equalsIgnoreCase("HTC M8t") ||
				model.equalsIgnoreCase("HTC One X") ||
				model.equalsIgnoreCase("HTC One_M8") ||
				model.equalsIgnoreCase("HTC6435LVW") ||
				model.equalsIgnoreCase("HUAWEI C8816") ||
				model.equalsIgnoreCase("HUAWEI G510-0010") ||
				model.equalsIgnoreCase("HUAWEI G610-T00") ||
				model.equalsIgnoreCase("HUAWEI G610-U00") ||
				model.equalsIgnoreCase("HUAWEI G716-L070") ||
				model.equalsIgnoreCase("HUAWEI G750-T20") ||
				model.equalsIgnoreCase("HUAWEI P6-C00") ||
				model.equalsIgnoreCase("HUAWEI U8661") ||
				model.equalsIgnoreCase("HUAWEI U9200") ||
				model.equalsIgnoreCase("HUAWEI Y320-U01") ||
				model.equalsIgnoreCase("HUAWEI Y325-T00") ||
				model.equalsIgnoreCase("HUAWEI Y516-T00") ||
				model.equalsIgnoreCase("HS-U970") ||
				model.equalsIgnoreCase("HS-X8T") ||
				model.equalsIgnoreCase("Jiayu G2") ||
				model.equalsIgnoreCase("JY_G2F") ||
				model.equalsIgnoreCase("K-Touch T619") ||
				model.equalsIgnoreCase("K-Touch Tou ch 1") ||
				model.equalsIgnoreCase("K-Touch U9") ||
				model.equalsIgnoreCase("K-Touch W619") ||
				model.equalsIgnoreCase("K-Touch W95") ||
				model.equalsIgnoreCase("KR-CONOR E188") ||
				model.equalsIgnoreCase("LA2-T") ||
				model.equalsIgnoreCase("Lenovo A308t") ||
				model.equalsIgnoreCase("Lenovo A560") ||
				model.equalsIgnoreCase("Lenovo A628t") ||
				model.equalsIgnoreCase("Lenovo A630t") ||
				model.equalsIgnoreCase("Lenovo A660") ||
				model.equalsIgnoreCase("Lenovo A668t") ||
				model.equalsIgnoreCase("Lenovo A670t") ||
				model.equalsIgnoreCase("Lenovo A708t") ||
				model.equalsIgnoreCase("Lenovo A788t") ||
				model.equalsIgnoreCase("Lenovo A830") ||
				model.equalsIgnoreCase("Lenovo A850+") ||
				model.equalsIgnoreCase("Lenovo A880") ||
				model.equalsIgnoreCase("Lenovo A889") ||
				model.equalsIgnoreCase("Lenovo B6000") ||
				model.equalsIgnoreCase("Lenovo B6000-H") ||
				model.equalsIgnoreCase("Lenovo K920") ||
				model.equalsIgnoreCase("Lenovo P700") ||
				model.equalsIgnoreCase("Lenovo P770") ||
				model.equalsIgnoreCase("Lenovo S660") ||
				model.equalsIgnoreCase("Lenovo S820") ||
				model.equalsIgnoreCase("Lenovo S850t") ||
				model.equalsIgnoreCase("Lenovo S860e") ||
				model.equalsIgnoreCase("Lenovo S898t+") ||
				model.equalsIgnoreCase("Lenovo S890") ||
				model.equalsIgnoreCase("Lenovo S938t") ||
				model.equalsIgnoreCase("Lenovo S968t") ||
				model.equalsIgnoreCase("LG-F160K") ||
				model.equalsIgnoreCase("LG-P990") ||
				model.equalsIgnoreCase("LNV-Lenovo A380e") ||
				model.equalsIgnoreCase("LNV-Lenovo A780e") ||
				model.equalsIgnoreCase("M1") ||
				model.equalsIgnoreCase("MAX X7") ||
				model.equalsIgnoreCase("MB855") ||
				model.equalsIgnoreCase("ME722") ||
				model.equalsIgnoreCase("MediaPad 10 LINK") ||
				model.equalsIgnoreCase("MediaPad X1 7.0") ||
				model.equalsIgnoreCase("MT27i") ||
				model.equalsIgnoreCase("MX4") ||
				model.equalsIgnoreCase("NX505J") ||
				model.equalsIgnoreCase("Philips W8355") ||
				model.equalsIgnoreCase("R813T") ||
				model.equalsIgnoreCase("R819T") ||
				model.equalsIgnoreCase("R821T") ||
				model.equalsIgnoreCase("R827T") ||
				model.equalsIgnoreCase("R829T") ||
				model.equalsIgnoreCase("R833T") ||
				model.equalsIgnoreCase("SCH-P729") ||
				model.equalsIgnoreCase("T8620") ||
				model.equalsIgnoreCase("T8951") ||
				model.equalsIgnoreCase("TCL J720") ||
				model.equalsIgnoreCase("TCL S700") ||
				model.equalsIgnoreCase("TCL S720T") ||
				model.equalsIgnoreCase("TCL S950") ||
				model.equalsIgnoreCase("TCL S960") ||
				model.equalsIgnoreCase("TD009") ||
				model.equalsIgnoreCase("U8836D") ||
				model.equalsIgnoreCase("UMI_X1") ||
				model.equalsIgnoreCase("vivo E3") ||
				model.equalsIgnoreCase("vivo S7") ||
				model.equalsIgnoreCase("vivo S9") ||
				model.equalsIgnoreCase("vivo V2") ||
				model.equalsIgnoreCase("vivo X1") ||
				model.equalsIgnoreCase("vivo X5L") ||
				model.equalsIgnoreCase("vivo Y13") ||
				model.equalsIgnoreCase("vivo Y22") ||
				model.equalsIgnoreCase("vivo Y27") ||
				model.equalsIgnoreCase("vivo Y3t") ||
				model.equalsIgnoreCase("W960") ||
				model.equalsIgnoreCase("X909T") ||
				model.equalsIgnoreCase("XM50h") ||
				model.equalsIgnoreCase("XM50t") ||
				model.equalsIgnoreCase("XT800") ||
				model.equalsIgnoreCase("Y3t") ||
				model.equalsIgnoreCase("Y511-U00") ||
				model.equalsIgnoreCase("ZTE G717C") ||
				model.equalsIgnoreCase("ZTE N880G") ||
				model.equalsIgnoreCase("ZTE N881F") ||
				model.equalsIgnoreCase("ZTE N980") ||
				model.equalsIgnoreCase("ZTE Q201T") ||
				model.equalsIgnoreCase("ZTE Q501T") ||
				model.equalsIgnoreCase("ZTE Q501U") ||
				model.equalsIgnoreCase("ZTE Q503U") ||
				model.equalsIgnoreCase("ZTE Q505T") ||
				model.equalsIgnoreCase("ZTE U795") ||
				model.equalsIgnoreCase("ZTE U818") ||
				model.equalsIgnoreCase("ZTE U879") ||
				model.equalsIgnoreCase("ZTE U960E") ||
				model.equalsIgnoreCase("ZTE U960s2") ||
				model.equalsIgnoreCase("ZTE U960s3") ||
				model.equalsIgnoreCase("ZTE U968") ||
				model.equalsIgnoreCase("ZTE U988S") ||
				model.equalsIgnoreCase("ZTE V967S") ||
				model.equalsIgnoreCase("ZTE-U969")
		) {
			// Depth 4 is also the highest depth the search itself reaches, and the depth the 11025
			// Hz stage starts from.
			return 4;
		} else if (
				model.equalsIgnoreCase("Andi4.5P_IPS_Glitter") ||
				model.equalsIgnoreCase("DROID X2") ||
				model.equalsIgnoreCase("DROID3") ||
				model.equalsIgnoreCase("HYUNDAI H6") ||
				model.equalsIgnoreCase("Motorola Electrify") ||
				model.equalsIgnoreCase("MT870") ||
				model.equalsIgnoreCase("U701") ||
				model.equalsIgnoreCase("V62A") ||
				model.equalsIgnoreCase("vivo S7t") ||
				model.equalsIgnoreCase("vivo Y20T") ||
				model.equalsIgnoreCase("XT882") ||
				model.equalsIgnoreCase("ZTE Q705U") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9006")
		) {
			return 3;
		} else if (
				model.equalsIgnoreCase("DROID RAZR") ||
				model.equalsIgnoreCase("droid2") ||
				model.equalsIgnoreCase("GT-I8250") ||
				model.equalsIgnoreCase("GT-I9128") ||
				model.equalsIgnoreCase("GT-P3100") ||
				model.equalsIgnoreCase("GT-S5570I") ||
				model.equalsIgnoreCase("HTC 802d") ||
				model.equalsIgnoreCase("HTC 802t") ||
				model.equalsIgnoreCase("HTC 802w") ||
				model.equalsIgnoreCase("HTC One") ||
				model.equalsIgnoreCase("HTC X920e") ||
				model.equalsIgnoreCase("Lenovo A820t") ||
				model.equalsIgnoreCase("Lenovo A828t") ||
				model.equalsIgnoreCase("mb860") ||
				model.equalsIgnoreCase("ME525+") ||
				model.equalsIgnoreCase("milestone") ||
				model.equalsIgnoreCase("U701T") ||
				model.equalsIgnoreCase("ZTE U880s")
		) {
			return 2;
		} else if (
				!(manufacturer.equalsIgnoreCase("motorola") ||
				model.equalsIgnoreCase("Galaxy Nexus") ||
				model.equalsIgnoreCase("GT-I9500") ||
				model.equalsIgnoreCase("GT-I9505") ||
				model.equalsIgnoreCase("GT-P7510") ||
				model.equalsIgnoreCase("GT-S7568") ||
				model.equalsIgnoreCase("Lenovo P70") ||
				model.equalsIgnoreCase("MI 4LTE") ||
				model.equalsIgnoreCase("Nexus S") ||
				model.equalsIgnoreCase("S36h") ||
				model.equalsIgnoreCase("T9200") ||
				model.equalsIgnoreCase("U9500") ||
				model.equalsIgnoreCase("vivo S7i(t)") ||
				model.equalsIgnoreCase("XT1058") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9005") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9009"))
		) {
			// ALLOW_SLOW_TRANSFER is true as initialised, so models outside every list get 2 here.
			if (ALLOW_SLOW_TRANSFER) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	/**
	 * True for six exact model names only. The search start and receiveResponse both set this
	 * setting to false, so a true value comes only from this table or a restore.
	 */
	private static boolean getLegacyDevice() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("GT-I8250")
				|| model.equalsIgnoreCase("GT-S5820")
				|| model.equalsIgnoreCase("GT-S6102")
				|| model.equalsIgnoreCase("SPH-D600")
				|| model.equalsIgnoreCase("SPH-M830")
				|| model.equalsIgnoreCase("SPH-M950")
		) {
			return true;
		} else {
			return false;
		}
	}

	//Retrieve transmit rate for this mobile
	private static int getRate() {
		// Three tiers for RATE_A: 50, 25, otherwise 16. These are the same three values as the
		// rates array the search tries.
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("C771") ||
				model.equalsIgnoreCase("DROID3") ||
				model.equalsIgnoreCase("GT-S6102") ||
				model.equalsIgnoreCase("HTC D610t") ||
				model.equalsIgnoreCase("HTC D816t") ||
				model.equalsIgnoreCase("HTC D820u") ||
				model.equalsIgnoreCase("HTC One") ||
				model.equalsIgnoreCase("HTC X920e") ||
				model.equalsIgnoreCase("Lenovo K900") ||
				model.equalsIgnoreCase("M9") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("ZTE-T U880")
		) {
			return 50;
		} else if (
				model.equalsIgnoreCase("vivo X1") ||
				model.equalsIgnoreCase("M1") ||
				model.equalsIgnoreCase("R833T")
		) {
			return 25;
		} else {
			// 16 is rates[0], the value the first rate stage holds fixed.
			return 16;
		}
	}

	//Retrieve transmit rate for this mobile
	private static int getAltRate() {
		// Three tiers for RATE_B: 50, 25 or 16. The 25 tier also catches any manufacturer whose
		// upper-case name contains a fixed substring, whatever the model. The default 16 is not in
		// altRates, whose entries are 1, 25 and 50.
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		if (
				model.equalsIgnoreCase("8150") ||
				model.equalsIgnoreCase("ASUS_T00J") ||
				model.equalsIgnoreCase("C6902") ||
				model.equalsIgnoreCase("C6903") ||
				model.equalsIgnoreCase("C6906") ||
				model.equalsIgnoreCase("C771") ||
				model.equalsIgnoreCase("DROID X2") ||
				model.equalsIgnoreCase("GHONG W100") ||
				model.equalsIgnoreCase("GT-I8250") ||
				model.equalsIgnoreCase("GT-S7508") ||
				model.equalsIgnoreCase("HTC Hero") ||
				model.equalsIgnoreCase("HTC M8t") ||
				model.equalsIgnoreCase("HTC One") ||
				model.equalsIgnoreCase("HUAWEI G6-C00") ||
				model.equalsIgnoreCase("HYUNDAI H6") ||
				model.equalsIgnoreCase("Lenovo A390t") ||
				model.equalsIgnoreCase("Lenovo A65") ||
				model.equalsIgnoreCase("Lenovo A798t") ||
				model.equalsIgnoreCase("LG-F320L") ||
				model.equalsIgnoreCase("M9") ||
				model.equalsIgnoreCase("P-07C") ||
				model.equalsIgnoreCase("Q10") ||
				model.equalsIgnoreCase("R801") ||
				model.equalsIgnoreCase("R819T") ||
				model.equalsIgnoreCase("SCH-I400") ||
				model.equalsIgnoreCase("SPH-M910") ||
				model.equalsIgnoreCase("T-Mobile G2") ||
				model.equalsIgnoreCase("TOOKY T85") ||
				model.equalsIgnoreCase("vivo Y27") ||
				model.equalsIgnoreCase("XT882") ||
				model.equalsIgnoreCase("YUSUN--W 800") ||
				model.equalsIgnoreCase("ZTE-T U880")
		) {
			return 50;
		} else if (
				manufacturer.toUpperCase(Locale.ENGLISH).contains("SAMSUNG") ||
				model.equalsIgnoreCase("Coolpad8295M") ||
				model.equalsIgnoreCase("HTC6435LVW") ||
				model.equalsIgnoreCase("K-Touch W619") ||
				model.equalsIgnoreCase("Lenovo A366t") ||
				model.equalsIgnoreCase("Lenovo S850t") ||
				model.equalsIgnoreCase("LG-P769") ||
				model.equalsIgnoreCase("SPH-M830") ||
				model.equalsIgnoreCase("SPH-M950") ||
				model.equalsIgnoreCase("TCL S960") ||
				model.equalsIgnoreCase("XM50h") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9500") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9502") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9505") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9506") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9508") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-01D") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-04E") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I545") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I959") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-R970") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I337") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I537") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-M919") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-N045") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E300") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E330") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N750") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9000") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9002")	||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9005")	||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9008")	||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9009")	||
				model.toUpperCase(Locale.ENGLISH).contains("SPH-L720")
		) {
			return 25;
		} else {
			return 16;
		}
	}

	/**
	 * Frame size 2000 or 4000 by list. Otherwise it is 2000 while ALLOW_DEFAULT_RATE is true, else
	 * 7350. Each of these sizes has its own CODE_MODE pair in updateCodeMode. One family is
	 * matched with startsWith, so any model beginning with that prefix counts.
	 */
	private static int getFrameSize() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("35G") ||
				model.equalsIgnoreCase("C6802") ||
				model.equalsIgnoreCase("C6902") ||
				model.equalsIgnoreCase("C6903") ||
				model.equalsIgnoreCase("C6906") ||
				model.equalsIgnoreCase("Coolpad 5892") ||
				model.equalsIgnoreCase("Coolpad 8017") ||
				model.equalsIgnoreCase("G17") ||
				model.equalsIgnoreCase("G620-L75") ||
				model.equalsIgnoreCase("GHONG W100") ||
				model.equalsIgnoreCase("GT-I8268") ||
				model.equalsIgnoreCase("GT-I9050") ||
				model.equalsIgnoreCase("GT-I9168I") ||
				model.equalsIgnoreCase("GT-I9200") ||
				model.equalsIgnoreCase("GT-I9208") ||
				model.equalsIgnoreCase("GT-P3110") ||
				model.equalsIgnoreCase("GT-S6102") ||
				model.equalsIgnoreCase("H30-C00") ||
				model.equalsIgnoreCase("HM 1SW") ||
				model.equalsIgnoreCase("HTC 7088") ||
				model.equalsIgnoreCase("HTC D820u") ||
				model.equalsIgnoreCase("HUAWEI B199") ||
				model.equalsIgnoreCase("HUAWEI C8816") ||
				model.equalsIgnoreCase("HUAWEI G630-T00") ||
				model.equalsIgnoreCase("HUAWEI G716-L070") ||
				model.equalsIgnoreCase("HUAWEI T8300") ||
				model.equalsIgnoreCase("HUAWEI T8950") ||
				model.equalsIgnoreCase("IM-A850K") ||
				model.equalsIgnoreCase("IM-A910K") ||
				model.equalsIgnoreCase("K-Touch Tou ch 1") ||
				model.equalsIgnoreCase("K-Touch Tou ch3") ||
				model.equalsIgnoreCase("L39h") ||
				model.equalsIgnoreCase("L39t") ||
				model.equalsIgnoreCase("L50t") ||
				model.equalsIgnoreCase("Lenovo A366t") ||
				model.equalsIgnoreCase("Lenovo A500") ||
				model.equalsIgnoreCase("Lenovo A520") ||
				model.equalsIgnoreCase("Lenovo A560") ||
				model.equalsIgnoreCase("Lenovo A65") ||
				model.equalsIgnoreCase("Lenovo K920") ||
				model.equalsIgnoreCase("Lenovo P70") ||
				model.equalsIgnoreCase("Lenovo S860e") ||
				model.equalsIgnoreCase("Lenovo S930") ||
				model.equalsIgnoreCase("LG-F160K") ||
				model.equalsIgnoreCase("LG-F200L") ||
				model.equalsIgnoreCase("LG-F240L") ||
				model.equalsIgnoreCase("LG-LS840") ||
				model.equalsIgnoreCase("LG-MS840") ||
				model.equalsIgnoreCase("LG-P990") ||
				model.equalsIgnoreCase("LG-P999") ||
				model.equalsIgnoreCase("LNV-Lenovo A380e") ||
				model.equalsIgnoreCase("LNV-Lenovo A505e") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("NX505J") ||
				model.equalsIgnoreCase("S36h") ||
				model.equalsIgnoreCase("S39h") ||
				model.equalsIgnoreCase("SCH-P709") ||
				model.equalsIgnoreCase("SCH-P729") ||
				model.equalsIgnoreCase("SCH-R680") ||
				model.equalsIgnoreCase("vivo S3") ||
				model.equalsIgnoreCase("vivo V2") ||
				model.equalsIgnoreCase("vivo X510t") ||
				model.equalsIgnoreCase("vivo Y1") ||
				model.equalsIgnoreCase("vivo Y27") ||
				model.equalsIgnoreCase("VS840 4G") ||
				model.equalsIgnoreCase("VS920 4G") ||
				model.equalsIgnoreCase("VS930 4G") ||
				model.equalsIgnoreCase("X909T") ||
				model.equalsIgnoreCase("XT390") ||
				model.equalsIgnoreCase("XM50t") ||
				model.equalsIgnoreCase("YUSUN--W 800") ||
				model.equalsIgnoreCase("ZTE Grand S") ||
				model.equalsIgnoreCase("ZTE Q505T") ||
				model.equalsIgnoreCase("ZTE U817") ||
				model.equalsIgnoreCase("ZTE V988") ||
				model.equalsIgnoreCase("ZTE-T U830") ||
				model.equalsIgnoreCase("ZTE-T U880")
		) {
			return 2000;
		} else if (
				model.equalsIgnoreCase("2013022") ||
				model.equalsIgnoreCase("7260A") ||
				model.equalsIgnoreCase("A690") ||
				model.equalsIgnoreCase("A720") ||
				model.equalsIgnoreCase("AMOI A920W") ||
				model.equalsIgnoreCase("AMOI N890") ||
				model.equalsIgnoreCase("Andi4.5P_IPS_Glitter") ||
				model.equalsIgnoreCase("ADR6400L") ||
				model.equalsIgnoreCase("AUX V950") ||
				model.equalsIgnoreCase("BIRD A11C") ||
				model.equalsIgnoreCase("C605") ||
				model.equalsIgnoreCase("C771") ||
				model.equalsIgnoreCase("Coolpad 7235") ||
				model.equalsIgnoreCase("Coolpad 7290") ||
				model.equalsIgnoreCase("Coolpad 7295C") ||
				model.equalsIgnoreCase("Coolpad 7296") ||
				model.equalsIgnoreCase("Coolpad 7298A") ||
				model.equalsIgnoreCase("Coolpad 8297") ||
				model.equalsIgnoreCase("Coolpad 8675") ||
				model.equalsIgnoreCase("Coolpad 9080W") ||
				model.equalsIgnoreCase("Coolpad 9976A") ||
				model.equalsIgnoreCase("Coolpad8295M") ||
				model.equalsIgnoreCase("DOOV D360") ||
				model.equalsIgnoreCase("DOOV D500") ||
				model.equalsIgnoreCase("DOOV S1") ||
				model.equalsIgnoreCase("DOOV_D50") ||
				model.equalsIgnoreCase("F-05D") ||
				model.equalsIgnoreCase("GN137") ||
				model.equalsIgnoreCase("GN180") ||
				model.equalsIgnoreCase("GN305") ||
				model.equalsIgnoreCase("GN700W") ||
				model.equalsIgnoreCase("GN705T") ||
				model.equalsIgnoreCase("GN708T") ||
				model.equalsIgnoreCase("GN800") ||
				model.equalsIgnoreCase("GN9000") ||
				model.equalsIgnoreCase("GT-I9082") ||
				model.equalsIgnoreCase("GT-I9082i") ||
				model.equalsIgnoreCase("GT-I9128") ||
				model.equalsIgnoreCase("GT-P3100") ||
				model.equalsIgnoreCase("GT-P3113") ||
				model.equalsIgnoreCase("GT-S5360") ||
				model.equalsIgnoreCase("GT-S7278") ||
				model.equalsIgnoreCase("GT-S7562i") ||
				model.equalsIgnoreCase("H30-T00") ||
				model.equalsIgnoreCase("H30-U10") ||
				model.equalsIgnoreCase("Hasee_H45_T2") ||
				model.equalsIgnoreCase("HM NOTE 1TD") ||
				model.equalsIgnoreCase("HS-T950") ||
				model.equalsIgnoreCase("HS-T959") ||
				model.equalsIgnoreCase("HS-U970") ||
				model.equalsIgnoreCase("HTC D516t") ||
				model.equalsIgnoreCase("HTC One X+") ||
				model.equalsIgnoreCase("HTC One X") ||
				model.equalsIgnoreCase("HTC S720t") ||
				model.equalsIgnoreCase("HUAWEI G610-T00") ||
				model.equalsIgnoreCase("HUAWEI G610-U00") ||
				model.equalsIgnoreCase("HUAWEI G700-T00") ||
				model.equalsIgnoreCase("HUAWEI G750-T00") ||
				model.equalsIgnoreCase("HUAWEI G750-T01") ||
				model.equalsIgnoreCase("HUAWEI G750-T20") ||
				model.equalsIgnoreCase("HUAWEI MT1-U06") ||
				model.equalsIgnoreCase("HUAWEI P6-C00") ||
				model.equalsIgnoreCase("HUAWEI T8951") ||
				model.equalsIgnoreCase("HUAWEI Y320-U01") ||
				model.equalsIgnoreCase("HUAWEI Y325-T00") ||
				model.equalsIgnoreCase("HUAWEI Y511-T00") ||
				model.equalsIgnoreCase("HUAWEI Y516-T00") ||
				model.equalsIgnoreCase("HUAWEI-M835") ||
				model.equalsIgnoreCase("Hyundai H6") ||
				model.equalsIgnoreCase("IQ445") ||
				model.equalsIgnoreCase("Jiayu G2") ||
				model.equalsIgnoreCase("JY_G2F") ||
				model.equalsIgnoreCase("K-Touch U81t") ||
				model.equalsIgnoreCase("K-Touch U9") ||
				model.equalsIgnoreCase("K-Touch W619") ||
				model.equalsIgnoreCase("Lenovo K910") ||
				model.equalsIgnoreCase("LA2-T") ||
				model.equalsIgnoreCase("Lenovo A308t") ||
				model.equalsIgnoreCase("Lenovo A316i") ||
				model.equalsIgnoreCase("Lenovo A360") ||
				model.equalsIgnoreCase("Lenovo A590") ||
				model.equalsIgnoreCase("Lenovo A628t") ||
				model.equalsIgnoreCase("Lenovo A630t") ||
				model.equalsIgnoreCase("Lenovo A656") ||
				model.equalsIgnoreCase("Lenovo A660") ||
				model.equalsIgnoreCase("Lenovo A670t") ||
				model.equalsIgnoreCase("Lenovo A680") ||
				model.equalsIgnoreCase("Lenovo A690") ||
				model.equalsIgnoreCase("Lenovo A708t") ||
				model.equalsIgnoreCase("Lenovo A750") ||
				model.equalsIgnoreCase("Lenovo A789") ||
				model.equalsIgnoreCase("Lenovo A798T") ||
				model.equalsIgnoreCase("Lenovo A800") ||
				model.equalsIgnoreCase("Lenovo A820t") ||
				model.equalsIgnoreCase("Lenovo A830") ||
				model.equalsIgnoreCase("Lenovo A850") ||
				model.equalsIgnoreCase("Lenovo A850+") ||
				model.equalsIgnoreCase("Lenovo A880") ||
				model.equalsIgnoreCase("Lenovo A889") ||
				model.equalsIgnoreCase("Lenovo B6000") ||
				model.equalsIgnoreCase("Lenovo B6000-H") ||
				model.equalsIgnoreCase("Lenovo P700") ||
				model.equalsIgnoreCase("Lenovo P700i") ||
				model.equalsIgnoreCase("Lenovo P770") ||
				model.equalsIgnoreCase("Lenovo P780") ||
				model.equalsIgnoreCase("Lenovo S660") ||
				model.equalsIgnoreCase("Lenovo S720") ||
				model.equalsIgnoreCase("Lenovo S820") ||
				model.equalsIgnoreCase("Lenovo S850t") ||
				model.equalsIgnoreCase("Lenovo S880") ||
				model.equalsIgnoreCase("Lenovo S880i") ||
				model.equalsIgnoreCase("Lenovo S890") ||
				model.equalsIgnoreCase("Lenovo S898t") ||
				model.equalsIgnoreCase("Lenovo S898t+") ||
				model.equalsIgnoreCase("Lenovo S920") ||
				model.equalsIgnoreCase("Lenovo S938t") ||
				model.equalsIgnoreCase("Lenovo S968t") ||
				model.equalsIgnoreCase("LG-D802") ||
				model.equalsIgnoreCase("LG-E739") ||
				model.equalsIgnoreCase("LG-E975") ||
				model.equalsIgnoreCase("LG-LS970") ||
				model.equalsIgnoreCase("LG-P970") ||
				model.equalsIgnoreCase("LT22i") ||
				model.equalsIgnoreCase("M1") ||
				model.equalsIgnoreCase("MAX X7") ||
				model.equalsIgnoreCase("MediaPad X1 7.0") ||
				model.equalsIgnoreCase("MI 1SC") ||
				model.equalsIgnoreCase("MI 2") ||
				model.equalsIgnoreCase("MI 2S") ||
				model.equalsIgnoreCase("MI 2SC") ||
				model.equalsIgnoreCase("MI 3") ||
				model.equalsIgnoreCase("MI-One Plus") ||
				model.equalsIgnoreCase("MI2SC") ||
				model.equalsIgnoreCase("MR6012H1C2W1") ||
				model.equalsIgnoreCase("Mswipe") ||
				model.equalsIgnoreCase("MT27i") ||
				model.equalsIgnoreCase("MX4") ||
				model.equalsIgnoreCase("Nexus One") ||
				model.equalsIgnoreCase("Philips W8355") ||
				model.equalsIgnoreCase("Prof700") ||
				model.equalsIgnoreCase("R801") ||
				model.equalsIgnoreCase("R811") ||
				model.equalsIgnoreCase("R817") ||
				model.equalsIgnoreCase("R813T") ||
				model.equalsIgnoreCase("R821T") ||
				model.equalsIgnoreCase("R823T") ||
				model.equalsIgnoreCase("R827T") ||
				model.equalsIgnoreCase("R829T") ||
				model.equalsIgnoreCase("R831S") ||
				model.equalsIgnoreCase("R833T") ||
				model.equalsIgnoreCase("RAINBOW_T") ||
				model.equalsIgnoreCase("SAMSUNG-SGH-I717") ||
				model.equalsIgnoreCase("SCH-I200") ||
				model.equalsIgnoreCase("SGH-T769") ||
				model.equalsIgnoreCase("SM-N900K") ||
				model.equalsIgnoreCase("ST25i") ||
				model.equalsIgnoreCase("T8620") ||
				model.equalsIgnoreCase("T8951") ||
				model.equalsIgnoreCase("T9") ||
				model.equalsIgnoreCase("TCL J720") ||
				model.equalsIgnoreCase("TCL S700") ||
				model.equalsIgnoreCase("TCL S720T") ||
				model.equalsIgnoreCase("TCL S950") ||
				model.equalsIgnoreCase("TCL S960") ||
				model.equalsIgnoreCase("TD009") ||
				model.equalsIgnoreCase("TOOKY T1982") ||
				model.equalsIgnoreCase("TOOKY T85") ||
				model.equalsIgnoreCase("U701") ||
				model.equalsIgnoreCase("U701T") ||
				model.equalsIgnoreCase("U705T") ||
				model.equalsIgnoreCase("U8836D") ||
				model.equalsIgnoreCase("UMI_X1") ||
				model.equalsIgnoreCase("V185") ||
				model.equalsIgnoreCase("V62A") ||
				model.equalsIgnoreCase("vivo E3") ||
				model.equalsIgnoreCase("vivo S11t") ||
				model.equalsIgnoreCase("vivo S7") ||
				model.equalsIgnoreCase("vivo S7i(t)") ||
				model.equalsIgnoreCase("vivo S7t") ||
				model.equalsIgnoreCase("vivo S9") ||
				model.equalsIgnoreCase("vivo X1") ||
				model.equalsIgnoreCase("vivo X5L") ||
				model.equalsIgnoreCase("vivo Y13") ||
				model.equalsIgnoreCase("vivo Y15T") ||
				model.equalsIgnoreCase("vivo Y17T") ||
				model.equalsIgnoreCase("vivo Y20T") ||
				model.equalsIgnoreCase("vivo Y22") ||
				model.equalsIgnoreCase("vivo Y3t") ||
				model.equalsIgnoreCase("W960") ||
				model.equalsIgnoreCase("W970") ||
				model.equalsIgnoreCase("XL39h") ||
				model.equalsIgnoreCase("XT702") ||
				model.equalsIgnoreCase("XT800") ||
				model.equalsIgnoreCase("Y3t") ||
				model.equalsIgnoreCase("Y511-U00") ||
				model.equalsIgnoreCase("ZTE G717C") ||
				model.equalsIgnoreCase("ZTE M901C") ||
				model.equalsIgnoreCase("ZTE N5S") ||
				model.equalsIgnoreCase("ZTE N881F") ||
				model.equalsIgnoreCase("ZTE Q201T") ||
				model.equalsIgnoreCase("ZTE Q501T") ||
				model.equalsIgnoreCase("ZTE Q501U") ||
				model.equalsIgnoreCase("ZTE Q503U") ||
				model.equalsIgnoreCase("ZTE Q705U") ||
				model.equalsIgnoreCase("ZTE U795") ||
				model.equalsIgnoreCase("ZTE U807") ||
				model.equalsIgnoreCase("ZTE U818") ||
				model.equalsIgnoreCase("ZTE U879") ||
				model.equalsIgnoreCase("ZTE U880F1") ||
				model.equalsIgnoreCase("ZTE U960E") ||
				model.equalsIgnoreCase("ZTE U960s3") ||
				model.equalsIgnoreCase("ZTE U968") ||
				model.equalsIgnoreCase("ZTE V967S") ||
				model.equalsIgnoreCase("ZTE-U969") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9300") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9305") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P7500") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P7510") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-03E") ||
				model.toUpperCase(Locale.ENGLISH).contains("SC-06D") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I535") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I905") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-I939") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-J021") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCH-R530") ||
				model.toUpperCase(Locale.ENGLISH).contains("SCL21") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-I747") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-N035") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-N064") ||
				model.toUpperCase(Locale.ENGLISH).contains("SGH-T999") ||
				model.toUpperCase(Locale.ENGLISH).contains("SHV-E210") ||
				model.toUpperCase(Locale.ENGLISH).contains("SPH-L710") ||
				model.toUpperCase(Locale.ENGLISH).startsWith("SM-G900")
		) {
			// 4000 is also the larger size the closing stage of transmit tries.
			return 4000;
		} else {
			if (ALLOW_DEFAULT_RATE) {
				return 2000;
			} else {
				return 7350;
			}
		}
	}

	/**
	 * Frame flag default, true for the listed models. It selects the odd CODE_MODE values in
	 * updateCodeMode.
	 */
	private static boolean getFrameFlags() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("Coolpad 8076D") ||
				model.equalsIgnoreCase("DROID Pro") ||
				model.equalsIgnoreCase("DROID RAZR HD") ||
				model.equalsIgnoreCase("DROID X2") ||
				model.equalsIgnoreCase("droid2") ||
				model.equalsIgnoreCase("DROIDX") ||
				model.equalsIgnoreCase("GT-I9050") ||
				model.equalsIgnoreCase("GT-I9200") ||
				model.equalsIgnoreCase("HTC T528w") ||
				model.equalsIgnoreCase("LG-F200L") ||
				model.equalsIgnoreCase("LG-P920") ||
				model.equalsIgnoreCase("MB525") ||
				model.equalsIgnoreCase("MB612") ||
				model.equalsIgnoreCase("MB855") ||
				model.equalsIgnoreCase("mb860") ||
				model.equalsIgnoreCase("ME525+") ||
				model.equalsIgnoreCase("ME600") ||
				model.equalsIgnoreCase("ME722") ||
				model.equalsIgnoreCase("MI 2SC") ||
				model.equalsIgnoreCase("milestone") ||
				model.equalsIgnoreCase("Motorola Electrify") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("MT680") ||
				model.equalsIgnoreCase("MT870") ||
				model.equalsIgnoreCase("Q10") ||
				model.equalsIgnoreCase("ST25i") ||
				model.equalsIgnoreCase("X909T") ||
				model.equalsIgnoreCase("XT1058") ||
				model.equalsIgnoreCase("XT702") ||
				model.equalsIgnoreCase("XT800") ||
				model.equalsIgnoreCase("XT882") ||
				model.equalsIgnoreCase("ZTE Grand S") ||
				model.equalsIgnoreCase("ZTE U880F1") ||
				model.equalsIgnoreCase("ZTE V988")
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * DiffNew4K for three exact models, NORMAL for all others. DiffNew2K is never a default; it
	 * comes only from the search or receiveResponse.
	 */
	private static ToneDecoder.Variant getModulation() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("LT22i") ||
				model.equalsIgnoreCase("MT27i") ||
				model.equalsIgnoreCase("ST25i")
		) {
			return ToneDecoder.Variant.DiffNew4K;
		} else {
			return ToneDecoder.Variant.NORMAL;
		}
	}

	/**
	 * Preamble 34 for the listed models, else 0. These are the same two counts the offline decodes
	 * use.
	 */
	private static int getPreamble() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("C6802") ||
				model.equalsIgnoreCase("C6902") ||
				model.equalsIgnoreCase("C6903") ||
				model.equalsIgnoreCase("C6906") ||
				model.equalsIgnoreCase("GHONG W100") ||
				model.equalsIgnoreCase("GT-I8268") ||
				model.equalsIgnoreCase("GT-I9050") ||
				model.equalsIgnoreCase("GT-I9168I") ||
				model.equalsIgnoreCase("GT-S6102") ||
				model.equalsIgnoreCase("HUAWEI T8300") ||
				model.equalsIgnoreCase("L39H") ||
				model.equalsIgnoreCase("L39t") ||
				model.equalsIgnoreCase("Lenovo A366t") ||
				model.equalsIgnoreCase("LNV-Lenovo A380e") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("SCH-R680") ||
				model.equalsIgnoreCase("vivo X510t") ||
				model.equalsIgnoreCase("VS930 4G") ||
				model.equalsIgnoreCase("XT390")
		) {
			return 34;
		} else {
			return 0;
		}
	}

	/**
	 * Channel count 6 for the listed models and families, else 1, matching the two entries of
	 * channelCounts.
	 */
	private static int getChannelsUsed() {
		String model = Build.MODEL;
		if (
				model.equalsIgnoreCase("35G") ||
				model.equalsIgnoreCase("ADR6410LVW") ||
				model.equalsIgnoreCase("AMOI N890") ||
				model.equalsIgnoreCase("AUX V950") ||
				model.equalsIgnoreCase("C6802") ||
				model.equalsIgnoreCase("Coolpad 5892") ||
				model.equalsIgnoreCase("Coolpad 7295C") ||
				model.equalsIgnoreCase("Coolpad 7296") ||
				model.equalsIgnoreCase("Coolpad 7298A") ||
				model.equalsIgnoreCase("Coolpad 8297") ||
				model.equalsIgnoreCase("Coolpad 8675") ||
				model.equalsIgnoreCase("Coolpad 9976A") ||
				model.equalsIgnoreCase("Coolpad8295M") ||
				model.equalsIgnoreCase("Coolpad8720Q") ||
				model.equalsIgnoreCase("DOOV D500") ||
				model.equalsIgnoreCase("DOOV S1") ||
				model.equalsIgnoreCase("DROID X2") ||
				model.equalsIgnoreCase("G17") ||
				model.equalsIgnoreCase("GHONG W100") ||
				model.equalsIgnoreCase("GN137") ||
				model.equalsIgnoreCase("GN705T") ||
				model.equalsIgnoreCase("GN9000") ||
				model.equalsIgnoreCase("GT-I9050") ||
				model.equalsIgnoreCase("GT-I9200") ||
				model.equalsIgnoreCase("GT-I9220") ||
				model.equalsIgnoreCase("GT-N7005") ||
				model.equalsIgnoreCase("GT-P5210") ||
				model.equalsIgnoreCase("GT-P5220") ||
				model.equalsIgnoreCase("GT-S7278") ||
				model.equalsIgnoreCase("H30-C00") ||
				model.equalsIgnoreCase("H30-T00") ||
				model.equalsIgnoreCase("H30-U10") ||
				model.equalsIgnoreCase("Hasee_H45_T2") ||
				model.equalsIgnoreCase("HM 1SW") ||
				model.equalsIgnoreCase("HTC D516t") ||
				model.equalsIgnoreCase("HTC D610t") ||
				model.equalsIgnoreCase("HTC D816t") ||
				model.equalsIgnoreCase("HTC D816w") ||
				model.equalsIgnoreCase("HTC M8t") ||
				model.equalsIgnoreCase("HTC One") ||
				model.equalsIgnoreCase("HTC One X+") ||
				model.equalsIgnoreCase("HTC One_M8") ||
				model.equalsIgnoreCase("HTC X920e") ||
				model.equalsIgnoreCase("HTC6435LVW") ||
				model.equalsIgnoreCase("HUAWEI C8816") ||
				model.equalsIgnoreCase("HUAWEI G510-0010") ||
				model.equalsIgnoreCase("HUAWEI G610-T00") ||
				model.equalsIgnoreCase("HUAWEI G610-U00") ||
				model.equalsIgnoreCase("HUAWEI G630-T00") ||
				model.equalsIgnoreCase("HUAWEI G716-L070") ||
				model.equalsIgnoreCase("HUAWEI G750-T20") ||
				model.equalsIgnoreCase("HUAWEI P6-C00") ||
				model.equalsIgnoreCase("HUAWEI U8661") ||
				model.equalsIgnoreCase("HUAWEI U9200") ||
				model.equalsIgnoreCase("HUAWEI Y320-U01") ||
				model.equalsIgnoreCase("HUAWEI Y325-T00") ||
				model.equalsIgnoreCase("HUAWEI Y511-T00") ||
				model.equalsIgnoreCase("HUAWEI Y516-T00") ||
				model.equalsIgnoreCase("HS-T959") ||
				model.equalsIgnoreCase("HS-U970") ||
				model.equalsIgnoreCase("HS-X8T") ||
				model.equalsIgnoreCase("JY_G2F") ||
				model.equalsIgnoreCase("K-Touch Tou ch 1") ||
				model.equalsIgnoreCase("K-Touch Tou ch3") ||
				model.equalsIgnoreCase("K-Touch W619") ||
				model.equalsIgnoreCase("K-Touch W95") ||
				model.equalsIgnoreCase("Lenovo K910") ||
				model.equalsIgnoreCase("KR-CONOR E188") ||
				model.equalsIgnoreCase("L39h") ||
				model.equalsIgnoreCase("L39t") ||
				model.equalsIgnoreCase("L50t") ||
				model.equalsIgnoreCase("LA2-T") ||
				model.equalsIgnoreCase("Lenovo A278t") ||
				model.equalsIgnoreCase("Lenovo A308t") ||
				model.equalsIgnoreCase("Lenovo A316i") ||
				model.equalsIgnoreCase("Lenovo A366t") ||
				model.equalsIgnoreCase("Lenovo A500") ||
				model.equalsIgnoreCase("Lenovo A560") ||
				model.equalsIgnoreCase("Lenovo A628t") ||
				model.equalsIgnoreCase("Lenovo A65") ||
				model.equalsIgnoreCase("Lenovo A670t") ||
				model.equalsIgnoreCase("Lenovo A708t") ||
				model.equalsIgnoreCase("Lenovo A765e") ||
				model.equalsIgnoreCase("Lenovo A788t") ||
				model.equalsIgnoreCase("Lenovo A820t") ||
				model.equalsIgnoreCase("Lenovo A828t") ||
				model.equalsIgnoreCase("Lenovo A830") ||
				model.equalsIgnoreCase("Lenovo A850+") ||
				model.equalsIgnoreCase("Lenovo A880") ||
				model.equalsIgnoreCase("Lenovo A889") ||
				model.equalsIgnoreCase("Lenovo B6000") ||
				model.equalsIgnoreCase("Lenovo B6000-H") ||
				model.equalsIgnoreCase("Lenovo K920") ||
				model.equalsIgnoreCase("Lenovo P70") ||
				model.equalsIgnoreCase("Lenovo P700") ||
				model.equalsIgnoreCase("Lenovo S660") ||
				model.equalsIgnoreCase("Lenovo S820") ||
				model.equalsIgnoreCase("Lenovo S860e") ||
				model.equalsIgnoreCase("Lenovo S898t+") ||
				model.equalsIgnoreCase("Lenovo S930") ||
				model.equalsIgnoreCase("Lenovo S938t") ||
				model.equalsIgnoreCase("Lenovo S968t") ||
				model.equalsIgnoreCase("LG-D802") ||
				model.equalsIgnoreCase("LG-E970") ||
				model.equalsIgnoreCase("LG-F160K") ||
				model.equalsIgnoreCase("LG-F200L") ||
				model.equalsIgnoreCase("LG-P990") ||
				model.equalsIgnoreCase("LNV-Lenovo A380e") ||
				model.equalsIgnoreCase("LNV-Lenovo A780e") ||
				model.equalsIgnoreCase("LT26i") ||
				model.equalsIgnoreCase("LT28at") ||
				model.equalsIgnoreCase("LT30at") ||
				model.equalsIgnoreCase("M1") ||
				model.equalsIgnoreCase("MB855") ||
				model.equalsIgnoreCase("MediaPad 10 LINK") ||
				model.equalsIgnoreCase("MediaPad X1 7.0") ||
				model.equalsIgnoreCase("MI 1SC") ||
				model.equalsIgnoreCase("MI 2S") ||
				model.equalsIgnoreCase("MI 2SC") ||
				model.equalsIgnoreCase("MI 4LTE") ||
				model.equalsIgnoreCase("MI 4W") ||
				model.equalsIgnoreCase("MT27i") ||
				model.equalsIgnoreCase("MT620") ||
				model.equalsIgnoreCase("NX505J") ||
				model.equalsIgnoreCase("R827T") ||
				model.equalsIgnoreCase("R831S") ||
				model.equalsIgnoreCase("R833T") ||
				model.equalsIgnoreCase("S36h") ||
				model.equalsIgnoreCase("S39h") ||
				model.equalsIgnoreCase("SCH-I415") ||
				model.equalsIgnoreCase("SCH-I739") ||
				model.equalsIgnoreCase("SCH-I869") ||
				model.equalsIgnoreCase("SCH-P729") ||
				model.equalsIgnoreCase("SM-N900") ||
				model.equalsIgnoreCase("T8620") ||
				model.equalsIgnoreCase("TCL J720") ||
				model.equalsIgnoreCase("TCL S700") ||
				model.equalsIgnoreCase("TCL S720T") ||
				model.equalsIgnoreCase("TCL S950") ||
				model.equalsIgnoreCase("TCL S960") ||
				model.equalsIgnoreCase("U701") ||
				model.equalsIgnoreCase("vivo E3") ||
				model.equalsIgnoreCase("vivo S7") ||
				model.equalsIgnoreCase("vivo S9") ||
				model.equalsIgnoreCase("vivo V2") ||
				model.equalsIgnoreCase("vivo X1") ||
				model.equalsIgnoreCase("vivo X5L") ||
				model.equalsIgnoreCase("vivo Y13") ||
				model.equalsIgnoreCase("vivo Y15T") ||
				model.equalsIgnoreCase("vivo Y20T") ||
				model.equalsIgnoreCase("vivo Y22") ||
				model.equalsIgnoreCase("vivo Y27") ||
				model.equalsIgnoreCase("VS840 4G") ||
				model.equalsIgnoreCase("VS920 4G") ||
				model.equalsIgnoreCase("VS930 4G") ||
				model.equalsIgnoreCase("X909T") ||
				model.equalsIgnoreCase("XL39h") ||
				model.equalsIgnoreCase("XM50t") ||
				model.equalsIgnoreCase("XT882") ||
				model.equalsIgnoreCase("Y3t") ||
				model.equalsIgnoreCase("Y511-U00") ||
				model.equalsIgnoreCase("ZTE G717C") ||
				model.equalsIgnoreCase("ZTE Grand S") ||
				model.equalsIgnoreCase("ZTE N880G") ||
				model.equalsIgnoreCase("ZTE N881F") ||
				model.equalsIgnoreCase("ZTE N980") ||
				model.equalsIgnoreCase("ZTE Q201T") ||
				model.equalsIgnoreCase("ZTE Q501T") ||
				model.equalsIgnoreCase("ZTE Q501U") ||
				model.equalsIgnoreCase("ZTE Q503U") ||
				model.equalsIgnoreCase("ZTE Q505T") ||
				model.equalsIgnoreCase("ZTE U795") ||
				model.equalsIgnoreCase("ZTE U818") ||
				model.equalsIgnoreCase("ZTE U879") ||
				model.equalsIgnoreCase("ZTE U960s2") ||
				model.equalsIgnoreCase("ZTE U968") ||
				model.equalsIgnoreCase("ZTE U988S") ||
				model.equalsIgnoreCase("ZTE V967S") ||
				model.equalsIgnoreCase("ZTE-U969") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-I9308") ||
				model.toUpperCase(Locale.ENGLISH).contains("GT-P5100") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9000") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9002") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9005") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9006") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9008") ||
				model.toUpperCase(Locale.ENGLISH).contains("SM-N9009") ||
				model.toUpperCase(Locale.ENGLISH).startsWith("SM-G900")||
				model.toUpperCase(Locale.ENGLISH).startsWith("SM-G906")
		) {
			return 6;
		} else {
			return 1;
		}
	}
}
