/*
 * Tests MaMakeData's packing of a signature and watermark into a Base64 string, the original file
 * it writes from packed data, and its error codes. The last test builds a GZIP object stream of
 * another serializable class under Base64. It expects 9201 and requires that the class's
 * readObject never runs.
 */
package com.talsara.EPageSafer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.futils.MaBase64Utils;

public class MaMakeDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] byteSign = "SIGNATURE-BYTES".getBytes();
	private final byte[] byteWm = "watermark: kim 2024".getBytes();

	@Test
	public void testSignWatermarkPackingAndOrgFile() throws Exception {
		MaMakeData czData = new MaMakeData();
		String strPacked = czData.strMakeSignWmData(byteSign.length, byteSign, byteWm.length, byteWm);
		// The packed result must contain only Base64 characters.
		assertTrue(strPacked.matches("[A-Za-z0-9+/=]+"));
		// Reading the watermark back takes the same signature length that was used when packing.
		assertArrayEquals(byteWm, czData.byteGetWaterMark(byteSign.length, strPacked));

		// 원본 파일 : 서명 크기(10, 뒤는 NUL) + 서명 + 묶음 안의 서명 크기(10) + 묶음 안의 서명
		File fileOrg = new File(tmp.getRoot(), "org.dat");
		byte[] byteMySign = "MYSIGN".getBytes();
		assertEquals(0, czData.iGenMaOrgFile(fileOrg.getPath(), byteMySign.length, byteMySign, byteWm.length, strPacked));
		String strFile = new String(Files.readAllBytes(fileOrg.toPath()));
		// The layout traced: "6" padded with NULs to 10 bytes, MYSIGN, "15" padded to 10, then the
		// 15 signature bytes from the packed data. The watermark is not written.
		assertEquals("6\0\0\0\0\0\0\0\0\0MYSIGN15\0\0\0\0\0\0\0\0SIGNATURE-BYTES", strFile);
	}

	@Test
	public void testUnpackErrors() {
		MaMakeData czData = new MaMakeData();
		// 워터마크 없이 묶은 데이터, 압축이 아닌 데이터
		String strSignOnly = czData.strMakeSignData(byteSign.length, byteSign);
		// The code comes back as text bytes. Data packed without a watermark gives 9002. The
		// Base64 literal, which the test's comment calls non-compressed data, gives 9201.
		assertEquals("9002", new String(czData.byteGetWaterMark(byteSign.length, strSignOnly)));
		assertEquals("9201", new String(czData.byteGetWaterMark(byteSign.length, "bm90IGd6aXA=")));
		// The file writer reports the same unpack failure as an int.
		assertEquals(9201, czData.iGenMaOrgFile(new File(tmp.getRoot(), "x").getPath(), 1, byteSign, 0, "bm90IGd6aXA="));
	}

	@Test
	public void testOrgFileWriteFailure() throws Exception {
		// 원본 파일을 만들 수 없으면 (경로가 디렉터리) 성공이 아니다
		MaMakeData czData = new MaMakeData();
		String strPacked = czData.strMakeSignWmData(byteSign.length, byteSign, byteWm.length, byteWm);
		// A directory as the target path must not yield 0.
		assertNotEquals(0, czData.iGenMaOrgFile(tmp.newFolder("dir").getPath(), 1, byteSign, byteWm.length, strPacked));
	}

	/** a serializable class other than byte[] that notes when it is read back */
	static class OtherData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so the test can see whether any instance was deserialized.
		 */
		static boolean bRead = false;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			bRead = true;
		}
	}

	@Test
	public void testOnlyByteArrayIsReadBack() throws Exception {
		// 묶은 데이터(byte[])는 그대로 읽고, 다른 클래스의 객체는 읽지 않고 압축 해제 오류로 돌려준다
		MaMakeData czData = new MaMakeData();
		// The class's own compress and uncompress must round-trip the bytes unchanged.
		assertArrayEquals(byteSign, czData.byteGZipUnCompress(czData.byteGZipCompress(byteSign)));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bos))) {
			out.writeObject(new OtherData());
		}
		String strOther = MaBase64Utils.base64Encode(bos.toByteArray());
		assertEquals("9201", new String(czData.byteGetWaterMark(byteSign.length, strOther)));
		assertEquals(9201, czData.iGenMaOrgFile(new File(tmp.getRoot(), "y").getPath(), 1, byteSign, 0, strOther));
		// A false value shows the object was refused before its readObject ran.
		assertFalse(OtherData.bRead);
	}
}
