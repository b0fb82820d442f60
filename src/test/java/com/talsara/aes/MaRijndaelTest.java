package com.talsara.aes;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MaRijndaelTest {

	private static final byte[] byteOrg = "TalsaRa Rijndael data, 37 bytes long!".getBytes();

	@Test
	public void testRijndaelAndMobileRoundTrip() {
		MaRijndael czRijndael = new MaRijndael();

		// 16 바이트 블록은 암호화되고, 나머지 5 바이트는 그대로 남는다
		byte[] byteEnc = czRijndael.btMaEncryptRijndael(byteOrg);
		// The length is unchanged: 37 = 2 * 16 + 5.
		assertEquals(byteOrg.length, byteEnc.length);
		assertFalse(Arrays.equals(Arrays.copyOf(byteOrg, 32), Arrays.copyOf(byteEnc, 32)));
		assertArrayEquals(Arrays.copyOfRange(byteOrg, 32, 37), Arrays.copyOfRange(byteEnc, 32, 37));
		assertArrayEquals(byteOrg, czRijndael.btMaDecryptRijndael(byteEnc));

		// MOBILE : "MAMOBILENC" + 원본 크기(10) + 16 바이트 단위로 채운 암호문
		byteEnc = czRijndael.btMaEncryptDataMOBILE(byteOrg);
		// A 20-byte header, plus the 37 bytes padded up to 48.
		assertEquals(20 + 48, byteEnc.length);
		// The original size is written as 10 zero-padded decimal digits.
		assertEquals("MAMOBILENC0000000037", new String(byteEnc, 0, 20));
		assertArrayEquals(byteOrg, czRijndael.btMaDecryptDataMOBILE(byteEnc));
	}

	@Test
	public void testStandardBlockAndBadInput() {
		MaRijndael czRijndael = new MaRijndael();
		// FIPS-197 부록 C.1 의 AES-128 시험값 : 다른 Rijndael 구현과 같은 암호문이어야 한다
		byte[] byteKey = new byte[16], bytePlain = new byte[16];
		for (int i = 0; i < 16; i++) {
			byteKey[i] = (byte)i;
			bytePlain[i] = (byte)(i * 0x11);
		}
		String strKey = new String(byteKey);
		assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", MaAesCrypt.byte2hex(czRijndael.btMaEncryptRijndael(bytePlain, strKey)));

		// 16 바이트가 아닌 키는 null, 표시가 없는 MOBILE 데이터는 그대로 돌려준다
		assertNull(czRijndael.btMaEncryptRijndael(byteOrg, "short key"));
		assertNull(czRijndael.btMaDecryptDataMOBILE(czRijndael.btMaEncryptDataMOBILE(byteOrg), "short key"));
		// assertSame: the same array instance comes back, not a copy.
		assertSame(byteOrg, czRijndael.btMaDecryptDataMOBILE(byteOrg));

		// 10 바이트보다 짧은 데이터는 그대로, 길이가 깨졌거나 잘린 MOBILE 데이터는 null
		byte[] byteShort = "short".getBytes();
		assertSame(byteShort, czRijndael.btMaDecryptDataMOBILE(byteShort));
		// A non-digit in the size field gives null.
		assertNull(czRijndael.btMaDecryptDataMOBILE("MAMOBILENC00000000x7".getBytes()));
		// Cut to 40 bytes, which is shorter than the 20 + 48 the header promises.
		assertNull(czRijndael.btMaDecryptDataMOBILE(Arrays.copyOf(czRijndael.btMaEncryptDataMOBILE(byteOrg), 40)));
	}

	@Test
	public void testBlockAddsEveryByte() {
		MaBlock czBlock = new MaBlock(4);
		czBlock.data = new byte[] {(byte)0xff, 1, 2, 3};
		// Addition carries upward by index: 0xff + 2 leaves 1 and carries 1, so the next byte
		// becomes 1 + 0 + 1 = 2.
		assertArrayEquals(new byte[] {1, 2, 2, 3}, czBlock.addByteArray(new byte[] {2, 0, 0, 0}));
	}
}
