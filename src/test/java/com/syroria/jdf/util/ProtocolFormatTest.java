package com.syroria.jdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProtocolFormatTest {

	@Test
	public void protocolEscapesAndTokensKeepTheirContent() {
		String text = "파일 오류\t[-200]\r\n\\path\f\u0001";
		String saved = UnicodeFormatter.saveConvert(text, true);
		assertTrue(saved.matches("[\\x20-\\x7e]*"));
		assertTrue(saved.contains("\\ "));
		assertEquals(text, UnicodeFormatter.loadConvert(saved));
		assertNull(UnicodeFormatter.loadConvert(null));

		StringTokenizer st = new StringTokenizer("sql ?, ?#STRING##NUMBER#5", "#");
		assertEquals(5, st.countTokens());
		String[] tokens = new String[5];
		for (int i = 0; i < 5; i++) tokens[i] = st.nextToken();
		assertEquals("STRING", tokens[1]);
		assertEquals("", tokens[2]);
		assertEquals("NUMBER", tokens[3]);
		assertEquals("5", tokens[4]);

		assertEquals("conf/jrf/a.jrf", Convert.replace("conf//jrf//a.jrf", "//", "/"));
		assertEquals("abc", StrUtil.convertCharSet("abc", "UTF-8", "no-such-charset"));
	}
}
