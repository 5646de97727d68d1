/*
 * Exercises reqtype=MARKANY: a two-page upload gets one distinct code per page and leaves no files
 * behind, and a missing DocName gets the configured message in an ASCII error header. Settings
 * must also load from XML without a Messages element, and from XML that setConfig wrote back out.
 */
package com.syroria.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syroria.drm.manager.UbiConfigController;
import com.syroria.drm.manager.UserManager;
import com.syroria.jdf.util.UnicodeFormatter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Matcher;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import org.junit.Test;

public class MarkAnyManagerTest extends GatewayTestBase {

	@Test
	public void eachPageGetsItsOwnCode() throws Exception {
		Reply reply = upload("reqtype=MARKANY", "markany2.urf", urf("page one", "page two"),
				"DocName", "Certificate", "BarcodePos", "10,20");

		assertEquals("markany2", reply.header("filename"));
		assertEquals("", reply.header("error"));
		// The declared Content-Length must match the bytes received.
		assertEquals(reply.body.length, Integer.parseInt(reply.header("Content-Length")));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply.body));
		// The body is a big-endian code count, then for each code a big-endian length and its
		// UTF-8 bytes.
		assertEquals(2, in.readInt());
		String[] codes = new String[2];
		for (int i = 0; i < 2; i++) {
			byte[] code = new byte[in.readInt()];
			in.readFully(code);
			codes[i] = new String(code, "UTF-8");
			assertTrue(codes[i].startsWith("UB##"));
		}
		assertNotEquals(codes[0], codes[1]);

		// The upload and its per-page files _0 and _1 must all be gone from target.
		assertFalse(new File("target/markany2.urf").exists());
		assertFalse(new File("target/markany2_0.urf").exists());
		assertFalse(new File("target/markany2_1.urf").exists());
	}

	@Test
	public void missingDocNameGivesTheConfiguredMessage() throws Exception {
		Reply reply = upload("reqtype=MARKANY", "markany1.urf", urf("page one"));

		String error = reply.header("error");
		// The header may carry only ASCII; any non-ASCII message text must arrive escaped.
		assertTrue(error.matches("\\p{ASCII}*"));
		String message = UnicodeFormatter.loadConvert(error);
		assertTrue(message.contains("[-200]"));
		assertTrue(message.endsWith("문서명이 없습니다"));
	}

	@Test
	public void settingsLoadWithoutMessagesAndAfterSaving() throws Exception {
		// (?s) lets .* run across lines, so the whole Messages element becomes an empty one.
		assertTrue(UserManager.createInstance("MARKANY", config("(?s)<Messages>.*</Messages>", "<Messages/>"))
				instanceof MarkAnyManager);

		UbiConfigController config = config("x", "x");
		Element root = new Element("UbiServer");
		// The test relies on setConfig appending, so child 0 is MarkAny and child 1 is Bcqre.
		config.getUserElement("MarkAny").setConfig(root);
		config.getUserElement("Bcqre").setConfig(root);
		XMLOutputter out = new XMLOutputter();
		String saved = out.outputString((Element) root.getChildren().get(0))
				+ out.outputString((Element) root.getChildren().get(1));
		// quoteReplacement keeps any $ or backslash in the saved XML literal. The lazy patterns
		// replace the two adjacent self-closing elements with what setConfig wrote.
		config = config("(?s)<MarkAny .*?/>\\s*<Bcqre .*?/>", Matcher.quoteReplacement(saved));
		assertEquals("target", ((MarkAnyElement) config.getUserElement("MarkAny")).getUploadDirectory());
		assertEquals("target", ((BcqreElement) config.getUserElement("Bcqre")).getUploadDirectory());
	}
}
