package com.talsara.dipdrm;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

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

	@Test
	public void testPaddedReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			FutureTask<Boolean> closed = answer(ss, 1024 + 5, 1024, 0x3900, "000005");
			assertEquals("10017", new MaDipData().strMaDipPutValue("127.0.0.1", ss.getLocalPort(), "DOC-1", "kim", "cn=kim",
				"value".getBytes(), "", ""));
			assertTrue(closed.get());
		}
	}

	/** answers one request of iRequest bytes with a zero-filled reply header of iHeader bytes; true when the client then closes */
	static FutureTask<Boolean> answer(ServerSocket ss, int iRequest, int iHeader, int iSig, String strReply) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> {
			try (Socket socket = ss.accept()) {
				socket.setSoTimeout(3000);
				new DataInputStream(socket.getInputStream()).readFully(new byte[iRequest]);
				socket.getOutputStream().write(ByteBuffer.allocate(iHeader).putInt(iSig).put(strReply.getBytes()).array());
				return socket.getInputStream().read() == -1;
			} catch (SocketTimeoutException e) {
				return false;
			}
		});
		new Thread(task).start();
		return task;
	}
}
