/*
 * Tests MaMakeCode against a StubServer started fresh on a free port for each test, using an HTML
 * input split by form feeds into three pages, the middle one empty. Each test writes a config file
 * with the stub's port, a host and a host list. It then checks the result code and the reply text,
 * whether that text lands in a file, a Writer or the returned string.
 */
package com.talsara.EPageSafer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaMakeCodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StubServer server;
	File fInput;
	/**
	 * The two form feeds give an empty middle page. The BMP case below expects no image file for
	 * that page.
	 */
	static final String DOC = "<html>납부 고지서 page 1</html>\f\f<html>page 3</html>";

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, "PreFps");
		fInput = tmp.newFile("in.html");
		Files.write(fInput.toPath(), DOC.getBytes());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes a comment line, the server's port, the host and a semicolon-separated host list, then
	 * returns the file's path for MaMakeCode to read.
	 */
	String config(StubServer s, String strHost, String strList) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("# pre-fps server\n" + s.getPort() + "\n" + strHost + "\n" + strList + "\n").getBytes());
		return f.getPath();
	}

	/**
	 * Expected replies carry the Base64 of the data sent, so the JDK encoder builds the comparison
	 * text.
	 */
	static String b64(byte[] byteData) {
		return Base64.getEncoder().encodeToString(byteData);
	}

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void insert2DCodeDataFileFromConfig() throws Exception {
		File fOut = new File(tmp.getRoot(), "out.meta");
		// The output file must hold the stub's reply prefix, a bar, then the Base64 of the whole
		// input file.
		assertEquals(0, new MaMakeCode().insert2DCodeDataFile(fInput.getPath(), fOut.getPath(), 0, config(server, "127.0.0.1", "127.0.0.1"), 0, 0));
		assertEquals("INITRD##|" + b64(DOC.getBytes()), read(fOut));
	}

	@Test
	public void multiUsesServerListWhenHostIsNone() throws Exception {
		File fOut = new File(tmp.getRoot(), "multi.meta");
		// With host NONE, the call must still reach the stub through the two-entry list. The multi
		// call's expected prefix differs from the single-server one.
		assertEquals(0, new MaMakeCode().insert2DCodeDataFileMulti(fInput.getPath(), fOut.getPath(), 3, config(server, "NONE", "127.0.0.1;localhost"), 0, 0));
		assertEquals("PK#7RD##|" + b64(DOC.getBytes()), read(fOut));
	}

	@Test
	public void nonActiveSendsDocumentAndJson() throws Exception {
		File fDoc = tmp.newFile("doc.pdf");
		Files.write(fDoc.toPath(), "%PDF-1.4 document".getBytes());
		File fOut = new File(tmp.getRoot(), "na.meta");
		byte[] byteJson = "{\"name\":\"홍길동\"}".getBytes();
		assertEquals(0, new MaMakeCode().insert2DCodeDataFileNonActive(fInput.getPath(), fOut.getPath(), config(server, "127.0.0.1", "127.0.0.1"), 0, 0,
				"", "a^b", fDoc.getPath(), "KOR", byteJson, "UUID-1", "user", "client", "info", "RD01"));
		// The reply joins the Base64 of the HTML input, the PDF file and the JSON bytes with bars.
		// The last argument, RD01, appears in the prefix.
		assertEquals("INITRD01|" + b64(DOC.getBytes()) + "|" + b64(Files.readAllBytes(fDoc.toPath())) + "|" + b64(byteJson), read(fOut));
	}

	@Test
	public void fourByteDocumentSendsItsContents() throws Exception {
		File fDoc = tmp.newFile("four.pdf");
		Files.write(fDoc.toPath(), "ABCD".getBytes());
		// Even a four-byte document is read and sent. The returned string starts with the
		// five-digit code 00000, followed by the reply.
		assertEquals("00000INITRD##|" + b64(DOC.getBytes()) + "|" + b64("ABCD".getBytes()), new MaMakeCode().strInsert2DCodeDataFileNonActive("127.0.0.1",
				server.getPort(), fInput.getPath(), "0", "", 0, 0, "", "", fDoc.getPath(), "", "0".getBytes(), "", "", "", "", ""));
	}

	@Test
	public void explicitServerTextBmpAndBigData() throws Exception {
		String strIn = fInput.getPath();
		MaMakeCode ma = new MaMakeCode();
		// With 0 as the output argument, the reply text follows the result code in the returned
		// string.
		assertEquals("00000INITRD##|" + b64(DOC.getBytes()), ma.strInsert2DCodeDataFileNonActive("127.0.0.1", server.getPort(), strIn, "0", "", 0, 0,
				"", "", "", "", "0".getBytes(), "", "", "", "", ""));

		String strImg = tmp.getRoot() + "/img";
		// With BMP, the images are written under the given path prefix and only the code is
		// returned. The JSON then marks the third page as having an image.
		assertEquals("00000", ma.strInsert2DCodeDataFileNonActive("127.0.0.1", server.getPort(), strIn, strImg, "", 0, 0,
				"BMP", "", "", "", "0".getBytes(), "", "", "", "", ""));
		assertNotNull(ImageIO.read(new File(strImg + "0.bmp")));
		assertFalse(new File(strImg + "1.bmp").exists());
		assertNotNull(ImageIO.read(new File(strImg + "_vc2.bmp")));
		assertEquals(1, ma.objGetJsonData().getJSONArray("pages").getJSONObject(2).getInt("image"));

		File fBig = new File(tmp.getRoot(), "big.out");
		// With BIGDATA, the file gets the raw input followed by the reply text.
		assertEquals("00000", ma.strInsert2DCodeDataFileNonActive("127.0.0.1", server.getPort(), strIn, fBig.getPath(), "", 0, 0,
				"BIGDATA", "", "", "", "0".getBytes(), "", "", "", "", ""));
		assertEquals(DOC + "INITRD##|" + b64(DOC.getBytes()), read(fBig));
	}

	@Test
	public void insertCodeWritesMetaText() throws Exception {
		StubServer insert = StubServer.start(0, "PreFpsInsert");
		try {
			StringWriter sw = new StringWriter();
			byte[] byteData = "insert code data 12345".getBytes();
			// insertCode sends bytes instead of a file and writes the reply to the Writer. The
			// second stub is stopped in finally so its port is freed even when an assertion fails.
			assertEquals(0, new MaMakeCode().insertCode(byteData, 0, config(insert, "127.0.0.1", "127.0.0.1"), 0, 0, sw));
			assertEquals("INITRD##|" + b64(byteData), sw.toString());
		} finally {
			insert.stop();
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// a failed JPEG conversion of the BMP images is an error, not a success
		MaMakeCode ma = new MaMakeCode();
		// JPEG conversion is switched on at quality 0.8, and images are aimed at a directory that
		// does not exist, so 90007 is expected instead of 00000.
		ma.vSetConvertJpeg(1, 0.8f);
		assertEquals("90007", ma.strInsert2DCodeDataFileNonActive("127.0.0.1", server.getPort(), fInput.getPath(), tmp.getRoot() + "/no/dir/img", "", 0, 0,
				"BMP", "", "", "", "0".getBytes(), "", "", "", "", ""));

		int iDown;
		// Opening and closing a ServerSocket yields a port with nothing listening, so the call
		// must return 10001.
		try (ServerSocket ss = new ServerSocket(0)) {
			iDown = ss.getLocalPort();
		}
		assertEquals("10001", ma.strInsert2DCodeDataFileNonActive("127.0.0.1", iDown, fInput.getPath(), "0", "", 0, 0,
				"", "", "", "", "0".getBytes(), "", "", "", "", ""));

		// a reply that ends before its announced length is a read error
		try (ServerSocket ss = new ServerSocket(0)) {
			// MaTestPeer answers on the socket with a header packet for signal 0x3500 followed by
			// only three bytes.
			MaTestPeer.answer(ss, PacketDefine.PACKET_SIZE + 5, PacketDefine.makePacket(0x3500, "000000000000100"), "abc".getBytes());
			File f = tmp.newFile();
			// This config file has no comment line, only the port, host and list.
			Files.write(f.toPath(), (ss.getLocalPort() + "\n127.0.0.1\n127.0.0.1\n").getBytes());
			// insertCode reports the short read as the int 10016.
			assertEquals(10016, ma.insertCode("short".getBytes(), 0, f.getPath(), 0, 0, new StringWriter()));
		}
	}
}
