/*
 * Fetches a URL with one GET and returns the body decoded as UTF-8. It logs through LogWriter and
 * returns null when the request fails.
 */
package com.melvino.xync.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class HttpMgr {

	/**
	 * The body of a GET as UTF-8 text, or null on any failure (no answer, status other than 200).
	 */
	public static String httpByGet1(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns null without reading the body, and the finally
			// block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies the body in 4096-byte chunks until end of stream, so the whole body sits in
			// memory before it is decoded.
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Bad URLs, timeouts (10 s to connect, 20 s to read) and I/O errors all end here
			// alike.
			LogWriter.write("请求失败：" + url + " " + e);
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
