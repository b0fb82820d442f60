package com.talsara.fnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class MiniClientProgramTest {

	/** a peer that sends the bytes, then closes the connection at once or (bHold) when the client closes it */
	static int peer(byte[] byteReply, boolean bHold) throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s0 = ss; Socket s = ss.accept(); InputStream in = s.getInputStream()) {
				s.getOutputStream().write(byteReply);
				while (bHold && in.read() != -1) {
				}
			} catch (Exception e) {
			}
		}).start();
		return ss.getLocalPort();
	}

	@Test
	public void testPeerClosesEarly() throws Exception {
		MiniClientProgram client = new MiniClientProgram();
		client.connection("127.0.0.1", peer(Arrays.copyOf(MiniPacketDefine.makePacket(0x3301, "000000000000010"), 100), false));
		int[] iSig = new int[1];
		client.receivePacketHeader(iSig);
		assertEquals(0, iSig[0]);
		client.disconnection();

		client.connection("127.0.0.1", peer("ABCD".getBytes(), false));
		assertNull(client.iReadBase64Stream(10));
		client.disconnection();

		client.connection("127.0.0.1", peer("ABCD".getBytes(), false));
		assertNull(client.iReadBinaryStream(10));
		client.disconnection();
	}

	@Test
	public void testReadTimeout() throws Exception {
		// 4 바이트 뒤로 더 오지 않는 서버: 1초 타임아웃은 수신 실패(null)
		MiniClientProgram client = new MiniClientProgram();
		client.connection("127.0.0.1", peer("ABCD".getBytes(), true));
		client.setSoTimeOut(1);
		assertNull(client.iReadBinaryStream(10));
		client.disconnection();
	}
}
