/*
 * Stores a value through MaDipData.strMaDipPutValue and checks the bytes the StubServer wrote to
 * its data directory. It then checks that a malformed reply header is reported as "10017".
 */
package com.talsara.dipdrm;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.SmallPacketDefine;
import com.talsara.stub.StubServer;

public class MaDipDataTest {

	@Test
	public void testPutValue() throws Exception {
		StubServer server = StubServer.start(0, "Dip");
		try {
			// nanoTime gives a fresh document number, so a file left by an earlier run is not read
			// back.
			String strDocNum = "DOC-" + System.nanoTime();
			byte[] byteData = "archive value: 계약서 원본".getBytes("MS949");
			assertEquals(MaDipData.ISUCCESS, new MaDipData().strMaDipPutValue("127.0.0.1", server.getPort(), strDocNum, "kim",
				"cn=kim,o=talsara", byteData, "", ""));
			assertArrayEquals(byteData, Files.readAllBytes(new File(StubServer.dataDir(), "dip/" + strDocNum).toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void testPaddedReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The 6-character reply "000005" comes after a request of 1024 + 5 bytes, and the
			// client must close the connection after it.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 1024 + 5, SmallPacketDefine.makePacket(0x3900, "000005"));
			assertEquals("10017", new MaDipData().strMaDipPutValue("127.0.0.1", ss.getLocalPort(), "DOC-1", "kim", "cn=kim",
				"value".getBytes(), "", ""));
			assertTrue(closed.get());
		}
	}
}
