package nl.daldeto.dinerapp.library;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Calls the web service and parses its answer as a JSON object.
 */
public class JSONParser {

	/**
	 * Sends params URL-encoded in the query string (every caller asks with "GET"; a null value
	 * goes as its bare name) and returns the answer as JSON, or null when no JSON came back.
	 * Never throws.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				if (pair.getValue() != null)
					query.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			return new JSONObject(new HttpConnection().readUrl(url + "?" + query));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
