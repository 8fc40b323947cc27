/*
 * Polls a PipedInputStream on a new thread, passing each batch of available bytes to onData and
 * sleeping 10 ms when none are waiting; stop ends the loop at its next check.
 */
package com.bbpos.audio2;

import java.io.IOException;
import java.io.PipedInputStream;

final class PipedStreamPoller extends Poller {

	private boolean running = false;
	private FrameListener listener;
	private PipedInputStream pipe;

	protected PipedStreamPoller(FrameListener listener, PipedInputStream pin) {
		this.listener = listener;
		this.pipe = pin;
	}

	@Override
	protected final void start3() {
		final PipedStreamPoller self = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// The flag is never cleared, so a start3 after stop starts a thread that exits at
				// once.
				while (!self.running) {
					try {
						// After an IOException the loop tries again at once, with no pause.
						int available = self.pipe.available();
						if (available > 0) {
							byte[] data = new byte[available];
							self.pipe.read(data);
							self.listener.onData(data);
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						// read errors are ignored and polling goes on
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
