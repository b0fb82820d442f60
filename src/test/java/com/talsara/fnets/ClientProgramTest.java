/*
 * Checks how ClientProgram reads when the peer sends less than was asked for. A cut-off header
 * leaves the signal ID untouched, and a short stream read returns null. The test also checks that
 * iReadMetaStream copies up to its limit and leaves later bytes unread.
 */
package com.talsara.fnets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ClientProgramTest {

	@Test
	public void testPeerClosesEarly() throws Exception {
		// 헤더의 앞 100 바이트만 보내고 끊는 서버: 시그널 ID 를 넘기지 않는다
		ClientProgram client = new ClientProgram();
		// Only the first 100 bytes of a complete packet are sent before the peer closes.
		client.connection("127.0.0.1", MaTestPeer.peer(Arrays.copyOf(PacketDefine.makePacket(0x3400, "000000000000010"), 100), false));
		int[] iSig = new int[1];
		client.receivePacketHeader(iSig);
		assertEquals(0, iSig[0]);
		client.disconnection();

		// 10 바이트를 기다리는데 4 바이트만 오고 끊기면 null
		client.connection("127.0.0.1", MaTestPeer.peer("ABCD".getBytes(), false));
		assertNull(client.iReadBase64Stream(10));
		client.disconnection();
	}

	@Test
	public void testMetaStreamStopsAtLimit() throws Exception {
		// 4 바이트씩 읽어 6 바이트에서 멈추고, 뒤의 데이터는 스트림에 남긴다
		ClientProgram client = new ClientProgram();
		client.connection("127.0.0.1", MaTestPeer.peer("0123456789".getBytes(), false));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With chunks of 4 and a limit of 6, the method reads 4 bytes, then only 2, and returns
		// the 6 bytes copied.
		assertEquals(6, client.iReadMetaStream(out, 4, 6));
		assertArrayEquals("012345".getBytes(), out.toByteArray());
		assertArrayEquals("6789".getBytes(), client.getInputStream().readAllBytes());
		client.disconnection();
	}
}
