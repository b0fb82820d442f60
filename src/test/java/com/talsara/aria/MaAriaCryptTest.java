/*
 * Checks that MaAriaCrypt round-trips data in three ways: through the padding byte methods,
 * through the length-keeping byte methods with 0 as the second argument, and from file to file.
 * The file methods return 0 on success and -1 when the input file does not exist.
 */
package com.talsara.aria;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaAriaCryptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testBytesAndFilesRoundTrip() throws Exception {
		// 바이트 : 공백 패딩, 256 바이트 방식은 나머지 그대로
		byte[] byteEnc = MaAriaCrypt.byteMakeEncrypt("ARIA text".getBytes());
		// The 9-byte input "ARIA text" comes back as one 16-byte block.
		assertEquals(16, byteEnc.length);
		// Decryption keeps the padding, so the 7 added bytes come back as spaces.
		assertEquals("ARIA text       ", new String(MaAriaCrypt.byteMakeDecrypt(byteEnc)));
		byte[] byteData = new byte[100];
		new Random(1).nextBytes(byteData);
		byteEnc = MaAriaCrypt.byteMaMakeEncrypt(byteData, 0);
		assertFalse(Arrays.equals(byteData, byteEnc));
		assertArrayEquals(byteData, MaAriaCrypt.byteMaMakeDecrypt(byteEnc, 0));

		// 파일 : 크기는 같고 내용은 암호화되며 복호화하면 원본
		byteData = new byte[9000];
		new Random(2).nextBytes(byteData);
		File fileOrg = tmp.newFile(), fileEnc = tmp.newFile(), fileDec = tmp.newFile();
		Files.write(fileOrg.toPath(), byteData);
		assertEquals(0, MaAriaCrypt.iMaMakeEncryptFile(fileOrg.getPath(), fileEnc.getPath()));
		byte[] byteFileEnc = Files.readAllBytes(fileEnc.toPath());
		// The encrypted file keeps the input size of 9000 bytes.
		assertEquals(9000, byteFileEnc.length);
		assertFalse(Arrays.equals(byteData, byteFileEnc));
		assertEquals(0, MaAriaCrypt.iMaMakeDecryptFile(fileEnc.getPath(), fileDec.getPath()));
		assertArrayEquals(byteData, Files.readAllBytes(fileDec.toPath()));
		// A path under the temporary root that was never created gives -1.
		assertEquals(-1, MaAriaCrypt.iMaMakeEncryptFile(new File(tmp.getRoot(), "none").getPath(), fileDec.getPath()));
	}
}
