package com.talsara.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.talsara.fps.MaFpsMake2DCodeTest.IP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaFpsMake2DCodeAITest {

	static StubServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws IOException {
		server = StubServer.start(0, "Fps2DAI");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static int iWidth(byte[] byteImage) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(byteImage)).getWidth();
	}

	@Test
	public void contentFileToImageFile() throws Exception {
		File fileContent = tmp.newFile("content.txt"), fileImage = new File(tmp.getRoot(), "out.img");
		Files.write(fileContent.toPath(), "ConfValue content of the document copyfile:FileName".getBytes());
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAI(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				fileContent.getPath(), fileImage.getPath(), "copy.pdf"));
		assertEquals(40, iWidth(Base64.getDecoder().decode(Files.readAllBytes(fileImage.toPath()))));
	}

	@Test
	public void exReturnsImageText() throws Exception {
		String strResult = new MaFpsMake2DCodeAI().strGen2DCodeAIEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"content of the document", "copy.pdf", "template", "watermark", "font");
		assertEquals("00000", strResult.substring(0, 5));
		assertEquals(40, iWidth(Base64.getDecoder().decode(strResult.substring(5))));
	}

	@Test
	public void nonActiveBmpPerPdfPage() throws Exception {
		File filePdf = tmp.newFile("in.pdf");
		Files.write(filePdf.toPath(), MaFpsMake2DCodeTest.bytePdf("page one", "page two"));
		String strOut = tmp.getRoot() + "/ai";
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActive(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"content of the document", "copy.pdf", "template", "watermark", "font", "BMP", filePdf.getPath(), "user",
				"meta data block".getBytes(), "meta", strOut));
		assertEquals(40, ImageIO.read(new File(strOut + "0.bmp")).getWidth());
		assertEquals(40, ImageIO.read(new File(strOut + "1.bmp")).getWidth());
		assertFalse(new File(strOut + "2.bmp").exists());
	}

	@Test
	public void nonActiveExStreamed() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				"binary content".getBytes(), "copy.pdf", "template", "watermark", "font", "BMP", "NONE", "0", "0".getBytes(), "", "", 1, bos));
		byte[] byteBundle = bos.toByteArray();
		assertEquals("0000000001", new String(byteBundle, 0, 10));
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(byteBundle, 20, byteBundle.length - 20)).getWidth());
	}

	@Test
	public void errors() throws Exception {
		MaFpsMake2DCodeAI codeAI = new MaFpsMake2DCodeAI();
		assertEquals("90001", codeAI.strGen2DCodeAI(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				tmp.newFile("empty.txt").getPath(), tmp.getRoot() + "/x.img", "copy.pdf"));
		// 빈 데이타는 서버가 거절한다
		assertEquals("90001", codeAI.strGen2DCodeAINonActiveEx(IP, server.getPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
				new byte[0], "copy.pdf", "template", "watermark", "font", "BMP", "NONE", "0", "0".getBytes(), "", "", 1, new ByteArrayOutputStream()));

		try (Socket socketDown = MaFpsMake2DCodeTest.socketDown()) {
			assertEquals("10001", codeAI.strGen2DCodeAIEx(IP, socketDown.getLocalPort(), "config", 10, 3, "AAAA", "BBBB", "", "",
					"content of the document", "copy.pdf", "template", "watermark", "font"));
		}
	}
}
