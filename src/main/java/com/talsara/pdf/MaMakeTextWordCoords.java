package com.talsara.pdf;

/**
 * word class
 */
public class MaMakeTextWordCoords {
	/**
	 * Coordinates are in the same units as the source characters; width and height are measured
	 * from x and y, which never move once set.
	 */
	double x;
	double y;
	String wr;
	double width;
	double height;
	double fontsize;
	int pg;
	int ln;

	/**
	 * @param wr
	 *            문자열
	 * @param x
	 *            문자열의 수평 위치
	 * @param y
	 *            문자열의 수직 위치
	 * @param width
	 *            문자열의 폭
	 * @param height
	 *            문자열의 높이
	 * @param fontsize
	 *            문자열의 폰트
	 * @param pg
	 *            문자열의 페이지 번호
	 * @param ln
	 *            문자열의 라인
	 */
	public MaMakeTextWordCoords(String wr, double x, double y, double width, double height, double fontsize, int pg, int ln) {
		this.x = x;
		this.y = y;
		this.wr = wr;
		this.width = width;
		this.height = height;
		this.fontsize = fontsize;
		this.pg = pg;
		this.ln = ln;
	}

	public MaMakeTextWordCoords() {
		super();
	}

	/**
	 * @param ln
	 *            라인 번호
	 * @param chr
	 *            글 자
	 */
	public MaMakeTextWordCoords(MaMakeTextCharCoords chr, int ln) {
		super();
		this.x = chr.x;
		this.y = chr.y;
		this.wr = chr.ch;
		this.width = chr.width;
		this.height = chr.height;
		this.fontsize = chr.fontsize;
		this.pg = chr.pg;
		this.ln = ln;
	}

	/**
	 * 스트링(wo.wr) 초기화
	 */
	public void clearWr() {
		this.wr = "";
	}

	/**
	 * word 정보변환 메서드
	 */
	public void trim() {
		// wr must not be null. An empty word is left empty, so it gains no separator.
		if (!wr.equals("")) {
			// More than one whitespace character trimmed from the ends gives a tab, otherwise a
			// space: "ab   " becomes "ab\t", while "ab " and "ab" both become "ab ".
			if (this.wr.length() - this.wr.trim().length() > 1) {
				this.wr = this.wr.trim() + "\t";
			} else {
				this.wr = this.wr.trim() + " ";
			}
		}
	}

	/**
	 * word 좌표 추가 메서드
	 * 
	 * @param wo
	 *            글 정보
	 */
	public void add(MaMakeTextWordCoords wo) {
		wr = wr + wo.wr;
		// Extends the box to the farther right edge. With x=10, width=5, wo.x=20, wo.width=4,
		// width becomes 14.
		width = Math.max(x + width, wo.x + wo.width) - x;
		height = Math.max(y + height, wo.y + wo.height) - y;
	}

	/**
	 * trim으로 이어줌
	 * 
	 * @param wo
	 *            word 좌표
	 */
	public void addTrim(MaMakeTextWordCoords wo) {
		// Trimming before and after the append leaves exactly one separator at the join and one at
		// the end.
		this.trim();
		this.wr = this.wr + wo.wr;
		this.trim();
		width = Math.max(x + width, wo.x + wo.width) - x;
		height = Math.max(y + height, wo.y + wo.height) - y;
	}

	/**
	 * 각 문자열에 추가하는 메서드
	 * 
	 * @param L
	 *            문자열
	 */
	public void addLetter(String L) {
		wr = wr + L;
	}

	/**
	 * 글 정보의 좌표를 추가하는 메서드
	 * 
	 * @param L
	 *            글 정보
	 */
	public void addLetter(MaMakeTextCharCoords L) {
		wr = wr + L.ch;
		// Only the width grows; the height is unchanged and no gap between letters is counted.
		width += L.width;
	}

}
