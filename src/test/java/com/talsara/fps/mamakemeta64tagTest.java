/*
 * Renders makemeta.jsp with tag variant "64" through mamakemetatagTest.strMakeMeta. The written
 * file must hold code 00000 followed by Base64 of the server's meta text for document 7.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mamakemeta64tagTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheCodeAndTheServersMetaDataIntoTheFile() throws Exception {
		String strMeta = mamakemetatagTest.strMakeMeta(new File(tmp.getRoot(), "doc.meta"), "64");
		assertEquals("00000", strMeta.substring(0, 5));
		assertEquals("고지서 7 본문입니다, 금액 1234567890 원", new String(Base64.getDecoder().decode(strMeta.substring(5))));
	}
}
