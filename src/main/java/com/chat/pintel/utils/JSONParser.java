/*
 * Sends the body as UTF-8 JSON in one POST, with 15 s connect and read timeouts, and reads the
 * whole reply. Lines are joined with line breaks and the result is trimmed. A bad URL, a timeout,
 * an HTTP error status (getInputStream throws) or a null body returns null after the stack trace
 * is printed. The connection is disconnected in every case. getJSONFromUrlObject is the same call.
 */
package com.chat.pintel.utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a web script and returns the reply text, trimmed, or null when the request
 * fails.
 */
public class JSONParser {

	public String getJSONFromUrl(String url, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = connection.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings; appending '\n' keeps reply lines apart, and trim
				// removes the last one, so "ok\r\n" comes back as "ok".
				response.append(line).append('\n');
			}
			reader.close();
			return response.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public String getJSONFromUrlObject(String url, JSONObject body) {
		return getJSONFromUrl(url, body);
	}
}
