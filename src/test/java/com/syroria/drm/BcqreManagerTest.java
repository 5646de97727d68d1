/*
 * Posts URF uploads with reqtype=BCQRE and checks the reply headers and body. A plain document
 * number gets a BMP body named after it, and both the upload and the BMP are later removed. Names
 * that lead outside their folders come back in the error header instead.
 */
package com.syroria.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syroria.jdf.util.UnicodeFormatter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BcqreManagerTest extends GatewayTestBase {

	@Test
	public void uploadGivesTheMatrixBmpAndTheProfileSize() throws Exception {
		Reply reply = upload("reqtype=BCQRE", "bcqre.urf", urf("page one"),
				"DocNumber", "D100", "DocName", "Certificate", "PageNames", "P1$");

		assertEquals("", reply.header("error"));
		assertEquals("D100.bmp", reply.header("filename"));
		assertEquals("300", reply.header("width"));
		assertEquals("BM", new String(reply.body, 0, 2, "US-ASCII"));
		// The declared Content-Length must match the bytes actually received.
		assertEquals(reply.body.length, Integer.parseInt(reply.header("Content-Length")));
		File bmp = new File("target/D100.bmp");
		// the manager deletes the BMP after the body has gone out
		for (int i = 0; i < 100 && bmp.exists(); i++) Thread.sleep(20);
		// The loop above polls up to 100 times at 20 ms, so the manager has about two seconds to
		// delete the file.
		assertFalse(bmp.exists());
		assertFalse(new File("target/bcqre.urf").exists());
	}

	@Test
	public void namesOutsideTheirFoldersAreRefused() throws Exception {
		Reply reply = upload("reqtype=BCQRE", "bcqre_refused.urf", urf("page one"),
				"DocNumber", "../x", "DocName", "Certificate", "PageNames", "P1$");

		// The error header is in escaped form, so it is decoded before the rejected name is
		// searched for.
		assertTrue(UnicodeFormatter.loadConvert(reply.header("error")).contains("../x"));
		assertFalse(new File("x.bmp").exists());

		// a URF named by the headers must lie in the upload folder
		File named = File.createTempFile("named", ".urf");
		Files.write(named.toPath(), urf("page one"));
		// The upload body is empty here: the URF is named by the UrfFilePath and UrfFileName
		// headers, which point into the system temp folder.
		reply = upload("reqtype=BCQRE", "unused.urf", new byte[0], "UrfFilePath", named.getParent(),
				"UrfFileName", named.getName(), "DocNumber", "D101", "DocName", "Certificate", "PageNames", "P1$");
		named.delete();

		assertTrue(UnicodeFormatter.loadConvert(reply.header("error")).contains(named.getName()));
	}
}
