/*
 * Turns outgoing bytes into audio with AudioEncoder and plays them as 8-bit stereo at 44100 Hz
 * through a static AudioTrack, blocking the caller until playback should be done. Each write sets
 * the music stream volume, replaces any previous track, writes and plays the whole buffer, then
 * sleeps for its length plus 50 ms. All of this happens under a class-wide lock, so writes from
 * different threads play one after another.
 */
package com.bbpos.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bbpos.audio2.AudioEncoder;

final class AudioTrackSink extends ByteSink{
	private static final Object lock = new Object();
	/**
	 * Time of the previous write; after more than 8 s of idle, the next buffer gets a
	 * frequencyLength of at least 16.
	 */
	private long lastWriteTime;
	private AudioDevice owner;
	private AudioTrack track;
	
	protected AudioTrackSink(AudioDevice owner, BluetoothLink link){
		lastWriteTime = 0;
		this.owner = owner;
	}
	
	@Override
	protected final void write(byte[] buffer){
		int frequencyLength = AudioConfig.bufferSize;
		int frameSpacing = AudioConfig.frameSize;
		if(System.currentTimeMillis()-lastWriteTime>8000){
			frequencyLength = Math.max(frequencyLength, 16);
		}
		lastWriteTime = System.currentTimeMillis();
		
		if(AudioConfig.sampleRate==11025){
			// At 11025 Hz both lengths are shifted left by 2, i.e. multiplied by 4, so 16 becomes
			// 64.
			frequencyLength <<= 2;
			frameSpacing <<= 2;
		}
		
		byte[] playBuffer = AudioEncoder.encode(buffer, AudioConfig.sampleRate, false, frequencyLength, frameSpacing, AudioConfig.variant);
		// Playing time at 44100 frames of two one-byte channels per second, rounded up, plus 50
		// ms; e.g. 88200 bytes give 1000 + 50 = 1050 ms.
		int sleepTime = (int)Math.ceil(1000.0 * playBuffer.length/(44100*2))+50;

		synchronized(lock){
			AudioManager audioManager = (AudioManager)owner.getContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is set deviceFlag steps below the maximum; if the platform does not apply it,
			// a warning is reported but playback continues.
			int volume = maxVolume-AudioConfig.deviceFlag;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(currentVolume!=volume){
				owner.reportWarning(AudioDevice.DeviceWarning.VOLUME_WARNING_NOT_ACCEPTED);
			}

			// The previous track is stopped and released before a new one is made; errors there
			// are ignored.
			if(track!=null){
				try{
					track.stop();
					track.release();
					track = null;
				}
				catch(Exception e){
				}
			}

			// MODE_STATIC takes the whole buffer up front, so the size is at least the encoded
			// length.
			int minBufferSize = Math.max(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT), playBuffer.length);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, minBufferSize, AudioTrack.MODE_STATIC);
			
			track.setStereoVolume(1.0F, 1.0F);
			
			track.write(playBuffer, 0, playBuffer.length);
			track.play();

			// wait until the buffer has been played
			try{
				// Sleeping while holding the lock keeps the next write from replacing this track
				// before it has played.
				Thread.sleep(sleepTime);
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
}
