/*
 * Serves files from a loopback HttpServer to test WebFileDownload.download. A 200 response with
 * 5000 random bytes must be saved unchanged at the given path. A 404 response must make the call
 * throw IOException.
 */
package com.talsara.fnets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class WebFileDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testDownloadFromLoopbackServer() throws Exception {
		byte[] byteData = new byte[5000];
		new Random(3).nextBytes(byteData);
		// Port 0 lets the system pick a free port, which getAddress reads back when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/doc.bin", x -> {
			// The length is declared, so the body is sent with a fixed Content-Length.
			x.sendResponseHeaders(200, byteData.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(byteData);
			}
		});
		server.start();
		try {
			File fileOut = new File(tmp.getRoot(), "doc.bin");
			WebFileDownload.download("http://127.0.0.1:" + server.getAddress().getPort() + "/files/doc.bin", fileOut.getPath());
			assertArrayEquals(byteData, Files.readAllBytes(fileOut.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void testFailedDownloadIsReported() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", x -> {
			// A length of -1 sends the 404 with no body at all.
			x.sendResponseHeaders(404, -1);
			x.close();
		});
		server.start();
		try {
			File fileOut = new File(tmp.getRoot(), "missing.bin");
			// Only the exception type is checked, not whether a file was left at the output path.
			assertThrows(IOException.class, () -> WebFileDownload.download("http://127.0.0.1:" + server.getAddress().getPort() + "/files/missing.bin", fileOut.getPath()));
		} finally {
			server.stop(0);
		}
	}
}
