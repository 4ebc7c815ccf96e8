/*
 * Posts a byte array as an octet stream to a URL and reads the whole reply into memory. Any status
 * other than 200, or any exception, yields null, and the connection is disconnected in every case.
 */
package com.ut.module.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ut.core.Logger;

/**
 * Sends a package of records to the upload url and returns the server's answer (null when it fails)
 */
class Packer {

	static byte[] pack(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends the body with a Content-Length of data.length instead of buffering it first.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				res.write(buf, 0, n);
			}
			in.close();
			return res.toByteArray();
		} catch (Exception e) {
			Logger.log(4, "Packer", "upload failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
