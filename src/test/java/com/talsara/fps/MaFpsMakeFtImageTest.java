/*
 * Sends a flat grey 60 by 40 PNG through strMaMakeFtImage to an FtImage StubServer. It checks the
 * BMP written to the given path: same size as the input, corner pixel changed, centre pixel still
 * the input grey.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaFpsMakeFtImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeFtImage() throws Exception {
		StubServer server = StubServer.start(0, "FtImage");
		try {
			BufferedImage imgIn = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
			// Every pixel starts as 0x808080, so any pixel that differs was changed by the
			// processing.
			for (int y = 0; y < 40; y++) for (int x = 0; x < 60; x++) imgIn.setRGB(x, y, 0x808080);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(imgIn, "png", bos);
			File fileFt = new File(tmp.getRoot(), "ft.bmp");
			assertEquals("00000", new MaFpsMakeFtImage().strMaMakeFtImage("", 0, "127.0.0.1", server.getPort(), bos.toByteArray(),
				"CERT-DATA".getBytes(), new byte[0], fileFt.getPath(), "FPSKEY-01", 1));
			BufferedImage img = ImageIO.read(fileFt);
			assertEquals(60, img.getWidth());
			assertEquals(40, img.getHeight());
			// The & 0xFFFFFF mask drops the alpha byte that getRGB returns. (0,0) must differ from
			// the input while (30,30) must not, so the change reaches the corner but not the
			// centre.
			assertNotEquals(0x808080, img.getRGB(0, 0) & 0xFFFFFF);
			assertEquals(0x808080, img.getRGB(30, 30) & 0xFFFFFF);
		} finally {
			server.stop();
		}
	}
}
