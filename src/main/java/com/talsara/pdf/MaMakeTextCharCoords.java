package com.talsara.pdf;

/**
 * character class 
 */
public class MaMakeTextCharCoords {
		/**
		 * Package-private and not final, so any class in com.talsara.pdf can change these after
		 * construction.
		 */
		double x;
		double y;
		String ch;
		double width;
		double height;
		double fontsize;
		int pg;

		/**
		* 문자 정보 생성자
		* 
		* @param ch 문자
		* @param x 문자 x 위치
		* @param y 문자 y 위치
		* @param width 문자 폭
		* @param height 문자 높이
		* @param fontsize 폰트 크기
		* @param pg 문자의 페이지 번호
		*/
		public MaMakeTextCharCoords(String ch, double x, double y, double width, double height, double fontsize, int pg) {
			super();
			// Values are stored as given, with no check on null ch, negative sizes or pg.
			this.x = x;
			this.y = y;
			this.ch = ch;
			this.width = width;
			this.height = height;
			this.fontsize = fontsize;
			this.pg = pg;
		}
	}
