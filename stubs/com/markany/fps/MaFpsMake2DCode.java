/*
 * Stand-in for the MarkAny 2D code library (native code and its DRM server), which can't be had
 * here. It opens no connection: the code text is computed locally from the inputs.
 */
package com.markany.fps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MaFpsMake2DCode {

	/**
	 * Returns a 4-character status and the code text: "0000" and upper plus the hex SHA-256 of
	 * signData, docName, signCompany and inputData; "-200" when docName is empty; "-450" when the
	 * code text does not fit in cellCount x cellRow characters.
	 */
	public String iGen2DCodeEx(String serverIP, int serverPort, String signData, int cellCount,
			int cellRow, byte[] inputData, String docName, String priKeyPath, String priKeyPasswd,
			String signCompany, String upper) throws Exception {
		if (docName == null || docName.equals("")) return "-200";

		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(String.valueOf(signData).getBytes(StandardCharsets.UTF_8));
		md.update(docName.getBytes(StandardCharsets.UTF_8));
		md.update(String.valueOf(signCompany).getBytes(StandardCharsets.UTF_8));
		md.update(inputData);

		StringBuffer code = new StringBuffer(upper);
		byte[] hash = md.digest();
		for (int i = 0; i < hash.length; i++) {
			code.append(String.format("%02x", hash[i] & 0xff));
		}
		if (code.length() > cellCount * cellRow) return "-450";
		return "0000" + code;
	}
}
