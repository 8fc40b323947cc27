/*
 * Abstract destination that subclasses implement to send a byte buffer out.
 */
package com.bbpos.audio;

abstract class ByteSink{
	protected abstract void write(byte[] buffer);
}
