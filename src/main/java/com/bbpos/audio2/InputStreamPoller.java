/*
 * Polls an InputStream on a new thread, handing each batch of available bytes to the listener's
 * onData and sleeping 10 ms when none are available. stop sets the flag the loop tests, so the
 * loop ends at its next check.
 */
package com.bbpos.audio2;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamPoller extends Poller {

	private boolean running = false;
	private FrameListener listener;
	private InputStream input;

	protected InputStreamPoller(FrameListener listener, InputStream in) {
		this.listener = listener;
		this.input = in;
	}

	@Override
	protected final void start3() {
		final InputStreamPoller self = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// The flag is never cleared, so a start3 after stop starts a thread that exits at
				// once.
				while (!self.running) {
					try {
						int available = self.input.available();
						if (available > 0) {
							byte[] data = new byte[available];
							self.input.read(data);
							self.listener.onData(data);
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						// read errors are ignored and polling goes on after a 10 ms pause
						try {
							Thread.sleep(10);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected final void stop() {
		this.running = true;
	}
}
