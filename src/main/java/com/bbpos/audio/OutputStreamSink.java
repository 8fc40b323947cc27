/*
 * Writes each buffer whole to an OutputStream and flushes it; an IOException is printed and
 * dropped, so the caller gets no sign of failure.
 */
package com.bbpos.audio;

import java.io.IOException;
import java.io.OutputStream;

final class OutputStreamSink extends ByteSink{
	private OutputStream stream;

	protected OutputStreamSink(OutputStream stream){
		this.stream = stream;
	}

	@Override
	protected final void write(byte[] buffer){
		try{
			stream.write(buffer, 0, buffer.length);
			stream.flush();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
}
