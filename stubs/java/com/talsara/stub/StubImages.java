package com.talsara.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the TalsaRa 2D-code renderer: draws plain BMP images whose cells come from the data sent
 * (not a real 2D code), and packs them into the 2D image bundle the clients read:
 * pageCount (10 digits), imageSize (10 digits), then per page "NO" or imageSize bytes of a BMP.
 */
public class StubImages {

	/** a BMP of iCells x iCells cells of 4x4 pixels, black where a bit of the data's SHA-256 chain is set */
	public static byte[] bmp(byte[] byteData, int iCells) {
		try {
			int iSize = iCells * 4;
			BufferedImage img = new BufferedImage(iSize, iSize, BufferedImage.TYPE_INT_RGB);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] byteBits = md.digest(byteData);
			for (int iCell = 0; iCell < iCells * iCells; iCell++) {
				int iBit = iCell % (byteBits.length * 8);
				if (iBit == 0 && iCell > 0) byteBits = md.digest(byteBits);
				boolean bBlack = (byteBits[iBit / 8] >> (iBit % 8) & 1) == 1;
				int x = (iCell % iCells) * 4, y = (iCell / iCells) * 4;
				for (int dy = 0; dy < 4; dy++)
					for (int dx = 0; dx < 4; dx++)
						img.setRGB(x + dx, y + dy, bBlack ? 0x000000 : 0xFFFFFF);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "bmp", bos);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the bundle: every image must have the same size; a null page is written as "NO" */
	public static byte[] bundle(List<byte[]> listPages) throws IOException {
		int iImageSize = 0;
		for (byte[] bytePage : listPages) if (bytePage != null) iImageSize = bytePage.length;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(String.format("%010d%010d", listPages.size(), iImageSize).getBytes("US-ASCII"));
		for (byte[] bytePage : listPages) bos.write(bytePage == null ? "NO".getBytes("US-ASCII") : bytePage);
		return bos.toByteArray();
	}
}
