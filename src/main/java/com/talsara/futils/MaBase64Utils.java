package com.talsara.futils;

import java.util.Base64;

/**
 * Base64 변환 (표준 Base64, 줄바꿈 없음)
 * 결과는 고정 길이 헤더 필드와 HTML에 들어간다.
 */
public class MaBase64Utils {

	public static String base64Encode(byte[] byteData) {
		return Base64.getEncoder().encodeToString(byteData);
	}

	/**
	 * The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
	 * input still decodes.
	 */
	public static byte[] base64Decode(String strData) {
		return Base64.getMimeDecoder().decode(strData);
	}

	public static byte[] base64Decode(byte[] byteData) {
		return Base64.getMimeDecoder().decode(byteData);
	}
}
