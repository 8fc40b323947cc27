/*
 * Stand-in: the line between the native swiper library's stand-in (stubs/native/audcom.c) and a
 * card reader (an EmvReader): a TCP server on this machine's loopback whose port goes into the
 * system property "audcom.port", where the library looks for it. The reader hears what comes in,
 * and its frames go back out.
 */
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public final class AudcomLine implements EmvReader.Output {

	public final EmvReader reader = new EmvReader(this);
	private final ServerSocket server;
	private volatile OutputStream out;

	public AudcomLine() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("audcom.port", String.valueOf(server.getLocalPort()));
		Thread serving = new Thread(this::serve);
		serving.setDaemon(true);
		serving.start();
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (true) {
			try (Socket socket = server.accept()) {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				for (int n; (n = in.read(buffer)) > 0;) {
					reader.receive(Arrays.copyOf(buffer, n));
				}
			} catch (IOException e) {
				// the library hung up; the next detection calls again
			}
		}
	}

	@Override
	public void send(byte[] frame) {
		try {
			out.write(frame);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
