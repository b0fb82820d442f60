package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * STAND-IN for the TalsaRa FPS 2D-code (AI) server as fps.MaFpsMake2DCodeAI reaches it: signal 0x0320, 4096-byte
 * headers, reply 0x3500 with code(5) + length(10).
 * It reads the request and its blobs (sign, content, PDF, meta block) and draws its images (StubImages) from the
 * content, 2D template, watermark text and meta block sent:
 * - function flag BMP: the image bundle, one image per page of the PDF sent, or one when none is sent;
 * - otherwise: the Base64 text of one image.
 * No content: code 90001.
 */
public class Fps2DAIRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		int iCells = (int)x.number(256, 3);
		if (x.field(2968, 1).equals("1")) x.read(x.number(2969, 10));
		byte[] byteContent = x.read(x.number(2958, 10));
		byte[] bytePdf = x.read(x.number(3757, 10));
		byte[] byteMeta = x.read(x.number(3777, 10));
		if (byteContent.length == 0) {
			x.reply(0x3500, 90001, null);
			return;
		}
		ByteArrayOutputStream bosData = new ByteArrayOutputStream();
		bosData.write(byteContent);
		bosData.write(Fps2DRole.join(byteMeta, x.field(2979, 256) + "|" + x.field(3235, 256)));
		if (x.field(3747, 10).equals("BMP")) {
			x.reply(0x3500, 0, StubImages.bundle(Fps2DRole.pageImages(bytePdf, bosData.toByteArray(), iCells, false)));
		} else {
			x.reply(0x3500, 0, Base64.getEncoder().encode(StubImages.bmp(bosData.toByteArray(), iCells)));
		}
	}
}
