/*
 * Runs a report's queries against its data sources and streams one text response: an error prefix
 * followed by each query's result block. responseData walks the parallel per-query arrays in
 * order. It decodes each entry, opens a connection whenever the DB id changes and hands each
 * statement to the private makeData, which binds '#'-encoded parameters, executes the statement
 * and appends a quoted, delimiter-separated block to a shared buffer. Errors from every step pass
 * through makeErrorMsg, so only the first one survives and leads the response. The arrays are
 * index-aligned and are overwritten in place with their decoded values.
 */
package com.syroria.drm.manager;

import com.syroria.drm.repository.DataSourceElement;
import com.syroria.drm.repository.DirectConnectionElement;
import com.syroria.drm.repository.ReportElement;
import com.syroria.drm.repository.ResourceElement;
import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.StrUtil;
import com.syroria.jdf.util.StringTokenizer;
import com.syroria.jdf.util.UnicodeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * 리포트 정보를 처리하는 DataManager 클래스
 *
 * DB에 쿼리를 실행해서 결과셋을 반환하는 역활을 하는 클래스
 */
public class DataManager implements ManagerListener {

	private UbiConfigController config;			 // 설정정보를 관리하는 Configuration 클래스
	private String				jrfFilePath;	 // 리포트파일명
	private String				reportID;		 // 리포트ID

	/**
	 * dbid through url are parallel per-query arrays that responseData reads at the same index i,
	 * so each must be at least as long as dbid.
	 */
	private String[] dbid;	 // DBID
	private String[] dbtype;
	private String[] type;	 // prehandle : 실행만 수행, sql : 결과셋 조회
	private String[] sqlid;	 // 쿼리의ID
	private String[] dbCharset;
	private String[] dataSource;
	private String[] qry; // 쿼리문
	private String[] url;

	/**
	 * Chunk size, in chars, used when copying the response text to the writer.
	 */
	private final int BUFFER_SIZE = 8192;

	private ReportElement	 		report;		 // 리포트정보
	private ResourceElement 		resource;	 // 리소스정보

	/**
	 * Leaves the query arrays null and resource unset when no report matches, so responseData
	 * needs the array constructor.
	 */
	public DataManager(UbiConfigController config, String reportID) {
		this.config  = config;
		this.reportID = reportID;

		report	 	 = this.config.getReportElement(reportID);
		if (report != null) {
			resource = this.config.getResourceElement(report);
		}
	}

	/**
	 * Keeps references to the caller's arrays; responseData replaces their entries with decoded
	 * values, so the caller sees them changed.
	 */
	public DataManager(UbiConfigController config, String reportID,
				                  String[] dbid,
				                  String[] dbtype,
				                  String[] type,
				                  String[] sqlid,
				                  String[] dbCharset,
				                  String[] dataSource,
				                  String[] qry,
				                  String[] url) {
		this.config  = config;
		this.reportID = reportID;

		this.dbid 	 = dbid;
		this.dbtype  = dbtype;
		this.type	 = type;
		this.sqlid	 = sqlid;
		this.dbCharset = dbCharset;
		this.dataSource= dataSource;
		this.qry	 = qry;
		this.url	 = url;

		report	 	 = this.config.getReportElement(reportID);
		resource = this.config.getResourceElement(report);
    }

	/**
	 * This public no-argument variant returns an empty string; the response is built by
	 * responseData and the private overload.
	 */
	public String makeData() {
		return("");
	}

	/**
	 * 콤포넌트 쿼리문 실행
	 * @param bw 응답을 위한 BufferedWriter
	 * @exception Exception
	 */
	public  void  responseData(BufferedWriter bw) throws Exception {

		String baseCharset = config.getBaseCharset();
		String osCharset   = config.getOsCharset();
		// These resource flags pick how incoming strings are decoded: as escaped Unicode, by
		// charset conversion, or, for queries, by gzip.
		boolean isUnicode  = resource.getIsUnicode();
		boolean isDeflater = resource.getIsDeflater();
		boolean isUTF8 	   = resource.getIsUTF8();
		String rowdim 	   = resource.getRowdim();
		String coldim 	   = resource.getColdim();

		Connection conn;
			conn		   = null;

		StringBuffer sb = new StringBuffer(); // allDataResult
		String oneData = "";
		String oneErrorMsg = "";
		String oldConnType = "";
		String errorMsg = "";

		try {
			// Entries are handled in array order, and consecutive entries with the same dbid share
			// one connection.
			for (int i = 0; i < dbid.length; i++) {

				// Each entry is decoded just before use, and the decoded value is written back
				// into the array.
				if (isUnicode) {
					dbid[i] = UnicodeFormatter.loadConvert(dbid[i]);
					dataSource[i] = UnicodeFormatter.loadConvert(dataSource[i]);
					url[i]  = UnicodeFormatter.loadConvert(url[i]);

				} else {
					dbid[i] = StrUtil.convertCharSet(dbid[i], baseCharset, osCharset);
					dataSource[i] = StrUtil.convertCharSet(dataSource[i], baseCharset, osCharset);
					url[i]  = StrUtil.convertCharSet(url[i], baseCharset, osCharset);
				}

				// A dbid that differs from the previous one closes the current connection and
				// opens a new one, so the ids A, A, B open two connections.
				if (!dbid[i].equals(oldConnType)) { // 다음 쿼리 컨넥션

					if (conn != null) {
						try {
							conn.close();
							conn = null;
						} catch (Exception e) {
							// do nothing
						}
					}

					DataSourceElement dsElement = resource.getDataSourceElement(dbid[i]);
					String connType	  = dsElement.getConnType();
					String dsName	  = dsElement.getDataSourceName();
					DirectConnectionElement dc = null;

					if (connType.equalsIgnoreCase("direct")) {
						dc = config.getDirectConnection(dbid[i]);
					}

					// A null connection only records ER0407 and the loop continues; makeData then
					// fails on that entry, and makeErrorMsg ignores its message because an error
					// is already set.
					conn = ConnectionManager.getConnection(connType, dsName, url[i], dc);
					if (conn == null) {
						errorMsg = this.makeErrorMsg(errorMsg, "ER0407#Can't connect " + dsName+ " through "+connType);
					}
					oldConnType = dbid[i];
				}

				String sql;
				// With deflation on, the query is first unescaped and then gunzipped; a failure
				// propagates to the outer catch, which records ER0408 and skips the remaining
				// entries.
				if (isDeflater) {
                    String loadedQry = UnicodeFormatter.loadConvert(qry[i]);
					try {
					    sql = inflateString(loadedQry);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				} else {
					if (isUnicode) {
						sql = UnicodeFormatter.loadConvert(qry[i]); // loadConvert
					} else {
						sql = StrUtil.convertCharSet(qry[i], baseCharset, osCharset);
					}
				}
				if (isUnicode) {
					sqlid[i] = UnicodeFormatter.loadConvert(sqlid[i]);
					dbCharset[i] = UnicodeFormatter.loadConvert(dbCharset[i]);
				} else {
					sqlid[i] = StrUtil.convertCharSet(sqlid[i], baseCharset, osCharset);
					dbCharset[i] = StrUtil.convertCharSet(dbCharset[i], baseCharset, osCharset);
				}
				// makeData appends this entry's block to sb and returns its own error text, or an
				// empty string on success.
				oneErrorMsg = this.makeData(conn, type[i], sqlid[i], sql, dbCharset[i], sb, rowdim, coldim, isUTF8);
				errorMsg = this.makeErrorMsg(errorMsg, oneErrorMsg);
			}
		} catch (Exception e) {
			// Any exception ends the loop, but blocks already appended to sb are still sent.
			errorMsg = this.makeErrorMsg(errorMsg, "ER0408#There are some problems in Result");
		} finally {
			// Closing here covers both normal completion and an exception.
			if (conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		oneData = sb.toString().trim();

		// An empty combined result adds ER0408, so data below is never empty and the copy loop
		// sets oldBuf before the final write.
		if (oneData == null || oneData.length() == 0) {
			errorMsg = this.makeErrorMsg(errorMsg, "ER0408#There are some problems in Result");
		}

		if (errorMsg != null && !errorMsg.equals("")) {
			System.out.println(errorMsg); // error 로그 출력위함
		}

		// The first error message, if any, is sent directly in front of the query blocks.
		String data = errorMsg + oneData;

		BufferedReader reader = null;
		int wLen = BUFFER_SIZE;
		char[] wBuf  = null, oldBuf = null;
		int rLen = wLen, oldLen = rLen;
		int cnt = 0;

    try {
    	reader = new BufferedReader(new StringReader(data));

			// Each pass writes the previous chunk and keeps the newest, and the write after the
			// loop sends the last one; a 20000-char text read in chunks of at most 8192 chars ends
			// with its final chunk written after the loop.
			while((rLen = reader.read((wBuf = new char[wLen]), 0, wLen)) != -1) {
				if (cnt > 0) {
					bw.write(oldBuf, 0, oldLen);
				}
				oldBuf = wBuf; oldLen = rLen;
				cnt++;
			}

		  bw.write(oldBuf, 0, oldLen);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Prepares and runs one statement and appends its result text to oneData, returning the error
	 * message or an empty string. After the statement, the sql argument carries its parameters as
	 * alternating '#'-separated type and value tokens.
	 */
	private String makeData(Connection conn, String qryType, String sqlid, String sql, String dbCharset, StringBuffer oneData, String rowdim, String coldim, boolean isUTF8) {
		String errorMsg = "";

		PreparedStatement ptmt = null;
		ResultSet rs = null;

        StringBuffer sbTempData = new StringBuffer();
		String oneDataResult = "";

	try {

			Vector sqlParams = new Vector();
			Vector sqlParamsType = new Vector();
      StringTokenizer st = new StringTokenizer(sql, "#");
      int nCount = st.countTokens();
      String val = "";

			// Token 0 is the statement, odd tokens are types and even tokens are values; 'SELECT *
			// FROM t WHERE a=? AND b=?#STRING#x#NUMBER#5' gives the types STRING and NUMBER and
			// the values x and 5.
			for (int tokenIndex = 0; tokenIndex < nCount; tokenIndex++) {
        val = st.nextToken();
        if (tokenIndex == 0) {
          sql = val;
        } else if (tokenIndex % 2 == 1) {
          sqlParamsType.add(val);
        } else if (tokenIndex % 2 == 0) {
          sqlParams.add(val);
        }
      }

			// \b\b로 전달된 # 문자를 원래대로 복원
			while (sql.indexOf("\b\b") != -1) {
				// A literal '#' in the statement arrives as two backspaces because '#' separates
				// tokens; this loop restores it after the split.
				sql = sql.substring(0, sql.indexOf("\b\b")) + "#" + sql.substring(sql.indexOf("\b\b") + 2, sql.length());
			}

			ptmt = conn.prepareStatement(sql);

			int sqlIndex = 1;

			// Bind positions follow token order starting at 1, and only types that have a matching
			// value are bound.
			for (int paramIndex = 0; paramIndex < sqlParams.size(); paramIndex++) {
				sqlIndex = paramIndex + 1;
				ptmt.setObject(sqlIndex, getValue((String)sqlParamsType.get(paramIndex), (String)sqlParams.get(paramIndex)));
			}

			// prehandle only executes and adds nothing to the output, sql reads rows, and any
			// other type does neither.
			if (qryType.equals("prehandle")) {

				ptmt.execute();

			} else if (qryType.equals("sql")) {

				rs = ptmt.executeQuery();

				ResultSetMetaData rsmd = rs.getMetaData();

				// Each block starts with #sqlid#" and is closed by a single quote after the last
				// row.
				sbTempData.append("#" + sqlid + "#\"");

				int columncount = rsmd.getColumnCount();

				while (rs.next()) {
					for (int i = 1; i <= columncount; i++) {
						String outString = null;
						switch (rsmd.getColumnType(i)) {
							// Binary columns are read in full and decoded as ISO-8859-1, which
							// maps each byte to one char, then escaped and wrapped in <UBI^BLOB>
							// tags; a null stream leaves the cell empty.
							case Types.LONGVARBINARY: {
								try {
									InputStream is = rs.getBinaryStream(i);
									if (is != null) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										int len = 0;
										byte[] byteData = new byte[10240];
										// Reading stops when read returns 0 or -1.
										while (0 < (len = is.read(byteData))) {
											baos.write(byteData, 0, len);
										}
										baos.close();
										is.close();
										outString = "<UBI^BLOB>" + UnicodeFormatter.saveConvert(baos.toString("ISO-8859-1"), true)
												+ "</UBI^BLOB>";
									}
								} catch (Exception e) {
									e.printStackTrace();
									throw e;
								}
								break;
							}
							case Types.BLOB: {
								Blob blob = rs.getBlob(i);
								if (blob != null) {
									InputStream is = blob.getBinaryStream();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int len = 0;
									byte[] byteData = new byte[10240];
									while (0 < (len = is.read(byteData))) {
										baos.write(byteData, 0, len);
									}
									baos.close();
									is.close();
									outString = "<UBI^BLOB>" + UnicodeFormatter.saveConvert(baos.toString("ISO-8859-1"), true)
											+ "</UBI^BLOB>";
								}
								break;
							}
							// CLOB text is copied as it is, and a null CLOB becomes an empty cell.
							case Types.CLOB: {
								Clob clob = rs.getClob(i);
								Reader reader = null;
								int len = 0;
								StringBuffer sb = new StringBuffer();

								if (clob != null) {
									reader = clob.getCharacterStream();
									final int BUFFER_SIZE = 10240;
									char cbuf[] = new char[BUFFER_SIZE];

									while ((len = reader.read(cbuf)) != -1) {
										sb.append(cbuf, 0, len);
									}
									reader.close();
									outString = sb.toString();
								} else {
									outString = null;
								}
								break;
							}
							default: {
								outString = rs.getString(i);
								break;
							}
						}

						// SQL NULL and null LOBs are sent as empty cells.
						if (outString == null) {
							outString = "";
						}

						//Data 구분값을 Reporter에서 인식하기 위해 \b\b로 치환
						while (outString.indexOf("#") != -1) {
							// Every '#' in a value becomes two backspaces so the client can still
							// split on '#'; for example, 'a#b' becomes 'a', two backspaces, then
							// 'b'.
							outString = outString.substring(0, outString.indexOf("#")) + "\b\b" + outString.substring(outString.indexOf("#") + 1, outString.length());
						}

						sbTempData.append(outString);
						// Every cell, including the last one in a row, is followed by coldim, and
						// every row by rowdim; with coldim ',' and rowdim ';', the rows (1,a) and
						// (2,b) give #id#"1,a,;2,b,;".
						sbTempData.append(coldim); // 컬럼 구분
					}
					sbTempData.append(rowdim);
				}

				sbTempData.append("\"");

				oneDataResult = sbTempData.toString();

                // With UTF-8 output the whole block, header included, is escaped.
                if (isUTF8) {
                    oneDataResult = UnicodeFormatter.saveConvert(oneDataResult, true);
                }
			}
		} catch (Exception e) {
		  e.printStackTrace();
		  System.out.println(e.toString());
		  System.out.println(sql);
			// The error text records only the sqlid; the exception and the statement go to
			// standard output.
			errorMsg = this.makeErrorMsg(errorMsg, "ER0405#There are some problems in sql " + sqlid);

			// A failed sql query still emits an empty block, so the client finds every sqlid.
			if (qryType.equals("sql")) {
				oneDataResult = "#" + sqlid + "#\"\"";
			}

		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(Exception e) {
					// do nothing
				}
			}

			if (ptmt != null) {
				try {
					ptmt.close();
					ptmt = null;
				} catch(Exception e) {
					// do nothing
				}
			}
		}

		// This append runs after the resources are closed; a failed prehandle contributes nothing.
		oneData.append(oneDataResult);

		return errorMsg;
	}

	/**
	 * 압축된 데이터 해제
	 * @param source
	 * @return 해제된 데이터
	 * @exception IOException
	 */

	private String inflateString(String source) throws IOException {
	    // ISO-8859-1 maps each char back to one byte, the inverse of the BLOB encoding, so the
	    // gzip bytes are rebuilt.
	    byte[] sbBytes = source.getBytes("ISO-8859-1");
	    ByteArrayInputStream bais = new ByteArrayInputStream(sbBytes);
	    GZIPInputStream ungzip = new GZIPInputStream(bais);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Decompresses one byte per read; the result is decoded with the platform default charset.
	    byte[] buffer = new byte[1];
	    while (ungzip.read(buffer) > -1) {
	        baos.write(buffer);
	    }
	    return baos.toString();
	}

	/**
	 * Converts a bind value by its type name, ignoring case, and passes unknown types through as
	 * text. Unparsable input gets a default instead of failing: '12.5' as NUMBER gives 12.5, 'abc'
	 * gives 0.0, a bad DATE gives 1900-01-01 and a bad DATETIME gives midnight of that day.
	 */
	private Object getValue(String type, String value) {
		try {
			if (type.equalsIgnoreCase("STRING")) {
				return value;
			} else if (type.equalsIgnoreCase("NUMBER")) {
				return new Double(value);
			} else if (type.equalsIgnoreCase("DATE")) {
				return Date.valueOf(value);
			} else if (type.equalsIgnoreCase("DATETIME")) {
				return Timestamp.valueOf(value);
			} else {
				return value;
			}
		} catch (Exception e) {
			if (type.equalsIgnoreCase("STRING")) {
				return value;
			} else if (type.equalsIgnoreCase("NUMBER")) {
				return new Double("0");
			} else if (type.equalsIgnoreCase("DATE")) {
				return Date.valueOf("1900-01-01");
			} else if (type.equalsIgnoreCase("DATETIME")) {
				return Timestamp.valueOf("1900-01-01 00:00:00.0");
			} else {
				return value;
			}
		}
	}
	/**
	 * Keeps only the first non-empty message: ('', 'ER0405#...') returns the new message, while
	 * ('ER0407#...', 'ER0405#...') keeps ER0407.
	 */
	private String makeErrorMsg(String errorMsg, String newMsg) {

		if (errorMsg.equals("")) {
			errorMsg = newMsg;
		}

		return(errorMsg);
	}

	/**
	 * Turns delimiter names into control chars, even inside longer strings, so 'TABENTER' becomes
	 * a tab followed by a newline; other text is kept.
	 */
	public static String getDelimiter(String dl) {

		if (dl.indexOf("TAB") != -1) {
			dl = Convert.replace(dl, "TAB", "\t");
		}
		if (dl.indexOf("ENTER") != -1) {
			dl = Convert.replace(dl, "ENTER", "\n");
		}
		if (dl.indexOf("BACKSPACE") != -1) {
			dl = Convert.replace(dl, "BACKSPACE", "\b");
		}
		if (dl.indexOf("CARRIAGE-RETURN") != -1) {
			dl = Convert.replace(dl, "CARRIAGE-RETURN", "\r");
		}
		if (dl.indexOf("FORM-FEED") != -1) {
			dl = Convert.replace(dl, "FORM-FEED", "\f");
		}

		return(dl);
	}
}
