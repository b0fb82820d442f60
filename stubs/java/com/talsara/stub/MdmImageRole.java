package com.talsara.stub;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the TalsaRa MDM image server (4096-byte headers).
 * 0x0D00 -> 0x2D00 (mdmdrm.MaMdmImageData): @0 command(10): "d" delete, "2" hello, else make ("1"); @10 base64 user id(64),
 * @74 base64 user name(128), @202 base64 watermark key(64), @266 base64 background(64), @330 count(3), @333 min(3),
 * @336 max(3), @339 current(10), @349 align(10), @359 length(10), @369 file index(128); then the data.
 * make: a BMP of 32 x 32 cells drawn from the header fields and the data, kept as &lt;stub.dir&gt;/mdmimage/&lt;file index&gt;
 * when an index is given; reply "%05d%010d" + the BMP. "d": deletes the kept image (10020 when there is none).
 * 0x0D10 -> 0x2D10 (mdmdrm.MaMdmSecuImageData): @0 device id(10), @10 security level(10), @20 length(10),
 * @30 fixed watermark(10), @40 base64 message(512), @552 x(5), @557 y(5); then an image. Reply "%05d%010d" + a BMP
 * of that image with the message's bits drawn from (x, y); 10022 when the data is no image.
 */
public class MdmImageRole extends StubRole {

	public int headerSize() {
		return 4096;
	}

	public void serve(StubExchange x) throws Exception {
		if (x.iSig == 0x0D10) {
			byte[] byteImage = x.read(x.number(20, 10));
			byte[] byteMessage = Base64.getMimeDecoder().decode(x.field(40, 512));
			byte[] byteOut = stamp(byteImage, byteMessage, (int)x.number(552, 5), (int)x.number(557, 5));
			x.reply(0x2D10, byteOut == null ? 10022 : 0, byteOut);
			return;
		}
		String strCommand = x.field(0, 10);
		byte[] byteData = x.read(x.number(359, 10));
		String strIndex = new File(x.field(369, 128)).getName();
		File dir = new File(StubServer.dataDir(), "mdmimage");
		dir.mkdirs();
		File file = new File(dir, strIndex);
		if (strCommand.equals("d")) {
			x.reply(0x2D00, !strIndex.isEmpty() && file.delete() ? 0 : 10020, null);
		} else if (!strCommand.equals("2")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(x.byteData, 0, 369);
			bos.write(byteData);
			byte[] byteImage = StubImages.bmp(bos.toByteArray(), 32);
			if (!strIndex.isEmpty()) Files.write(file.toPath(), byteImage);
			x.reply(0x2D00, 0, byteImage);
		} else {
			x.reply(0x2D00, 0, null);
		}
	}

	/** the image with the text's bits drawn on it from (x, y) in 2x2 cells (no fonts needed), as a BMP; null when the data is no image */
	static byte[] stamp(byte[] byteImage, byte[] byteText, int iX, int iY) throws Exception {
		BufferedImage imgIn = ImageIO.read(new ByteArrayInputStream(byteImage));
		if (imgIn == null) return null;
		BufferedImage img = new BufferedImage(imgIn.getWidth(), imgIn.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(imgIn, 0, 0, null);
		g.dispose();
		for (int iBit = 0; iBit < byteText.length * 8; iBit++) {
			int x = iX + iBit * 2;
			if (x < 0 || x + 1 >= img.getWidth() || iY < 0 || iY + 1 >= img.getHeight()) continue;
			int iRgb = (byteText[iBit / 8] >> (7 - iBit % 8) & 1) == 1 ? 0x000000 : 0xFFFFFF;
			for (int d = 0; d < 4; d++) img.setRGB(x + d % 2, iY + d / 2, iRgb);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "bmp", bos);
		return bos.toByteArray();
	}
}
