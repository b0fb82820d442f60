/*
 * Checks that each MaEpost call against a StubServer returns "00000" and rewrites the package file
 * beside the original. The package file has the original's path with ".pkg" appended, and the test
 * inspects its key=value lines. Against one-shot sockets the test checks the reply header rules
 * for DividePackage and MakePostopiaPackage. A 15-digit header is accepted, a 7-character header
 * or one padded with spaces gives "10017", and silence past the socket timeout gives "10016". Each
 * case also checks that the client closes the connection when it is done.
 */
package com.talsara.epost;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaEpostTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testTaskAndPostopiaPackages() throws Exception {
		StubServer server = StubServer.start(0, "Epost");
		try {
			MaEpost czEpost = new MaEpost();
			int iPort = server.getPort();
			File fileOrg = tmp.newFile("org.pdf");
			Files.write(fileOrg.toPath(), "%PDF original".getBytes());
			String strOrg = fileOrg.getPath();
			assertEquals("00000", czEpost.strMaEpostDividePackage("127.0.0.1", iPort, "V1.2", strOrg));
			// The package begins with the task and path lines and ends with a blank line followed
			// by the original file's bytes.
			assertTrue(pkg(strOrg).startsWith("task=0000000000\npath=V1.2\n") && pkg(strOrg).endsWith("\n\n%PDF original"));
			assertEquals("00000", czEpost.strMaEpostMake2DSign("127.0.0.1", iPort, "SIGN-DATA", strOrg));
			// Each call replaces the whole package, so the package now starts with the 2D sign
			// task line.
			assertTrue(pkg(strOrg).startsWith("task=1000000000\nreceiver=SIGN-DATA\n"));
			assertEquals("00000", czEpost.strMaEpostMakeFileTag("127.0.0.1", iPort, "sender", "receiver", "subject", "body", "title",
				"서울시 중구", "04500", "02-123-4567", "우정사업본부", strOrg));
			// Korean text compares equal because pkg decodes the file as MS949.
			assertTrue(pkg(strOrg).contains("address=서울시 중구\nzip=04500\nphone=02-123-4567\naffiliation=우정사업본부\n"));
			assertEquals("00000", czEpost.strMaEpostMakePrintData("127.0.0.1", iPort, "PRINT-TABLE", 20, 5, strOrg));
			// The cell count and the row count are written as decimal text.
			assertTrue(pkg(strOrg).contains("orig=PRINT-TABLE\ncellCount=20\ncellRow=5\n"));
			assertEquals("00000", czEpost.strMaMakePostopiaPackage("127.0.0.1", iPort, 3, "DOC-1", "kim", "SIGN", "title", "addr",
				"zip", "phone", "pt1", "pt2", "pt3", 5, strOrg));
			assertTrue(pkg(strOrg).startsWith("count=3\ndocNo=DOC-1\nnoVoice=kim\n"));
			// An original file that does not exist gives "10020".
			assertEquals("10020", czEpost.strMaEpostDividePackage("127.0.0.1", iPort, "V1.2", strOrg + ".none"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void testConnectionClosedAfterReply() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The peer replies only after 4096 request bytes, so the call must send at least that
			// many.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2B00, "000000000000042"));
			assertEquals("00000", new MaEpost().strMaEpostDividePackage("127.0.0.1", ss.getLocalPort(), "V1.2", "org.pdf"));
			assertTrue(closed.get());
			closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2B01, "000000000000042"));
			assertEquals("00000", new MaEpost().strMaMakePostopiaPackage("127.0.0.1", ss.getLocalPort(), 3, "DOC-1", "kim", "SIGN",
				"title", "addr", "zip", "phone", "pt1", "pt2", "pt3", 5, "org.pdf"));
			assertTrue(closed.get());
		}
	}

	@Test
	public void testPaddedReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The 7-character header "0000042" is too short and gives "10017".
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2B00, "0000042"));
			assertEquals("10017", new MaEpost().strMaEpostDividePackage("127.0.0.1", ss.getLocalPort(), "V1.2", "org.pdf"));
			assertTrue(closed.get());
			// Padding to 15 characters with trailing spaces is still rejected, while the 15-digit
			// "000000000000042" in the earlier test passes.
			closed = MaTestPeer.answer(ss, 4096, PacketDefine.makePacket(0x2B01, "0000042        "));
			assertEquals("10017", new MaEpost().strMaMakePostopiaPackage("127.0.0.1", ss.getLocalPort(), 3, "DOC-1", "kim", "SIGN",
				"title", "addr", "zip", "phone", "pt1", "pt2", "pt3", 5, "org.pdf"));
			assertTrue(closed.get());
		}
	}

	@Test
	public void testNoReplyInTimeIsReadError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			MaEpost czEpost = new MaEpost();
			// With no reply parts the peer keeps its output open, so only this timeout ends the
			// client's wait.
			czEpost.bSetSocketTimeOut(1);
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096);
			assertEquals("10016", czEpost.strMaEpostDividePackage("127.0.0.1", ss.getLocalPort(), "V1.2", "org.pdf"));
			assertTrue(closed.get());
			closed = MaTestPeer.answer(ss, 4096);
			assertEquals("10016", czEpost.strMaMakePostopiaPackage("127.0.0.1", ss.getLocalPort(), 3, "DOC-1", "kim", "SIGN",
				"title", "addr", "zip", "phone", "pt1", "pt2", "pt3", 5, "org.pdf"));
			assertTrue(closed.get());
		}
	}

	/**
	 * Reads the package written beside strOrg and decodes it as MS949, so Korean fields compare as
	 * text.
	 */
	private static String pkg(String strOrg) throws Exception {
		return new String(Files.readAllBytes(new File(strOrg + ".pkg").toPath()), "MS949");
	}
}
