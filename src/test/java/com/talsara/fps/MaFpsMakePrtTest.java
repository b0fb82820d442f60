package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.talsara.stub.StubServer;

public class MaFpsMakePrtTest {

	@Test
	public void testPrintDataSizedAndUntilClose() throws Exception {
		StubServer server = StubServer.start(0, "Prt");
		try {
			MaFpsMakePrt czPrt = new MaFpsMakePrt();
			byte[] byteOrg = "%PDF-1.4 print this page".getBytes();
			ByteArrayOutputStream bosSized = new ByteArrayOutputStream();
			assertEquals("00000", czPrt.strMaMakePrtData("1", "127.0.0.1", server.getPort(), "HP-01", byteOrg, "CERT-1".getBytes(), bosSized));
			String strJob = bosSized.toString("ISO-8859-1");
			assertTrue(strJob, strJob.contains("JOB NAME=\"HP-01\"") && strJob.contains("%PDF-1.4 print this page"));

			// 길이 0 응답: 서버가 닫을 때까지 읽는다
			ByteArrayOutputStream bosStream = new ByteArrayOutputStream();
			assertEquals("00000", czPrt.strMaMakePrtData("2", "127.0.0.1", server.getPort(), "HP-01", byteOrg, "CERT-1".getBytes(), bosStream));
			assertArrayEquals(bosSized.toByteArray(), bosStream.toByteArray());
		} finally {
			server.stop();
		}
	}
}
