/*
 * Runs MaFpsAsp.byteRequestSql against a StubServer and against one-shot MaTestPeer sockets. The
 * reply is text. In these cases it is a count for statements that change data, tab-separated rows
 * under a header line for a query, or a five-digit code when the call fails.
 */
package com.talsara.asp;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import com.talsara.fnets.MaTestPeer;
import com.talsara.fnets.MiniPacketDefine;
import com.talsara.stub.StubServer;

public class MaFpsAspTest {

	@Test
	public void testRequestSql() throws Exception {
		StubServer server = StubServer.start(0, "Asp");
		try {
			MaFpsAsp czAsp = new MaFpsAsp();
			int iPort = server.getPort();
			assertEquals("0", sql(czAsp, iPort, "CREATE TABLE doc(id INT, title VARCHAR(40))"));
			assertEquals("2", sql(czAsp, iPort, "INSERT INTO doc VALUES (1, '계약서'), (2, '영수증')"));
			// Column names come back in upper case, although the query wrote them in lower case.
			assertEquals("ID\tTITLE\n1\t계약서\n2\t영수증\n", sql(czAsp, iPort, "SELECT id, title FROM doc ORDER BY id"));
			// A query on a table that does not exist gives "10000".
			assertEquals("10000", sql(czAsp, iPort, "SELECT * FROM nothing"));
		} finally {
			server.stop();
		}
	}

	private static String sql(MaFpsAsp czAsp, int iPort, String strSql) throws Exception {
		// Both the SQL and the reply are converted with MS949, so the Korean values compare equal.
		return new String(czAsp.byteRequestSql("kim", "127.0.0.1", iPort, "127.0.0.1", 1, "kim", strSql.getBytes("MS949")), "MS949");
	}

	@Test
	public void testShortOrNonNumericReplyHeaderIsPacketError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			for (String strReply : new String[] { "000003", "00000abcdefghij" }) {
				// The peer reads 256 + 8 request bytes before it replies. closed.get() is true
				// only if the client closed its side after the reply.
				FutureTask<Boolean> closed = MaTestPeer.answer(ss, 256 + 8, MiniPacketDefine.makePacket(0x3450, strReply));
				assertEquals("10017", new String(new MaFpsAsp().byteRequestSql("kim", "127.0.0.1", ss.getLocalPort(), "127.0.0.1", 1, "kim",
					"SELECT 1".getBytes())));
				assertTrue(closed.get());
			}
		}
	}

	@Test
	public void testResetBeforeReplyIsReadError() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The peer reads the request and closes with linger 0, so the connection is reset
			// before any reply and the call gives "10016".
			MaTestPeer.reset(ss, 256 + 8);
			assertEquals("10016", new String(new MaFpsAsp().byteRequestSql("kim", "127.0.0.1", ss.getLocalPort(), "127.0.0.1", 1, "kim",
				"SELECT 1".getBytes())));
		}
	}
}
