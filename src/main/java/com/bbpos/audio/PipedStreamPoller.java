/*
 * Runs the same polling loop as InputStreamPoller over a PipedInputStream: bytes that are
 * available go to the listener, otherwise it sleeps 10 ms. Here an IOException is ignored and
 * polling goes on, so only stop, which sets running true, ends the thread.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.PipedInputStream;

final class PipedStreamPoller extends StreamPoller{
	private boolean running = false;
	private BluetoothLink listener;
	private PipedInputStream input;
	
	protected PipedStreamPoller(BluetoothLink listener, PipedInputStream input){
		this.listener = listener;
		this.input = input;
	}
	
	@Override
	protected final void start2(){
		final PipedStreamPoller poller = this;
		
		new Thread(new Runnable(){
			@Override
			public final void run(){
				while(running==false){
					try{
						// available lets the loop avoid blocking, so it can notice stop between
						// polls.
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
