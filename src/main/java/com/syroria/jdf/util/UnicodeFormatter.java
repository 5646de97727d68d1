/*
 * Converts text to and from the escaped form, so that saveConvert output is printable ASCII and
 * loadConvert gives the original text back; both return null for null.
 */
package com.syroria.jdf.util;

/**
 * The escape form the protocol carries: backslash escapes for control characters and
 * backslash-u escapes for anything outside printable ASCII.
 */
public class UnicodeFormatter {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String saveConvert(String s, boolean escapeSpace) {
		if (s == null) return null;

		StringBuffer sb = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\f': sb.append("\\f"); break;
				case ' ':
					// With escapeSpace a space becomes backslash-space; loadConvert reads any
					// unlisted escape as the character itself, so it comes back as a plain space.
					if (escapeSpace) sb.append('\\');
					sb.append(' ');
					break;
				default:
					if (c < 0x20 || c > 0x7e) {
						sb.append("\\u");
						sb.append(HEX[(c >> 12) & 0xf]).append(HEX[(c >> 8) & 0xf]);
						sb.append(HEX[(c >> 4) & 0xf]).append(HEX[c & 0xf]);
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	public static String loadConvert(String s) {
		if (s == null) return null;

		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash that is the last character has nothing to escape and is kept as it is.
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			if (c == 'u') {
				// Exactly four hex characters must follow the u; a shorter tail or a non-hex digit
				// throws.
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (c == 't') sb.append('\t');
			else if (c == 'n') sb.append('\n');
			else if (c == 'r') sb.append('\r');
			else if (c == 'f') sb.append('\f');
			else sb.append(c);
		}
		return sb.toString();
	}
}
