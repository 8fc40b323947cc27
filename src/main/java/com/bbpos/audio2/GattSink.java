package com.bbpos.audio2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class GattSink extends ByteSink {

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	protected GattSink(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
		this.gatt = gatt;
		this.characteristic = c;
	}

	@SuppressLint("NewApi")
	@Override
	protected final void write(byte[] buffer) {
		// Sends the buffer as writes of at most 18 bytes, e.g. 40 bytes go out as 18, 18 and 4,
		// with a 2 ms pause after each write.
		for (int i = 0; i < buffer.length; i += 18) {
			byte[] mini = new byte[(i + 18) > buffer.length ? buffer.length - i : 18];
			System.arraycopy(buffer, i, mini, 0, mini.length);
			characteristic.setValue(mini);
			// A write is refused while the previous one is still pending, so it is retried, for
			// about a second at most: a closed GATT refuses every write.
			for (int tries = 0; !gatt.writeCharacteristic(characteristic) && tries < 500; tries++) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}
}
