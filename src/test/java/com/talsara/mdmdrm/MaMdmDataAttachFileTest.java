/*
 * Tests the DRM package builders of MaMdmDataAttachFile against one server started for the whole
 * class, and against loopback sockets that fail in set ways. Each builder call writes a package to
 * a path in the temporary folder. entries() unzips it into a map from entry name to UTF-8 text,
 * and the assertions check where each input landed. With strMaMakeDrmPackageInFile, the cover goes
 * to org1, the main document to org2, attachments under attach/, policy bytes to drmattach and
 * key=value lines to MDMINFO. MdmServer and entries() are also used by MaMakeMdmDataTest, which
 * runs its own instance of the class rule.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class MaMdmDataAttachFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the MDM stand-in on a free port, for one test class */
	static class MdmServer extends ExternalResource {
		/**
		 * Set in before(), so getPort() is only usable once the class rule has started the server.
		 */
		StubServer server;

		protected void before() throws Exception {
			// Port 0 lets the server choose a free port, which getPort() reports.
			server = StubServer.start(0, "Mdm");
		}

		protected void after() {
			server.stop();
		}

		int getPort() {
			return server.getPort();
		}
	}

	@ClassRule
	public static MdmServer server = new MdmServer();

	/** the DRM package's entries (name -> text) */
	static Map<String, String> entries(byte[] bytePackage) throws Exception {
		Map<String, String> map = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytePackage))) {
			// With duplicate entry names the last one wins; readAllBytes stops at the end of the
			// current entry, because ZipInputStream ends each read at the entry boundary.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
				map.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		return map;
	}

	/**
	 * Files are created under their exact names because entry names follow the file names; newFile
	 * throws if the name is already taken in the same test.
	 */
	File file(String strName, String strText) throws Exception {
		File f = tmp.newFile(strName);
		Files.write(f.toPath(), strText.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void packageInFile() throws Exception {
		File fileCover = file("cover.txt", "cover page of the contract");
		File fileDoc = file("contract.pdf", "%PDF-1.4 contract body");
		String strDrm = new File(tmp.getRoot(), "contract.drm").getPath();

		// The cover path goes to org1 and the document path to org2, each entry named after its
		// file.
		String strRet = new MaMdmDataAttachFile().strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", server.getPort(), "SENRNIN",
				"user01", "Hong", "pw", "DOC-1", fileCover.getPath(), fileDoc.getPath(), "flag", "11", "CN=Hong",
				"00;00;00;00;10;50;50", "", 0, new byte[1], "");

		assertEquals("00000", strRet);
		Map<String, String> map = entries(Files.readAllBytes(new File(strDrm).toPath()));
		assertEquals("cover page of the contract", map.get("org1/cover.txt"));
		assertEquals("%PDF-1.4 contract body", map.get("org2/contract.pdf"));
		assertTrue(map.get("MDMINFO"), map.get("MDMINFO").contains("user=user01\nusername=Hong\ndocid=DOC-1\n"));
		// The dn value keeps its own equals sign, so the line is split only at the first one.
		assertTrue(map.get("MDMINFO").contains("dn=CN=Hong\n"));
	}

	@Test
	public void packageInFileWithAttachments() throws Exception {
		File fileDoc = file("contract.pdf", "%PDF-1.4 contract body");
		File fileA = file("annex-a.txt", "annex A text");
		File fileB = file("annex-b.txt", "annex B text");
		String strDrm = new File(tmp.getRoot(), "attach.drm").getPath();

		// With an empty cover path no org1 entry is expected, and the attachments come as one
		// string of paths joined by |.
		String strRet = new MaMdmDataAttachFile().strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", server.getPort(), "SENRNIN",
				"user01", "Hong", "pw", "DOC-2", "", fileDoc.getPath(), "flag", "11", "CN=Hong",
				"00;00;00;00;10;50;50", "", 0, "attach policy block".getBytes(), fileA.getPath() + "|" + fileB.getPath() + "?1");

		assertEquals("00000", strRet);
		Map<String, String> map = entries(Files.readAllBytes(new File(strDrm).toPath()));
		// The packet type argument appears as the localip value in the second line of MDMINFO.
		assertTrue(map.get("MDMINFO").startsWith("type=FSSMDM\nlocalip=SENRNIN\n"));
		assertEquals("%PDF-1.4 contract body", map.get("org2/contract.pdf"));
		assertEquals("attach policy block", map.get("drmattach"));
		assertEquals("annex A text", map.get("attach/annex-a.txt"));
		// The trailing ?1 is not part of the second attachment's entry name, which is just
		// annex-b.txt.
		assertEquals("annex B text", map.get("attach/annex-b.txt"));
	}

	@Test
	public void packageNotConvertWrittenByServer() throws Exception {
		// send mode 1: the paths go to the server, which reads the document and writes the DRM file itself ("07777")
		File fileDoc = file("report.hwp", "report document body");
		String strDrm = new File(tmp.getRoot(), "report.drm").getPath();

		String strRet = new MaMdmDataAttachFile().strMaMakeDrmPackageInFileAndNotConvert(strDrm, "127.0.0.1", server.getPort(),
				"SENRNIN", "user01", "Hong", "pw", "DOC-3", fileDoc.getPath(), "flag", "11", "CN=Hong",
				"00;00;00;00;10;50;50", 1, new byte[1], "");

		assertEquals("00000", strRet);
		Map<String, String> map = entries(Files.readAllBytes(new File(strDrm).toPath()));
		// This builder puts the document in org1, not org2 as strMaMakeDrmPackageInFile does.
		assertEquals("report document body", map.get("org1/report.hwp"));
		// For this call MDMINFO is expected to carry options=100000.
		assertTrue(map.get("MDMINFO").contains("options=100000\n"));
	}

	@Test
	public void trackingTimeInSeconds() throws Exception {
		// packet type with D at the seventh place: the document's modification time in seconds follows the document id, in every send mode
		File fileDoc = file("tracked.pdf", "%PDF-1.4 tracked body");
		// 1700000000000 ms divided by 1000 gives the 1700000000 seconds expected after the | in
		// the docid line.
		assertTrue(fileDoc.setLastModified(1700000000000L));
		for (int iSendMode : new int[] {0, 1}) {
			// Each send mode writes its own result file, so the second pass cannot read the first
			// pass's package.
			String strDrm = new File(tmp.getRoot(), "tracked" + iSendMode + ".drm").getPath();
			assertEquals("00000", new MaMdmDataAttachFile().strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", server.getPort(), "SENRNID",
					"user01", "Hong", "pw", "DOC-4", "", fileDoc.getPath(), "flag", "11", "CN=Hong",
					"00;00;00;00;10;50;50", "", iSendMode, new byte[1], ""));
			String strInfo = entries(Files.readAllBytes(new File(strDrm).toPath())).get("MDMINFO");
			assertTrue(strInfo, strInfo.contains("docid=DOC-4|1700000000\n"));
		}
	}

	@Test
	public void documentNameWithoutExtension() throws Exception {
		File fileDoc = file("contract-body", "contract body without extension");
		String strDrm = new File(tmp.getRoot(), "noext.drm").getPath();

		assertEquals("00000", new MaMdmDataAttachFile().strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", server.getPort(), "SENRNIN",
				"user01", "Hong", "pw", "DOC-5", "", fileDoc.getPath(), "flag", "11", "CN=Hong",
				"00;00;00;00;10;50;50", "", 0, new byte[1], ""));
		// A name with no dot is used whole as the org2 entry name.
		assertEquals("contract body without extension", entries(Files.readAllBytes(new File(strDrm).toPath())).get("org2/contract-body"));
	}

	@Test
	public void replyHeaderFaults() throws Exception {
		File fileDoc = file("contract.pdf", "%PDF-1.4 contract body");
		String strDrm = new File(tmp.getRoot(), "fault.drm").getPath();
		MaMdmDataAttachFile czMdm = new MaMdmDataAttachFile();
		// A short socket timeout keeps the no-reply case quick, and the same object is reused for
		// both cases.
		czMdm.bSetSocketTimeOut(1);
		// no reply in time, then a reply header with a return code but no length
		try (ServerSocket socketServer = new ServerSocket(0)) {
			// Nothing accepts on this socket, but the listen backlog still completes the connect,
			// so the failure comes from waiting for the reply, giving 10017.
			assertEquals("10017", czMdm.strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", socketServer.getLocalPort(), "SENRNIN", "user01", "Hong",
					"pw", "DOC-6", "", fileDoc.getPath(), "flag", "11", "CN=Hong", "00;00;00;00;10;50;50", "", 0, new byte[1], ""));
		}
		try (ServerSocket socketServer = new ServerSocket(0)) {
			Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket socket = socketServer.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					in.readFully(new byte[4096]);
					// The reply data is only the five-digit code with no length digits after it,
					// so the client returns 10017 instead of passing 10022 through.
					socket.getOutputStream().write(PacketDefine.makePacket(0x2C00, "10022"));
					while (in.read() >= 0) ;
				}
				return null;
			});
			assertEquals("10017", czMdm.strMaMakeDrmPackageInFile(strDrm, "127.0.0.1", socketServer.getLocalPort(), "SENRNIN", "user01", "Hong",
					"pw", "DOC-6", "", fileDoc.getPath(), "flag", "11", "CN=Hong", "00;00;00;00;10;50;50", "", 0, new byte[1], ""));
		}
	}
}
