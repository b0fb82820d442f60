/*
 * Tests two helpers of MaMdmDataAttachFile that need no server: a file-extension check against a
 * list file, and a string built from length-prefixed values.
 */
package com.talsara.mdmdrm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaMdmDataAttachFileInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testSupportExtension() throws Exception {
		File fileExt = tmp.newFile("ext.txt");
		Files.write(fileExt.toPath(), "doc\nhwp\npdf\n".getBytes());
		MaMdmDataAttachFile czAttach = new MaMdmDataAttachFile();
		// report.v2.hwp passes, so only the part after the last dot is matched; docx is not in the
		// list and gives -1, and a missing list file gives -3.
		assertEquals(0, czAttach.iSupportExtension("/data/in/report.v2.hwp", fileExt.getPath()));
		assertEquals(-1, czAttach.iSupportExtension("/data/in/report.docx", fileExt.getPath()));
		assertEquals(-3, czAttach.iSupportExtension("/data/in/report.pdf", new File(tmp.getRoot(), "none.txt").getPath()));
	}

	@Test
	public void testAttachDocInfoCountsBytesInCharset() {
		// 길이(5 자리)는 문자셋의 바이트 수 : "첨부" 는 KSC5601 로 4 바이트
		String strInfo = new MaMdmDataAttachFile().strMaMakeAttachDocInfo("2", "1024", "첨부", "77", "", "5", "x", "y", "KSC5601");
		// Each value is its five-digit byte length followed by the value: "1024" gives 00004 then
		// 1024, an empty value gives only 00000, and the x and y arguments do not appear.
		assertEquals("000012" + "000041024" + "00004첨부" + "0000277" + "00000" + "000015", strInfo);
	}
}
