package com.talsara.fps;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaFpsMakeSignTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testSignImageAndCertificate() throws Exception {
		StubServer server = StubServer.start(0, "Sign");
		try {
			MaFpsMakeSign czSign = new MaFpsMakeSign();
			String strRet = czSign.strGenSign(1, 1, "계약서 서명 2024", "127.0.0.1", server.getPort(), 20, 5, "TALS", "OSS1", 7,
				"SIGN-STROKES-0123456789".getBytes(), tmp.getRoot().getPath());
			assertEquals("00000", strRet.substring(0, 5));
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(strRet.substring(5))));
			assertEquals(20 * 4, img.getWidth());

			File fileCert = new File(tmp.getRoot(), "cert.der");
			assertEquals("00000", czSign.strGetCertificate("127.0.0.1", server.getPort(), "TALSARA", fileCert.getPath()));
			try (FileInputStream in = new FileInputStream(fileCert)) {
				X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
				assertEquals("CN=TALSARA", cert.getSubjectX500Principal().getName());
			}
		} finally {
			server.stop();
		}
	}
}
