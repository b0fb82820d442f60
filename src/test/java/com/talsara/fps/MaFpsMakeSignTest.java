/*
 * Covers MaFpsMakeSign against a Sign StubServer. strGenSign returns a five-character code
 * followed by a Base64 image, and strGetCertificate writes a DER certificate to a file. A second
 * test answers each request with a padded length field from a one-shot socket and expects code
 * 10017 and a closed connection.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.SmallPacketDefine;
import com.talsara.stub.StubServer;

public class MaFpsMakeSignTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testSignImageAndCertificate() throws Exception {
		StubServer server = StubServer.start(0, "Sign");
		try {
			MaFpsMakeSign czSign = new MaFpsMakeSign();
			// The image that comes back must be four times the 20 passed here in width.
			String strRet = czSign.strGenSign(1, 1, "계약서 서명 2024", "127.0.0.1", server.getPort(), 20, 5, "TALS", "OSS1", 7,
				"SIGN-STROKES-0123456789".getBytes(), tmp.getRoot().getPath());
			assertEquals("00000", strRet.substring(0, 5));
			// Everything after the five-character code is Base64 of an image that ImageIO can
			// read.
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(strRet.substring(5))));
			assertEquals(20 * 4, img.getWidth());

			File fileCert = new File(tmp.getRoot(), "cert.der");
			assertEquals("00000", czSign.strGetCertificate("127.0.0.1", server.getPort(), "TALSARA", fileCert.getPath()));
			try (FileInputStream in = new FileInputStream(fileCert)) {
				// The file must parse as an X.509 certificate whose subject is CN= followed by the
				// name passed in.
				X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
				assertEquals("CN=TALSARA", cert.getSubjectX500Principal().getName());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void testPaddedReplyDisconnects() throws Exception {
		MaFpsMakeSign czSign = new MaFpsMakeSign();
		// 길이 칸이 공백으로 채워진 응답: 오류 코드를 돌려주고 연결을 끊는다
		for (int iSig : new int[] { 0x3800, 0x4300 }) {
			try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				// These replies use SmallPacketDefine. The peer reads 1024 + 4 bytes for
				// strGenSign, where 4 is the length of "SIGN", and 1024 for strGetCertificate.
				FutureTask<Boolean> closed = MaTestPeer.answer(ss, iSig == 0x3800 ? 1024 + 4 : 1024, SmallPacketDefine.makePacket(iSig, "0000016        "));
				String strRet = iSig == 0x3800
					? czSign.strGenSign(1, 1, "msg", "127.0.0.1", ss.getLocalPort(), 20, 5, "TALS", "OSS1", 7, "SIGN".getBytes(), tmp.getRoot().getPath())
					: czSign.strGetCertificate("127.0.0.1", ss.getLocalPort(), "TALSARA", new File(tmp.getRoot(), "c.der").getPath());
				assertEquals("10017", strRet);
				assertTrue(closed.get());
			}
		}
	}
}
