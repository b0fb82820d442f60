/*
 * Drives MaEpostMakeImage against a StubServer and against one-shot sockets. A successful call
 * returns "00000" and writes a BMP whose name is the given path with ".bmp" appended. A short or
 * non-numeric reply header gives "10017", and no reply within the socket timeout gives "10016". In
 * both failing cases the client must still close the connection.
 */
package com.talsara.epost;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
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
	public void testReceiptAndPostopiaImages() throws Exception {
		StubServer server = StubServer.start(0, "EpostImage");
		try {
			MaEpostMakeImage czImage = new MaEpostMakeImage();
			String[] astrFile = new String[3];
			for (int i = 0; i < 3; i++) {
				File file = tmp.newFile("part" + i);
				Files.write(file.toPath(), ("file part " + i).getBytes());
				astrFile[i] = file.getPath();
			}
			String strReceipt = new File(tmp.getRoot(), "receipt").getPath();
			// The receipt image is written to the given path with ".bmp" appended, not to the path
			// itself.
			assertEquals("00000", czImage.strMaEpostMakeImage("127.0.0.1", server.getPort(), 1, "20240101", "홍길동", 10,
				"IMAGE".getBytes(), "STAMP".getBytes(), "SIGN".getBytes(), astrFile[0], astrFile[1], astrFile[2], strReceipt));
			File fileReceipt = new File(strReceipt + ".bmp");
			assertEquals(128, ImageIO.read(fileReceipt).getWidth());

			// The Postopia image is written beside the first input file, as part0 with ".bmp"
			// appended.
			assertEquals("00000", czImage.strMaPostopiaMakeImage("127.0.0.1", server.getPort(), astrFile[0]));
			File filePostopia = new File(astrFile[0] + ".bmp");
			assertEquals(128, ImageIO.read(filePostopia).getWidth());
			// Both images are 128 pixels wide, so differing bytes show that the two calls do not
			// produce the same picture.
			assertFalse(Arrays.equals(Files.readAllBytes(fileReceipt.toPath()), Files.readAllBytes(filePostopia.toPath())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void testShortOrNonNumericReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// One reply is 7 characters long, and the other is 15 characters long with letters
			// after the digits.
			for (String strReply : new String[] { "0000042", "00000abcdefghij" }) {
				FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2B01, strReply));
				assertEquals("10017", new MaEpostMakeImage().strMaPostopiaMakeImage("127.0.0.1", ss.getLocalPort(), "org.pdf"));
				assertTrue(closed.get());
			}
		}
	}

	@Test
	public void testNoReplyInTimeIsReadError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			MaEpostMakeImage czImage = new MaEpostMakeImage();
			// With no reply parts the peer never ends its output and waits up to 5 seconds for the
			// client to close. This timeout must expire before that for closed to be true.
			czImage.bSetSocketTimeOut(1);
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096);
			assertEquals("10016", czImage.strMaPostopiaMakeImage("127.0.0.1", ss.getLocalPort(), "org.pdf"));
			assertTrue(closed.get());
		}
	}
}
