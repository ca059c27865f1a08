package com.lorvitro.appstore.util;

import com.lorvitro.appstore.service.async.IRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the requests to the app store server on a small pool of worker threads and hands each
 * answer, or the failure, to the request's callback on that thread.
 */
public class CommonThreadPool {

	/** The app store server; the requests name their endpoints relative to it. */
	public static final String BASE_URL = "http://appstore.example/";
	private static final String TAG = CommonThreadPool.class.getSimpleName();
	/**
	 * At most three requests run at once; the rest wait in the pool's queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	public static void processRequest(final String url, final String json,
			final IRequestCallback<String> callback) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				Exception exception = null;
				try {
					result = post(BASE_URL + url, json);
				} catch (IOException e) {
					LogX.e(TAG, url + ": " + e);
					exception = e;
				}
				// Runs on the worker thread: either a result and null, or null and the
				// IOException.
				callback.onReceiveData(result, exception);
			}
		});
	}

	private static String post(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			// Sent as UTF-8 to match the Content-Type.
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Any status but 200 is a failure, and the body is not read then.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
