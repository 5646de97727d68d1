/*
 * Copies a string into a writer the caller supplies, in chunks of up to 8192 characters read
 * through a BufferedReader over the string. The writer is neither flushed nor closed here; only
 * the reader is closed, and any exception is rethrown.
 */
package com.syroria.drm.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;

public class StreamUtil {
	private static final int BUFFER_SIZE = 8192;

	public static void write(BufferedWriter writer, String data) throws Exception {

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new StringReader(data));

			char[] buffer = null;
			char[] readBuffer;
			int nBufferPos = 0;
			int nBufferSize = BUFFER_SIZE;
			int nReturn = 0;
			int nCount = 0;

			// each chunk is written only after the next one has been read
			while ((nReturn = reader.read(readBuffer = new char[nBufferSize], 0, nBufferSize)) != -1) {
				if (nCount > 0)
					writer.write(buffer, 0, nBufferPos);

				buffer = readBuffer;
				nBufferPos = nReturn;
				nCount++;
			}
			// An empty string never enters the loop, so buffer stays null and nothing is written.
			if (buffer != null)
				writer.write(buffer, 0, nBufferPos);
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
