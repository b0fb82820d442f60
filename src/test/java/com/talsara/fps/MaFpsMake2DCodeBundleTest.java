/*
 * Checks how MaFpsMake2DCode reads a page bundle built by StubImages. iGet2DImagePageCount parses
 * the header at a given offset, returns the offset just past the bundle, and keeps the page count
 * and image size on the object. byteGet2DImage then uses them to pull out one page by its 1-based
 * number. A null page in the bundle reads back as null.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import com.talsara.stub.StubImages;

public class MaFpsMake2DCodeBundleTest {

	private final byte[] byteImg1 = StubImages.bmp("page one".getBytes(), 8);
	private final byte[] byteImg3 = StubImages.bmp("page three".getBytes(), 8);

	@Test
	public void testPageCountAndImages() throws Exception {
		// 3 페이지 : 이미지, "NO", 이미지
		byte[] byteBundle = StubImages.bundle(Arrays.asList(byteImg1, null, byteImg3));
		MaFpsMake2DCode czCode = new MaFpsMake2DCode();
		// The return value is the end offset of the bundle, here its full length because it starts
		// at 0. The page count and image size stay on the object for the calls below.
		assertEquals(byteBundle.length, czCode.iGet2DImagePageCount(byteBundle, 0, 0));
		assertEquals(3, czCode.iGetBarcodePageCount());
		assertEquals(byteImg1.length, czCode.iGetBarcodeImageSize());
		assertArrayEquals(byteImg1, czCode.byteGet2DImage(byteBundle, 1, 3, byteImg1.length, 0));
		assertNull(czCode.byteGet2DImage(byteBundle, 2, 3, byteImg1.length, 0));
		assertArrayEquals(byteImg3, czCode.byteGet2DImage(byteBundle, 3, 3, byteImg1.length, 0));
	}

	@Test
	public void testSubSectionAfterBundle() throws Exception {
		// 본 묶음 뒤의 부가 영역 : 플래그(1) + 페이지수(9) + 크기(10) + 페이지들
		byte[] byteMain = StubImages.bundle(Arrays.asList(byteImg1, byteImg3));
		byte[] byteSub = StubImages.bundle(Arrays.asList(null, byteImg3));
		// Overwriting the first byte marks this second bundle as the sub section; the rest of its
		// header stays as bundle() wrote it.
		byteSub[0] = '1';
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(byteMain);
		bos.write(byteSub);
		byte[] byteAll = bos.toByteArray();
		MaFpsMake2DCode czCode = new MaFpsMake2DCode();
		// Reading from offset 0 stops at the end of the main bundle, which is exactly where the
		// sub section begins.
		int iSubOffset = czCode.iGet2DImagePageCount(byteAll, 0, 0);
		assertEquals(byteMain.length, iSubOffset);
		// Mode 1 at that offset parses the sub section and ends at the end of the whole array; the
		// page count kept afterwards is the sub section's.
		assertEquals(byteAll.length, czCode.iGet2DImagePageCount(byteAll, 1, iSubOffset));
		assertEquals(2, czCode.iGetBarcodePageCount());
		// Page numbers count from 1 within the sub section, so page 1 here is its null entry.
		assertNull(czCode.byteGet2DImage(byteAll, 1, 2, byteImg3.length, iSubOffset));
		assertArrayEquals(byteImg3, czCode.byteGet2DImage(byteAll, 2, 2, byteImg3.length, iSubOffset));
	}
}
