package com.talsara.asp;

import static org.junit.Assert.*;

import org.junit.Test;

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
			assertEquals("ID\tTITLE\n1\t계약서\n2\t영수증\n", sql(czAsp, iPort, "SELECT id, title FROM doc ORDER BY id"));
			assertEquals("10000", sql(czAsp, iPort, "SELECT * FROM nothing"));
		} finally {
			server.stop();
		}
	}

	private static String sql(MaFpsAsp czAsp, int iPort, String strSql) throws Exception {
		return new String(czAsp.byteRequestSql("kim", "127.0.0.1", iPort, "127.0.0.1", 1, "kim", strSql.getBytes("MS949")), "MS949");
	}
}
