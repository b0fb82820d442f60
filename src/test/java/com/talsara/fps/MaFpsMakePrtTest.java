/*
 * Tests strMaMakePrtData against a Prt StubServer and against one-shot sockets. Mode "1" reads a
 * reply of stated length and mode "2" reads until the server closes; both must write the same
 * print job to the caller's stream. Error replies must come back as codes, and the peer must see
 * the connection closed.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaFpsMakePrtTest {

	@Test
	public void testPrintDataSizedAndUntilClose() throws Exception {
		StubServer server = StubServer.start(0, "Prt");
		try {
			MaFpsMakePrt czPrt = new MaFpsMakePrt();
			byte[] byteOrg = "%PDF-1.4 print this page".getBytes();
			ByteArrayOutputStream bosSized = new ByteArrayOutputStream();
			assertEquals("00000", czPrt.strMaMakePrtData("1", "127.0.0.1", server.getPort(), "HP-01", byteOrg, "CERT-1".getBytes(), bosSized));
			// ISO-8859-1 maps each byte to one char, so binary parts of the job cannot disturb the
			// text search.
			String strJob = bosSized.toString("ISO-8859-1");
			assertTrue(strJob, strJob.contains("JOB NAME=\"HP-01\"") && strJob.contains("%PDF-1.4 print this page"));

			// 길이 0 응답: 서버가 닫을 때까지 읽는다
			ByteArrayOutputStream bosStream = new ByteArrayOutputStream();
			assertEquals("00000", czPrt.strMaMakePrtData("2", "127.0.0.1", server.getPort(), "HP-01", byteOrg, "CERT-1".getBytes(), bosStream));
			assertArrayEquals(bosSized.toByteArray(), bosStream.toByteArray());
		} finally {
			server.stop();
		}
	}

	@Test
	public void testErrorCodeAndPaddedReplyDisconnect() throws Exception {
		MaFpsMakePrt czPrt = new MaFpsMakePrt();
		// 0이 아닌 결과 코드는 그대로 돌려주고, 길이 칸이 공백으로 채워진 응답은 오류 코드를 돌려준다: 둘 다 연결을 끊는다
		String[][] astrCases = { { "900010000000000", "90001" }, { "0000016        ", "10017" } };
		// Each pair is the server's reply text and the code strMaMakePrtData must return for it.
		for (String[] astrCase : astrCases) {
			try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				// The peer reads 4096 + 10 + 6 bytes before replying: a 4096-byte header, the ten
				// data bytes and the six bytes of "CERT-1".
				FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096 + 10 + 6, PacketDefine.makePacket(0x2F00, astrCase[0]));
				assertEquals(astrCase[1], czPrt.strMaMakePrtData("1", "127.0.0.1", ss.getLocalPort(), "HP-01", "0123456789".getBytes(), "CERT-1".getBytes(), new ByteArrayOutputStream()));
				// closed.get() turns true once the peer sees the client close the connection after
				// the error.
				assertTrue(astrCase[0], closed.get());
			}
		}
	}
}
