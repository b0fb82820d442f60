/*
 * Tests the masavefile client against a StubServer started on a free port before each test and
 * stopped after it, and against loopback sockets that send one prepared reply packet or reset the
 * connection. The round-trip test chains its calls on one server, so each step depends on the one
 * before: save, read back, check size, rename, then delete. The other tests assert the string or
 * int codes returned for a refused port, an out-of-range port, an unexpected signal, short or
 * space-padded replies and a dropped send. Through the FutureTask from MaTestPeer.answer, they
 * also expect the connection to be closed after each reply.
 */
package com.talsara.fps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.MiniPacketDefine;
import com.talsara.stub.StubServer;

public class masavefileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, and getPort() hands the real one to every call
		// below.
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
		// The read reply is the five-character code followed directly by the stored text, with no
		// separator between them.
		assertEquals("00000" + strMeta, czSave.strGetMetaFile("127.0.0.1", iPort, strName, "", ""));

		byte[] byteData = new byte[70000];
		// The value i * 31 cast to a byte repeats every 256 bytes; for example, i = 9 gives 279,
		// which is stored as 23, so the 70000 bytes are far from uniform.
		for (int i = 0; i < byteData.length; i++) byteData[i] = (byte)(i * 31);
		File fileIn = tmp.newFile("in.bin");
		Files.write(fileIn.toPath(), byteData);
		String strBin = tmp.getRoot().getName() + ".bin";
		assertEquals("00000", czSave.strSaveMetaFileInFile("127.0.0.1", iPort, strBin, fileIn.getPath(), "kim", ""));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The same stored file is read back two ways, into a stream here and then into a local
		// file with the GET mode, and both must match the input byte for byte.
		assertEquals("00000", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, strBin, "", "", bos));
		assertArrayEquals(byteData, bos.toByteArray());
		File fileOut = new File(tmp.getRoot(), "out.bin");
		assertEquals("00000", czSave.strGetMetaFileAndSave("GET", "127.0.0.1", iPort, strBin, fileOut.getPath(), ""));
		assertArrayEquals(byteData, Files.readAllBytes(fileOut.toPath()));

		// A check returns 0 when the given size matches the stored size and 10000 when it does
		// not; byteData.length + 1 = 70001 gives the mismatch.
		assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, byteData.length, 0, "", ""));
		assertEquals(10000, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, byteData.length + 1, 0, "", ""));
		assertEquals(0, czSave.iRenameMetaFile("127.0.0.1", iPort, strBin, 7, 0, "", ""));
		// After the rename with 7, the old name no longer matches even size 0, while the name with
		// ".7" appended holds the full 70000 bytes.
		assertEquals(10000, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin, 0, 0, "", ""));
		assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, strBin + ".7", byteData.length, 0, "", ""));

		// Deleting the metadata file makes the next read return "10000" with no text after it.
		assertEquals("00000", czSave.strDelMetaFile("127.0.0.1", iPort, strName, "", ""));
		assertEquals("10000", czSave.strGetMetaFile("127.0.0.1", iPort, strName, "", ""));
	}

	@Test
	public void testConnectPortAndSignalErrors() throws Exception {
		masavefile czSave = new masavefile();
		int iClosedPort;
		// Binding port 0 and closing the socket at once yields a port number with no listener, so
		// connecting fails with 10001.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			iClosedPort = ss.getLocalPort();
		}
		assertEquals("10001", czSave.strGetMetaFile("127.0.0.1", iClosedPort, "a.meta", "", ""));
		// Port 90001 lies outside the TCP range 0..65535, so this case tests the port value rather
		// than a network failure.
		assertEquals("90001", czSave.strSaveMetaFile("127.0.0.1", 90001, "a.meta", "x", "", ""));

		// 다른 시그널(0x3302)로 답하는 서버
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3302, "000000000000000"));
			assertEquals("10017", czSave.strDelMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "", ""));
		}
	}

	@Test
	public void testEveryReplyDisconnects() throws Exception {
		masavefile czSave = new masavefile();
		File fileOut = new File(tmp.getRoot(), "padded.bin");
		// One listening socket with backlog 8 serves every exchange in turn, and each answer is
		// set up before the client call it serves.
		try (ServerSocket ss = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
			int iPort = ss.getLocalPort();
			// The size argument is 256 plus the three bytes of "abc" that the save sends after its
			// header; the calls below send no data and pass 256.
			FutureTask<Boolean> closed = MaTestPeer.answer(ss, 256 + 3, MiniPacketDefine.makePacket(0x3303, "000000000000000"));
			assertEquals("00000", czSave.strSaveMetaFile("127.0.0.1", iPort, "a.meta", "abc", "", ""));
			// closed.get() waits for the peer task and must return true, so the client is expected
			// to close its side after each reply.
			assertTrue("save", closed.get());

			closed = MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000000000000000"));
			assertEquals("00000", czSave.strDelMetaFile("127.0.0.1", iPort, "a.meta", "", ""));
			assertTrue("del", closed.get());

			closed = MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000000000000000"));
			assertEquals(0, czSave.iCheckMetaFile("127.0.0.1", iPort, "a.meta", 0, 0, "", ""));
			assertTrue("chk", closed.get());

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The fifteen-digit field gives a length of 3 here, matching the three body bytes
			// "abc" sent after the packet.
			closed = MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000000000000003"), "abc".getBytes());
			assertEquals("00000", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, "a.meta", "", "", bos));
			assertEquals("abc", bos.toString());
			assertTrue("stream", closed.get());

			// 헤더의 길이보다 적게 받으면 성공이 아니다
			MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000000000000100"), "abc".getBytes());
			// With a header length of 100 and only 3 bytes sent, the stream read returns "-555",
			// while the text read on the next exchange returns "10016".
			assertEquals("-555", czSave.strGetMetaFileOutStream("127.0.0.1", iPort, "a.meta", "", "", new ByteArrayOutputStream()));
			MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000000000000100"), "abc".getBytes());
			assertEquals("10016", czSave.strGetMetaFile("127.0.0.1", iPort, "a.meta", "", ""));

			// 길이 칸이 공백으로 채워진 응답은 오류 코드를 돌려주고 연결을 끊는다
			closed = MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000003         "), "abc".getBytes());
			// The length field "000003" followed by nine spaces is not all digits, and both the
			// text read and the read-and-save give "10017".
			assertEquals("10017", czSave.strGetMetaFile("127.0.0.1", iPort, "a.meta", "", ""));
			assertTrue("get padded", closed.get());

			closed = MaTestPeer.answer(ss, 256, MiniPacketDefine.makePacket(0x3303, "000003         "), "abc".getBytes());
			assertEquals("10017", czSave.strGetMetaFileAndSave("GET", "127.0.0.1", iPort, "a.meta", fileOut.getPath(), ""));
			assertTrue("save padded", closed.get());
		}
	}

	@Test
	public void testDroppedSendIsAnError() throws Exception {
		masavefile czSave = new masavefile();
		// 데이터를 보내는 중 서버가 끊으면 응답을 기다리지 않고 쓰기 오류를 돌려준다
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = MaTestPeer.reset(ss, 256);
			// 64 << 20 is 67108864 characters, far more than socket buffers hold, so the write is
			// still running when the peer resets and the save reports 10015.
			assertEquals("10015", czSave.strSaveMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "x".repeat(64 << 20), "", ""));
			// The 10000 ms limit on join keeps a stuck peer thread from hanging the test.
			t.join(10000);

			// 응답 헤더 대신 연결이 리셋되면 읽기 오류를 돌려준다
			t = MaTestPeer.reset(ss, 256);
			assertEquals("10016", czSave.strGetMetaFile("127.0.0.1", ss.getLocalPort(), "a.meta", "", ""));
			t.join(10000);
		}
	}
}
