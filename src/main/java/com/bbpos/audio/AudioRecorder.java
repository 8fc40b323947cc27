/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on a background thread and pushes every
 * sample through a Modem decoder, reporting decoded frames to a BluetoothLink listener. start2
 * opens the AudioRecord and starts the reader thread only when not already recording. stop clears
 * the recording flag, waits for the thread to end, then stops and releases the recorder. The
 * reader thread checks only the volatile recording flag, so stop must clear it before joining or
 * the join would never return.
 */
package com.bbpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends StreamPoller{
	private static final Object lock = new Object();
	/**
	 * Fifty times the platform minimum for this rate and format, used as the AudioRecord buffer
	 * size.
	 */
	private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
	private AudioRecord recorder;
	private Thread recordThread;
	/**
	 * Volatile because stop writes it on the caller's thread while the reader loop reads it.
	 */
	private volatile boolean recording = false;
	private boolean capturing = false;
	private ByteArrayOutputStream captureBuffer = new ByteArrayOutputStream();
	private BluetoothLink listener;

	private Modem decoder;
	
	protected AudioRecorder(BluetoothLink listener){
		this.listener = listener;
		decoder = new Modem(Modem.FrameMode.SILENCE, AudioConfig.dataRate, 44100, AudioConfig.mode, null, AudioConfig.offset);
		
	}
	
	@Override
	protected final void start2(){
		if(!recording){
			synchronized(lock){
				recording = true;
				recorder = new AudioRecord(AudioConfig.gain, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				recorder.startRecording();
			}
		
			recordThread = new Thread(new Runnable(){
				public final void run(){
					byte[] readBuffer = new byte[4096];
					// the first bytes of each recording are discarded
					int minRecordingSamples = 26460;
		            int bytesRead = 0;
		            while(recording){
		                bytesRead = recorder.read(readBuffer, 0, readBuffer.length);
		                
		                if(minRecordingSamples>0){
		                	minRecordingSamples -= bytesRead;
		                	// Whole reads are dropped while the countdown is positive, including
		                	// the read that brings it to zero or below.
		                	continue;
		                }
		
		                if(bytesRead>0){
		                	if(capturing){
		                		captureBuffer.write(readBuffer, 0, bytesRead);
		                	}
		
							int i = 0;
							// Stopping before bytesRead-1 keeps i+1 in range; an odd trailing byte
							// is ignored.
							int endIndex = bytesRead-1;
							while(i<endIndex){
								// 16-bit little-endian PCM sample
					            short sample = (short) ((short) (readBuffer[i] & 0xFF) | ((short) (readBuffer[i+1] & 0xFF) << 8));
					            boolean detected = (decoder.feedSample(sample))?true:false;
			            		// When feedSample returns true, the frame is taken and delivered
			            		// between onFrameStart and onReceive. onFrameEnd is called for
			            		// every sample on which isFrameReady reports true.
			            		if(detected){
			            			listener.onFrameStart();
			            			byte[] frame = decoder.takeFrame();
			            			listener.onReceive(frame);
			            		}
			            		if(decoder.isFrameReady()){
			        	        	listener.onFrameEnd();
			        	        }
				            	i += 2;
							}
		                }
		            }
				}
			});
			recordThread.start();
		}
	}
	
	@Override
	protected final void stop(){
		synchronized(lock){
			recording = false;
			if(recordThread!=null){
				try{
					// Waits for the reader loop to exit so recorder is not read after it is
					// released below.
					recordThread.join();
				}
				catch(InterruptedException e){
				}
			}
			if(recorder!=null){
				try{
					// stop throws if recording never started; any exception is ignored so release
					// still runs.
					recorder.stop();
				}
				catch(Exception e){
				}
				recorder.release();
				recorder = null;
			}
		}
	}
}
