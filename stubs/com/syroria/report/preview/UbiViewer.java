/*
 * Stand-in for the report engine, which renders a report form with its data; the renderer is not
 * rebuilt here. It reads the form file and exports it as a URF file (big-endian page count, then
 * a big-endian length and the bytes of each page), each page the form text followed by arg.
 */
package com.syroria.report.preview;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

public class UbiViewer {

	public String fileURL;
	public String servletURL1;
	public String servletURL2;
	public String jrfFileDir;
	public String jrfFileName;
	public String dataSource;
	public String arg;
	public String resource;
	public String exectype;
	public boolean isDeflater;
	public boolean isUnicode;
	public boolean isUTF8;
	public boolean isMultiReport;
	public boolean fontRevision;
	public int multiCount;

	private String exportPath;
	private int totalPage = 0;
	private String lastError = "";

	public UbiViewer(boolean arg0, boolean arg1) {
	}

	public void setExportParams(String type, String path) {
		this.exportPath = path;
	}

	public boolean loadReport() {
		String formPath = jrfFileDir + jrfFileName;
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		try {
			InputStream in = new InflaterInputStream(new FileInputStream(formPath));
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) form.write(buf, 0, len);
			in.close();
		} catch (IOException e) {
			lastError = "ER0202#" + formPath + " File read error";
			return false;
		}
		if (arg != null) {
			byte[] argBytes = arg.getBytes(StandardCharsets.UTF_8);
			form.write(argBytes, 0, argBytes.length);
		}

		int pages = (isMultiReport && multiCount > 1) ? multiCount : 1;
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(exportPath));
			out.writeInt(pages);
			for (int i = 0; i < pages; i++) {
				out.writeInt(form.size());
				form.writeTo(out);
			}
			out.close();
		} catch (IOException e) {
			lastError = "ER0203#" + exportPath + " File write error";
			return false;
		}
		totalPage = pages;
		return true;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public String getLastError() {
		return lastError;
	}
}
