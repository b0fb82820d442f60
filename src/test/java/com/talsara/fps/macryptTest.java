/*
 * Tests macrypt against a Crypt StubServer started fresh for each test. byteMaCrypt encrypts and
 * decrypts a byte array through the server, and iMaCrypt does the same from file to file; both
 * round trips must give back the 5000 input bytes. The last test checks the error strings for a
 * reply with a padded length field and for a send the server cuts off.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.PacketDefine;
import com.talsara.stub.StubServer;

public class macryptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start(0, "Crypt");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void testBytesAndFilesRoundTrip() throws Exception {
		macrypt czCrypt = new macrypt();
		int iPort = server.getPort();
		byte[] bytePlain = new byte[5000];
		// Values run 0 to 250 and then repeat; byte 251, for example, is 0 again.
		for (int i = 0; i < bytePlain.length; i++) bytePlain[i] = (byte)(i % 251);

		byte[] byteEnc = czCrypt.byteMaCrypt("127.0.0.1", iPort, Cipher.ENCRYPT_MODE, "", bytePlain);
		// Ciphertext must be longer than the input and differ from it over the input's length;
		// decrypting it must restore the input exactly.
		assertTrue(byteEnc.length > bytePlain.length);
		assertFalse(Arrays.equals(bytePlain, Arrays.copyOf(byteEnc, bytePlain.length)));
		assertArrayEquals(bytePlain, czCrypt.byteMaCrypt("127.0.0.1", iPort, Cipher.DECRYPT_MODE, "", byteEnc));

		File fileIn = tmp.newFile("plain.bin");
		Files.write(fileIn.toPath(), bytePlain);
		File fileEnc = new File(tmp.getRoot(), "plain.enc");
		File fileDec = new File(tmp.getRoot(), "plain.dec");
		// iMaCrypt returns 0 on success and writes its result to the second path.
		assertEquals(0, czCrypt.iMaCrypt("127.0.0.1", iPort, Cipher.ENCRYPT_MODE, fileIn.getPath(), fileEnc.getPath()));
		assertEquals(0, czCrypt.iMaCrypt("127.0.0.1", iPort, Cipher.DECRYPT_MODE, fileEnc.getPath(), fileDec.getPath()));
		assertArrayEquals(bytePlain, Files.readAllBytes(fileDec.toPath()));
	}

	@Test
	public void testPaddedReplyAndDroppedSend() throws Exception {
		macrypt czCrypt = new macrypt();
		// 길이 칸이 공백으로 채워진 응답: 오류 코드를 돌려주고 연결을 끊는다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 4096 + 10, PacketDefine.makePacket(0x3302, "0000016        "));
			// Errors come back as the code's bytes in place of data, so the array is turned into a
			// string.
			assertEquals("10017", new String(czCrypt.byteMaCrypt("127.0.0.1", ss.getLocalPort(), Cipher.ENCRYPT_MODE, "", new byte[10])));
			assertTrue(closed.get());
		}
		// 데이터를 보내는 중 서버가 끊으면 응답을 기다리지 않고 쓰기 오류를 돌려준다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The peer thread takes 4096 bytes and then drops the connection. 64 << 20 is
			// 67,108,864 bytes, so the client is still writing when that happens and reports
			// 10015.
			Thread t = MaTestPeer.reset(ss, 4096);
			assertEquals("10015", new String(czCrypt.byteMaCrypt("127.0.0.1", ss.getLocalPort(), Cipher.ENCRYPT_MODE, "", new byte[64 << 20])));
			// The bounded join keeps a stuck peer thread from blocking the test forever.
			t.join(10000);
		}
	}
}
