/*
 * Stand-in: the Bluetooth mPOS reader "M360": an EmvReader behind a Bluetooth 2.0 serial link,
 * with the keypad on which the cardholder types the PIN when the reader asks for it. The link is
 * the socket Robolectric's ShadowBluetoothDevice hands the app: what the app writes reaches the
 * reader, and the reader's frames are fed to the app's input stream. inRange sends the broadcast a
 * discovery sends when it finds the reader.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothSocket;

public final class M360 implements EmvReader.Output {

	public final EmvReader reader = new EmvReader(this);
	public final BluetoothDevice device;
	/** What the cardholder types when the reader asks for the PIN; empty bypasses it. */
	public String pin = "";
	private final OutputStream toPhone;
	private final InputStream fromPhone;

	public M360(String address) throws IOException {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName("M360");
		// Robolectric hands every caller the same socket, the app included.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		toPhone = socket.getInputStreamFeeder();
		fromPhone = socket.getOutputStreamSink();
		Thread listening = new Thread(this::listen);
		listening.setDaemon(true);
		listening.start();
	}

	public void inRange(Context context) {
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		context.sendBroadcast(found);
	}

	private void listen() {
		try {
			while (true) {
				int available = fromPhone.available();
				if (available > 0) {
					byte[] bytes = new byte[available];
					reader.receive(Arrays.copyOf(bytes, fromPhone.read(bytes)));
				} else {
					Thread.sleep(5);
				}
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	@Override
	public void send(byte[] frame) {
		try {
			toPhone.write(frame);
			toPhone.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (frame[0] == 0x02 && frame[1] == 0x12) {
			reader.frame(keypad());
		}
	}

	/** The PIN typed on the keypad, as SEND_PIN: one digit a byte. */
	private byte[] keypad() {
		StringBuilder digits = new StringBuilder();
		for (char digit : pin.toCharArray()) {
			digits.append('0').append(digit);
		}
		String body = EmvReader.tlv("DF28", digits.toString());
		byte[] frame = new byte[body.length() / 2 + 6];
		frame[0] = (byte) 0x82;
		frame[1] = 0x14;
		frame[4] = (byte) (body.length() / 2);
		for (int i = 0; i < body.length() / 2; i++) {
			frame[5 + i] = (byte) Integer.parseInt(body.substring(i * 2, i * 2 + 2), 16);
		}
		for (int i = 0; i < frame.length - 1; i++) {
			frame[frame.length - 1] ^= frame[i];
		}
		return frame;
	}

}
