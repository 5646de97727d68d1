/*
 * Checks the info and form replies over HTTP. Info is a run of entries of the form
 * \b<code>\b<value>: 00 carries the report file, 14 the resource folder and 51 the viewer option.
 * A form reply is "#", the inflated .jrf, a delimiter and the common items.
 */
package com.syroria.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class UbiGatewayTest extends GatewayTestBase {

	@Test
	public void reportInfoJoinsReportResourceAndViewerOption() throws Exception {
		String info = get("reqtype=info&reportID=sample").text();
		// The report entry must open the reply, followed by the resource entry and then the viewer
		// option.
		int report = info.indexOf("\b00\bsample.jrf");
		int resource = info.indexOf("\b14\bconf/jrf/");
		int viewerOption = info.indexOf("\b51\b100");
		assertEquals(0, report);
		assertTrue(report < resource && resource < viewerOption);
	}

	@Test
	public void unknownReportGetsTheDefaultsOnly() throws Exception {
		String info = get("reqtype=info&reportID=nosuchreport").text();
		// An unknown report has no 00 entry but still gets the default resource and viewer option.
		assertFalse(info.contains("\b00\b"));
		assertTrue(info.contains("\b14\bconf/jrf/"));
		assertTrue(info.contains("\b51\b100"));
	}

	@Test
	public void reportInfoLeavesOutOtherRootElements() throws Exception {
		// Appends one extra DefaultOptions element just before the root closes, then reads the
		// info directly from the controller.
		String info = config("</UbiServer>", "<DefaultOptions ResourceID=\"res1\" ViewerOptionID=\"vo1\"/></UbiServer>")
				.getReportInfoString("sample");
		assertEquals(0, info.indexOf("\b00\bsample.jrf"));
		assertTrue(info.contains("\b94\bmarkany.dat"));
	}

	@Test
	public void reportFormIsTheInflatedFormAndTheCommonItems() throws Exception {
		// The .jrf on disk is deflate-compressed, so the expected form is inflated here first.
		InputStream in = new InflaterInputStream(new FileInputStream("conf/jrf/sample.jrf"));
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) form.write(b);
		in.close();
		String common = new String(Files.readAllBytes(Paths.get("conf/jrf/property/commonitem.xml")), StandardCharsets.UTF_8);

		String body = get("reqtype=form&reportID=sample").text();
		// The expected text is "#", the trimmed form, "***delimiter***", then the trimmed
		// commonitem.xml.
		assertEquals("#" + form.toString("UTF-8").trim() + "***delimiter***" + common.trim(), body);
	}

	@Test
	public void unknownReportFormIsAReadError() throws Exception {
		// ER0202 is the read-error code that comes back for a form that can't be found.
		assertTrue(get("reqtype=form&reportID=nosuchreport").text().startsWith("ER0202#"));
	}
}
