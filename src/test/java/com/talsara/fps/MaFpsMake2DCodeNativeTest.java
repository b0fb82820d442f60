/*
 * Calls iGen2DCodeNT, which gets an empty host and port 0, and checks its reply against the same
 * strMeta format as the socket tests, plus code 9001 for empty data.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** iGen2DCodeNT through the native stand-in (stubs/native, loaded from java.library.path) */
public class MaFpsMake2DCodeNativeTest {

	@Test
	public void nativeTextReply() {
		byte[] byteData = "document data for the native module".getBytes();
		// The expected reply is code 0000 followed by barcode, data length and CRC-32, as
		// MaFpsMake2DCodeTest.strMeta builds them.
		assertEquals("0000" + MaFpsMake2DCodeTest.strMeta("BC-NT", byteData), new MaFpsMake2DCode().iGen2DCodeNT("", 0, "BC-NT", 12, 3,
				byteData, "key", "config", "D01", "AAAA", "BBBB", 0, "", ""));
	}

	@Test
	public void emptyInputGivesParameterError() {
		assertEquals("9001", new MaFpsMake2DCode().iGen2DCodeNT("", 0, "BC-NT", 12, 3,
				new byte[0], "key", "config", "D01", "AAAA", "BBBB", 0, "", ""));
	}
}
