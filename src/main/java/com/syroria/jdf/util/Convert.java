package com.syroria.jdf.util;

/**
 * String conversions shared by the managers.
 */
public class Convert {

	/**
	 * Replaces every occurrence of from in src with to, left to right.
	 */
	public static String replace(String src, String from, String to) {
		// An empty from would match at the same index forever, so src is returned unchanged.
		if (src == null || from == null || from.length() == 0) return src;

		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = src.indexOf(from, start)) != -1) {
			sb.append(src.substring(start, pos)).append(to);
			// The search resumes after the match, so matches never overlap: replace("aaa", "aa",
			// "b") gives "ba".
			start = pos + from.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}
}
