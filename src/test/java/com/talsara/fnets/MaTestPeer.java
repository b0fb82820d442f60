package com.talsara.fnets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.FutureTask;

/** one-shot stand-in servers for the client tests */
public class MaTestPeer {

	/** accepts once, reads iRequest bytes, writes the reply parts and ends its output (none: sends nothing); true when the client then closes */
	public static FutureTask<Boolean> answer(ServerSocket ss, int iRequest, byte[]... abyteReply) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> {
			// Accept waits at most 10 s. A timeout gives false, so the test fails instead of
			// hanging.
			ss.setSoTimeout(10000);
			try (Socket s = ss.accept()) {
				s.setSoTimeout(5000);
				// The reply goes out only after the whole request has arrived.
				new DataInputStream(s.getInputStream()).readFully(new byte[iRequest]);
				for (byte[] byteReply : abyteReply) s.getOutputStream().write(byteReply);
				// Ends the output so the client sees end of stream. With no reply parts, the
				// output stays open and only a client timeout ends the wait.
				if (abyteReply.length > 0) s.shutdownOutput();
				// True only when the client closes its side within the 5 s read timeout.
				return s.getInputStream().read() == -1;
			} catch (SocketTimeoutException e) {
				return false;
			}
		});
		new Thread(task).start();
		return task;
	}

	/** accepts once, reads iRequest bytes, then resets the connection */
	public static Thread reset(ServerSocket ss, int iRequest) {
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				new DataInputStream(s.getInputStream()).readFully(new byte[iRequest]);
				// Linger 0 makes close send a reset instead of a normal close.
				s.setSoLinger(true, 0);
			} catch (IOException e) {
			}
		});
		t.start();
		return t;
	}

	/** a peer on its own port that sends the bytes, then closes at once or (bHold) when the client closes; returns the port */
	public static int peer(byte[] byteReply, boolean bHold) throws IOException {
		// Bound to loopback with backlog 1. The socket serves one connection.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// The server socket closes with the connection, so the port is used only once.
			try (ServerSocket s0 = ss; Socket s = ss.accept(); InputStream in = s.getInputStream()) {
				s.getOutputStream().write(byteReply);
				// With bHold, the connection stays open until the client closes, so a client
				// timeout can be exercised.
				while (bHold && in.read() != -1) {
				}
			} catch (Exception e) {
			}
		}).start();
		return ss.getLocalPort();
	}
}
