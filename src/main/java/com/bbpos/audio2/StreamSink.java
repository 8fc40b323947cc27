/*
 * Writes each buffer to an OutputStream and flushes it at once; an IOException is printed and
 * dropped, so write never passes it on.
 */
package com.bbpos.audio2;

import java.io.IOException;
import java.io.OutputStream;

final class StreamSink extends ByteSink {

	private OutputStream output;

	protected StreamSink(OutputStream out) {
		this.output = out;
	}

	@Override
	protected final void write(byte[] buffer) {
		try {
			output.write(buffer, 0, buffer.length);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
