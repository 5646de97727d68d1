package com.syroria.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syroria.jdf.util.UnicodeFormatter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import org.junit.Test;

public class MarkAnyManagerTest extends GatewayTestBase {

	@Test
	public void eachPageGetsItsOwnCode() throws Exception {
		Reply reply = upload("reqtype=MARKANY", "markany2.urf", urf("page one", "page two"),
				"DocName", "Certificate", "BarcodePos", "10,20");

		assertEquals("markany2", reply.header("filename"));
		assertEquals("", reply.header("error"));
		assertEquals(reply.body.length, Integer.parseInt(reply.header("Content-Length")));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply.body));
		assertEquals(2, in.readInt());
		String[] codes = new String[2];
		for (int i = 0; i < 2; i++) {
			byte[] code = new byte[in.readInt()];
			in.readFully(code);
			codes[i] = new String(code, "UTF-8");
			assertTrue(codes[i].startsWith("UB##"));
		}
		assertNotEquals(codes[0], codes[1]);

		assertFalse(new File("target/markany2.urf").exists());
		assertFalse(new File("target/markany2_0.urf").exists());
		assertFalse(new File("target/markany2_1.urf").exists());
	}

	@Test
	public void missingDocNameGivesTheConfiguredMessage() throws Exception {
		Reply reply = upload("reqtype=MARKANY", "markany1.urf", urf("page one"));

		String error = reply.header("error");
		assertTrue(error.matches("\\p{ASCII}*"));
		String message = UnicodeFormatter.loadConvert(error);
		assertTrue(message.contains("[-200]"));
		assertTrue(message.endsWith("문서명이 없습니다"));
	}
}
