package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		for (int i = 0; i < bytePlain.length; i++) bytePlain[i] = (byte)(i % 251);

		byte[] byteEnc = czCrypt.byteMaCrypt("127.0.0.1", iPort, Cipher.ENCRYPT_MODE, "", bytePlain);
		assertTrue(byteEnc.length > bytePlain.length);
		assertFalse(Arrays.equals(bytePlain, Arrays.copyOf(byteEnc, bytePlain.length)));
		assertArrayEquals(bytePlain, czCrypt.byteMaCrypt("127.0.0.1", iPort, Cipher.DECRYPT_MODE, "", byteEnc));

		File fileIn = tmp.newFile("plain.bin");
		Files.write(fileIn.toPath(), bytePlain);
		File fileEnc = new File(tmp.getRoot(), "plain.enc");
		File fileDec = new File(tmp.getRoot(), "plain.dec");
		assertEquals(0, czCrypt.iMaCrypt("127.0.0.1", iPort, Cipher.ENCRYPT_MODE, fileIn.getPath(), fileEnc.getPath()));
		assertEquals(0, czCrypt.iMaCrypt("127.0.0.1", iPort, Cipher.DECRYPT_MODE, fileEnc.getPath(), fileDec.getPath()));
		assertArrayEquals(bytePlain, Files.readAllBytes(fileDec.toPath()));
	}
}
