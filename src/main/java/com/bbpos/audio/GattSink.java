package com.bbpos.audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class GattSink extends ByteSink{
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	
	protected GattSink(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
		this.gatt = gatt;
		this.characteristic = characteristic;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected final void write(byte[] buffer){
		int offset = 0;
		// the characteristic is written in segments of at most 18 bytes
		while(offset<buffer.length){
			// A 40-byte buffer goes out as segments of 18, 18 and 4 bytes.
			byte[] segment = new byte[Math.min(18, buffer.length-offset)];
			System.arraycopy(buffer, offset, segment, 0, segment.length);
			characteristic.setValue(segment);
			// A write is refused while the previous one is still pending, so it is retried, for
			// about a second at most: a closed GATT refuses every write.
			for(int tries = 0; !gatt.writeCharacteristic(characteristic) && tries<500; tries++){
				try{
					Thread.sleep(2);
				}
				catch(InterruptedException e){
					Thread.currentThread().interrupt();
					return;
				}
			}
			try{
				// Waits 2 ms before the next segment overwrites the characteristic value. An
				// interrupt only shortens the wait.
				Thread.sleep(2);
			}
			catch(InterruptedException e){
			}
			offset += segment.length;
		}
	}
}
