package com.talsara.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael (AES-128) 블록 암호 : 16 바이트 블록 하나를 암호화/복호화한다.
 * 실제 계산은 javax.crypto 의 AES 가 한다.
 */
public class Rijndael_Algorithm {

	// 키 객체를 만든다 (blockSize 는 16 바이트 블록만 쓴다)
	public Object makeKey(byte[] byteKey, int iBlockSize) {
		// Only the first 16 bytes of byteKey are used, so this is AES-128. iBlockSize is ignored,
		// and a key shorter than 16 bytes throws.
		return new SecretKeySpec(byteKey, 0, 16, "AES");
	}

	public byte[] blockEncrypt(byte[] byteIn, int iOffset, Object objKey, int iBlockSize) {
		return blockCrypt(Cipher.ENCRYPT_MODE, byteIn, iOffset, objKey);
	}

	public byte[] blockDecrypt(byte[] byteIn, int iOffset, Object objKey) {
		return blockCrypt(Cipher.DECRYPT_MODE, byteIn, iOffset, objKey);
	}

	private byte[] blockCrypt(int iMode, byte[] byteIn, int iOffset, Object objKey) {
		try {
			// ECB without padding processes exactly 16 bytes from iOffset. Any cipher failure is
			// rethrown as IllegalStateException.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(iMode, (SecretKeySpec)objKey);
			return cipher.doFinal(byteIn, iOffset, 16);
		} catch (Exception e) {
			throw new IllegalStateException("Rijndael block : " + e.getMessage(), e);
		}
	}
}
