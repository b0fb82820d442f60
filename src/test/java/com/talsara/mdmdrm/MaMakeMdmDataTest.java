/*
 * Tests MaMakeMdmData, which is configured through setters and run by iMakeMdm2, which returns an
 * int code. It runs against the shared MdmServer from MaMdmDataAttachFileTest, started once for
 * the class through @ClassRule. The maker helper sets the fields every test needs. Each test then
 * supplies the document as a path or as bytes and chooses where the package goes: a result path on
 * disk or getResultData(). Packages are checked by unzipping them with
 * MaMdmDataAttachFileTest.entries and reading named entries.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.PacketDefine;

public class MaMakeMdmDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static MaMdmDataAttachFileTest.MdmServer server = new MaMdmDataAttachFileTest.MdmServer();

	/**
	 * Each call builds a fresh object, so settings from one test or step never carry into the
	 * next.
	 */
	MaMakeMdmData maker(int iPort) {
		MaMakeMdmData mdm = new MaMakeMdmData();
		mdm.setServerIp("127.0.0.1");
		mdm.setServerPort(iPort);
		mdm.setUserId("user01");
		mdm.setOrgFileName("contract.pdf");
		return mdm;
	}

	@Test
	public void makeMdmToResultPath() throws Exception {
		// the original document by its path: the server reads it and writes the package to the result path
		File fileDoc = tmp.newFile("contract-src.pdf");
		Files.write(fileDoc.toPath(), "%PDF-1.4 contract body".getBytes(StandardCharsets.UTF_8));
		File fileResult = new File(tmp.getRoot(), "contract.mdm");
		MaMakeMdmData mdm = maker(server.getPort());
		mdm.setOrgFilePath(fileDoc.getPath());
		mdm.setDocId("DOC-7");
		mdm.setResultFilePath(fileResult.getPath());

		assertEquals(0, mdm.iMakeMdm2());
		Map<String, String> map = MaMdmDataAttachFileTest.entries(Files.readAllBytes(fileResult.toPath()));
		assertEquals("%PDF-1.4 contract body", map.get("org2/contract.pdf"));
		// The whole MDMINFO text is the failure message so a mismatch shows it; username is
		// expected empty because maker sets no user name.
		assertTrue(map.get("MDMINFO"), map.get("MDMINFO").contains("user=user01\nusername=\ndocid=DOC-7\n"));
	}

	@Test
	public void makeMdmToResultData() throws Exception {
		// no result path: the package comes back from getResultData(), with the voice code and 2D bottom message
		MaMakeMdmData mdm = maker(server.getPort());
		mdm.setOrgData("%PDF-1.4 contract body".getBytes(StandardCharsets.UTF_8));
		mdm.setMdmData("MDM form data".getBytes(StandardCharsets.UTF_8));
		mdm.setMdmFileName("form.mdm");
		mdm.setVoiceBarcode(1, "VC-DEV", 1, 2, 3, 4, 5, 6, 7, "AB", "C", 8);
		mdm.set2DBottomMessage(10, 20, "issued by TalsaRa", 0, 0, 0, 0, "", 0, 0, "");

		assertEquals(0, mdm.iMakeMdm2());
		Map<String, String> map = MaMdmDataAttachFileTest.entries(mdm.getResultData());
		assertEquals("%PDF-1.4 contract body", map.get("org2/contract.pdf"));
		assertEquals("MDM form data", map.get("org1/form.mdm"));
		// sub1 must equal getVCData() read as text, and must contain the code string given to
		// setVoiceBarcode.
		assertEquals(new String(mdm.getVCData()), map.get("sub1"));
		assertTrue(map.get("sub1").contains("VC-DEV"));
		// sub2 is ten zeros, then 00017 because the message has 17 characters, then the first two
		// arguments 10 and 20 as 00010 and 00020, then the message itself.
		assertEquals("00000000000001700010" + "00020issued by TalsaRa", map.get("sub2"));
	}

	@Test
	public void makeMdmErrors() throws Exception {
		// a packet type that requires a certificate, sent without one
		MaMakeMdmData mdm = maker(server.getPort());
		mdm.setOrgData("%PDF-1.4 contract body".getBytes(StandardCharsets.UTF_8));
		mdm.setFunctionFlag("CENRNIN");
		// Per the comment above, CENRNIN needs a certificate and none was set, so the call returns
		// 10021.
		assertEquals(10021, mdm.iMakeMdm2());

		// no original data
		assertEquals(10022, maker(server.getPort()).iMakeMdm2());

		// the server is down
		int iClosedPort;
		// Closing the socket right after binding leaves a port with no listener, which gives the
		// connect error 10001.
		try (ServerSocket socket = new ServerSocket(0)) {
			iClosedPort = socket.getLocalPort();
		}
		mdm = maker(iClosedPort);
		mdm.setOrgData("%PDF-1.4 contract body".getBytes(StandardCharsets.UTF_8));
		assertEquals(10001, mdm.iMakeMdm2());
	}

	@Test
	public void makeMdmResultNotReadable() throws Exception {
		// the server answers that it wrote the package itself ("07777"), but there is no package at the result path to read back
		try (ServerSocket socketServer = new ServerSocket(0)) {
			// The peer reads a 4096-byte request header, answers 07777 with ten zero digits, then
			// drains input until the client closes.
			Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket socket = socketServer.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					in.readFully(new byte[4096]);
					socket.getOutputStream().write(PacketDefine.makePacket(0x2C00, "07777" + "0000000000"));
					while (in.read() >= 0) ;
				}
				return null;
			});
			MaMakeMdmData mdm = maker(socketServer.getLocalPort());
			mdm.setOrgData("%PDF-1.4 contract body".getBytes(StandardCharsets.UTF_8));
			// The doc ID comes from the temporary folder name, so it differs on every run.
			mdm.setDocId("DOC-" + tmp.getRoot().getName());
			// -555 is the code for a package that cannot be read back after the server reported
			// writing it.
			assertEquals(-555, mdm.iMakeMdm2());
		}
	}
}
