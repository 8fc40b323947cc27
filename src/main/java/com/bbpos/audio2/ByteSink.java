/*
 * The single write(byte[]) target that the audio, GATT and stream sinks implement.
 */
package com.bbpos.audio2;

abstract class ByteSink {

	protected abstract void write(final byte[] buffer);

}
