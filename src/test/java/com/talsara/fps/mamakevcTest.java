/*
 * Tests mamakevc, which sends a PDF to a VoiceCode StubServer. setUp starts a fresh server per
 * test and builds a two-page PDF with iText. byteMakeVc returns the stamped PDF, or an error code
 * as bytes, using either an explicit host and port or the address in the test property file.
 * strMakeVc saves one BMP per page and keeps page data for objGetJsonData. Other tests check that
 * the client closes the connection after a reply, and the codes for bad input and a closed port.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.MiniPacketDefine;
import com.talsara.stub.StubServer;

public class mamakevcTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StubServer server;
	byte[] bytePdf;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, "VoiceCode");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, bos);
		doc.open();
		doc.add(new Paragraph("page one"));
		doc.newPage();
		doc.add(new Paragraph("page two"));
		doc.close();
		bytePdf = bos.toByteArray();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * An XObject dictionary in each page's resources is taken as the sign that something was
	 * placed on that page.
	 */
	static void assertVoiceCodeOnEveryPage(byte[] byteOut) throws Exception {
		PdfReader reader = new PdfReader(byteOut);
		assertEquals(2, reader.getNumberOfPages());
		for (int i = 1; i <= 2; i++)
			assertNotNull(reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
	}

	@Test
	public void byteMakeVcExplicitServer() throws Exception {
		assertVoiceCodeOnEveryPage(new mamakevc().byteMakeVc("127.0.0.1", server.getPort(), bytePdf));
	}

	@Test
	public void byteMakeVcServerFromProperty() throws Exception {
		// src/test/resources/com/talsara/talsara.property names 127.0.0.1:18441
		StubServer fixed = StubServer.start(18441, "VoiceCode");
		try {
			assertVoiceCodeOnEveryPage(new mamakevc().byteMakeVc(bytePdf));
		} finally {
			fixed.stop();
		}
	}

	@Test
	public void strMakeVcSavesPageImages() throws Exception {
		mamakevc vc = new mamakevc();
		String strPrefix = tmp.getRoot() + "/vc";
		assertEquals("00000", vc.strMakeVc("127.0.0.1", server.getPort(), bytePdf, strPrefix));
		assertNotNull(ImageIO.read(new File(strPrefix + "0.bmp")));
		// Names are the prefix plus the zero-based page index, so two pages give vc0.bmp and
		// vc1.bmp.
		assertNotNull(ImageIO.read(new File(strPrefix + "1.bmp")));
		assertEquals(2, vc.objGetJsonData().getInt("pagecount"));
		// Exactly two entries in the folder shows that no other files were left behind.
		assertEquals(2, tmp.getRoot().list().length);
	}

	/** answers one request with code 0 and the body, then reports whether the client closed the connection (-1) */
	static void assertClosedAfterReply(byte[] byteBody, IntFunction<byte[]> call) throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// %05d%010d gives a 5-digit code and a 10-digit body length; "stamped pdf" gives 00000
			// and 0000000011. The peer reads 256 + 3 bytes first, which fits the three bytes of
			// "pdf" both calls send.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 256 + 3, MiniPacketDefine.makePacket(0x3900, String.format("%05d%010d", 0, byteBody.length)), byteBody);
			call.apply(ss.getLocalPort());
			assertTrue(closed.get());
		}
	}

	@Test
	public void connectionIsClosedAfterTheReply() throws Exception {
		assertClosedAfterReply("stamped pdf".getBytes(), iPort -> new mamakevc().byteMakeVc("127.0.0.1", iPort, "pdf".getBytes()));
		String strPrefix = tmp.getRoot() + "/vc";
		// The string result becomes bytes only to fit the IntFunction; what matters is the closed
		// connection.
		assertClosedAfterReply("00000000000000000000".getBytes(), iPort -> new mamakevc().strMakeVc("127.0.0.1", iPort, "pdf".getBytes(), strPrefix).getBytes());
	}

	@Test
	public void errorPaths() throws Exception {
		// Non-PDF input gives 10000 and a closed port gives 10001, both returned as bytes in place
		// of a PDF.
		assertEquals("10000", new String(new mamakevc().byteMakeVc("127.0.0.1", server.getPort(), "not a pdf".getBytes())));
		int iDown;
		// Opening and closing a server socket yields a port that is free but has no listener.
		try (ServerSocket ss = new ServerSocket(0)) {
			iDown = ss.getLocalPort();
		}
		assertEquals("10001", new String(new mamakevc().byteMakeVc("127.0.0.1", iDown, bytePdf)));
	}
}
