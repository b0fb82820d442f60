package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * STAND-IN for the TalsaRa FPS 2D-code server as fps.MaFpsMake2DCode reaches it: signal 0x0320, 4096-byte headers,
 * reply 0x3500 whose header is code(4) + body length(10) + page-pass length(10).
 * It reads the request and its blobs (sign, data, PDF, BMP block, side block, invisible data) and answers from them:
 * - function flag BMP / BMPBIGDATA: the 2D image bundle (StubImages), one image per page of the PDF sent ("NO" for a
 *   page without content), or one when none is sent. BMP with a side block adds the voice-code section (one image
 *   for all pages from the side sub data; none when it is under 6 bytes) and the mobile-code section (one image per
 *   page from the side data);
 * - otherwise (text, BIGDATA, mode 5): the meta text "&lt;barcode data&gt;:&lt;data length&gt;:&lt;CRC-32 of the data&gt;";
 * - a PDF sent comes back after the body as the page-pass PDF;
 * - the completion bytes "ePageSafer" the client may send afterwards are recorded in queueCompleted.
 */
public class Fps2DRole extends StubRole {

	/** barcode data of the exchanges whose completion bytes arrived */
	public static final BlockingQueue<String> queueCompleted = new LinkedBlockingQueue<>();

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		String strBarcode = x.field(0, 256);
		int iCells = (int)x.number(256, 3);
		if (x.number(280, 1) == 2) x.read(x.number(2969, 10));
		byte[] byteData = x.read(x.number(270, 10));
		byte[] bytePdf = x.read(x.number(3236, 10));
		x.read(x.number(3256, 10));
		byte[] byteSideSub = new byte[0], byteSide = new byte[0];
		long lSideTotal = x.number(3276, 10);
		if (lSideTotal > 0) {
			byteSideSub = x.read(x.readNumber(10));
			byteSide = x.read(lSideTotal - 10 - byteSideSub.length);
		}
		x.read(x.number(3286, 10));
		String strFlag = x.field(3266, 10);

		int iCode = 0;
		byte[] byteBody;
		try {
			if (strFlag.equals("BMP") || strFlag.equals("BMPBIGDATA")) {
				List<byte[]> listPages = pageImages(bytePdf, join(byteData, strBarcode), iCells, true);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(StubImages.bundle(listPages));
				if (strFlag.equals("BMP") && lSideTotal > 0) {
					List<byte[]> listVoice = new ArrayList<>();
					if (byteSideSub.length > 5) listVoice.add(StubImages.bmp(byteSideSub, iCells));
					byte[] byteVoice = StubImages.bundle(listVoice);
					byteVoice[0] = '1';		// 한 이미지로 모든 페이지
					bos.write(byteVoice);
					bos.write(StubImages.bundle(pageImages(bytePdf, byteSide, iCells, false)));
				}
				byteBody = bos.toByteArray();
			} else {
				byteBody = strMeta(strBarcode, byteData).getBytes(StubExchange.KSC);
			}
		} catch (IOException e) {
			iCode = 9001;		// 읽을 수 없는 PDF
			byteBody = new byte[0];
		}
		byte[] bytePagePass = iCode == 0 && bPdf(bytePdf) ? bytePdf : new byte[0];
		x.writeHeader(0x3500, String.format("%04d%010d%010d", iCode, byteBody.length, bytePagePass.length));
		x.out.write(byteBody);
		x.out.write(bytePagePass);
		x.out.flush();
		if (new String(x.readAvailable(3000), StubExchange.KSC).startsWith("ePageSafer")) queueCompleted.add(strBarcode);
	}

	/** the text reply (also the shape of the native stand-in's answer): data, its length and CRC-32 */
	static String strMeta(String strBarcode, byte[] byteData) {
		CRC32 crc = new CRC32();
		crc.update(byteData);
		return String.format("%s:%d:%08x", strBarcode, byteData.length, crc.getValue());
	}

	static boolean bPdf(byte[] bytePdf) {
		return bytePdf.length > 4 && new String(bytePdf, 0, 4, StubExchange.KSC).equals("%PDF");
	}

	/** one image per page of the PDF sent (null for a page without content when bNoEmpty), or one when none is sent */
	static List<byte[]> pageImages(byte[] bytePdf, byte[] byteData, int iCells, boolean bNoEmpty) throws IOException {
		List<byte[]> listPages = new ArrayList<>();
		if (!bPdf(bytePdf)) {
			listPages.add(StubImages.bmp(byteData, iCells));
			return listPages;
		}
		try (PDDocument doc = PDDocument.load(bytePdf)) {
			int iPage = 0;
			for (PDPage page : doc.getPages()) {
				iPage++;
				listPages.add(bNoEmpty && !page.hasContents() ? null : StubImages.bmp(join(byteData, "#" + iPage), iCells));
			}
		}
		return listPages;
	}

	static byte[] join(byte[] byteData, String strMore) {
		byte[] byteMore = strMore.getBytes(StubExchange.KSC);
		byte[] byteJoin = java.util.Arrays.copyOf(byteData, byteData.length + byteMore.length);
		System.arraycopy(byteMore, 0, byteJoin, byteData.length, byteMore.length);
		return byteJoin;
	}
}
