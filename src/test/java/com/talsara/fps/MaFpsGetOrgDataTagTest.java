/*
 * Renders getorgdata.jsp with an output file and no=7, then expects the file to hold "주문서 7"
 * encoded as EUC-KR, byte for byte.
 */
package com.talsara.fps;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaFpsGetOrgDataTagTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesTheBodyInTheCharacterSetAsked() throws Exception {
		File file = new File(tmp.getRoot(), "org.html");
		MaJspPages.render("getorgdata.jsp", "file", file.getPath(), "no", "7");
		assertArrayEquals("주문서 7".getBytes("EUC-KR"), Files.readAllBytes(file.toPath()));
	}
}
