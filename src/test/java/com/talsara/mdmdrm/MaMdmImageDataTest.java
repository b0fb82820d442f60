/*
 * Tests MaMdmImageData in three ways: a make, write and delete cycle on a StubServer, the layout
 * of the request header, and timeouts. The answer helper accepts one connection, sends a reply
 * header with signal 0x2D00 and returns the request header it read. field and b64 then decode and
 * encode header texts, so a test can check which field each value went into.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaMdmImageDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeAndDeleteImage() throws Exception {
		StubServer server = StubServer.start(0, "MdmImage");
		try {
			MaMdmImageData czImage = new MaMdmImageData();
			byte[] byteDoc = "document page 1 of the MDM data".getBytes();
			// The index name comes from the temporary folder, so it differs on every run.
			String strIndex = tmp.getRoot().getName() + ".img";
			// The make reply is the success code followed by the image bytes, which must start
			// with BM, the BMP file signature.
			assertTrue(czImage.strMaMakeImage("127.0.0.1", server.getPort(), byteDoc, strIndex).startsWith("00000BM"));

			File fileImage = new File(tmp.getRoot(), "page1.bmp");
			assertEquals("00000", czImage.strMaMakeMdmImage(fileImage.getPath(), "127.0.0.1", server.getPort(), "kim", "ORG1", "GRP1",
				"20240101", "detail", 1, 1, 3, 1, 0, byteDoc, ""));
			assertEquals(128, ImageIO.read(fileImage).getWidth());

			assertEquals("00000", czImage.strMaDelImage("127.0.0.1", server.getPort(), strIndex));
			// A second delete of the same index gives 10020, which shows that the first delete
			// removed it.
			assertEquals("10020", czImage.strMaDelImage("127.0.0.1", server.getPort(), strIndex));
		} finally {
			server.stop();
		}
	}

	/** one exchange: reads the request header, answers with the reply header text and holds the connection until the client closes it */
	static Future<byte[]> answer(ServerSocket server, String strReply) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] byteHeader = new byte[4096];
				// readFully needs all 4096 bytes; a shorter request leaves it blocked until the
				// client closes, and then it throws EOFException.
				in.readFully(byteHeader);
				socket.getOutputStream().write(PacketDefine.makePacket(0x2D00, strReply));
				while (in.read() >= 0) ;
				return byteHeader;
			}
		});
	}

	/** a request header field (offset in the data part), NULs dropped */
	static String field(byte[] byteHeader, int iOffset, int iWidth) throws Exception {
		// The 4 skipped bytes come before the data part; for example, offset 10 with width 64
		// reads bytes 14 through 77, decoded as MS949.
		return new String(byteHeader, 4 + iOffset, iWidth, "MS949").replace("\0", "");
	}

	static String b64(String str) throws Exception {
		// The request is expected to carry each text as Base64 of its MS949 bytes.
		return Base64.getEncoder().encodeToString(str.getBytes("MS949"));
	}

	@Test
	public void testMakeMdmImageFields() throws Exception {
		// the make command, then the user ID in the user ID field and the other texts in the fields after it
		try (ServerSocket server = new ServerSocket(0)) {
			// The reply is the success code with a ten-digit zero length, so no data follows the
			// header.
			Future<byte[]> request = answer(server, "00000" + "0000000000");
			assertEquals("00000", new MaMdmImageData().strMaMakeMdmImage("", "127.0.0.1", server.getLocalPort(), "kim", "ORG1", "GRP1",
				"20240101", "detail", 1, 1, 3, 1, 0, "document page 1".getBytes()));
			byte[] byteHeader = request.get();
			// Field widths 10, 64, 128 and 64 add up to the offsets used: 0 + 10 = 10, 10 + 64 =
			// 74, 74 + 128 = 202, 202 + 64 = 266.
			assertEquals("1", field(byteHeader, 0, 10));
			assertEquals(b64("kim"), field(byteHeader, 10, 64));
			assertEquals(b64("ORG1"), field(byteHeader, 74, 128));
			assertEquals(b64("GRP1"), field(byteHeader, 202, 64));
			assertEquals(b64("20240101"), field(byteHeader, 266, 64));
		}
	}

	@Test
	public void testServerTimeout() throws Exception {
		MaMdmImageData czImage = new MaMdmImageData();
		czImage.bSetSocketTimeOut(1);
		byte[] byteDoc = "document page 1".getBytes();
		// no reply header in time (asked twice)
		try (ServerSocket server = new ServerSocket(0)) {
			// The connect succeeds through the backlog, but no reply header ever comes, so the
			// result is 10017.
			assertEquals("10017", czImage.strMaMakeImage("127.0.0.1", server.getLocalPort(), byteDoc, "p1.img"));
		}
		// a reply header, then no data in time
		try (ServerSocket server = new ServerSocket(0)) {
			answer(server, "00000" + "0000000100");
			// The reply promises 100 data bytes but sends none while answer holds the connection
			// open, so the data read times out with 10016.
			assertEquals("10016", czImage.strMaMakeImage("127.0.0.1", server.getLocalPort(), byteDoc, "p1.img"));
		}
	}
}
