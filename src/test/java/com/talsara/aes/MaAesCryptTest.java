/*
 * Tests MaAesCrypt with a fixed 16-byte key. It covers whole-array encryption padded to 16 bytes,
 * the 256-byte-block mode that leaves a short tail in clear, file encryption in both modes, and
 * hex argument encryption. Random data comes from a Random seeded with its length, so every run
 * sees the same bytes.
 */
package com.talsara.aes;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaAesCryptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] byteKey = "0123456789abcdef".getBytes();

	private static byte[] byteRandom(int iLen) {
		byte[] byteData = new byte[iLen];
		new Random(iLen).nextBytes(byteData);
		return byteData;
	}

	// 파일 암호화 후 복호화해서 원본과 같은지 본다 (bMa : 256 바이트 블록 방식)
	private byte[] byteFileRoundTrip(byte[] byteOrg, boolean bMa) throws Exception {
		File fileOrg = tmp.newFile(), fileEnc = tmp.newFile(), fileDec = tmp.newFile();
		Files.write(fileOrg.toPath(), byteOrg);
		if (bMa) {
			assertEquals(0, MaAesCrypt.iMaMakeEncryptFile(byteKey, fileOrg.getPath(), fileEnc.getPath()));
			assertEquals(0, MaAesCrypt.iMaMakeDecryptFile(byteKey, fileEnc.getPath(), fileDec.getPath()));
		} else {
			assertEquals(0, MaAesCrypt.iMakeEncryptFile(byteKey, fileOrg.getPath(), fileEnc.getPath()));
			assertEquals(0, MaAesCrypt.iMakeDecryptFile(byteKey, fileEnc.getPath(), fileDec.getPath()));
		}
		// The encrypted file must differ from the original, so a plain copy cannot pass.
		assertFalse(Arrays.equals(byteOrg, Files.readAllBytes(fileEnc.toPath())));
		return Files.readAllBytes(fileDec.toPath());
	}

	@Test
	public void testBytesFilesAndArgumentsRoundTrip() throws Exception {
		// 바이트 : 16 의 배수로 공백 패딩된 채 돌아온다
		byte[] byteOrg = "TalsaRa secret text".getBytes();
		byte[] byteEnc = MaAesCrypt.byteMakeEncrypt(byteKey, byteOrg);
		// The 19 input bytes pad up to 32, and decryption returns the padding spaces with the
		// text.
		assertEquals(32, byteEnc.length);
		assertEquals("TalsaRa secret text             ", new String(MaAesCrypt.byteMakeDecrypt(byteKey, byteEnc)));

		// 256 바이트 방식 : 16 바이트 미만의 나머지는 그대로 둔다
		byte[] byteData = byteRandom(300);
		byteEnc = MaAesCrypt.byteMaMakeEncrypt(byteKey, byteData, 0);
		// For 300 bytes, the first 288 (18 blocks of 16) must change and the last 12 must stay as
		// they were.
		assertFalse(Arrays.equals(Arrays.copyOf(byteData, 288), Arrays.copyOf(byteEnc, 288)));
		assertArrayEquals(Arrays.copyOfRange(byteData, 288, 300), Arrays.copyOfRange(byteEnc, 288, 300));
		assertArrayEquals(byteData, MaAesCrypt.byteMaMakeDecrypt(byteKey, byteEnc, 0));
		// iSize 가 16 의 배수이면 앞의 iSize 바이트만 암호화, 복호화한다
		assertArrayEquals(Arrays.copyOf(byteEnc, 64), MaAesCrypt.byteMaMakeEncrypt(byteKey, byteData, 64));
		assertArrayEquals(Arrays.copyOf(byteData, 64), MaAesCrypt.byteMaMakeDecrypt(byteKey, byteEnc, 64));

		// 파일 : 두 방식 모두 원본 그대로 돌아온다
		byteData = byteRandom(10000);
		assertArrayEquals(byteData, byteFileRoundTrip(byteData, false));
		assertArrayEquals(byteData, byteFileRoundTrip(byteData, true));

		// 인자 암호화 : 16 진수 문자열
		String strHex = MaAesCrypt.strMaEncryptArgument(byteKey, "user=kim&doc=0001".getBytes());
		// The 17 argument bytes pad to 32 bytes of ciphertext, which gives 64 hex digits. trim
		// removes the padding after decryption.
		assertTrue(strHex.matches("[0-9a-f]{64}"));
		assertEquals("user=kim&doc=0001", new String(MaAesCrypt.byteMaDecryptArgument(byteKey, strHex)).trim());
	}

	@Test
	public void testFileLengthsAroundBufferEndAndMissingFile() throws Exception {
		// 원본 길이를 4096 으로 나눈 나머지가 0, 1, 4080..4095 일 때도 원본 길이대로 복호화되어야 한다
		for (int iLen : new int[] {4096, 4097, 4080, 4081, 4095, 4096 + 4090}) {
			byte[] byteData = byteRandom(iLen);
			assertArrayEquals("length " + iLen, byteData, byteFileRoundTrip(byteData, false));
			assertArrayEquals("length " + iLen, byteData, byteFileRoundTrip(byteData, true));
		}
		String strMissing = new File(tmp.getRoot(), "none.bin").getPath();
		String strOut = new File(tmp.getRoot(), "out.bin").getPath();
		// A missing input file gives -1 for both plain encryption and 256-byte-mode decryption.
		assertEquals(-1, MaAesCrypt.iMakeEncryptFile(byteKey, strMissing, strOut));
		assertEquals(-1, MaAesCrypt.iMaMakeDecryptFile(byteKey, strMissing, strOut));
	}
}
