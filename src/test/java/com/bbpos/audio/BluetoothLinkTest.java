/*
 * Starts an AudioDevice on a Robolectric Bluetooth socket and writes prompt frames into the
 * socket's input feeder, recording each onPrompt call in order. One frame is cut across two
 * writes, and the other two follow it back to back, so the link has to join and split the bytes
 * before the three prompts can come out in order.
 */
package com.bbpos.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Bluetooth stream comes in pieces of any size: the link cuts it into whole frames, each handled once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothLinkTest {

	@Test
	public void frameSplitOverReadsAndFramesJoinedInOne() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Filled by the overridden onPrompt; the wait loop below idles the main looper so that
		// calls posted there run.
		List<AudioDevice.PromptCode> prompts = new ArrayList<>();
		AudioDevice device = new AudioDevice(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onPrompt(AudioDevice.PromptCode promptCode) {
				prompts.add(promptCode);
			}
		};
		device.startBluetooth(socket);
		byte[] approved = prompt(0x03), declined = prompt(0x07), welcome = prompt(0x19);
		OutputStream reader = shadowOf(socket).getInputStreamFeeder();
		// Only the first four of the ten bytes go out at first, and the pause gives the reader
		// time to take them as an incomplete read.
		reader.write(approved, 0, 4);
		Thread.sleep(100);
		reader.write(approved, 4, approved.length - 4);
		// The other frames go straight after the rest of the first one, so a single read can hold
		// more than one frame.
		reader.write(declined);
		reader.write(welcome);
		// Polls for up to five seconds, idling the main looper each round, and stops as soon as
		// three prompts have come.
		for (long end = System.currentTimeMillis() + 5000; prompts.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(AudioDevice.PromptCode.APPROVED, AudioDevice.PromptCode.DECLINED, AudioDevice.PromptCode.WELCOME), prompts);
	}

	/** DISPLAY_PROMPT with DF0D. */
	private static byte[] prompt(int code) {
		byte[] frame = {0x00, 0x08, 0x00, 0x00, 0x04, (byte) 0xDF, 0x0D, 0x01, (byte) code, 0};
		// The last byte is the checksum of the first nine, so it is computed over a nine-byte
		// copy.
		frame[9] = Checksum.compute(Arrays.copyOf(frame, 9));
		return frame;
	}

}
