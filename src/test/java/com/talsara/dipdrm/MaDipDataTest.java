package com.talsara.dipdrm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.talsara.stub.StubServer;

public class MaDipDataTest {

	@Test
	public void testPutValue() throws Exception {
		StubServer server = StubServer.start(0, "Dip");
		try {
			String strDocNum = "DOC-" + System.nanoTime();
			byte[] byteData = "archive value: 계약서 원본".getBytes("MS949");
			assertEquals(MaDipData.ISUCCESS, new MaDipData().strMaDipPutValue("127.0.0.1", server.getPort(), strDocNum, "kim",
				"cn=kim,o=talsara", byteData, "", ""));
			assertArrayEquals(byteData, Files.readAllBytes(new File(StubServer.dataDir(), "dip/" + strDocNum).toPath()));
		} finally {
			server.stop();
		}
	}
}
