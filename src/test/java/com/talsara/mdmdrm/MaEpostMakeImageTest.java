/*
 * Tests MaEpostMakeImage in two ways. One call against a StubServer writes an image file whose
 * height is checked through ImageIO. One call against a socket whose reply header holds only seven
 * digits must give 10017 and leave the connection closed.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaEpostMakeImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeImage() throws Exception {
		StubServer server = StubServer.start(0, "MdmEpostImage");
		try {
			File fileImage = new File(tmp.getRoot(), "receipt.bmp");
			assertEquals("00000", new MaEpostMakeImage().strMaEpostMakeImage("127.0.0.1", server.getPort(), "20240101",
				"ROW3".getBytes(), "ROW1".getBytes(), "ROW2".getBytes(), "ROW4".getBytes(), fileImage.getPath()));
			// ImageIO.read returns null for an unreadable file, so a bad output fails here with an
			// exception rather than an assertion.
			assertEquals(128, ImageIO.read(fileImage).getHeight());
		} finally {
			server.stop();
		}
	}

	@Test
	public void testShortReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The size argument is 4096 plus the sixteen bytes of the four four-byte row arrays.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096 + 16, PacketDefine.makePacket(0x2B01, "0000042"));
			assertEquals("10017", new MaEpostMakeImage().strMaEpostMakeImage("127.0.0.1", ss.getLocalPort(), "20240101",
				"ROW3".getBytes(), "ROW1".getBytes(), "ROW2".getBytes(), "ROW4".getBytes(), new File(tmp.getRoot(), "r.bmp").getPath()));
			assertTrue(closed.get());
		}
	}
}
