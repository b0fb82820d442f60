package com.talsara.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * STAND-IN for the TalsaRa ASP query server of asp.MaFpsAsp (0x0315 -> 0x3450, 256-byte headers).
 * Request: @0 user id(10), @10 user name(10), @20 host ip(15), @35 request type(5), @40 length(10); then the SQL (MS949).
 * Runs the SQL for real on an in-memory H2 database of the user (kept while the stand-in runs).
 * Reply "%05d%010d" + the result as MS949 text: for a query, the column names and then each row, tab-separated,
 * one line each; for another statement, the update count. 90001 when no SQL came, 10000 when the SQL fails.
 */
public class AspRole extends StubRole {

	public int headerSize() {
		return 256;
	}

	public void serve(StubExchange x) throws Exception {
		String strSql = new String(x.read(x.number(40, 10)), StubExchange.KSC).trim();
		if (strSql.isEmpty()) {
			x.reply(0x3450, 90001, null);
			return;
		}
		StringBuilder sb = new StringBuilder();
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:asp_" + Integer.toHexString(x.field(0, 10).hashCode()) + ";DB_CLOSE_DELAY=-1");
			Statement stmt = conn.createStatement()) {
			if (stmt.execute(strSql)) {
				ResultSet rs = stmt.getResultSet();
				int iColumns = rs.getMetaData().getColumnCount();
				for (int i = 1; i <= iColumns; i++) sb.append(rs.getMetaData().getColumnLabel(i)).append(i < iColumns ? "\t" : "\n");
				while (rs.next()) {
					for (int i = 1; i <= iColumns; i++) sb.append(rs.getString(i)).append(i < iColumns ? "\t" : "\n");
				}
			} else {
				sb.append(stmt.getUpdateCount());
			}
		} catch (java.sql.SQLException e) {
			x.reply(0x3450, 10000, null);
			return;
		}
		x.reply(0x3450, 0, sb.toString().getBytes(StubExchange.KSC));
	}
}
