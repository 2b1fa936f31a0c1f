/*
 * Stand-in server (see StubServer): the quote push socket. Each connection gets every ware's quote at once and
 * then every 2 s, in frames of '#', the body's length in 4 decimal digits, the JSON array body and '\n'.
 * What the client writes (a ware id or an empty heartbeat line) is read and ignored: every ware goes to everyone.
 */
package stubserver;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteSocket extends Thread {

	/** The running socket (one per process), for MarketCodes.push. */
	static QuoteSocket sInstance;
	private final ServerSocket mServer;
	private final List<Socket> mClients = new CopyOnWriteArrayList<Socket>();

	QuoteSocket(int port) throws IOException {
		super("quote-socket");
		setDaemon(true);
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread pusher = new Thread("quote-pusher") {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					pushAll();
				}
			}
		};
		pusher.setDaemon(true);
		pusher.start();
		sInstance = this;
	}

	@Override
	public void run() {
		while (true) {
			try {
				final Socket s = mServer.accept();
				mClients.add(s);
				push(s);
				Thread reader = new Thread("quote-reader") {
					@Override
					public void run() {
						try (InputStream in = s.getInputStream()) {
							while (in.read() >= 0) {
								// subscriptions and heartbeats: every ware goes to every client
							}
						} catch (IOException ignored) {
						}
						mClients.remove(s);
					}
				};
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Sends every ware's quote now (after a trade moved a price, say). */
	public void pushAll() {
		for (Socket s : mClients) {
			push(s);
		}
	}

	private void push(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			for (byte[] frame : frames(MarketCodes.quotes())) {
				synchronized (s) {
					out.write(frame);
					out.flush();
				}
			}
		} catch (IOException e) {
			mClients.remove(s);
		}
	}

	/** The quotes in as few frames as keep each body under 9999 bytes. */
	static List<byte[]> frames(List<Map<String, Object>> quotes) {
		List<byte[]> frames = new ArrayList<byte[]>();
		List<Object> batch = new ArrayList<Object>();
		for (Map<String, Object> q : quotes) {
			batch.add(Replies.strings(q));
			if (JSON.toJSONString(batch).getBytes(StandardCharsets.UTF_8).length > 9999) {
				batch.remove(batch.size() - 1);
				frames.add(frame(batch));
				batch.clear();
				batch.add(Replies.strings(q));
			}
		}
		if (!batch.isEmpty()) {
			frames.add(frame(batch));
		}
		return frames;
	}

	private static byte[] frame(List<Object> batch) {
		byte[] body = JSON.toJSONString(batch).getBytes(StandardCharsets.UTF_8);
		byte[] head = String.format("#%04d", body.length).getBytes(StandardCharsets.US_ASCII);
		byte[] f = new byte[head.length + body.length + 1];
		System.arraycopy(head, 0, f, 0, head.length);
		System.arraycopy(body, 0, f, head.length, body.length);
		f[f.length - 1] = '\n';
		return f;
	}
}
