/*
 * Tests the meta tag through an embedded JSP page, and maprestream directly, each against a
 * Prestream StubServer. strMakeMeta passes the tag variant, output file, port and document number
 * 7 as request parameters, then reads back the file the page wrote. The stream form of
 * strMaPrestreamWmByte writes key and meta to an OutputStream and returns only the code. A second
 * call on the same object without the stream returns code, key and meta together.
 */
package com.talsara.fps;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class mamakemetatagTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** renders makemeta.jsp with the tag against a prestream stand-in and returns the meta file it wrote */
	static String strMakeMeta(File file, String strTag) throws Exception {
		// Each call has its own server on a free port and stops it before reading, so the file
		// must be complete by the time render returns.
		StubServer server = StubServer.start(0, "Prestream");
		try {
			MaJspPages.render("makemeta.jsp", "tag", strTag, "file", file.getPath(), "port", "" + server.getPort(), "no", "7");
		} finally {
			server.stop();
		}
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void streamsTheServersMetaDataIntoTheFile() throws Exception {
		String strMeta = strMakeMeta(new File(tmp.getRoot(), "doc.meta"), "");
		// With an empty tag, the file holds only Base64 with no result code in front, unlike the
		// "64" variant.
		assertEquals("고지서 7 본문입니다, 금액 1234567890 원", new String(Base64.getDecoder().decode(strMeta)));
	}

	@Test
	public void streamFormReturnsTheCodeWithAKeyTokenAndLeavesTheObjectAsItWas() throws Exception {
		StubServer server = StubServer.start(0, "Prestream");
		try {
			byte[] byteDoc = maprestreambase64Test.DOC.getBytes();
			maprestream maStream = new maprestream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// KEY1, the last ^-separated field of the fifth argument, is echoed in front of the
			// meta.
			assertEquals("00000", maStream.strMaPrestreamWmByte("127.0.0.1", server.getPort(), "MA", "4", "1", "01", "a^b^c^d^KEY1",
					byteDoc, byteDoc.length, "", "PATH", "160", "250", "0", "260", "0", "100", "270", "0", "0", os));
			assertEquals("KEY1" + maprestreambase64Test.meta(maprestreambase64Test.DOC), os.toString());
			// 같은 객체의 문자열 형태는 데이터를 돌려준다
			assertEquals("00000KEY1" + maprestreambase64Test.meta(maprestreambase64Test.DOC), maStream.strMaPrestreamWmByte("127.0.0.1",
					server.getPort(), "MA", "4", "1", "01", "a^b^c^d^KEY1", byteDoc, byteDoc.length, "", "PATH", "160", "250", "0", "260", "0", "100", "270", "0", "0"));
		} finally {
			server.stop();
		}
	}
}
