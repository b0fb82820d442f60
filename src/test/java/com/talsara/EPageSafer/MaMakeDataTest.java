package com.talsara.EPageSafer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaMakeDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] byteSign = "SIGNATURE-BYTES".getBytes();
	private final byte[] byteWm = "watermark: kim 2024".getBytes();

	@Test
	public void testSignWatermarkPackingAndOrgFile() throws Exception {
		MaMakeData czData = new MaMakeData();
		String strPacked = czData.strMakeSignWmData(byteSign.length, byteSign, byteWm.length, byteWm);
		assertTrue(strPacked.matches("[A-Za-z0-9+/=]+"));
		assertArrayEquals(byteWm, czData.byteGetWaterMark(byteSign.length, strPacked));

		// 원본 파일 : 서명 크기(10, 뒤는 NUL) + 서명 + 묶음 안의 서명 크기(10) + 묶음 안의 서명
		File fileOrg = new File(tmp.getRoot(), "org.dat");
		byte[] byteMySign = "MYSIGN".getBytes();
		assertEquals(0, czData.iGenMaOrgFile(fileOrg.getPath(), byteMySign.length, byteMySign, byteWm.length, strPacked));
		String strFile = new String(Files.readAllBytes(fileOrg.toPath()));
		assertEquals("6\0\0\0\0\0\0\0\0\0MYSIGN15\0\0\0\0\0\0\0\0SIGNATURE-BYTES", strFile);
	}

	@Test
	public void testUnpackErrors() {
		MaMakeData czData = new MaMakeData();
		// 워터마크 없이 묶은 데이터, 압축이 아닌 데이터
		String strSignOnly = czData.strMakeSignData(byteSign.length, byteSign);
		assertEquals("9002", new String(czData.byteGetWaterMark(byteSign.length, strSignOnly)));
		assertEquals("9201", new String(czData.byteGetWaterMark(byteSign.length, "bm90IGd6aXA=")));
		assertEquals(9201, czData.iGenMaOrgFile(new File(tmp.getRoot(), "x").getPath(), 1, byteSign, 0, "bm90IGd6aXA="));
	}
}
