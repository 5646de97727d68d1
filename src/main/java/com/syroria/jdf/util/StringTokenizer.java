package com.syroria.jdf.util;

import java.util.Vector;

/**
 * Unlike java.util.StringTokenizer, splits at every occurrence of the whole delim and keeps empty
 * tokens, so "a##b" gives "a", "" and "b".
 */
public class StringTokenizer {

	private Vector tokens = new Vector();
	private int index = 0;

	/**
	 * delim must be non-empty, because an empty one matches at start again and again without
	 * advancing.
	 */
	public StringTokenizer(String str, String delim) {
		int start = 0;
		int pos;
		while ((pos = str.indexOf(delim, start)) != -1) {
			tokens.add(str.substring(start, pos));
			start = pos + delim.length();
		}
		// The text after the last delim is always added, so "" gives one empty token and a
		// trailing delim gives an empty last token.
		tokens.add(str.substring(start));
	}

	public int countTokens() {
		return tokens.size() - index;
	}

	public String nextToken() {
		// Calling past the last token throws, so check countTokens first.
		return (String) tokens.get(index++);
	}
}
