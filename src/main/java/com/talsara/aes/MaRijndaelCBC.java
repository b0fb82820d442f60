package com.talsara.aes;

import java.security.SecureRandom;

/**
 * CBC 초기값(IV) 생성에 쓰는 난수 (MaInitialValue)
 */
public class MaRijndaelCBC {

	private static final SecureRandom rndSecure = new SecureRandom();

	/**
	 * Returns a uniform value in -128..127 from one shared SecureRandom.
	 */
	public static byte getRandomByte() {
		return (byte)rndSecure.nextInt(256);
	}
}
