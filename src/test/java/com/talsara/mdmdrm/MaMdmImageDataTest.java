package com.talsara.mdmdrm;

import static org.junit.Assert.*;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaMdmImageDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeAndDeleteImage() throws Exception {
		StubServer server = StubServer.start(0, "MdmImage");
		try {
			MaMdmImageData czImage = new MaMdmImageData();
			byte[] byteDoc = "document page 1 of the MDM data".getBytes();
			String strIndex = tmp.getRoot().getName() + ".img";
			assertTrue(czImage.strMaMakeImage("127.0.0.1", server.getPort(), byteDoc, strIndex).startsWith("00000BM"));

			File fileImage = new File(tmp.getRoot(), "page1.bmp");
			assertEquals("00000", czImage.strMaMakeMdmImage(fileImage.getPath(), "127.0.0.1", server.getPort(), "kim", "ORG1", "GRP1",
				"20240101", "detail", 1, 1, 3, 1, 0, byteDoc, ""));
			assertEquals(128, ImageIO.read(fileImage).getWidth());

			assertEquals("00000", czImage.strMaDelImage("127.0.0.1", server.getPort(), strIndex));
			assertEquals("10020", czImage.strMaDelImage("127.0.0.1", server.getPort(), strIndex));
		} finally {
			server.stop();
		}
	}
}
