/*
 * Streams an HTTP body into a file in 4 KB chunks on the calling thread. It calls the listener
 * with progress as bytes arrive and once more when the file is complete. The streams and the
 * connection are always released in finally, and downloaded() runs only when no exception was
 * thrown.
 */
package com.melvino.xync.updateversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP and reports the progress in whole percents.
 */
public class DownloadAppUtils {

	public interface DownloadListener {
		/** Percent done, 0 to 100. */
		void downloading(int downloadPrecent);

		/** Percent done and the sizes, e.g. "1.25MB/3.40MB". */
		void downloading(int downloadProgress, String progressSize_mb);

		/** The whole file is written. */
		void downloaded();
	}

	/**
	 * Writes url's body into file (replacing it) on the calling thread. showSize picks the
	 * progress callback: true reports the sizes as well, false the percent only. Throws when the
	 * server does not answer 200 or the transfer breaks.
	 */
	public static void download(String url, File file, boolean showSize,
			DownloadListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The status is checked before the file is opened, so a non-200 answer leaves the file
			// untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; then no progress callback
			// fires, only downloaded().
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			// Starting at -1 makes the first chunk always report, even at 0%.
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow. For example, 1,310,720 of
					// 3,565,158 bytes gives 36, reported with sizes as 1.25MB/3.40MB.
					int percent = (int) (done * 100 / total);
					// Reported once per percent, not once per buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						if (showSize) {
							listener.downloading(percent, String.format("%.2fMB/%.2fMB",
									done / 1048576f, total / 1048576f));
						} else {
							listener.downloading(percent);
						}
					}
				}
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		listener.downloaded();
	}
}
