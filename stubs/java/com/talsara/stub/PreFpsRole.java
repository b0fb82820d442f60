package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * STAND-IN for the TalsaRa pre-FPS daemon (EPageSafer.MaMakeCode.strMaPreFpsApiFile), 0x0320 -> 0x3500,
 * 4096-byte headers: orgType(3), type(3), init(4), rd(4), input path(512), output path(512), input len(10),
 * multi flag(1), export name(10), url/config(256), doc len(10), language(10), json total(10), user id(256),
 * blob total(10); body: input file, document, JSON block (uuid len(10), uuid, json), blob block (second len(10),
 * second, first). The answer is made from what was sent: by export name "BMP" the 2D bundle of the input's pages
 * followed by the voice-code section, "BMPBIGDATA" the bundle, "BIGDATA" the input with its meta text appended,
 * else the meta text: init + rd, then '|' + base64 of the input, the document, the JSON and the first blob.
 */
public class PreFpsRole extends StubRole {

	static final int SIG_REP = 0x3500;

	public int headerSize() {
		return 4096;
	}

	public boolean handles(int iSig) {
		return iSig == 0x0320;
	}

	public void serve(StubExchange x) throws Exception {
		String strHead = x.field(6, 4) + x.field(10, 4);
		String strExport = x.field(1049, 10);
		byte[] byteInput = x.read(x.number(1038, 10));
		byte[] byteDoc = x.read(x.number(1315, 10));
		byte[] byteJson = afterLength(x.read(x.number(1335, 10)));
		byte[] byteBlob = afterLength(x.read(x.number(1601, 10)));
		if (new String(byteDoc).equals("NONE")) byteDoc = new byte[0];
		if (byteInput.length == 0 && byteBlob.length == 0) {
			x.reply(SIG_REP, 10019, null);			// nothing to read
			return;
		}

		String strMeta = meta(strHead, byteInput, byteDoc, byteJson, byteBlob);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (strExport.startsWith("BMP")) {
			bos.write(StubImages.bundle(PrestreamRole.pageImages(byteInput, strHead, 21)));
			// voice-code section: flag '0' (one image per page) + 9-digit count, the same bytes as a bundle's header
			if (strExport.equals("BMP")) bos.write(StubImages.bundle(PrestreamRole.pageImages(byteInput, "VC" + strHead, 21)));
		} else if (strExport.equals("BIGDATA")) {
			bos.write(byteInput);
			bos.write(strMeta.getBytes());
		} else {
			bos.write(strMeta.getBytes());
		}
		x.reply(SIG_REP, 0, bos.toByteArray());
	}

	/** the part after a 10-byte length and that many bytes (uuid or second blob) */
	static byte[] afterLength(byte[] byteBlock) {
		if (byteBlock.length < 10) return new byte[0];
		int iSkip = Integer.parseInt(new String(byteBlock, 0, 10).replace("\0", "").trim());
		return Arrays.copyOfRange(byteBlock, 10 + iSkip, byteBlock.length);
	}

	static String meta(String strHead, byte[]... aParts) {
		StringBuilder sb = new StringBuilder(strHead);
		for (byte[] bytePart : aParts)
			if (bytePart.length > 0) sb.append('|').append(Base64.getEncoder().encodeToString(bytePart));
		return sb.toString();
	}
}
