package com.talsara.pdf;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.stub.StubServer;

public class MaUnidocsPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testMakeUnidocs2DBarcode() throws Exception {
		StubServer server = StubServer.start(0, "Unidocs");
		try {
			Files.write(new File(tmp.getRoot(), "SP2001.PDF").toPath(), "%PDF-1.4 Unidocs original".getBytes());
			assertEquals("00000", new MaUnidocsPdf().strMaMakeUnidocs2DBarcode("127.0.0.1", server.getPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertEquals(8 * 3 * 4, ImageIO.read(new File(tmp.getRoot(), "TEST1.png")).getWidth());
		} finally {
			server.stop();
		}
	}

	@Test
	public void testConnectionClosedAfterReply() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			FutureTask<Boolean> closed = answer(ss, 4096, 4096, 0x2C00, "000000000000042");
			assertEquals("00000", new MaUnidocsPdf().strMaMakeUnidocs2DBarcode("127.0.0.1", ss.getLocalPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertTrue(closed.get());
		}
	}

	@Test
	public void testNoReplyInTimeIsReadError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			MaUnidocsPdf czPdf = new MaUnidocsPdf();
			czPdf.bSetSocketTimeOut(1);
			FutureTask<Boolean> closed = answer(ss, 4096, 4096, 0x2C00, null);
			assertEquals("10016", czPdf.strMaMakeUnidocs2DBarcode("127.0.0.1", ss.getLocalPort(), tmp.getRoot().getPath(),
				"SP2001.PDF", 3, 4, "TEST1.png"));
			assertTrue(closed.get());
		}
	}

	/** answers one request of iRequest bytes with a zero-filled reply header of iHeader bytes (none when null); true when the client then closes */
	static FutureTask<Boolean> answer(ServerSocket ss, int iRequest, int iHeader, int iSig, String strReply) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> {
			try (Socket socket = ss.accept()) {
				socket.setSoTimeout(3000);
				new DataInputStream(socket.getInputStream()).readFully(new byte[iRequest]);
				if (strReply != null) socket.getOutputStream().write(ByteBuffer.allocate(iHeader).putInt(iSig).put(strReply.getBytes()).array());
				return socket.getInputStream().read() == -1;
			} catch (SocketTimeoutException e) {
				return false;
			}
		});
		new Thread(task).start();
		return task;
	}
}
