package com.syroria.jdf.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Charset and base64 helpers for request strings.
 */
public class StrUtil {

	/**
	 * Reads the string's bytes in fromCharset back as toCharset. A null or unknown charset leaves
	 * the string as it is.
	 */
	public static String convertCharSet(String s, String fromCharset, String toCharset) {
		if (s == null || fromCharset == null || toCharset == null) return s;
		try {
			// Only an unknown charset name is caught. Characters that don't map are replaced
			// silently, not reported.
			return new String(s.getBytes(fromCharset), toCharset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Base64 to bytes to UTF-8 text.
	 */
	public static String base64Decript(String s) {
		if (s == null) return null;
		// Text that is not valid base64 throws IllegalArgumentException, and the bytes are always
		// read as UTF-8.
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
