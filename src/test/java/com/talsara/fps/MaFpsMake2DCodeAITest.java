/*
 * Exercises the MaFpsMake2DCodeAI network calls against one StubServer shared by the class, and
 * against single-request sockets served by strServeOnce. A successful call returns "00000" and
 * gives the image in one of four forms: Base64 text in a file, Base64 text after the code, BMP
 * files per PDF page, or a stream bundle. Every image here is 40 pixels wide. strServeOnce reads
 * each request by the lengths in its header, so its result shows whether the declared lengths
 * match the bytes sent. The errors test maps empty content, the socketDown port, a bare result
 * code and a reset to their codes.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talsara.fps.MaFpsMake2DCodeTest.IP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaFpsMake2DCodeAITest {

	/**
	 * Started once in start() and stopped in stop(), so every test shares one server and its port.
	 */
	static StubServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws IOException {
		server = StubServer.start(0, "Fps2DAI");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * ImageIO.read returns null for a format it cannot read, and in that case this throws
	 * NullPointerException instead of returning a width.
	 */
	static int iWidth(byte[] byteImage) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(byteImage)).getWidth();
	}

	@Test
	public void contentFileToImageFile() throws Exception {
		File fileContent = tmp.newFile("content.txt"), fileImage = new File(tmp.getRoot(), "out.img");
		Files.write(fileContent.toPath(), "ConfValue content of the document copyfile:FileName".getBytes());
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAI(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				fileContent.getPath(), fileImage.getPath(), "copy.pdf"));
		// The image file holds Base64 text, so it is decoded before the width is read.
		assertEquals(40, iWidth(Base64.getDecoder().decode(Files.readAllBytes(fileImage.toPath()))));
	}

	@Test
	public void exReturnsImageText() throws Exception {
		String strResult = new MaFpsMake2DCodeAI().strGen2DCodeAIEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"content of the document", "copy.pdf", "template", "watermark", "font");
		// The result is the 5-character code followed directly by the Base64 image, with no
		// separator.
		assertEquals("00000", strResult.substring(0, 5));
		assertEquals(40, iWidth(Base64.getDecoder().decode(strResult.substring(5))));
	}

	@Test
	public void nonActiveBmpPerPdfPage() throws Exception {
		File filePdf = tmp.newFile("in.pdf");
		Files.write(filePdf.toPath(), MaFpsMake2DCodeTest.bytePdf("page one", "page two"));
		String strOut = tmp.getRoot() + "/ai";
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActive(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"content of the document", "copy.pdf", "template", "watermark", "font", "BMP", filePdf.getPath(), "user",
				"meta data block".getBytes(), "meta", strOut));
		// Output names are strOut followed by the page index, counted from 0, and ".bmp".
		assertEquals(40, ImageIO.read(new File(strOut + "0.bmp")).getWidth());
		assertEquals(40, ImageIO.read(new File(strOut + "1.bmp")).getWidth());
		// A two-page PDF gives exactly two files, so there is no file for index 2.
		assertFalse(new File(strOut + "2.bmp").exists());
	}

	@Test
	public void nonActiveExStreamed() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"binary content".getBytes(), "copy.pdf", "template", "watermark", "font", "BMP", "NONE", "0", "0".getBytes(), "", "", 1, bos));
		byte[] byteBundle = bos.toByteArray();
		// The bundle starts with 10 characters of digits, here "0000000001", and the image data
		// starts at byte 20.
		assertEquals("0000000001", new String(byteBundle, 0, 10));
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(byteBundle, 20, byteBundle.length - 20)).getWidth());
	}

	/**
	 * Reads a 10-byte decimal field at iOffset, counted from byte 4 of the header, and drops NUL
	 * padding and spaces. A blank field counts as 0. For example, "  42" followed by six NULs
	 * gives 42, and any other non-digit content throws NumberFormatException.
	 */
	static int iField(byte[] byteHeader, int iOffset) {
		String str = new String(byteHeader, 4 + iOffset, 10).replace("\0", "").trim();
		return str.isEmpty() ? 0 : Integer.parseInt(str);
	}

	/** a server for one request: reads it by the lengths its header gives, answers the reply text (null: resets the
	 *  connection) and counts what the client sends beyond them; gives "user data field|that count" */
	static String strServeOnce(ServerSocket socketServer, String strReply) throws IOException {
		// Accepts one connection only, so each task serves exactly one call.
		try (Socket socket = socketServer.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] byteHeader = new byte[4096];
			in.readFully(byteHeader);
			// When the flag byte is '1', a block follows the header whose length is the field at
			// 2969.
			if (byteHeader[4 + 2968] == '1') in.readFully(new byte[iField(byteHeader, 2969)]);
			// Three more blocks follow, with lengths taken from the fields at 2958, 3757 and 3777.
			// readFully fails if the client closes before sending all the bytes these lengths add
			// up to.
			in.readFully(new byte[iField(byteHeader, 2958) + iField(byteHeader, 3757) + iField(byteHeader, 3777)]);
			if (strReply == null) {
				// Linger 0 makes the close reset the connection instead of ending it normally, and
				// the client gets no reply.
				socket.setSoLinger(true, 0);
				return "";
			}
			byte[] byteReply = new byte[4096];
			// The reply is a full 4096-byte header with 0x35 in byte 2 and the text from offset 4;
			// every other byte stays zero.
			byteReply[2] = 0x35;
			System.arraycopy(strReply.getBytes(), 0, byteReply, 4, strReply.length());
			socket.getOutputStream().write(byteReply);
			int iExtra = 0;
			while (in.read() >= 0) iExtra++;
			// The field at 3767 is returned as text, not parsed, so a user ID such as "user01"
			// comes back unchanged.
			return new String(byteHeader, 4 + 3767, 10).replace("\0", "").trim() + "|" + iExtra;
		}
	}

	@Test
	public void userDataAndMultibyteMetaReachServer() throws Exception {
		File fileContent = tmp.newFile("content.txt");
		Files.write(fileContent.toPath(), "content of the document".getBytes());
		try (ServerSocket socketServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server runs in its own thread because the call below blocks until the reply
			// arrives.
			FutureTask<String> task = new FutureTask<>(() -> strServeOnce(socketServer, "000000000000000"));
			new Thread(task).start();
			assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAIEx(IP, socketServer.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					fileContent.getPath(), tmp.getRoot() + "/user.img", "copy.pdf", "template", "watermark", "font", "user01"));
			// get waits at most 10 seconds, so a server stuck in readFully fails the test instead
			// of hanging it.
			assertEquals("user01|0", task.get(10, TimeUnit.SECONDS));

			// 한글 메타 : 메타 길이는 보내는 바이트 수
			task = new FutureTask<>(() -> strServeOnce(socketServer, "000000000000000"));
			new Thread(task).start();
			assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActive(IP, socketServer.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					"content of the document", "copy.pdf", "template", "watermark", "font", "TEXT", "0", "user",
					"meta data block".getBytes(), "문서 메타 정보", ""));
			// A count of 0 shows that the meta length matched its encoded bytes. A length counted
			// in characters would be shorter and would leave bytes over.
			assertEquals("user|0", task.get(10, TimeUnit.SECONDS));
		}
	}

	/**
	 * The 30-second limit fails the test if a short payload leaves the client or the server
	 * waiting for bytes that never come.
	 */
	@Test(timeout = 30000)
	public void shortContentIsSent() throws Exception {
		// 2진 데이타, PDF 없음 : "NONE" 과 같은 데이타가 가야 같은 이미지
		ByteArrayOutputStream bosNone = new ByteArrayOutputStream(), bosNoPdf = new ByteArrayOutputStream();
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"binary content".getBytes(), "copy.pdf", "template", "watermark", "font", "BMP", "NONE", "0", "0".getBytes(), "", "", 1, bosNone));
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"binary content".getBytes(), "copy.pdf", "template", "watermark", "font", "BMP", "0", "0", "0".getBytes(), "", "", 1, bosNoPdf));
		// The whole streams are compared byte for byte, not only their images.
		assertTrue(Arrays.equals(bosNone.toByteArray(), bosNoPdf.toByteArray()));

		// 10 자 이하의 문서 내용 : PDF 와 함께, PDF 없이
		File filePdf = tmp.newFile("short.pdf");
		Files.write(filePdf.toPath(), MaFpsMake2DCodeTest.bytePdf("page one"));
		String strOut = tmp.getRoot() + "/short";
		// The content "short" has 5 characters, below the 10 that this case is about.
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActive(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"short", "copy.pdf", "template", "watermark", "font", "BMP", filePdf.getPath(), "user", "0".getBytes(), "", strOut));
		assertEquals(40, ImageIO.read(new File(strOut + "0.bmp")).getWidth());
		String strResult = new MaFpsMake2DCodeAI().strGen2DCodeAIEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"short", "copy.pdf", "template", "watermark", "font");
		assertEquals("00000", strResult.substring(0, 5));
		assertEquals(40, iWidth(Base64.getDecoder().decode(strResult.substring(5))));
	}

	@Test
	public void errors() throws Exception {
		MaFpsMake2DCodeAI codeAI = new MaFpsMake2DCodeAI();
		// An empty content file gives "90001".
		assertEquals("90001", codeAI.strGen2DCodeAI(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				tmp.newFile("empty.txt").getPath(), tmp.getRoot() + "/x.img", "copy.pdf"));
		// 빈 데이타는 서버가 거절한다
		assertEquals("90001", codeAI.strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				new byte[0], "copy.pdf", "template", "watermark", "font", "BMP", "NONE", "0", "0".getBytes(), "", "", 1, new ByteArrayOutputStream()));

		try (Socket socketDown = MaFpsMake2DCodeTest.socketDown()) {
			// The call connects to the local port of the socket from socketDown and expects
			// "10001".
			assertEquals("10001", codeAI.strGen2DCodeAIEx(IP, socketDown.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					"content of the document", "copy.pdf", "template", "watermark", "font"));
		}

		// 길이 없이 결과코드만 답하는 서버, 답 없이 연결을 끊는 서버
		try (ServerSocket socketServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// This server answers with the bare 5-character code and no length after it, which the
			// client reports as "10017".
			new Thread(new FutureTask<>(() -> strServeOnce(socketServer, "90001"))).start();
			assertEquals("10017", codeAI.strGen2DCodeAIEx(IP, socketServer.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					"content of the document", "copy.pdf", "template", "watermark", "font"));
			// With null the server resets the connection after reading the request, and the client
			// reports "10016".
			new Thread(new FutureTask<>(() -> strServeOnce(socketServer, null))).start();
			assertEquals("10016", codeAI.strGen2DCodeAIEx(IP, socketServer.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					"content of the document", "copy.pdf", "template", "watermark", "font"));
		}
	}
}
