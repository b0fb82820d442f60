/*
 * Checks SmallClientProgram on short input. After a cut-off header the signal ID stays 0, and the
 * Base64 and binary reads return null. The same outcomes are expected when the peer holds the
 * connection open and only the read timeout ends the wait.
 */
package com.talsara.fnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class SmallClientProgramTest {

	@Test
	public void testPeerClosesEarly() throws Exception {
		SmallClientProgram client = new SmallClientProgram();
		// The packet is cut to its first 100 bytes before the peer closes.
		client.connection("127.0.0.1", MaTestPeer.peer(Arrays.copyOf(SmallPacketDefine.makePacket(0x3502, "000000000000010"), 100), false));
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
		// 헤더 100 바이트 뒤로 더 오지 않는 서버: 1초 타임아웃이면 시그널 ID 를 넘기지 않는다
		SmallClientProgram client = new SmallClientProgram();
		client.connection("127.0.0.1", MaTestPeer.peer(Arrays.copyOf(SmallPacketDefine.makePacket(0x3502, "000000000000010"), 100), true));
		client.setSoTimeOut(1);
		int[] iSig = new int[1];
		client.receivePacketHeader(iSig);
		assertEquals(0, iSig[0]);
		client.disconnection();

		// The held peer sends 4 of the 10 bytes asked for, so the binary read waits until the
		// timeout and then gives null.
		client.connection("127.0.0.1", MaTestPeer.peer("ABCD".getBytes(), true));
		client.setSoTimeOut(1);
		assertNull(client.iReadBinaryStream(10));
		client.disconnection();
	}
}
