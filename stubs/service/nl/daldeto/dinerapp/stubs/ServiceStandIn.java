// Stand-in for the app's web service (GetCompany, GetMyRent, favourites, delete, unsubscribe,
// change active, images), served on 127.0.0.1 from the test resource /companies.json.
package nl.daldeto.dinerapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn implements HttpHandler {
	/** One request as received: endpoint name (path without the leading '/') and its parameters. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final JSONObject data;
	private final Set<String> favourites = new HashSet<String>();
	private HttpServer server;

	private ServiceStandIn() {
		try {
			data = new JSONObject(new String(read(ServiceStandIn.class.getResourceAsStream("/companies.json")), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load /companies.json", e);
		}
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static ServiceStandIn start(int port) {
		ServiceStandIn service = new ServiceStandIn();
		try {
			service.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data: {"Users": {...}, "Companies": {id: {"Editors", "Code", "MenuColors", "Company"}}}. */
	public JSONObject data() {
		return data;
	}

	public synchronized boolean isFavourite(String username, String id) {
		return favourites.contains(username + "\n" + id);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			requests.add(new Request(path, params));
			if (path.startsWith("images/")) {
				image(exchange, path.substring("images/".length()));
				return;
			}
			JSONObject answer = answer(path, params);
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = answer.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String name, Map<String, String> p) throws JSONException {
		JSONObject companies = data.getJSONObject("Companies");
		if (name.equals("GetCompany") || name.equals("GetMyRent")) {
			JSONObject entry = company(p.get("id"));
			if (entry == null)
				return code("ERR101");
			JSONArray editors = entry.optJSONArray("Editors");
			boolean allowEdit = false;
			for (int i = 0; editors != null && i < editors.length(); i++)
				if (editors.getString(i).equals(p.get("username")))
					allowEdit = true;
			JSONObject answer = code("0");
			answer.put("Company", entry.getJSONObject("Company"));
			answer.put("AllowEdit", allowEdit);
			answer.put("MenuColors", entry.optJSONObject("MenuColors") == null ? new JSONObject() : entry.getJSONObject("MenuColors"));
			return answer;
		} else if (name.equals("GetFavCompany")) {
			if (company(p.get("id")) == null)
				return code("ERR101");
			favourites.add(p.get("username") + "\n" + p.get("id"));
			return code("0");
		} else if (name.equals("GetDeleteFavCompany")) {
			return code(favourites.remove(p.get("username") + "\n" + p.get("id")) ? "0" : "ERR102");
		} else if (name.equals("GetDeleteCompany")) {
			if (company(p.get("id")) == null)
				return code("ERR101");
			companies.remove(p.get("id"));
			return code("0");
		} else if (name.equals("GetUnsubscribe")) {
			JSONObject entry = company(p.get("company"));
			if (entry == null)
				return code("ERR101");
			return code(entry.optString("Code").equals(p.get("code")) ? "0" : "ERR104");
		} else if (name.equals("GetChangeActive")) {
			JSONObject entry = company(p.get("compid"));
			if (entry == null)
				return code("ERR101");
			entry.getJSONObject("Company").put("Active", String.valueOf("true".equals(p.get("active"))));
			return code("0");
		}
		return null;
	}

	private JSONObject company(String id) throws JSONException {
		return id == null ? null : data.getJSONObject("Companies").optJSONObject(id);
	}

	private static JSONObject code(String errorCode) throws JSONException {
		return new JSONObject().put("ErrorCode", errorCode);
	}

	private void image(HttpExchange exchange, String name) throws IOException {
		InputStream in = name.contains("..") ? null : ServiceStandIn.class.getResourceAsStream("/images/" + name);
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = read(in);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	/** Parses a raw query; a name without '=' gets the value null. */
	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.equals(""))
			return params;
		for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0)
				params.put(URLDecoder.decode(part, "UTF-8"), null);
			else
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
