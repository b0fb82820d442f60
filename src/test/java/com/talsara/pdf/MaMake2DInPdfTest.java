/*
 * Exercises the file-based operations of MaMake2DInPdf: stamping page and all-page BMP images with
 * a logo, watermark text, issue numbers, print-only encryption, print and close scripts,
 * first-page extraction, form flattening and page orientation. setUp builds a two-page A4 source
 * with iText and a logo BMP from StubImages in a TemporaryFolder. The helpers read the results
 * back with PDFBox to count images, match pixels, extract text and check permissions. Image files
 * named by a prefix plus a page index, or by the prefix plus _vcall, are written before a call and
 * checked to be deleted after it. The error tests pin the negative code that each method returns
 * for missing inputs.
 */
package com.talsara.pdf;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.talsara.aria.MaAriaCrypt;
import com.talsara.stub.StubImages;

public class MaMake2DInPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 두 쪽짜리 원본 pdf 와 로고 이미지
	private String strSrc;
	private String strLogo;

	@Before
	public void setUp() throws Exception {
		// The source and logo are rebuilt before every test, so no test sees another test's
		// output.
		strSrc = pdf(path("src.pdf"), PageSize.A4, "Page one text", "Page two text");
		strLogo = bmp("logo.bmp");
	}

	@Test
	public void testInsertImageToPdf() throws Exception {
		// <prefix><i>.bmp 를 각 쪽에, 로고와 함께; 쓴 이미지는 지운다
		bmp("bc0.bmp");
		bmp("bc1.bmp");
		String strDst = path("out.pdf");
		// Page images are found by the prefix plus the page index, bc0.bmp and bc1.bmp here; with
		// the logo at (300, 700), each page ends up holding two images.
		assertEquals(0, MaMake2DInPdf.iInsertImageToPdf(strSrc, path("bc"), strLogo, 50, 50, 300, 700, strDst));
		assertArrayEquals(new int[] {2, 2}, images(strDst, ""));
		// The per-page image that was used is removed once it has been inserted.
		assertFalse(new File(path("bc0.bmp")).exists());

		// <prefix>_vcall.bmp 를 모든 쪽에, 인쇄 스크립트, 사용자 암호 (열리고 인쇄 가능)
		bmp("vc_vcall.bmp");
		String strEnc = path("enc.pdf");
		// This overload adds a user password, so later reads pass user1, and the output gains a
		// this.print( script.
		assertEquals(0, MaMake2DInPdf.iInsertImageToPdf(strSrc, path("vc"), strLogo, 50, 50, 0, 0, strEnc, "user1", "Prod", 300, 0, 1));
		// One image per page here, against {2, 2} above, where the logo was placed at (300, 700).
		assertArrayEquals(new int[] {1, 1}, images(strEnc, "user1"));
		assertPrintOnly(strEnc, "user1");
		assertTrue(new PdfReader(strEnc, "user1".getBytes()).getJavaScript().contains("this.print("));
		// The intermediate file, named after the output plus .temp.pdf, must not be left behind
		// once the call returns.
		assertFalse(new File(strEnc + ".temp.pdf").exists());
	}

	@Test
	public void testInsertImageToPdfFromAriaEncryptedSource() throws Exception {
		// iDecrypt=1 : MaAriaCrypt 로 1 MiB 단위 암호화된 원본
		byte[] byteSrc = Files.readAllBytes(new File(strSrc).toPath());
		String strAria = path("src.aria");
		// byteMaMakeEncrypt takes the data and its length; the encrypted bytes become the source
		// that the trailing 1 below tells the call to decrypt first.
		Files.write(new File(strAria).toPath(), MaAriaCrypt.byteMaMakeEncrypt(byteSrc, byteSrc.length));
		bmp("ad0.bmp");
		String strDst = path("out.pdf");
		assertEquals(0, MaMake2DInPdf.iInsertImageToPdf(strAria, path("ad"), strLogo, 50, 50, 0, 0, strDst, null, "Prod", 1));
		// {1, 0}: only ad0.bmp exists, so only the first page gets an image, while the decrypted
		// second page keeps its text.
		assertArrayEquals(new int[] {1, 0}, images(strDst, ""));
		assertTrue(text(strDst, "").contains("Page two text"));
	}

	@Test
	public void testInsertImageToPdfEx() throws Exception {
		// 본문(쪽별), 음성(_vcall), 모바일(쪽별), 로고, 워터마크 글, 발급번호, 암호화
		bmp("body0.bmp");
		bmp("body1.bmp");
		bmp("voice_vcall.bmp");
		// pageBmps writes mob0.bmp and mob1.bmp and keeps their decoded pixels, so each page's
		// image can be matched exactly after the files are deleted.
		BufferedImage[] aimgMobile = pageBmps("mob");
		String strDst = path("ex.pdf");
		assertEquals(0, exForm(strDst, "user1", 0));
		// Four images per page: body, all-page voice, mobile and logo.
		assertArrayEquals(new int[] {4, 4}, images(strDst, "user1"));
		assertPageImages(strDst, "user1", "mob", aimgMobile);
		String strText = text(strDst, "user1");
		// The watermark text and the issue number each appear once per page, so twice across the
		// two pages.
		assertEquals(2, count(strText, "CONFIDENTIAL"));
		assertEquals(2, count(strText, "NO-2024-0001"));
		assertPrintOnly(strDst, "user1");
		// The all-page voice image is deleted as well.
		assertFalse(new File(path("voice_vcall.bmp")).exists());

		// 배포(release) 형태 : 음성(쪽별), 암호 없이 열리고 인쇄만 된다
		BufferedImage[] aimgVoice = pageBmps("voice");
		String strRel = path("rel.pdf");
		// The release form with an empty user password still opens as print-only; here the voice
		// images come per page from voice0.bmp and voice1.bmp, and each page holds one image.
		assertEquals(0, exForm(strRel, "", 1));
		assertArrayEquals(new int[] {1, 1}, images(strRel, ""));
		assertPageImages(strRel, "", "voice", aimgVoice);
		assertPrintOnly(strRel, "");
		assertFalse(new File(strRel + ".temp.pdf").exists());
	}

	/**
	 * Decodes the images before the call under test because that call deletes the files; the array
	 * is in page order.
	 */
	private BufferedImage[] pageBmps(String strPrefix) throws Exception {
		return new BufferedImage[] {ImageIO.read(new File(bmp(strPrefix + "0.bmp"))), ImageIO.read(new File(bmp(strPrefix + "1.bmp")))};
	}

	/** page i carries image i and not the other page's, and <prefix>i.bmp is deleted */
	private void assertPageImages(String strName, String strPass, String strPrefix, BufferedImage[] aimg) throws Exception {
		// Checks both directions, so an image placed on the wrong page, or on both pages, fails.
		for (int iPage = 0; iPage < 2; iPage++) {
			assertTrue(hasImage(strName, strPass, iPage, aimg[iPage]));
			assertFalse(hasImage(strName, strPass, iPage, aimg[1 - iPage]));
			assertFalse(new File(path(strPrefix + iPage + ".bmp")).exists());
		}
	}

	/**
	 * Calls the long iInsertImageToPdfEx overload with fixed prefixes, positions, watermark and
	 * issue-number settings and owner1 as the owner password; only the destination, the user
	 * password and the release flag vary between callers.
	 */
	private int exForm(String strDst, String strUserPass, int iRelease) {
		return MaMake2DInPdf.iInsertImageToPdfEx(strSrc, 1, path("body"), 300, 50, 50,
				1, path("voice"), 300, 400, 50,
				path("mob"), 1, 300, 400, 700,
				1, strLogo, 300, 50, 700,
				strDst, strUserPass, "Prod", 0, 0, 0, iRelease,
				1, 0, 1, "CONFIDENTIAL", 0.3f, 0, 30, "Helvetica-Bold", 1, 1,
				0, 2, "owner1",
				1, "NO-2024-0001", 10, "Helvetica-Bold", 20, 20);
	}

	/**
	 * The timeout bounds the tiled runs below, where one of the tile steps is zero and the loop
	 * must still end.
	 */
	@Test(timeout = 60000)
	public void testInsertWaterMarkToPdf() throws Exception {
		String strDst = path("wm.pdf");
		// With the first mode flag at 0, the mark appears once per page; Prod is passed as the
		// author and read back below.
		assertEquals(0, MaMake2DInPdf.iInsertWaterMarkToPdf(strDst, strSrc, "user1", "Prod", 0,
				0, 1, "DRAFT-MARK", 0.5f, 0, 40, "Helvetica-Bold", 2, "owner1"));
		assertEquals(2, count(text(strDst, "user1"), "DRAFT-MARK"));
		assertPrintOnly(strDst, "user1");
		// Opened with owner1 here to read the document information.
		try (PDDocument doc = PDDocument.load(new File(strDst), "owner1")) {
			assertEquals("Prod", doc.getDocumentInformation().getAuthor());
		}

		// 바둑판(tiled) 형태 : 90 도(가로 간격 0), 270 도(세로 간격 0)에서도 끝나고 쪽을 채운다
		for (float fRotation : new float[] {90, 270}) {
			assertEquals(0, MaMake2DInPdf.iInsertWaterMarkToPdf(strDst, strSrc, "user1", "Prod", 0,
					1, 1, "DRAFT-MARK", 0.5f, fRotation, 40, "Helvetica-Bold", 2, "owner1"));
			// 세로 글은 한 글자씩 줄이 나뉘어 읽힌다
			assertTrue(count(text(strDst, "user1").replaceAll("\\s", ""), "DRAFT-MARK") > 20);
		}
	}

	@Test
	public void testInsertIssueNoToPdf() throws Exception {
		String strDst = path("no.pdf");
		// Stamps ISSUE-777 on each page while the original text stays readable; no password is
		// set, so the text is read with an empty one.
		assertEquals(0, MaMake2DInPdf.iInsertIssueNoToPdf(strDst, strSrc, "ISSUE-777", 10, "Helvetica-Bold", 20, 20));
		String strText = text(strDst, "");
		assertEquals(2, count(strText, "ISSUE-777"));
		assertTrue(strText.contains("Page one text"));
	}

	@Test
	public void testMakeWmImagePdf() throws Exception {
		String strWm = bmp("wm.bmp");
		String strDst = path("wmi.pdf");
		// The short overload, ending in a float, places the watermark image once on every page.
		assertEquals(0, MaMake2DInPdf.iMakeWmImagePdf(strSrc, strDst, strWm, 0, 0, 0, 0, 0.4f));
		assertArrayEquals(new int[] {1, 1}, images(strDst, ""));

		// 이미지에 발급번호와 사용자 이름을 함께
		String strDst2 = path("wmi2.pdf");
		// The long overload also writes two text strings at their own positions, and each is found
		// once per page.
		assertEquals(0, MaMake2DInPdf.iMakeWmImagePdf(strSrc, strDst2, strWm, 10, 10, 50, 50,
				"NO-55", 10, 30, "Kim Owner", 10, 40, 12, "Helvetica-Bold"));
		assertArrayEquals(new int[] {1, 1}, images(strDst2, ""));
		String strText = text(strDst2, "");
		assertEquals(2, count(strText, "NO-55"));
		assertEquals(2, count(strText, "Kim Owner"));
	}

	@Test
	public void testEncryptForms() throws Exception {
		String strV = path("v.pdf"), strI = path("i.pdf"), strB = path("b.pdf"), strR = path("r.pdf");
		// There are three forms of the same encryption: vEncryptPdf returns nothing, iEncryptPdf
		// returns a code and byteEncryptPdf works on bytes. All three must open with user1, be
		// print-only and refuse to open without a password.
		MaMake2DInPdf.vEncryptPdf(strSrc, strV, "user1", "owner1");
		assertEquals(0, MaMake2DInPdf.iEncryptPdf(strSrc, strI, "user1", "owner1"));
		Files.write(new File(strB).toPath(), MaMake2DInPdf.byteEncryptPdf(Files.readAllBytes(new File(strSrc).toPath()), "user1", "owner1"));
		for (String strName : new String[] {strV, strI, strB}) {
			assertPrintOnly(strName, "user1");
			assertTrue(text(strName, "user1").contains("Page two text"));
			// Loading without a password must throw InvalidPasswordException; if the load
			// succeeds, the test fails.
			try {
				PDDocument.load(new File(strName)).close();
				fail(strName + " opened without its password");
			} catch (InvalidPasswordException e) {
			}
		}
		// release : 암호 없이 열리고 (소유자 키는 만든다) 인쇄만 된다
		MaMake2DInPdf.vMakeReleasePdf(strSrc, strR, null, null);
		// With null passwords the file is still encrypted, because assertPrintOnly requires
		// isEncrypted, yet it opens with an empty password.
		assertPrintOnly(strR, "");
	}

	@Test
	public void testScriptFirstPageSignatureAndLandscape() throws Exception {
		String strJs = path("js.pdf");
		assertEquals(0, MaMake2DInPdf.iInsertScriptToPdf(strSrc, strJs));
		assertTrue(new PdfReader(strJs).getJavaScript().contains("this.closeDoc();"));

		String strFirst = path("first.pdf");
		assertEquals(0, MaMake2DInPdf.iExtractFirstPageFromPdf(strSrc, strFirst));
		// trim removes the line break that the text extraction adds after the page text.
		assertEquals("Page one text", text(strFirst, "").trim());

		// 양식 필드는 평면화되어 값이 쪽의 글로 남는다
		String strForm = path("form.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(strForm));
		doc.open();
		TextField field = new TextField(writer, new Rectangle(72, 600, 300, 630), "name");
		field.setText("FieldValue");
		writer.addAnnotation(field.getTextField());
		doc.close();
		String strFlat = path("flat.pdf");
		assertEquals(0, MaMake2DInPdf.iDeletePdfSignature(strForm, strFlat));
		assertTrue(new PdfReader(strFlat).getAcroFields().getFields().isEmpty());
		assertTrue(text(strFlat, "").contains("FieldValue"));

		// Width greater than height, which is A4 turned on its side.
		Rectangle rectLand = new Rectangle(842, 595);
		// An all-portrait or all-landscape document returns a fixed constant instead of the
		// per-page list of the four given codes.
		assertEquals(MaMake2DInPdf.DEF_ALL_PAGE_PORTRAIT, MaMake2DInPdf.strPageLandscapeInfo(strSrc, 1, 2, 3, 4));
		assertEquals(MaMake2DInPdf.DEF_ALL_PAGE_LANDSCAPE, MaMake2DInPdf.strPageLandscapeInfo(pdf(path("l.pdf"), rectLand, "a"), 1, 2, 3, 4));
		String strMixed = path("mixed.pdf");
		Document docMixed = new Document(PageSize.A4);
		PdfWriter writerMixed = PdfWriter.getInstance(docMixed, new FileOutputStream(strMixed));
		docMixed.open();
		for (Rectangle rect : new Rectangle[] {rectLand, PageSize.A4}) {
			docMixed.setPageSize(rect);
			// setPageEmpty(false) forces each page out even though nothing is drawn on it.
			writerMixed.setPageEmpty(false);
			docMixed.newPage();
		}
		docMixed.close();
		assertEquals("00001;00002;00003;00004;00001;00002;", MaMake2DInPdf.strPageLandscapeInfo(strMixed, 1, 2, 3, 4));
	}

	@Test
	public void testInsertImageToPdfMemory() throws Exception {
		bmp("mm0.bmp");
		byte[] byteDst = MaMake2DInPdf.byteInsertImageToPdfMemory(Files.readAllBytes(new File(strSrc).toPath()), path("mm"), strLogo,
				50, 50, 300, 700, "", "", "Prod", 0);
		String strDst = path("mem.pdf");
		Files.write(new File(strDst).toPath(), byteDst);
		// {2, 0}: only mm0.bmp exists, and page two gets no image at all, not even the logo.
		assertArrayEquals(new int[] {2, 0}, images(strDst, ""));
		// Input that is not a PDF returns the bytes of the string -1 instead of throwing.
		assertEquals("-1", new String(MaMake2DInPdf.byteInsertImageToPdfMemory("not a pdf".getBytes(), path("mm"), strLogo,
				50, 50, 0, 0, "", "", "Prod", 0)));
	}

	@Test
	public void testMissingSourceAndImage() throws Exception {
		String strNone = path("none.pdf"), strDst = path("x.pdf"), strWm = bmp("wm.bmp");
		// Each method has its own code for a missing source: -1, -99 or -2, as listed here.
		assertEquals(-1, MaMake2DInPdf.iInsertImageToPdf(strNone, path("bc"), strLogo, 50, 50, 0, 0, strDst));
		assertEquals(-99, MaMake2DInPdf.iInsertWaterMarkToPdf(strDst, strNone, "", "Prod", 0, 0, 1, "W", 0.5f, 0, 40, "Helvetica-Bold", 2, ""));
		assertEquals(-99, MaMake2DInPdf.iInsertIssueNoToPdf(strDst, strNone, "N", 10, "Helvetica-Bold", 20, 20));
		assertEquals(-99, MaMake2DInPdf.iInsertImageToPdfEx(strNone, 1, path("body"), 300, 50, 50, 0, path("v"), 300, 0, 0,
				path("m"), 0, 300, 0, 0, 0, strLogo, 300, 0, 0, strDst, "", "Prod", 0, 0));
		assertEquals(-2, MaMake2DInPdf.iEncryptPdf(strNone, strDst, "u", "o"));
		assertEquals(-1, MaMake2DInPdf.iInsertScriptToPdf(strNone, strDst));
		assertEquals(-1, MaMake2DInPdf.iExtractFirstPageFromPdf(strNone, strDst));
		assertEquals(-1, MaMake2DInPdf.iDeletePdfSignature(strNone, strDst));
		assertEquals(-2, MaMake2DInPdf.iMakeWmImagePdf(strNone, strDst, strWm, 0, 0, 0, 0, "N", 0, 0, "", 0, 0, 10, "Helvetica-Bold"));
		// 없는 로고, 없는 워터마크 이미지
		String strMissing = path("missing.bmp");
		// A missing logo fails with -1 even though the source exists.
		assertEquals(-1, MaMake2DInPdf.iInsertImageToPdf(strSrc, path("bc"), strMissing, 50, 50, 300, 700, strDst));
		assertEquals(-1, MaMake2DInPdf.iInsertImageToPdfEx(strSrc, 1, path("body"), 300, 50, 50, 0, path("v"), 300, 0, 0,
				path("m"), 0, 300, 0, 0, 1, strMissing, 300, 50, 700, strDst, "", "Prod", 0, 0));
		assertEquals(-1, MaMake2DInPdf.iMakeWmImagePdf(strSrc, strDst, strMissing, 0, 0, 0, 0, 0.4f));
		assertEquals(-1, MaMake2DInPdf.iMakeWmImagePdf(strSrc, strDst, strMissing, 0, 0, 0, 0, "N", 0, 0, "", 0, 0, 10, "Helvetica-Bold"));
	}

	@Test
	public void testEncryptStepFailure() throws Exception {
		// 암호화(배포) 단계에서 출력을 쓸 수 없으면 (출력이 디렉터리) 0 이 아니다
		String strDir = tmp.newFolder("dir").getPath();
		// A directory as the output makes the final write fail; only a nonzero result is required,
		// not a specific code.
		assertNotEquals(0, MaMake2DInPdf.iInsertImageToPdf(strSrc, path("bc"), strLogo, 50, 50, 0, 0, strDir, "user1", "Prod"));
		assertNotEquals(0, exForm(strDir, "user1", 0));
		assertNotEquals(0, exForm(strDir, "", 1));
		for (int bRelease = 0; bRelease <= 1; bRelease++)
			assertNotEquals(0, MaMake2DInPdf.iInsertWaterMarkToPdf(strDir, strSrc, "user1", "Prod", bRelease,
					0, 1, "DRAFT-MARK", 0.5f, 0, 40, "Helvetica-Bold", 2, "owner1"));
	}

	private String path(String strName) {
		return new File(tmp.getRoot(), strName).getPath();
	}

	private String bmp(String strName) throws Exception {
		String strPath = path(strName);
		Files.write(new File(strPath).toPath(), StubImages.bmp(strName.getBytes(), 8));
		return strPath;
	}

	/** a PDF with one page per text, Helvetica 12 at (72, 500) */
	static String pdf(String strPath, Rectangle rectPage, String... astrPages) throws Exception {
		Document doc = new Document(rectPage);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(strPath));
		doc.open();
		for (String strPage : astrPages) {
			PdfContentByte cb = writer.getDirectContent();
			cb.beginText();
			cb.setFontAndSize(BaseFont.createFont(), 12);
			cb.setTextMatrix(72, 500);
			cb.showText(strPage);
			cb.endText();
			// Without this, a page whose text is empty would not be emitted; MaMakeTextInPdfTest
			// relies on an empty middle page still existing.
			writer.setPageEmpty(false);
			doc.newPage();
		}
		doc.close();
		return strPath;
	}

	/** image XObjects on each page */
	static int[] images(String strName, String strPass) throws Exception {
		// An unencrypted file opens with the empty string as its password.
		try (PDDocument doc = PDDocument.load(new File(strName), strPass)) {
			int[] aiCount = new int[doc.getNumberOfPages()];
			for (int i = 0; i < aiCount.length; i++) {
				PDPage page = doc.getPage(i);
				for (COSName name : page.getResources().getXObjectNames()) {
					PDXObject xobj = page.getResources().getXObject(name);
					if (xobj instanceof PDImageXObject) aiCount[i]++;
				}
			}
			return aiCount;
		}
	}

	/** whether the page (from 0) carries an image with the pixels of img */
	static boolean hasImage(String strName, String strPass, int iPage, BufferedImage img) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(strName), strPass)) {
			PDPage page = doc.getPage(iPage);
			for (COSName name : page.getResources().getXObjectNames()) {
				PDXObject xobj = page.getResources().getXObject(name);
				// Compares whole ARGB pixel arrays, so a match needs the embedded image to decode
				// to the same size and the exact same pixels.
				if (xobj instanceof PDImageXObject && Arrays.equals(rgb(((PDImageXObject) xobj).getImage()), rgb(img))) return true;
			}
			return false;
		}
	}

	static int[] rgb(BufferedImage img) {
		// Returns every pixel, row by row, as ARGB ints.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	static String text(String strName, String strPass) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(strName), strPass)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	static int count(String strText, String strWord) {
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// matches: "aXbX" split on X gives 3 pieces, so the count is 2. Pattern.quote makes
		// characters such as - literal.
		return strText.split(java.util.regex.Pattern.quote(strWord), -1).length - 1;
	}

	/** opened with the given (user) password: encrypted, printing allowed, changing and copying not */
	static void assertPrintOnly(String strName, String strPass) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(strName), strPass)) {
			assertTrue(doc.isEncrypted());
			AccessPermission ap = doc.getCurrentAccessPermission();
			assertTrue(ap.canPrint());
			assertFalse(ap.canModify());
			assertFalse(ap.canExtractContent());
		}
	}
}
