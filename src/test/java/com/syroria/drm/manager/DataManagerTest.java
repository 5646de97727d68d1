/*
 * Sends data requests against the sample H2 source and compares the raw text replies. A qry is SQL
 * followed by #TYPE#value pairs, one pair per '?', so "#NUMBER#3" binds 3. Rows come back as
 * "#rows#" and a quoted block, with ^t after each column and ^n after each row.
 */
package com.syroria.drm.manager;

import static org.junit.Assert.assertEquals;

import com.syroria.drm.GatewayTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataManagerTest extends GatewayTestBase {

	private static final String SELECT = "SELECT ID, NAME || '\b\b' FROM T_DATAMANAGER_TEST WHERE ID < ? ORDER BY ID#NUMBER#3";
	private static final String ROWS = "#rows#\"1^tone\b\b^t^n2^t\b\b^t^n\"";

	/**
	 * One data request; each query is {type, sqlid, qry, url}.
	 */
	private static String data(String[]... queries) throws Exception {
		StringBuffer query = new StringBuffer("reqtype=data&reportID=sample");
		for (int i = 0; i < queries.length; i++) {
			// Each query repeats all eight parameters, so the arrays from getParameterValues line
			// up by index.
			query.append(param("dbid", "db1")).append(param("dbtype", "h2")).append(param("dbCharset", "UTF-8"))
					.append(param("dataSource", "sample")).append(param("type", queries[i][0]))
					.append(param("sqlid", queries[i][1])).append(param("qry", queries[i][2]))
					.append(param("url", queries[i][3]));
		}
		return get(query.toString()).text();
	}

	@BeforeClass
	public static void createRows() throws Exception {
		// The five prehandle queries run in order in one request: drop, create, then three
		// inserts. Row 2's NAME is bound from an empty STRING value, so the select shows only the
		// appended \b\b for it.
		data(new String[] {"prehandle", "drop", "DROP TABLE IF EXISTS T_DATAMANAGER_TEST", ""},
				new String[] {"prehandle", "create", "CREATE TABLE T_DATAMANAGER_TEST(ID INT, NAME VARCHAR(20))", ""},
				new String[] {"prehandle", "one", "INSERT INTO T_DATAMANAGER_TEST VALUES(?, ?)#NUMBER#1#STRING#one", ""},
				new String[] {"prehandle", "two", "INSERT INTO T_DATAMANAGER_TEST(NAME, ID) VALUES(?, ?)#STRING##NUMBER#2", ""},
				new String[] {"prehandle", "three", "INSERT INTO T_DATAMANAGER_TEST VALUES(?, ?)#NUMBER#3#STRING#three", ""});
	}

	@Test
	public void selectReturnsItsRowsWithTheResourceDelimiters() throws Exception {
		assertEquals(ROWS, data(new String[] {"sql", "rows", SELECT, ""}));
	}

	@Test
	public void badSqlIsReportedWithItsSqlid() throws Exception {
		// A failed statement comes back as ER0405, the message, the sqlid and an empty quoted
		// block.
		assertEquals("ER0405#There are some problems in sql bad#bad#\"\"",
				data(new String[] {"sql", "bad", "SELEC nothing", ""}));
	}

	@Test
	public void connectionUrlReachesTheSameRows() throws Exception {
		// A non-empty url makes the query connect through that JDBC URL; it must reach the same
		// database to return the same rows.
		assertEquals(ROWS, data(new String[] {"sql", "rows", SELECT, "jdbc:h2:./target/sampledb;USER=sa"}));
	}
}
