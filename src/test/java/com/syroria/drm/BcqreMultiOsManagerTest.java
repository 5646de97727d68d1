/*
 * Drives reqtype=BCQREMULTIOS with base64 GET parameters and walks the little-endian reply. Each
 * section is a tag byte followed by data: section 0 holds a count and the URF block, section 1
 * holds the page BMPs, and section 2 holds a count and one block for each driver. A form that
 * can't be read yields section 9 with a UTF-8 message.
 */
package com.syroria.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class BcqreMultiOsManagerTest extends GatewayTestBase {

	private static String b64(String name, String value) throws Exception {
		// Each value is base64 over UTF-8 and then URL-encoded, since base64 text can hold '+',
		// '/' and '='.
		return param(name, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
	}

	private static String request(String jrfFileName, String... drivers) throws Exception {
		StringBuffer query = new StringBuffer("reqtype=BCQREMULTIOS");
		query.append(b64("docNumber", "D200")).append(b64("docName", "Certificate")).append(b64("pageNames", "P1$"))
				.append(b64("jrfFileName", jrfFileName)).append(b64("arg", "name=kim")).append(b64("resId", "res1"))
				.append("&isMultiReport=true&multiCount=2");
		for (int i = 0; i < drivers.length; i++) query.append(b64("driverName", drivers[i]));
		return query.toString();
	}

	/** A length (little-endian) and that many bytes. */
	private static byte[] block(ByteBuffer in) {
		// The length is read in the buffer's order, so callers must set little-endian first; a
		// length beyond the remaining bytes throws.
		byte[] bytes = new byte[in.getInt()];
		in.get(bytes);
		return bytes;
	}

	@Test
	public void pagesAndCopyProtectorsComeInTheirSections() throws Exception {
		ByteBuffer in = ByteBuffer.wrap(get(request("sample.jrf", "Sample PCL Printer", "Unknown Printer")).body)
				.order(ByteOrder.LITTLE_ENDIAN);

		assertEquals(0, in.get());
		assertEquals(2, in.getInt());
		assertEquals(0, in.get());
		byte[] urf = block(in);
		// ByteBuffer.wrap is big-endian by default, matching the URF's page count.
		assertEquals(2, ByteBuffer.wrap(urf).getInt());
		assertEquals(1, in.get());
		for (int i = 0; i < 2; i++) {
			assertEquals("BM", new String(block(in), 0, 2, "US-ASCII"));
		}
		assertEquals(2, in.get());
		assertEquals(2, in.getInt());
		assertTrue(block(in).length > 0);
		// The drivers' blocks come in the order they were sent; the second driver's block is
		// empty.
		assertEquals(0, block(in).length);
		// Nothing may follow the last section.
		assertEquals(0, in.remaining());
	}

	@Test
	public void missingFormIsAnErrorSection() throws Exception {
		ByteBuffer in = ByteBuffer.wrap(get(request("nosuchform.jrf", "Unknown Printer")).body)
				.order(ByteOrder.LITTLE_ENDIAN);

		assertEquals(9, in.get());
		assertTrue(new String(block(in), StandardCharsets.UTF_8).contains("nosuchform.jrf"));
	}
}
