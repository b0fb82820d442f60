package com.talsara.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * STAND-IN for the TalsaRa ePost image server of epost.MaEpostMakeImage (0x0B01 -> 0x2B01, 4096-byte headers).
 * Request: @0 flag(10), @10 six lengths (10 each: stamp, sign, image, PT, second, third file), @70 date(16),
 * @86 name(256), @342 margin(10), @352 original(256); then the six blobs. Flag '0...' (receipt): the image is drawn
 * from the date, the name and the blobs; flag '1...' (Postopia, no blobs): from the original file's bytes.
 * Writes a BMP of 32 x 32 cells as "&lt;original&gt;.bmp". Reply "%05d%010d" with its length; 10020 when the
 * Postopia original is not there, 90001 for another flag.
 */
public class EpostImageRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		String strOrg = x.field(352, 256);
		char cType = x.field(0, 10).isEmpty() ? ' ' : x.field(0, 10).charAt(0);
		if (cType == '0') {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(x.byteData, 70, 272);
			for (int i = 0; i < 6; i++) bos.write(x.read(x.number(10 + i * 10, 10)));
			writeImage(x, 0x2B01, bos.toByteArray(), strOrg + ".bmp");
		} else if (cType == '1' && new File(strOrg).isFile()) {
			writeImage(x, 0x2B01, Files.readAllBytes(new File(strOrg).toPath()), strOrg + ".bmp");
		} else {
			x.reply(0x2B01, cType == '1' ? 10020 : 90001, null);
		}
	}

	/** draws the image from the data, writes it to the file and replies its length */
	static void writeImage(StubExchange x, int iReplySig, byte[] byteData, String strFile) throws Exception {
		byte[] byteImage = StubImages.bmp(byteData, 32);
		Files.write(new File(strFile).toPath(), byteImage);
		x.replyHeader(iReplySig, 0, byteImage.length);
	}
}
