/*
 * The start and stop contract shared by the recorder and the stream pollers.
 */
package com.bbpos.audio2;

abstract class Poller {

	protected abstract void start3();

	protected abstract void stop();

}
