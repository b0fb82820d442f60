package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MiniPacketDefine;
import com.talsara.stub.StubServer;

public class masavefileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start(0, "SaveFile");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void testSaveGetCheckRenameDelete() throws Exception {
		masavefile czSave = new masavefile();
		int iPort = server.getPort();
		// 서버의 저장 폴더는 실행마다 남으므로 이름은 임시 폴더 이름으로 만든다
		String strName = tmp.getRoot().getName() + ".meta";
		String strMeta = "doc=A-1;user=김철수;pages=3";
		assertEquals("00000", czSave.strSaveMetaFile("127.0.0.1", iPort, strName, strMeta, "kim", ""));
		assertEquals("00000" + strMeta, czSave.strGetMetaFile("127.0.0.1", iPort, strName, "", ""));

		byte[] byteData = new byte[70000];
		for (int i = 0; i < byteData.length; i++) byteData[i] = (byte)(i * 31);
		File fileIn = tmp.newFile("in.bin");
		Files.write(fileIn.toPath(), byteData);
		String strBin = tmp.getRoot().getName() + ".bin";
		assertEquals("00000", czSave.strSaveMetaFileInFile("127.0.0.1", iPort, strBin, fileIn.getPath(), "kim", ""));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		assertEquals("00000", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, strBin, "", "", bos));
		assertArrayEquals(byteData, bos.toByteArray());
		File fileOut = new File(tmp.getRoot(), "out.bin");
		assertEquals("00000", czSave.strGetMetaFileAndSave("GET", "127.0.0.1", iPort, strBin, fileOut.getPath(), ""));
		assertArrayEquals(byteData, Files.readAllBytes(fileOut.toPath()));

		assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, byteData.length, 0, "", ""));
		assertEquals(10000, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, byteData.length + 1, 0, "", ""));
		assertEquals(0, czSave.iRenameMetaFile("127.0.0.1", iPort, strBin, 7, 0, "", ""));
		assertEquals(10000, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, 0, 0, "", ""));
		assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin + ".7", byteData.length, 0, "", ""));

		assertEquals("00000", czSave.strDelMetaFile("127.0.0.1", iPort, strName, "", ""));
		assertEquals("10000", czSave.strGetMetaFile("127.0.0.1", iPort, strName, "", ""));
	}

	@Test
	public void testConnectPortAndSignalErrors() throws Exception {
		masavefile czSave = new masavefile();
		int iClosedPort;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			iClosedPort = ss.getLocalPort();
		}
		assertEquals("10001", czSave.strGetMetaFile("127.0.0.1", iClosedPort, "a.meta", "", ""));
		assertEquals("90001", czSave.strSaveMetaFile("127.0.0.1", 90001, "a.meta", "x", "", ""));

		// 다른 시그널(0x3302)로 답하는 서버
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
					in.readNBytes(256);
					s.getOutputStream().write(MiniPacketDefine.makePacket(0x3302, "000000000000000"));
					in.read();
				} catch (Exception e) {
				}
			});
			t.start();
			assertEquals("10017", czSave.strDelMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "", ""));
			t.join(5000);
		}
	}

	/** 한 번 응답하는 서버: iRequest 바이트를 읽고 응답을 쓴 뒤 클라이언트가 끊는지(-1) iAfter에 남긴다 */
	private static Thread serveOnce(ServerSocket ss, int iRequest, String strHeader, String strBody, AtomicInteger iAfter) {
		iAfter.set(0);
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
				s.setSoTimeout(5000);
				in.readNBytes(iRequest);
				s.getOutputStream().write(MiniPacketDefine.makePacket(0x3303, strHeader));
				s.getOutputStream().write(strBody.getBytes());
				s.shutdownOutput();
				iAfter.set(in.read());
			} catch (Exception e) {
			}
		});
		t.start();
		return t;
	}

	@Test
	public void testEveryReplyDisconnects() throws Exception {
		masavefile czSave = new masavefile();
		AtomicInteger iAfter = new AtomicInteger();
		File fileOut = new File(tmp.getRoot(), "padded.bin");
		try (ServerSocket ss = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
			int iPort = ss.getLocalPort();
			Thread t = serveOnce(ss, 256 + 3, "000000000000000", "", iAfter);
			assertEquals("00000", czSave.strSaveMetaFile("127.0.0.1", iPort, "a.meta", "abc", "", ""));
			t.join(10000);
			assertEquals("save", -1, iAfter.get());

			t = serveOnce(ss, 256, "000000000000000", "", iAfter);
			assertEquals("00000", czSave.strDelMetaFile("127.0.0.1", iPort, "a.meta", "", ""));
			t.join(10000);
			assertEquals("del", -1, iAfter.get());

			t = serveOnce(ss, 256, "000000000000000", "", iAfter);
			assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, "a.meta", 0, 0, "", ""));
			t.join(10000);
			assertEquals("chk", -1, iAfter.get());

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t = serveOnce(ss, 256, "000000000000003", "abc", iAfter);
			assertEquals("00000", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, "a.meta", "", "", bos));
			t.join(10000);
			assertEquals("abc", bos.toString());
			assertEquals("stream", -1, iAfter.get());

			// 헤더의 길이보다 적게 받으면 성공이 아니다
			t = serveOnce(ss, 256, "000000000000100", "abc", iAfter);
			assertEquals("-555", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, "a.meta", "", "", new ByteArrayOutputStream()));
			t.join(10000);
			t = serveOnce(ss, 256, "000000000000100", "abc", iAfter);
			assertEquals("10016", czSave.strGetMetaFile("127.0.0.1", iPort, "a.meta", "", ""));
			t.join(10000);

			// 길이 칸이 공백으로 채워진 응답은 오류 코드를 돌려주고 연결을 끊는다
			t = serveOnce(ss, 256, "000003         ", "abc", iAfter);
			assertEquals("10017", czSave.strGetMetaFile("127.0.0.1", iPort, "a.meta", "", ""));
			t.join(10000);
			assertEquals("get padded", -1, iAfter.get());

			t = serveOnce(ss, 256, "000003         ", "abc", iAfter);
			assertEquals("10017", czSave.strGetMetaFileAndSave("GET", "127.0.0.1", iPort, "a.meta", fileOut.getPath(), ""));
			t.join(10000);
			assertEquals("save padded", -1, iAfter.get());
		}
	}

	@Test
	public void testDroppedSendIsAnError() throws Exception {
		masavefile czSave = new masavefile();
		// 데이터를 보내는 중 서버가 끊으면 응답을 기다리지 않고 쓰기 오류를 돌려준다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept()) {
					s.getInputStream().readNBytes(256);
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			});
			t.start();
			assertEquals("10015", czSave.strSaveMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "x".repeat(64 << 20), "", ""));
			t.join(10000);

			// 응답 헤더 대신 연결이 리셋되면 읽기 오류를 돌려준다
			t = new Thread(() -> {
				try (Socket s = ss.accept()) {
					s.getInputStream().readNBytes(256);
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			});
			t.start();
			assertEquals("10016", czSave.strGetMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "", ""));
			t.join(10000);
		}
	}
}
