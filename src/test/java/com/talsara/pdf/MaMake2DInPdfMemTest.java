/*
 * Calls the three in-memory variants of MaMake2DInPdf on PDFs built by
 * MaFpsMake2DCodeTest.bytePdf, with code images supplied by local StubServer instances, and checks
 * the result by listing image widths per page. Both servers are started once before all the tests,
 * on free ports, and stopped once after them. The Fps2DAI server is used only by the Ex variant.
 */
package com.talsara.pdf;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talsara.fps.MaFpsMake2DCodeTest;
import com.talsara.stub.StubServer;

public class MaMake2DInPdfMemTest {

	/**
	 * These are shared by every test in the class; port 0 lets the system pick a free port, which
	 * is read back with getPort.
	 */
	static StubServer server2D, serverAI;
	static final byte[] CODE_DATA = "document data for the 2D code".getBytes();

	@BeforeClass
	public static void start() throws IOException {
		server2D = StubServer.start(0, "Fps2D");
		serverAI = StubServer.start(0, "Fps2DAI");
	}

	@AfterClass
	public static void stop() {
		server2D.stop();
		serverAI.stop();
	}

	/** pixel widths of the images on each page of the PDF */
	static List<List<Integer>> listImageWidths(byte[] bytePdf) throws IOException {
		// Returns one list per page, in page order, holding the width of each image XObject in
		// that page's resources; other XObject kinds are skipped, and a page without images gives
		// an empty list.
		List<List<Integer>> listPages = new ArrayList<>();
		try (PDDocument doc = PDDocument.load(bytePdf)) {
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				List<Integer> listWidths = new ArrayList<>();
				PDResources res = doc.getPage(i).getResources();
				for (COSName name : res.getXObjectNames())
					if (res.getXObject(name) instanceof PDImageXObject) listWidths.add(((PDImageXObject)res.getXObject(name)).getWidth());
				listPages.add(listWidths);
			}
		}
		return listPages;
	}

	@Test
	public void memStampsServerImage() throws Exception {
		byte[] bytePdf = MaMake2DInPdf.byteInsertImageToPdfInternalMem("127.0.0.1", server2D.getPort(), 12, 3, "AAAA", "BBBB",
				CODE_DATA, MaFpsMake2DCodeTest.bytePdf("page one", "page two"), null, 50, 50, 0, 0, "", "TalsaRa", 300, 0, 0);
		// [[48], []] means one image 48 pixels wide on the first page and none on the second, so
		// the code is stamped only on page one.
		assertEquals("[[48], []]", listImageWidths(bytePdf).toString());
	}

	@Test
	public void memExWithAiGenerator() throws Exception {
		byte[] bytePdf = MaMake2DInPdf.byteInsertImageToPdfInternalMemEx("1000000000", "127.0.0.1", serverAI.getPort(), 10, 3, "AAAA", "BBBB",
				CODE_DATA, MaFpsMake2DCodeTest.bytePdf("page one"), null, 50, 50, 0, 0, "", "TalsaRa", 300, 0, 0);
		// With the Ex variant and the Fps2DAI server, the single page carries one image 40 pixels
		// wide instead of the 48 that the other server gives.
		assertEquals("[[40]]", listImageWidths(bytePdf).toString());
	}

	@Test
	public void memAWithSubCode() throws Exception {
		byte[] bytePdf = MaMake2DInPdf.byteInsertImageToPdfInternalMemA("0000000000", "127.0.0.1", server2D.getPort(), 12, 3, "AAAA", "BBBB",
				CODE_DATA, MaFpsMake2DCodeTest.bytePdf("page one"), null, 50, 50, 0, 0, "", "TalsaRa", 300, 0, 0,
				"mobile code data".getBytes(), "voice code data".getBytes(), 0, 300, 300, "0");
		// The mobile and voice byte arrays add a second image, so the one page holds two images,
		// each 48 pixels wide.
		assertEquals("[[48, 48]]", listImageWidths(bytePdf).toString());
	}
}
