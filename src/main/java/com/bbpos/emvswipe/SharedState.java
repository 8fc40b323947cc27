package com.bbpos.emvswipe;

import android.content.Context;
import android.media.AudioManager;

/**
 * Settings and links shared by the controller's parts, and its own auto-configuration.
 *
 * A local configuration is the text "audioMode,volumeOffset": audioMode 1 sends the output
 * inverted, and volumeOffset takes that many steps off the maximum volume while a device is
 * plugged. Any other configuration belongs to the reader engine and waits in pendingConfig until
 * connectRemote hands it over.
 */
final class SharedState {

	static boolean configMode = false, delayVolumeChange = false, detectionEnabled = true;
	static int audioMode = 0, volumeOffset = 0;
	/**
	 * Sent first in most commands; the handshake reply sets it.
	 */
	static byte sessionId = 0;
	static String pendingConfig = "";
	static EmvSwipeController controller;
	static DeviceLink deviceLink;
	static AudioRouter audioRouter;
	static Context context;

	/**
	 * The settings the last local configuration gave.
	 */
	private static int configuredAudioMode = 0, configuredVolumeOffset = 0;
	/**
	 * The candidates auto-configuration tries, in order: audioMode and volumeOffset.
	 */
	private static final int[][] candidates = {{0, 0}, {0, 2}, {0, 4}, {1, 0}, {1, 2}, {1, 4}};
	/**
	 * Guards answered and each candidate switch; the notifyAll in setConfigMode wakes the waiting
	 * run.
	 */
	private static final Object signal = new Object();
	private static boolean answered = false;

	static void applyConfig(String config) {
		// Only two decimal numbers joined by a comma count as local, with outer spaces trimmed, so
		// " 1,2 " applies. Anything else is stored as it was given.
		if (config.trim().matches("\\d+,\\d+")) {
			String[] values = config.trim().split(",");
			// A digit run beyond int range still passes the pattern, but then makes parseInt
			// throw.
			configuredAudioMode = Integer.parseInt(values[0]);
			configuredVolumeOffset = Integer.parseInt(values[1]);
			applyState(false);
			// Without a router yet, the new settings are only stored.
			if (audioRouter != null) {
				audioRouter.reconfigure();
			}
		}
		else {
			pendingConfig = config;
		}
	}

	/**
	 * Puts the configured settings in force; redetect forgets them for the defaults.
	 */
	static void applyState(boolean redetect) {
		if (redetect) {
			configuredAudioMode = 0;
			configuredVolumeOffset = 0;
		}
		audioMode = configuredAudioMode;
		volumeOffset = configuredVolumeOffset;
	}

	/**
	 * Turning config mode on while it is on means the device answered at the settings being
	 * tried; turning it off ends auto-configuration.
	 */
	static void setConfigMode(boolean on) {
		synchronized (signal) {
			// answered becomes true only on an on-to-on call; the first on, and any off, clear it.
			answered = configMode && on;
			configMode = on;
			// Ends runAutoConfig's two-second wait early, on a reply or on a stop.
			signal.notifyAll();
		}
	}

	static void stopAutoConfig() {
		setConfigMode(false);
	}

	/**
	 * Tries each candidate with a device-info request and keeps the first the device answers. A
	 * device that does not answer the handshake speaks the reader engine's protocol: by then
	 * connectRemote has armed a restart of auto-configuration there, which the error below sets
	 * off.
	 */
	static void runAutoConfig() {
		configMode = true;
		// If no session key can be had, the run ends as INTERRUPTED before any candidate is
		// applied.
		if (!controller.ensureSessionKey()) {
			configMode = false;
			controller.notifyAutoConfigError(EmvSwipeController.AutoConfigError.INTERRUPTED);
			return;
		}
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		for (int i = 0; i < candidates.length; i++) {
			synchronized (signal) {
				// A stop that comes between candidates is caught here and reported as interrupted.
				if (!configMode) {
					controller.notifyAutoConfigError(EmvSwipeController.AutoConfigError.INTERRUPTED);
					return;
				}
				configuredAudioMode = candidates[i][0];
				configuredVolumeOffset = candidates[i][1];
				applyState(false);
				audioRouter.reconfigure();
				// The volume is the maximum less this candidate's offset: a maximum of 15 with
				// offset 4 gives 11.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - volumeOffset, 0);
				// Cleared before the request goes out, so an answer to an earlier candidate is not
				// counted.
				answered = false;
			}
			controller.sendCommand(new CommandFrame((byte)0x08, new byte[] {sessionId}));
			synchronized (signal) {
				try {
					// Waits up to 2 s. A timeout or an interrupt falls through to the check of
					// answered.
					signal.wait(2000);
				}
				catch (InterruptedException e) {
				}
				if (answered) {
					configMode = false;
					controller.notifyAutoConfigCompleted(false, audioMode + "," + volumeOffset);
					return;
				}
			}
			// Reported after each unanswered candidate; with six candidates that is 16.67, 33.33
			// and so on up to 100.
			controller.notifyAutoConfigProgress(100.0 * (i + 1) / candidates.length);
		}
		configMode = false;
		controller.notifyAutoConfigError(EmvSwipeController.AutoConfigError.PHONE_NOT_SUPPORTED);
	}

}
