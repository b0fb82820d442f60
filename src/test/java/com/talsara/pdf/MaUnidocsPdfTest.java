package com.talsara.pdf;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaUnidocsPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeUnidocs2DBarcode() throws Exception {
		StubServer server = StubServer.start(0, "Unidocs");
		try {
			Files.write(new File(tmp.getRoot(), "SP2001.PDF").toPath(), "%PDF-1.4 Unidocs original".getBytes());
			assertEquals("00000", new MaUnidocsPdf().strMaMakeUnidocs2DBarcode("127.0.0.1", server.getPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertEquals(8 * 3 * 4, ImageIO.read(new File(tmp.getRoot(), "TEST1.png")).getWidth());
		} finally {
			server.stop();
		}
	}
}
