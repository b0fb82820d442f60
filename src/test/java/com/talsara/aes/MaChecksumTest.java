package com.talsara.aes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaChecksumTest {

	/**
	 * strMakeHash returns the MD5 as 32 lowercase hex digits.
	 */
	@Test
	public void testMakeHashIsMd5Hex() {
		// RFC 1321 의 MD5 시험값 (앞자리 0 도 두 자리로 나온다)
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new MaChecksum().strMakeHash("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", new MaChecksum().strMakeHash("a"));
	}
}
