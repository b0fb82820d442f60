package com.talsara.stub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the TalsaRa Unidocs barcode server of pdf.MaUnidocsPdf (0x0C00 -> 0x2C00, 4096-byte headers; the same
 * signal as MaMdmDataAttachFile's MDM server, so on a port of its own).
 * Request: @0 user id(10), @10 folder(512), @522 original file(512), @1034 output file(512), @1546 size-up level(3),
 * @1549 code sort number(3), @1552 reserved(10). No blobs.
 * Writes to folder/output a 2D image of (8 x size-up level) cells drawn from the original file's bytes (PNG when the
 * output name ends in .png, else BMP). Reply: code(5) + a 10-digit id (the image's length); 10020 when the
 * original is not there.
 */
public class UnidocsRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		File dir = new File(x.field(10, 512));
		File fileOrg = new File(dir, x.field(522, 512));
		String strOut = x.field(1034, 512);
		if (!fileOrg.isFile() || strOut.isEmpty()) {
			x.reply(0x2C00, 10020, null);
			return;
		}
		byte[] byteImage = StubImages.bmp(Files.readAllBytes(fileOrg.toPath()), 8 * (int)Math.max(1, x.number(1546, 3)));
		File fileOut = new File(dir, strOut);
		if (strOut.toLowerCase().endsWith(".png")) ImageIO.write(ImageIO.read(new ByteArrayInputStream(byteImage)), "png", fileOut);
		else Files.write(fileOut.toPath(), byteImage);
		x.replyHeader(0x2C00, 0, fileOut.length());
	}
}
