/*
 * Repeats the early-close checks for MiniClientProgram, this time with the binary stream read
 * included. It also checks that iReadBinaryStream returns null once the read timeout passes while
 * the peer stays connected without sending enough.
 */
package com.talsara.fnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class MiniClientProgramTest {

	@Test
	public void testPeerClosesEarly() throws Exception {
		MiniClientProgram client = new MiniClientProgram();
		// Only the first 100 bytes of the packet are sent before the peer closes.
		client.connection("127.0.0.1", MaTestPeer.peer(Arrays.copyOf(MiniPacketDefine.makePacket(0x3301, "000000000000010"), 100), false));
		int[] iSig = new int[1];
		client.receivePacketHeader(iSig);
		assertEquals(0, iSig[0]);
		client.disconnection();

		client.connection("127.0.0.1", MaTestPeer.peer("ABCD".getBytes(), false));
		assertNull(client.iReadBase64Stream(10));
		client.disconnection();

		client.connection("127.0.0.1", MaTestPeer.peer("ABCD".getBytes(), false));
		assertNull(client.iReadBinaryStream(10));
		client.disconnection();
	}

	@Test
	public void testReadTimeout() throws Exception {
		// 4 바이트 뒤로 더 오지 않는 서버: 1초 타임아웃은 수신 실패(null)
		MiniClientProgram client = new MiniClientProgram();
		// bHold keeps the peer's socket open until the client closes, so the read can end only by
		// timeout.
		client.connection("127.0.0.1", MaTestPeer.peer("ABCD".getBytes(), true));
		client.setSoTimeOut(1);
		assertNull(client.iReadBinaryStream(10));
		client.disconnection();
	}
}
