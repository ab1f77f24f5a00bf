/*
 * Sends form posts on a new thread for each call and hands the parsed JSON reply back on the main
 * looper. doPost runs onStart on the calling thread. post builds either a url-encoded or a
 * multipart body and reads the whole reply. serverUrl lets a JVM property move every request to
 * another server.
 */
package com.dradarel.wifi_feeder.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradarel.wifi_feeder.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpTool {
	private static final String TAG = "HttpTool";

	/**
	 * Posts params off the main thread: as form fields, or as multipart/form-data when a value is a File.
	 * On the main thread the listener gets onStart(), then onResult() (null on a failure) and onComplete() with
	 * the JSON reply, or onFail("-10001", message) when the network or the reply fails.
	 */
	public static void doPost(Context context, String url, final Map<String, Object> params, final HttpListener listener) {
		// The target is worked out here, so the property is read at call time rather than when the
		// thread runs.
		final String target = serverUrl(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		// A failing onStart is only logged, so the request is still sent.
		try {
			listener.onStart();
		} catch (Exception e) {
			Log.e(TAG, "onStart", e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				String error = null;
				try {
					// A network error, an HTTP error status (getInputStream throws) or a reply
					// that is not a JSON object all land in the catch and leave reply null.
					reply = new JSONObject(post(target, params));
				} catch (Exception e) {
					Log.e(TAG, target, e);
					// String.valueOf gives the text "null" for an exception without a message.
					error = String.valueOf(e.getMessage());
				}
				final JSONObject result = reply;
				final String message = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onResult(result);
							if (result != null) {
								listener.onComplete(result);
							} else {
								listener.onFail("-10001", message);
							}
						} catch (Exception e) {
							Log.e(TAG, "listener", e);
						}
					}
				});
			}
		}).start();
	}

	/** The url, or when the JVM property feeder.server (e.g. http://127.0.0.1:8080) is set, the url on that server. */
	public static String serverUrl(String url) {
		String server = System.getProperty("feeder.server");
		return server == null || server.equals("") ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
	}

	private static String post(String url, Map<String, Object> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constants.CONNECTION_OUT_TIME);
		conn.setReadTimeout(Constants.CONNECTION_OUT_TIME);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		boolean multipart = false;
		// A single File value turns the whole body into multipart, and the other values then go as
		// plain parts.
		for (Object value : params.values()) {
			multipart |= value instanceof File;
		}
		String boundary = "----feeder" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			Object value = param.getValue();
			// Url-encoded pairs are only collected here and written after the loop, so a=1 and b=x
			// y become a=1&b=x+y. Multipart parts go to the stream as they come.
			if (!multipart) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			} else if (value instanceof File) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream((File) value);
				copy(in, out);
				in.close();
				write(out, "\r\n");
			} else {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + value + "\r\n");
			}
		}
		// Ends a multipart body with the closing boundary, or writes the collected form. Closing
		// the stream before getInputStream completes the request body.
		write(out, multipart ? "--" + boundary + "--\r\n" : form.toString());
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		copy(in, reply);
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies until read reports the end of the stream with -1.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}
}
