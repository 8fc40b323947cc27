/*
 * Abstract reader: start2 begins delivering received bytes on a background thread and stop ends
 * it.
 */
package com.bbpos.audio;

abstract class StreamPoller{
	protected abstract void start2();
	protected abstract void stop();
}
