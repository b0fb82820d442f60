/*
 * Tests MaUnidocsPdf.strMaMakeUnidocs2DBarcode against a StubServer with the Unidocs role and
 * against single-exchange peers from MaTestPeer on a ServerSocket. It checks the result code, the
 * PNG written into the folder, the closed flag reported by the peer after a reply, and the
 * read-error code when no reply comes in time.
 */
package com.talsara.pdf;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaUnidocsPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeUnidocs2DBarcode() throws Exception {
		StubServer server = StubServer.start(0, "Unidocs");
		try {
			Files.write(new File(tmp.getRoot(), "SP2001.PDF").toPath(), "%PDF-1.4 Unidocs original".getBytes());
			assertEquals("00000", new MaUnidocsPdf().strMaMakeUnidocs2DBarcode("127.0.0.1", server.getPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			// The width is 8 * 3 * 4 = 96 pixels, following from the arguments 3 and 4 passed
			// above.
			assertEquals(8 * 3 * 4, ImageIO.read(new File(tmp.getRoot(), "TEST1.png")).getWidth());
		} finally {
			server.stop();
		}
	}

	@Test
	public void testConnectionClosedAfterReply() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The peer answers with a 0x2C00 packet; closed.get() waits for the peer task and must
			// report true.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2C00, "000000000000042"));
			assertEquals("00000", new MaUnidocsPdf().strMaMakeUnidocs2DBarcode("127.0.0.1", ss.getLocalPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertTrue(closed.get());
		}
	}

	@Test
	public void testNoReplyInTimeIsReadError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			MaUnidocsPdf czPdf = new MaUnidocsPdf();
			// With a timeout of 1 and a peer that sends nothing, the read fails and is reported as
			// 10016.
			czPdf.bSetSocketTimeOut(1);
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096);
			assertEquals("10016", czPdf.strMaMakeUnidocs2DBarcode("127.0.0.1", ss.getLocalPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertTrue(closed.get());
		}
	}
}
