/*
 * Checks the ^-separated configuration string that strGen2DConfigEx builds, for one copy detector
 * and for several.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaFpsMakeConfigTest {

	@Test
	public void testOneAndSeveralCopyDetectors() {
		// The expected strings fix the field order, which is not the argument order. In the single
		// case, {2} is written after the two strings, and {9} comes before 8, 5 and 6.
		MaFpsMakeConfig czConfig = new MaFpsMakeConfig();
		// 복사 방지 패턴 하나 : 한 줄에 모든 값
		assertEquals("1^1^10^20^30^40^FW^BW^2^9^8^5^6^0^",
			czConfig.strGen2DConfigEx(0, 1, 1, 1, new int[] {2}, new int[] {10}, new int[] {20}, new int[] {30}, new int[] {40},
				new String[] {"FW"}, new int[] {8}, new int[] {5}, new int[] {6}, new String[] {"BW"}, new int[] {9}));
		// 여러 개 : 기본값 + 개수, 그리고 ';' 로 나눈 패턴별 값
		assertEquals("0^1^0^0^0^0^N^N^0^0^0^0^0^1^2^;1^2^3^4^A^B^0^7^6^5^4^;11^12^13^14^C^D^1^17^16^15^14^;",
			czConfig.strGen2DConfigEx(1, 0, 1, 2, new int[] {0, 1}, new int[] {1, 11}, new int[] {2, 12}, new int[] {3, 13},
				new int[] {4, 14}, new String[] {"A", "C"}, new int[] {6, 16}, new int[] {5, 15}, new int[] {4, 14},
				new String[] {"B", "D"}, new int[] {7, 17}));
	}
}
