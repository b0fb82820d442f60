/*
 * Drives MaFpsMake2DCode over TCP against one StubServer in the Fps2D role, started once for the
 * class on a free port. Each test picks an overload of iGen2DCodeEx or iGen2DCodeNonActive and
 * checks the result code together with what comes back: metadata text built by strMeta, BMP page
 * images written under a prefix, a bundle streamed to an OutputStream, or an output file.
 * Completion notices are watched through Fps2DRole.queueCompleted. Error codes are provoked
 * through a port that does not listen and through hand-made replies from MaTestPeer.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.Fps2DRole;
import com.talsara.stub.StubServer;

public class MaFpsMake2DCodeTest {

	static final String IP = "127.0.0.1";
	static StubServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port; tests read it back with server.getPort().
		server = StubServer.start(0, "Fps2D");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** a PDF with one page per text; "" gives a blank page */
	public static byte[] bytePdf(String... astrPages) throws IOException {
		// Pages given "" get no content stream at all, so they stay blank; the offset 72, 700 puts
		// the text near the top left of the default page size.
		try (PDDocument doc = new PDDocument()) {
			for (String strPage : astrPages) {
				PDPage page = new PDPage();
				doc.addPage(page);
				if (strPage.isEmpty()) continue;
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 12);
					cs.newLineAtOffset(72, 700);
					cs.showText(strPage);
					cs.endText();
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			doc.save(bos);
			return bos.toByteArray();
		}
	}

	/**
	 * Joins barcode, data length and CRC-32 as eight lowercase hex digits with colons; for
	 * example, the 13 bytes of "document data" under "BC" give "BC:13:" followed by their
	 * checksum.
	 */
	static String strMeta(String strBarcode, byte[] byteData) {
		CRC32 crc = new CRC32();
		crc.update(byteData);
		return strBarcode + ":" + byteData.length + ":" + String.format("%08x", crc.getValue());
	}

	/** a server that is down: a loopback port held by a socket that does not listen (no one else can take it) */
	static Socket socketDown() throws IOException {
		Socket socket = new Socket();
		// Port 0 picks a free loopback port. The caller closes the returned socket, which frees
		// the port again.
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		return socket;
	}

	File filePdf() throws IOException {
		File file = tmp.newFile("in.pdf");
		// Two pages with the second left blank; bmpImagesJpegAndJson expects an image for the
		// first page only.
		Files.write(file.toPath(), bytePdf("page one", ""));
		return file;
	}

	@Test
	public void textReply() {
		byte[] byteData = "document data for the code".getBytes();
		// The reply is code "0000" followed directly by the metadata for this barcode and data.
		assertEquals("0000" + strMeta("BC-TEXT", byteData), new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(),
				"BC-TEXT", 12, 3, byteData, "key", "config", "D01", "AAAA", "BBBB"));
	}

	@Test
	public void bmpImagesJpegAndJson() throws Exception {
		String strPdf = filePdf().getPath(), strOut = tmp.getRoot() + "/img";
		MaFpsMake2DCode code = new MaFpsMake2DCode();
		// A PDF path selects BMP page images under strOut. Files are named prefix plus zero-based
		// page index, so page 1 becomes img0.bmp, and the blank page 2 leaves no img1.bmp.
		assertEquals("0000", code.iGen2DCodeNonActive(IP, server.getPort(), "BC", 12, 3, "document data".getBytes(), "AAAA", "BBBB",
				0, "", "", "", strPdf, "", "0".getBytes(), "", "", "BMP", strOut));
		assertEquals(48, ImageIO.read(new File(strOut + "0.bmp")).getWidth());
		assertFalse(new File(strOut + "1.bmp").exists());
		// similar() compares JSON content regardless of key order, so the reply text need not
		// match this string byte for byte.
		assertTrue(new JSONObject("{pagecount:2,pages:[{page:1,image:1},{page:2,image:0}]}").similar(new JSONObject(code.strGet2DBarcodeInfoJson())));

		// The second call has the same arguments but now writes img0.jpg, so the JPEG setting is
		// kept on the object for later calls.
		code.vSetConvertJpeg(1, 0.9f);
		code.iGen2DCodeNonActive(IP, server.getPort(), "BC", 12, 3, "document data".getBytes(), "AAAA", "BBBB",
				0, "", "", "", strPdf, "", "0".getBytes(), "", "", "BMP", strOut);
		assertEquals(48, ImageIO.read(new File(strOut + "0.jpg")).getHeight());
	}

	@Test
	public void bmpVoiceAndMobileSections() throws Exception {
		String strOut = tmp.getRoot() + "/side";
		byte[] byteData = "document data".getBytes(), byteSide = "mobile code data".getBytes();
		// The extra outputs are named by suffix on the prefix: 0.bmp for the document page,
		// _vc_vcall.bmp for the voice code and _mc0.bmp for the first mobile code image.
		assertEquals("0000", new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(), "BC", 12, 3, byteData, "k", "c", "d", "AAAA", "BBBB",
				0, "", "", "BMP", "", strOut, byteSide, "voice code data".getBytes(), ""));
		for (String strFile : new String[] { "0.bmp", "_vc_vcall.bmp", "_mc0.bmp" })
			assertEquals(strFile, 48, ImageIO.read(new File(strOut + strFile)).getWidth());

		// 음성코드 없이 (0 페이지) 모바일코드만
		assertEquals("0000", new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(), "BC", 12, 3, byteData, "k", "c", "d", "AAAA", "BBBB",
				0, "", "", "BMP", "", strOut + "2", byteSide, "0".getBytes(), ""));
		// Only the mobile code file is checked here; the separate prefix keeps it apart from the
		// first call's files.
		assertEquals(48, ImageIO.read(new File(strOut + "2_mc0.bmp")).getWidth());
	}

	@Test
	public void bigDataAndBmpBigData() throws Exception {
		byte[] byteData = "a large document to encode, read from a file".getBytes();
		File fileData = tmp.newFile("data.txt"), fileOut = new File(tmp.getRoot(), "big.out");
		Files.write(fileData.toPath(), byteData);
		// With empty inline data, mode BIGDATA reads the document from the file path and writes
		// the reply body to the output path instead of returning it.
		assertEquals("0000", new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(), "BC-BIG", 12, 3, new byte[0], "k", "c", "d", "AAAA", "BBBB",
				0, "", "", "BIGDATA", fileData.getPath(), fileOut.getPath()));
		assertEquals(strMeta("BC-BIG", byteData), new String(Files.readAllBytes(fileOut.toPath())));

		String strOut = tmp.getRoot() + "/bigimg";
		// BMPBIGDATA answers with a five-character code, unlike the four-character codes
		// elsewhere. It writes page images under the prefix and leaves no .rst.tmp file behind.
		assertEquals("00000", new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(), "BC-BIG", 12, 3, new byte[0], "k", "c", "d", "AAAA", "BBBB",
				0, "", "", "BMPBIGDATA", fileData.getPath(), strOut));
		assertEquals(48, ImageIO.read(new File(strOut + "0.bmp")).getWidth());
		assertFalse(new File(strOut + ".rst.tmp").exists());
	}

	@Test
	public void streamedPagePassAndMode5() throws Exception {
		File filePdf = filePdf();
		String strOut = tmp.getRoot() + "/pass";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// With an OutputStream as last argument, the raw bundle goes to the stream and the input
		// PDF is copied to the prefix plus .rst.pdf.
		assertEquals("0000", new MaFpsMake2DCode().iGen2DCodeNonActive(IP, server.getPort(), "BC", 12, 3, "document data".getBytes(), "AAAA", "BBBB",
				0, "", "", "", filePdf.getPath(), "", "0".getBytes(), "", "", "BMP", strOut, bos));
		byte[] byteBundle = bos.toByteArray();
		// The first ten bytes hold the flag digit and page count (2 here), and the next ten the
		// size, so the first page image starts at byte 20.
		assertEquals("0000000002", new String(byteBundle, 0, 10));
		assertEquals(48, ImageIO.read(new ByteArrayInputStream(byteBundle, 20, byteBundle.length - 20)).getWidth());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(filePdf.toPath()), Files.readAllBytes(new File(strOut + ".rst.pdf").toPath())));

		byte[] byteData = "streamed document data".getBytes();
		bos.reset();
		// This overload takes no barcode; the metadata comes back under barcode "0" on the stream,
		// while the return value holds only the code.
		assertEquals("0000", new MaFpsMake2DCode().iGen2DCodeEx(IP, server.getPort(), 12, 3, byteData, "AAAA", "BBBB", bos));
		assertEquals(strMeta("0", byteData), bos.toString());
	}

	@Test
	public void completeReturnReachesServer() throws Exception {
		MaFpsMake2DCode code = new MaFpsMake2DCode();
		// Once vSetUseCompleteReturn is set, the test expects this call's barcode to arrive on
		// Fps2DRole.queueCompleted; the ten-second poll turns a missing notice into a failure
		// instead of a hang.
		code.vSetUseCompleteReturn();
		code.iGen2DCodeEx(IP, server.getPort(), "BC-DONE", 12, 3, "document data".getBytes(), "k", "c", "d", "AAAA", "BBBB");
		assertEquals("BC-DONE", Fps2DRole.queueCompleted.poll(10, TimeUnit.SECONDS));
	}

	/**
	 * Because the data file is empty, the expected metadata has length 0; the 30-second limit
	 * turns a blocked exchange into a failure.
	 */
	@Test(timeout = 30000)
	public void emptyToDFileWithBmpData() throws Exception {
		// 빈 데이타 파일 : BMP 데이타만 보낸다
		assertEquals("0000" + strMeta("BC", new byte[0]), new MaFpsMake2DCode().iGen2DCodeNonActive(IP, server.getPort(), "BC", 12, 3, "0".getBytes(),
				"AAAA", "BBBB", 0, "", "", "", "", "", "bmp image data".getBytes(), "key", "", "", tmp.newFile("empty.dat").getPath(), tmp.getRoot() + "/empty"));
	}

	@Test
	public void multibyteSignKeyAndInvisibleData() throws Exception {
		// 한글 서명키와 숨김 데이타 : 알린 길이만큼만 보내야 완료 패킷이 바로 뒤따른다
		MaFpsMake2DCode code = new MaFpsMake2DCode();
		code.vSetUseCompleteReturn();
		byte[] byteData = "document data".getBytes();
		// The sign key and the invisible data are Korean text, whose byte length exceeds their
		// character length in multibyte charsets.
		assertEquals("0000" + strMeta("BC-HIDDEN", byteData), code.iGen2DCodeNonActive(IP, server.getPort(), "BC-HIDDEN", 12, 3, byteData,
				"AAAA", "BBBB", 0, "", "", "", "", "", "bmp image data".getBytes(), "서명 키", "", "", "", "",
				"0".getBytes(), "0".getBytes(), "", "보이지 않는 데이타"));
		// The notice carries this call's barcode, which shows it was read after the request.
		assertEquals("BC-HIDDEN", Fps2DRole.queueCompleted.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void errors() throws Exception {
		// One object serves every case below, so each code also shows that an earlier failure left
		// no state that changes the next call.
		MaFpsMake2DCode code = new MaFpsMake2DCode();
		// 10 바이트 미만의 데이타는 없는 것으로 본다
		assertEquals("9001", code.iGen2DCodeEx(IP, server.getPort(), "BC", 12, 3, "123456789".getBytes(), "k", "c", "d", "AAAA", "BBBB"));

		// The bound but non-listening port refuses the connection, which gives 1001.
		try (Socket socketDown = socketDown()) {
			assertEquals("1001", code.iGen2DCodeEx(IP, socketDown.getLocalPort(), "BC", 12, 3, "document data".getBytes(), "k", "c", "d", "AAAA", "BBBB"));
		}

		// 본문 100 바이트를 알리고 10 바이트만 보내는 서버
		try (ServerSocket socketServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The peer reads 4096 + 13 bytes before answering: a 4096-byte header plus the 13
			// bytes of "document data". The array after the packet is the body it sends.
			MaTestPeer.answer(socketServer, 4096 + 13, PacketDefine.makePacket(0x3500, "000000000001000000000000"), new byte[10]);
			// -555 is the result when the BIGDATA body ends short of its announced length.
			assertEquals("-555", code.iGen2DCodeEx(IP, socketServer.getLocalPort(), "BC", 12, 3, "document data".getBytes(), "k", "c", "d", "AAAA", "BBBB",
					0, "", "", "BIGDATA", "", tmp.getRoot() + "/short.out"));
		}

		// 본문 길이 없이 결과코드만 답하는 서버
		try (ServerSocket socketServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server's own code 9001 is not passed through; the client reports 1017 for this
			// reply.
			MaTestPeer.answer(socketServer, 4096 + 13, PacketDefine.makePacket(0x3500, "9001"));
			assertEquals("1017", code.iGen2DCodeEx(IP, socketServer.getLocalPort(), "BC", 12, 3, "document data".getBytes(), "k", "c", "d", "AAAA", "BBBB"));
		}
	}
}
