/*
 * Tests maprestreambase64 against a Prestream StubServer started per test. A successful call
 * returns code 00000, a key token taken from the last ^-separated field of the fifth argument, and
 * the server's meta, which meta() reproduces as Base64 of the document. Other tests cover
 * watermark arguments, the BM and BV methods that save page images, temp-file mode, retry on the
 * next port with a saved port file, mail output to a file, file input and error codes.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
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

public class maprestreambase64Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StubServer server;
	int iPort;
	/**
	 * The Korean text makes the byte length larger than the character count; the tests pass
	 * byteDoc.length, the byte count.
	 */
	static final String DOC = "<html><body>고지서 본문 1234567890</body></html>";

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, "Prestream");
		iPort = server.getPort();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String meta(String strDoc) {
		// getBytes uses the default charset, the same one the tests use to build byteDoc.
		return Base64.getEncoder().encodeToString(strDoc.getBytes());
	}

	@Test
	public void byteInputEchoesKeyAndOriginal() {
		byte[] byteDoc = DOC.getBytes();
		String strRet = new maprestreambase64().strMaPrestreamByte("127.0.0.1", iPort, "MA", "4", "1", "01",
				"a^b^c^d^CMPORGK7", byteDoc, byteDoc.length, "");
		// For the field CMPORGK7, only K7 is echoed, not the whole field.
		assertEquals("00000K7" + meta(DOC), strRet);
	}

	@Test
	public void watermarkBlockIsSent() {
		byte[] byteDoc = DOC.getBytes();
		String strRet = new maprestreambase64().strMaPrestreamWmByte("127.0.0.1", iPort, "MA", "4", "1", "01",
				"a^b^c^d^KEY01", byteDoc, byteDoc.length, "", "PATH", "160", "250", "0", "260", "WMK9", "100", "270", "0", "0");
		// The watermark argument WMK9 appears after the meta as |WM|WMK9.
		assertEquals("00000KEY01" + meta(DOC) + "|WM|WMK9", strRet);
	}

	@Test
	public void bitmapMethodsSavePageImages() throws Exception {
		// Two form feeds give three pages with an empty middle one, so images 0 and 2 exist, 1
		// does not, and pages[1] reports image 0.
		String strDoc = DOC + "\f\f" + DOC;
		byte[] byteDoc = strDoc.getBytes();
		String strSave = tmp.getRoot() + "/bm";
		maprestreambase64 ma = new maprestreambase64();
		assertEquals("00000", ma.strMaPrestreamByte("127.0.0.1", iPort, "BM", "4", "1", "01", "", byteDoc, byteDoc.length, strSave));
		assertNotNull(ImageIO.read(new File(strSave + "0.bmp")));
		assertFalse(new File(strSave + "1.bmp").exists());
		assertTrue(new File(strSave + "2.bmp").exists());
		assertEquals(0, ma.objGetJsonData().getJSONArray("pages").getJSONObject(1).getInt("image"));

		// BV in the temp-file mode: the bundle comes back in <temp>.meta
		ma = new maprestreambase64();
		ma.bSetUseTempFile(1);
		ma.bSetTempDirectory(tmp.getRoot().getPath());
		String strVc = tmp.getRoot() + "/vc";
		assertEquals("00000", ma.strMaPrestreamByte("127.0.0.1", iPort, "BV", "4", "1", "01", "", byteDoc, byteDoc.length, strVc));
		assertNotNull(ImageIO.read(new File(strVc + "2.bmp")));
		// The page count is three, one per part split by the form feeds.
		assertEquals(3, ma.objGetJsonData().getInt("pagecount"));
	}

	@Test
	public void tempFileMode() throws Exception {
		maprestreambase64 ma = new maprestreambase64();
		ma.bSetUseTempFile(1);
		ma.bSetTempDirectory(tmp.getRoot().getPath());
		byte[] byteDoc = DOC.getBytes();
		String strRet = ma.strMaPrestreamByte("127.0.0.1", iPort, "MA", "4", "1", "01", "a^b^c^d^TMPKEY", byteDoc, byteDoc.length, "");
		assertEquals("00000TMPKEY" + meta(DOC), strRet);
		// Temp-file mode must leave nothing in the temp directory after the call.
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void bigMailRetriesOnNextPort() throws Exception {
		StubServer next = null;
		int iDown = 0;
		// Retries until a free port iDown has a free successor: iDown is released so nothing
		// listens there, and the server takes iDown + 1. A BindException simply starts a new pair.
		while (next == null) {
			try (ServerSocket ss = new ServerSocket(0)) {
				iDown = ss.getLocalPort();
			}
			try {
				next = StubServer.start(iDown + 1, "Prestream");
			} catch (BindException e) {
			}
		}
		try {
			byte[] byteDoc = DOC.getBytes();
			// Connecting to iDown fails and the call moves on to iDown + 1. With argument 1 and
			// the folder path, it saves the port that worked as MaFpsPort.dat in that folder.
			String strRet = new maprestreambase64().strMaPrestreamBigMailWmByte("127.0.0.1", iDown, "MA", "4", "1", "01",
					"a^b^c^d^BIG01", byteDoc, byteDoc.length, "", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
					1, tmp.getRoot().getPath());
			assertEquals("00000BIG01" + meta(DOC), strRet);
			assertEquals(String.valueOf(iDown + 1), new String(Files.readAllBytes(new File(tmp.getRoot(), "MaFpsPort.dat").toPath())));
		} finally {
			next.stop();
		}
	}

	@Test
	public void mailWritesResultFile() throws Exception {
		File fIn = tmp.newFile("in.html");
		Files.write(fIn.toPath(), DOC.getBytes());
		File fOut = new File(tmp.getRoot(), "out.meta");
		// strMaPrestreamMail returns 0 as an int and writes the key MAIL77 followed by the meta
		// into the output file.
		assertEquals(0, new maprestreambase64().strMaPrestreamMail("127.0.0.1", iPort, 3, 7, "MAIL77", fIn.getPath(), fOut.getPath()));
		assertEquals("MAIL77" + meta(DOC), new String(Files.readAllBytes(fOut.toPath())));
	}

	@Test
	public void fileInputConverts() throws Exception {
		File fIn = tmp.newFile("doc.html");
		Files.write(fIn.toPath(), DOC.getBytes());
		assertEquals("00000K7" + meta(DOC), new maprestreambase64().strMaPrestream("127.0.0.1", iPort, "MA", "4", "1", "01",
				"a^b^c^d^CMPORGK7", fIn.getPath(), ""));
		// The file forms return the same strings as the byte forms for the same content.
		assertEquals("00000KEY01" + meta(DOC) + "|WM|WMK9", new maprestreambase64().strMaPrestreamWm("127.0.0.1", iPort, "MA", "4", "1", "01",
				"a^b^c^d^KEY01", fIn.getPath(), "", "PATH", "160", "250", "0", "260", "WMK9", "100", "270", "0", "0"));
	}

	@Test
	public void tempFileModeKeepsTheCallersInputFile() throws Exception {
		File fIn = tmp.newFile("in.html");
		Files.write(fIn.toPath(), DOC.getBytes());
		File fOut = new File(tmp.getRoot(), "out.meta");
		maprestreambase64 ma = new maprestreambase64();
		ma.bSetUseTempFile(1);
		ma.bSetTempDirectory(tmp.getRoot().getPath());
		assertEquals(0, ma.strMaPrestreamMail("127.0.0.1", iPort, 3, 7, "MAIL77", fIn.getPath(), fOut.getPath()));
		assertEquals("MAIL77" + meta(DOC), new String(Files.readAllBytes(fOut.toPath())));
		// In temp-file mode, the caller's input file must stay unchanged and no .meta file may
		// appear next to it.
		assertEquals(DOC, new String(Files.readAllBytes(fIn.toPath())));
		assertEquals("00000TMP01" + meta(DOC), ma.strMaPrestream("127.0.0.1", iPort, "MA", "4", "1", "01", "a^b^c^d^TMP01", fIn.getPath(), ""));
		assertEquals(DOC, new String(Files.readAllBytes(fIn.toPath())));
		assertFalse(new File(fIn.getPath() + ".meta").exists());
	}

	@Test
	public void errorPaths() throws Exception {
		byte[] byteShort = "<html>short</html>".getBytes();
		// A document this short is refused with 10019.
		assertEquals("10019", new maprestreambase64().strMaPrestreamByte("127.0.0.1", iPort, "MA", "4", "1", "01", "", byteShort, byteShort.length, ""));

		byte[] byteDoc = DOC.getBytes();
		int iDown;
		try (ServerSocket ss = new ServerSocket(0)) {
			iDown = ss.getLocalPort();
		}
		// A released port with no listener gives 10001.
		assertEquals("10001", new maprestreambase64().strMaPrestreamByte("127.0.0.1", iDown, "MA", "4", "1", "01", "", byteDoc, byteDoc.length, ""));

		// a reply for another request: the key token is not echoed
		try (ServerSocket ss = new ServerSocket(0)) {
			byte[] byteBody = "OTHERKEY-meta".getBytes();
			// The peer reads header plus document, then answers with code 0, the length and a body
			// under another key, so the result starts with 10020.
			MaTestPeer.answer(ss, 4096 + byteDoc.length, PacketDefine.makePacket(0x3400, String.format("%05d%010d", 0, byteBody.length)), byteBody);
			String strRet = new maprestreambase64().strMaPrestreamByte("127.0.0.1", ss.getLocalPort(), "MA", "4", "1", "01",
					"a^b^c^d^MYKEY", byteDoc, byteDoc.length, "");
			assertTrue(strRet, strRet.startsWith("10020"));
		}

		// the reply stops after its header: a read error, not a success
		try (ServerSocket ss = new ServerSocket(0)) {
			// The peer sends only a 4096-byte header, with byte 2 set to 0x34 and, from byte 4,
			// code 00000 and body length 100, but no body. It then blocks on read so the
			// connection stays open.
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
					in.readNBytes(4096 + byteDoc.length);
					byte[] byteHeader = new byte[4096];
					byteHeader[2] = 0x34;
					System.arraycopy(String.format("%05d%010d", 0, 100).getBytes(), 0, byteHeader, 4, 15);
					out.write(byteHeader);
					out.flush();
					in.read();
				} catch (Exception e) {
				}
			});
			t.start();
			maprestreambase64 ma = new maprestreambase64();
			// With socket timeout 1, the client stops waiting for the missing body and returns
			// 10016.
			ma.bSetSocketTimeOut(1);
			assertEquals("10016", ma.strMaPrestreamByte("127.0.0.1", ss.getLocalPort(), "MA", "4", "1", "01", "", byteDoc, byteDoc.length, ""));
			// The client's close ends the peer's blocking read, so join returns.
			t.join();
		}
	}
}
