package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

/**
 * STAND-IN for the TalsaRa voice-code server (fps.mamakevc), 0x0360 -> 0x3900, 256-byte (Mini) headers:
 * charset(16), "1"(10), "1"(10), b64 user(128), pdf len(10), b64 mac(64), flag(10); then the PDF.
 * Each page gets a voice-code image drawn from that page's content: flag "PERDOCUBMP" answers the 2D bundle of
 * these images, otherwise the PDF comes back with the image stamped at the bottom left of every page.
 * A body that is not a PDF is answered 10000.
 */
public class VoiceCodeRole extends StubRole {

	static final int SIG_REP = 0x3900;

	public int headerSize() {
		return 256;
	}

	public boolean handles(int iSig) {
		return iSig == 0x0360;
	}

	public void serve(StubExchange x) throws Exception {
		String strFlag = x.field(238, 10);
		byte[] bytePdf = x.read(x.number(164, 10));
		PdfReader reader;
		try {
			reader = new PdfReader(bytePdf);
		} catch (Exception e) {
			x.reply(SIG_REP, 10000, null);
			return;
		}
		List<byte[]> listImages = new ArrayList<>();
		for (int i = 1; i <= reader.getNumberOfPages(); i++) listImages.add(StubImages.bmp(reader.getPageContent(i), 21));

		if (strFlag.equals("PERDOCUBMP")) {
			x.reply(SIG_REP, 0, StubImages.bundle(listImages));
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, bos);
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			Image img = Image.getInstance(listImages.get(i - 1));
			img.setAbsolutePosition(10, 10);
			stamper.getOverContent(i).addImage(img);
		}
		stamper.close();
		x.reply(SIG_REP, 0, bos.toByteArray());
	}
}
