/*
 * Calls strMaFpsMake2DAINT with a template file. A template with a [2D] section gives "0" and
 * writes an image 40 pixels wide at the output path. An empty template gives "90001".
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** strMaFpsMake2DAINT through the native stand-in (stubs/native, loaded from java.library.path) */
public class MaFpsMake2DCodeAINativeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void templateMergedAndImageWritten() throws Exception {
		File fileTemplate = tmp.newFile("template.cfg"), fileOut = new File(tmp.getRoot(), "code.bmp");
		Files.write(fileTemplate.toPath(), "[2D]\nconfig=ConfValue\noutput=copyfile:FileName\n".getBytes());
		assertEquals("0", new MaFpsMake2DCodeAI().strMaFpsMake2DAINT("", "config", 0, 10, "AAAA", "BBBB", "", "",
				fileTemplate.getPath(), "", fileOut.getPath()));
		// The width is read back from the written file, so the check fails if nothing readable was
		// written there.
		assertEquals(40, ImageIO.read(fileOut).getWidth());
	}

	@Test
	public void emptyTemplateGivesParameterError() throws Exception {
		// The empty template file is created in the call itself, so only its emptiness differs
		// from the first test.
		assertEquals("90001", new MaFpsMake2DCodeAI().strMaFpsMake2DAINT("", "config", 0, 10, "AAAA", "BBBB", "", "",
				tmp.newFile("empty.cfg").getPath(), "", tmp.getRoot() + "/code.bmp"));
	}
}
