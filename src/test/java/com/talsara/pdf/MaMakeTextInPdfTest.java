/*
 * Checks MaMakeTextInPdf text extraction on a three-page PDF whose middle page is empty, in its
 * three output formats, along with the positioned extraction, encryption, error codes for missing
 * or damaged input, and MaMakeTextWordCoords.trim. Format 0 wraps pages in marker lines ending in
 * CRLF. Format 1 writes a big-endian page count, then a length and the text for each page, read
 * back with DataInputStream. Format 2 ends each page with /MML>.
 */
package com.talsara.pdf;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.PageSize;

public class MaMakeTextInPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 세 쪽짜리 원본 : 가운데 쪽은 비어 있다
	private String strSrc;
	/**
	 * Extracted page text ends with the platform separator while the markers always end with \r\n,
	 * so the expected strings mix both.
	 */
	private final String n = System.lineSeparator();

	@Before
	public void setUp() throws Exception {
		strSrc = MaMake2DInPdfTest.pdf(path("src.pdf"), PageSize.A4, "Hello World", "", "Last page");
	}

	@Test
	public void testExtractText() throws Exception {
		String strOut = path("t0.txt");
		assertEquals(0, MaMakeTextInPdf.iExtractText(strSrc, strOut, 0));
		String strGubun = "<!-- TalsaRa 2D Data Gubun -->\r\n";
		// The start marker comes before page one and a Gubun marker follows each page; the empty
		// page contributes only a line separator.
		assertEquals("<!-- TalsaRa 2D Data Start -->\r\nHello World" + n + strGubun + n + strGubun + "Last page" + n + strGubun, read(strOut));

		// 쪽 수(4바이트), 쪽마다 글의 바이트 수(4바이트) + 글
		assertEquals(0, MaMakeTextInPdf.iExtractText(strSrc, strOut, 1));
		try (DataInputStream dis = new DataInputStream(new FileInputStream(strOut))) {
			// readInt reads four bytes as a big-endian int, so the count must be written in that
			// order.
			assertEquals(3, dis.readInt());
			for (String strPage : new String[] {"Hello World" + n, n, "Last page" + n}) {
				byte[] byteText = new byte[dis.readInt()];
				dis.readFully(byteText);
				assertEquals(strPage, new String(byteText));
			}
			// A read of -1 shows that nothing follows the last page.
			assertEquals(-1, dis.read());
		}
		// 쪽 수의 바이트가 0x80 이상이어도 그대로 (130 쪽)
		String[] astrPages = new String[130];
		java.util.Arrays.fill(astrPages, "p");
		// 130 is 0x82, so the low byte of the count has its top bit set and must still read back
		// as 130.
		assertEquals(0, MaMakeTextInPdf.iExtractText(MaMake2DInPdfTest.pdf(path("130.pdf"), PageSize.A4, astrPages), strOut, 1));
		try (DataInputStream dis = new DataInputStream(new FileInputStream(strOut))) {
			assertEquals(130, dis.readInt());
		}

		assertEquals(0, MaMakeTextInPdf.iExtractText(strSrc, strOut, 2));
		// Format 2 has no start marker, and each page's text is followed directly by /MML>,
		// including the empty page.
		assertEquals("Hello World" + n + "/MML>" + n + "/MML>Last page" + n + "/MML>", read(strOut));
	}

	@Test
	public void testExtractTextEx() throws Exception {
		// 글자 위치대로 : y 342 / 7 = 48 줄 아래, x 72 / 5 = 14 칸 들여서; 빈 쪽 뒤의 쪽도 제대로 읽힌다
		String strOut = path("view.txt");
		// The text at y 500 on an 842-high A4 page sits 842 - 500 = 342 from the top, giving 342 /
		// 7 = 48 line breaks, and x 72 / 5 gives 14 spaces.
		assertEquals(0, MaMakeTextInPdf.iExtractTextEx(strSrc, strOut, 0, false));
		String strIndent = "\r\n".repeat(48) + " ".repeat(14), strGubun = "<!-- TalsaRa 2D Data Gubun -->\r\n";
		assertEquals("<!-- TalsaRa 2D Data Start -->\r\n" + strIndent + "Hello World\r\n" + strGubun + "\r\n" + strGubun
				+ strIndent + "Last page\r\n" + strGubun, read(strOut));
		// The .tmp file beside the output is removed.
		assertFalse(new File(strOut + ".tmp").exists());

		// 첫 쪽만 (bApply), 형식 2
		assertEquals(0, MaMakeTextInPdf.iExtractTextEx(strSrc, strOut, 2, true));
		// With bApply true only the first page is written, and format 2 has no start marker.
		assertEquals(strIndent + "Hello World/MML>", read(strOut));
	}

	@Test
	public void testEncryptPdf() throws Exception {
		String strDst = path("enc.pdf");
		// The result opens with user1 as print-only, and with owner1 its full text is readable.
		assertEquals(0, MaMakeTextInPdf.iEncryptPdf(strSrc, strDst, "user1", "owner1", 128));
		MaMake2DInPdfTest.assertPrintOnly(strDst, "user1");
		assertTrue(MaMake2DInPdfTest.text(strDst, "owner1").contains("Last page"));
	}

	@Test
	public void testMissingSourceAndFailedViewStep() throws Exception {
		String strNone = path("none.pdf"), strOut = path("out.txt");
		assertEquals(-1, MaMakeTextInPdf.iExtractText(strNone, strOut, 0));
		assertEquals(-1, MaMakeTextInPdf.iExtractTextEx(strNone, strOut, 0, false));
		assertEquals(-1, MaMakeTextInPdf.iEncryptPdf(strNone, strOut, "user1", "owner1", 128));
		// 보기 단계가 실패하면 (출력이 디렉터리) 0 이 아니다
		assertNotEquals(0, MaMakeTextInPdf.iExtractTextEx(strSrc, tmp.newFolder("dir").getPath(), 0, false));
	}

	@Test
	public void testDamagedPageContentFails() throws Exception {
		// 쪽 내용이 FlateDecode 라고 되어 있으나 압축되어 있지 않은 (손상된) pdf : 추출 실패로 돌려준다
		String strContent = "BT /F1 12 Tf 72 500 Td (Hello) Tj ET";
		// A one-page PDF built by hand whose content stream claims FlateDecode but holds plain
		// text.
		String strPdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
				+ "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
				+ "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
				+ " /Resources << /Font << /F1 5 0 R >> >> >> endobj\n"
				+ "4 0 obj << /Length " + strContent.length() + " /Filter /FlateDecode >> stream\n" + strContent + "\nendstream endobj\n"
				+ "5 0 obj << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> endobj\n"
				+ "trailer << /Root 1 0 R >>\n%%EOF\n";
		String strBad = path("bad.pdf"), strOut = path("bad.txt");
		// ISO-8859-1 gives one byte per character, so /Length matches strContent.length().
		Files.write(new File(strBad).toPath(), strPdf.getBytes("ISO-8859-1"));
		// Both the plain extraction and the view-producing extraction report -1 instead of
		// throwing.
		assertEquals(-1, MaMakeTextInPdf.iOnlyExtractTextEx(strBad, strOut, 0, false));
		assertEquals(-1, MaMakeTextInPdf.iExtractTextEx(strBad, strOut, 0, false));
	}

	@Test
	public void testWordTrim() {
		// 빈 단어는 실행 중에 만들어진 빈 문자열이어도 빈 채로 남는다
		MaMakeTextWordCoords wo = new MaMakeTextWordCoords(new String(""), 0, 0, 0, 0, 0, 1, 1);
		// new String("") is an empty string distinct from the literal, so an empty word has to be
		// recognised by its content.
		wo.trim();
		assertEquals("", wo.wr);
		wo = new MaMakeTextWordCoords("ab", 0, 0, 0, 0, 0, 1, 1);
		wo.trim();
		// A non-empty word gains one trailing space: ab becomes "ab ".
		assertEquals("ab ", wo.wr);
	}

	private String path(String strName) {
		return new File(tmp.getRoot(), strName).getPath();
	}

	private static String read(String strName) throws Exception {
		return new String(Files.readAllBytes(new File(strName).toPath()));
	}
}
