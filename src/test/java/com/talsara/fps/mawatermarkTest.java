package com.talsara.fps;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.talsara.stub.StubServer;

public class mawatermarkTest {

	@Test
	public void testGenWaterMark() throws Exception {
		StubServer server = StubServer.start(0, "WaterMark");
		try {
			mawatermark czWm = new mawatermark();
			byte[] byteData = new byte[4000];
			for (int i = 0; i < byteData.length; i++) byteData[i] = (byte)(i * 7);
			byte[] byteMarked = czWm.byteGenWaterMark("127.0.0.1", server.getPort(), "key-kim", 3, byteData);
			assertEquals(byteData.length, byteMarked.length);
			assertFalse(Arrays.equals(byteData, byteMarked));
			// 세 바이트마다 가장 낮은 비트만 바뀐다
			for (int i = 0; i < byteData.length; i++)
				assertEquals(byteData[i] & (i % 3 == 0 ? 0xFE : 0xFF), byteMarked[i] & (i % 3 == 0 ? 0xFE : 0xFF));
			assertFalse(Arrays.equals(byteMarked, czWm.byteGenWaterMark("127.0.0.1", server.getPort(), "key-lee", 3, byteData)));
		} finally {
			server.stop();
		}
	}
}
