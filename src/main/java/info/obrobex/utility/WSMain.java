package info.obrobex.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class WSMain {

	// GET, or POST with postValue as the body when it is not empty (a JSON body, else form
	// fields); returns the body as text.
	public String getRawResult(String postValue, String postUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (postValue != null && postValue.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", (postValue.startsWith("[") || postValue.startsWith("{")
						? "application/json" : "application/x-www-form-urlencoded") + "; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(postValue.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + postUrl);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public JSONArray getJsonArray(String postValue, String postUrl) throws Exception {
		return new JSONArray(getRawResult(postValue, postUrl));
	}
}
