/*
 * Turns a stream into text; HttpGetPostUtil.answer uses it for response bodies.
 */
package com.pt.gamesdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream to its end as UTF-8 text. The caller closes the stream.
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		// Bytes are gathered first and decoded once, so a UTF-8 character split across two
		// 1024-byte reads still decodes whole; an empty stream gives an empty string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}
