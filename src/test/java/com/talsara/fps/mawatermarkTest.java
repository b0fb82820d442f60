/*
 * Tests byteGenWaterMark against a StubServer and against loopback sockets that either send one
 * padded reply or reset the connection while data is being sent. The method returns a byte array
 * in every case, so error codes come back as the array's bytes and are compared as strings.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class mawatermarkTest {

	@Test
	public void testGenWaterMark() throws Exception {
		StubServer server = StubServer.start(0, "WaterMark");
		try {
			mawatermark czWm = new mawatermark();
			byte[] byteData = new byte[4000];
			// i * 7 cast to a byte gives a varied pattern; for example, i = 40 gives 280, stored
			// as 24.
			for (int i = 0; i < byteData.length; i++) byteData[i] = (byte)(i * 7);
			byte[] byteMarked = czWm.byteGenWaterMark("127.0.0.1", server.getPort(), "key-kim", 3, byteData);
			assertEquals(byteData.length, byteMarked.length);
			assertFalse(Arrays.equals(byteData, byteMarked));
			// 세 바이트마다 가장 낮은 비트만 바뀐다
			for (int i = 0; i < byteData.length; i++)
				assertEquals(byteData[i] & (i % 3 == 0 ? 0xFE : 0xFF), byteMarked[i] & (i % 3 == 0 ? 0xFE : 0xFF));
			// The same data marked with a different key must give a different result.
			assertFalse(Arrays.equals(byteMarked, czWm.byteGenWaterMark("127.0.0.1", server.getPort(), "key-lee", 3, byteData)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void testPaddedReplyAndDroppedSend() throws Exception {
		mawatermark czWm = new mawatermark();
		// 길이 칸이 공백으로 채워진 응답: 오류 코드를 돌려주고 연결을 끊는다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The size argument is 4096 plus the ten data bytes sent by the call below.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096 + 10, PacketDefine.makePacket(0x3301, "0000010        "));
			assertEquals("10017", new String(czWm.byteGenWaterMark("127.0.0.1", ss.getLocalPort(), "key-kim", 3, new byte[10])));
			assertTrue(closed.get());
		}
		// 데이터를 보내는 중 서버가 끊으면 응답을 기다리지 않고 쓰기 오류를 돌려준다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = MaTestPeer.reset(ss, 4096);
			// 64 << 20 bytes keeps the send running when the peer resets, so the result is the
			// write error 10015 rather than a reply code.
			assertEquals("10015", new String(czWm.byteGenWaterMark("127.0.0.1", ss.getLocalPort(), "key-kim", 3, new byte[64 << 20])));
			t.join(10000);
		}
	}
}
