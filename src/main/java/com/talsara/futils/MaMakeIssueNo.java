package com.talsara.futils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 발급 번호 생성 (문서 ID, 임시 파일 이름, PDF 소유자 암호로 쓰인다)
 * 시각(밀리초) + 일련번호 + 난수 : 파일 이름에 쓸 수 있는 숫자만으로 만든다.
 */
public class MaMakeIssueNo {

	private static final AtomicInteger iSequence = new AtomicInteger();

	public static String strMaMakeIssueNumberEx() {
		String strTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// The result is 25 digits: 17 for the time, 4 for the sequence and 4 random. The sequence
		// wraps at 10000.
		int iSeq = iSequence.getAndIncrement() % 10000;
		int iRandom = (int)(Math.random() * 10000);
		return strTime + String.format("%04d%04d", iSeq, iRandom);
	}
}
