/*
 * Writes three pages of 2D data through MaMdmMake2DData into a file that already holds longer
 * text, then reads the file back to check the header and body layout. The calls run in the order
 * setupData, addPageData once per page, then releaseData. The last two lines check the error codes
 * that setupData returns for bad paths.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaMdmMake2DDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testDataFileLayout() throws Exception {
		File file2D = new File(tmp.getRoot(), "page2d.dat");
		// The old content is longer than the expected result, so the exact comparison below also
		// shows that the file is truncated rather than overwritten in place.
		Files.write(file2D.toPath(), "old content, longer than the new file, that must not remain".getBytes());
		MaMdmMake2DData czData = new MaMdmMake2DData();
		assertEquals(0, czData.setupData(file2D.getPath(), 3));
		// Only four of these six bytes appear in the expected output, and the recorded size is
		// 00004, so the length argument bounds how much of the array is taken.
		assertEquals(0, czData.addPageData(4, "AAAAxx".getBytes()));
		assertEquals(0, czData.addPageData(7, "BBBBBBB".getBytes()));
		assertEquals(0, czData.addPageData(2, "CC".getBytes()));
		assertEquals(0, czData.releaseData());
		// 페이지수(5) + 최대 크기(5) + 페이지별 크기(5 x 3) + 데이터
		assertEquals("00003" + "00007" + "00004" + "00007" + "00002" + "AAAABBBBBBBCC",
			new String(Files.readAllBytes(file2D.toPath())));

		// A short relative name gives -2 and a path under directories that do not exist gives -1;
		// both failures come from setupData before any page is added.
		assertEquals(-2, new MaMdmMake2DData().setupData("a.d", 1));
		assertEquals(-1, new MaMdmMake2DData().setupData(new File(tmp.getRoot(), "no/dir/x.dat").getPath(), 1));
	}
}
