/*
 * Stand-in for the BCQRE issuer library (native code), which can't be had here. It answers in
 * the library's form: "FAIL$<what>$<code>$" on failure, anything else on success. The barcode
 * and copy-protector images are 24-bit BMPs of a 16 x 16 module matrix built from a SHA-256.
 */
package com.bcqre.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EzIssuerJava {

	private static final int MODULES = 16;
	private static final int MODULE_PIXELS = 4;

	public static String LoadProfile1(String xmlPath) {
		try {
			Files.readAllBytes(Paths.get(xmlPath));
			return "SUCCESS";
		} catch (IOException e) {
			return "FAIL$LoadProfile1$0X0B510001$";
		}
	}

	/**
	 * toBeSigneds holds "URF%file$" entries; one BMP is written for each "$"-separated result path,
	 * from docNumber, docName, page name i and the data.
	 */
	public static String CreateMatrix1(String docNumber, String docName, String pageNames,
			String toBeSigneds, String resultPaths) {
		try {
			String dataPath = toBeSigneds.substring(toBeSigneds.indexOf('%') + 1, toBeSigneds.indexOf('$'));
			byte[] data = Files.readAllBytes(Paths.get(dataPath));
			Vector pages = split(pageNames);
			Vector results = split(resultPaths);
			for (int i = 0; i < results.size(); i++) {
				String page = i < pages.size() ? (String) pages.get(i) : "";
				writeBmp((String) results.get(i), sha256(new String[] {docNumber, docName, page}, data));
			}
			return "SUCCESS";
		} catch (Exception e) {
			return "FAIL$CreateMatrix1$0X0B510002$";
		}
	}

	/**
	 * pmPath lists printer driver names, one a line. A listed driver gets the three images; an
	 * unlisted one fails with 0X0B520000, an unreadable pattern file with 0X0B520001.
	 */
	public static String CopyProtectorMakeFile(String pmPath, String text, String out1, String out2,
			String bgOut) {
		List drivers;
		try {
			drivers = Files.readAllLines(Paths.get(pmPath), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "FAIL$CopyProtectorMakeFile$0X0B520001$";
		}
		if (!drivers.contains(text)) return "FAIL$CopyProtectorMakeFile$0X0B520000$";

		String[] outs = {out1, out2, bgOut};
		try {
			for (int i = 0; i < outs.length; i++) {
				writeBmp(outs[i], sha256(new String[] {text, Integer.toString(i)}, new byte[0]));
			}
			return "SUCCESS";
		} catch (Exception e) {
			return "FAIL$CopyProtectorMakeFile$0X0B520002$";
		}
	}

	private static Vector split(String s) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(s, "$");
		while (st.hasMoreTokens()) v.add(st.nextToken());
		return v;
	}

	private static byte[] sha256(String[] texts, byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		for (int i = 0; i < texts.length; i++) {
			md.update(String.valueOf(texts[i]).getBytes(StandardCharsets.UTF_8));
		}
		md.update(data);
		return md.digest();
	}

	/**
	 * Module (row, col) is black when bit row * 16 + col of the hash is set.
	 */
	private static void writeBmp(String path, byte[] hash) throws IOException {
		int side = MODULES * MODULE_PIXELS;
		int rowBytes = side * 3; // a multiple of 4, so rows need no padding
		int size = 54 + rowBytes * side;
		byte[] bmp = new byte[size];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, size);
		putInt(bmp, 10, 54);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, side);
		putInt(bmp, 22, side);
		bmp[26] = 1;
		bmp[28] = 24;
		putInt(bmp, 34, rowBytes * side);
		for (int y = 0; y < side; y++) {
			int row = MODULES - 1 - y / MODULE_PIXELS; // BMP rows run bottom-up
			for (int x = 0; x < side; x++) {
				int bit = row * MODULES + x / MODULE_PIXELS;
				boolean black = (hash[bit / 8] & (0x80 >> (bit % 8))) != 0;
				int p = 54 + y * rowBytes + x * 3;
				bmp[p] = bmp[p + 1] = bmp[p + 2] = (byte) (black ? 0 : 0xff);
			}
		}
		Files.write(Paths.get(path), bmp);
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}
}
