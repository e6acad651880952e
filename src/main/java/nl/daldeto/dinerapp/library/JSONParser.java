package nl.daldeto.dinerapp.library;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Calls the web service and parses its answer as a JSON object.
 */
public class JSONParser {

	/**
	 * Sends params with "GET" (query string) or "POST" (form body) and returns the answer as
	 * JSON, or null when no JSON came back. Never throws.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (query.length() > 0)
						query.append('&');
					query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					if (pair.getValue() != null)
						query.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			if ("POST".equals(method)) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(query.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} else {
				conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null)
					body.append(line).append('\n');
			} finally {
				reader.close();
			}
			return new JSONObject(body.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
