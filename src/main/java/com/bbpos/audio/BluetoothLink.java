package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * The link to the reader. It builds the sink and poller of its state (the audio jack, a Bluetooth
 * socket, or GATT with notifications arriving through the Transport), cuts the incoming bytes into
 * whole frames by their length field and hands each one to CommandHandler.onReceive on the main
 * thread.
 */
final class BluetoothLink{
	/**
	 * DF39: the longest frame the link carries. Integer.toHexString must give an even number of
	 * digits.
	 */
	protected static final Map<AudioDevice.LinkState, Integer> modeCodes = new Hashtable<AudioDevice.LinkState, Integer>();
	static{
		// Integer.toHexString(0xFE) gives "fe" and Integer.toHexString(0x1000) gives "1000", both
		// with an even number of digits.
		modeCodes.put(AudioDevice.LinkState.AUDIO, Integer.valueOf(0xFE));
		modeCodes.put(AudioDevice.LinkState.BTV2, Integer.valueOf(0x1000));
		modeCodes.put(AudioDevice.LinkState.BTV4, Integer.valueOf(0x1000));
	}

	private AudioDevice.LinkState state;
	private CommandHandler handler;
	private ByteSink sink;
	private StreamPoller poller;
	private ByteArrayOutputStream received = new ByteArrayOutputStream();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	protected BluetoothLink(AudioDevice device, CommandHandler handler, AudioDevice.LinkState state, BluetoothSocket socket,
			BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Transport transport, boolean usDevice){
		this.handler = handler;
		this.state = state;
		// The audio state is checked first. Any other state with a socket uses the socket, and the
		// rest use GATT, which needs a non-null transport.
		if(state==AudioDevice.LinkState.AUDIO){
			sink = new AudioTrackSink(device, this);
			poller = new AudioRecorder(this);
		}
		else if(socket!=null){
			try{
				sink = new OutputStreamSink(socket.getOutputStream());
				poller = new InputStreamPoller(this, socket.getInputStream());
			}
			catch(IOException e){
				// The link cannot run without its streams, so construction fails unchecked and no
				// poller is started.
				throw new IllegalStateException(e);
			}
		}
		else{
			sink = new GattSink(gatt, characteristic);
			poller = new PipedStreamPoller(this, transport.input);
		}
		// The poller starts only after the sink and poller are both set, because incoming data
		// immediately reaches onReceive.
		poller.start2();
	}

	protected final AudioDevice.LinkState getState(){
		return state;
	}

	protected final void send(Frame frame){
		sink.write(frame.toBytes());
	}

	protected final void stop(){
		poller.stop();
	}

	protected final void close(){
		poller.stop();
		// Unlike stop, this also sets the state to NONE, so getState reports the link as closed.
		state = AudioDevice.LinkState.NONE;
	}

	/**
	 * An audio frame starts afresh: bytes left from a broken one are dropped.
	 */
	protected final void onFrameStart(){
		synchronized(received){
			received.reset();
		}
	}

	protected final void onFrameEnd(){
	}

	protected final void onReceive(byte[] data){
		synchronized(received){
			received.write(data, 0, data.length);
			byte[] bytes = received.toByteArray();
			int offset = 0;
			// header (2), type and sequence (1), length (2), payload, checksum (1)
			while(bytes.length-offset>5){
				// For example, length bytes 00 03 give end = offset+5+3+1 = offset+9.
				int end = offset+5+(((bytes[offset+3]&0xFF)<<8)|(bytes[offset+4]&0xFF))+1;
				if(end>bytes.length){
					break;
				}
				final byte[] frame = Arrays.copyOfRange(bytes, offset, end);
				offset = end;
				// Each frame is its own copy, posted to the main looper in arrival order, so
				// resetting the buffer later cannot change it.
				mainHandler.post(new Runnable(){
					@Override
					public final void run(){
						handler.onReceive(frame);
					}
				});
			}
			// Only the incomplete tail is kept; it waits for the bytes that complete it.
			received.reset();
			received.write(bytes, offset, bytes.length-offset);
		}
	}
}
