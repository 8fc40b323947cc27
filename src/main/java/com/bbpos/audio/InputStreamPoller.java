/*
 * Reads an InputStream on its own thread, passing whatever bytes are available to the listener and
 * sleeping 10 ms when none are. The running flag acts as a stop request: the loop runs while it is
 * false, and stop sets it true. An IOException also ends the thread.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamPoller extends StreamPoller{
	private boolean running = false;
	private BluetoothLink listener;
	private InputStream input;
	
	protected InputStreamPoller(BluetoothLink listener, InputStream input){
		this.listener = listener;
		this.input = input;
	}
	
	@Override
	protected final void start2(){
		final InputStreamPoller poller = this;
		
		new Thread(new Runnable(){
			@Override
			public final void run(){
				while(running==false){
					try{
						// Checking available first avoids a blocking read, so the loop sees a stop
						// request between polls.
						int numBytesRead = poller.input.available();
						if(numBytesRead>0){
							byte[] buffer = new byte[numBytesRead];
							poller.input.read(buffer);
							poller.listener.onReceive(buffer);
						}
						else{
							try{
								Thread.sleep(10);
							}
							catch(InterruptedException e){
								e.printStackTrace();
							}
						}
					}
					catch(IOException e){
						e.printStackTrace();
						break;
					}
				}
			}
		}).start();
	}
	
	@Override
	protected final void stop(){
		running = true;
	}
}
