/*
 * Builds a 100 by 50 PNG of one colour and has MaMdmSecuImageData turn it into a bitmap file,
 * using a local StubServer with the MdmImage role on a free port. It then checks the result code,
 * the width, and that the pixel at (10, 20) changes while the one at (5, 5) keeps the source
 * colour. The server is stopped in finally, so a failed assertion does not leave it listening.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaMdmSecuImageDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeSecuImage() throws Exception {
		StubServer server = StubServer.start(0, "MdmImage");
		try {
			BufferedImage imgIn = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 50; y++) for (int x = 0; x < 100; x++) imgIn.setRGB(x, y, 0x3060A0);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(imgIn, "png", bos);
			File fileOut = new File(tmp.getRoot(), "secu.bmp");
			// The last two arguments, 10 and 20, match the pixel that is expected to change below,
			// while (5, 5) must keep the source colour.
			assertEquals("00000", new MaMdmSecuImageData().strMaMakeMdmSecuImage(fileOut.getPath(), bos.toByteArray(), "127.0.0.1",
				server.getPort(), "DEV01", 2, 1, "TalsaRa", 10, 20));
			BufferedImage img = ImageIO.read(fileOut);
			assertEquals(100, img.getWidth());
			// The mask 0xFFFFFF drops the alpha byte that getRGB returns, so only the colour is
			// compared.
			assertEquals(0x3060A0, img.getRGB(5, 5) & 0xFFFFFF);
			assertNotEquals(0x3060A0, img.getRGB(10, 20) & 0xFFFFFF);
		} finally {
			server.stop();
		}
	}
}
