package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The way in for a Bluetooth 4.0 reader: the GATT callback writes each notified value here, and
 * the link's PipedStreamPoller reads it from input.
 */
final class Transport{
	protected final PipedInputStream input = new PipedInputStream();
	private final PipedOutputStream output;

	protected Transport(){
		try{
			// The pipe is connected at construction, so input can be read before the first write.
			output = new PipedOutputStream(input);
		}
		catch(IOException e){
			throw new IllegalStateException(e);
		}
	}

	protected final void write(byte[] data){
		try{
			output.write(data);
			// flush wakes a reader that is waiting on the pipe. A write blocks while the pipe's
			// buffer is full.
			output.flush();
		}
		catch(IOException e){
			// A failed write, for example on a closed pipe, is printed and the value is dropped.
			e.printStackTrace();
		}
	}
}
