/*
 * Fetches a URL with a plain GET and returns its body decoded as UTF-8.
 */
package nl.daldeto.dinerapp.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a URL as text.
 */
public class HttpConnection {

	public String readUrl(String strUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			try {
				String line;
				// readLine drops each line ending, so every line, the last one too, gets a single
				// '\n' back: "a\r\nb" comes back as "a\nb\n".
				while ((line = reader.readLine()) != null)
					body.append(line).append('\n');
			} finally {
				reader.close();
			}
			return body.toString();
		} finally {
			conn.disconnect();
		}
	}
}
