/*
 * Tests the library helpers one at a time: PathJSONParser turning route steps into lists of lat
 * and lng maps, JSONParser sending a GET to the test service, UserFunctions.putCompanyExt copying
 * company fields into a map, and Errors.getError turning codes into messages.
 */
package nl.daldeto.dinerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.PathJSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LibraryTest extends AppTest {

	/**
	 * One step is built per polyline string, joined with commas, so leg("a", "b") gives
	 * {"steps":[{"polyline":{"points":"a"}},{"polyline":{"points":"b"}}]}.
	 */
	static String leg(String... points) {
		StringBuilder steps = new StringBuilder();
		for (String p : points)
			steps.append(steps.length() == 0 ? "" : ",").append("{\"polyline\":{\"points\":\"").append(p).append("\"}}");
		return "{\"steps\":[" + steps + "]}";
	}

	/** Each route's steps decode, from zero each, into that route's one list of points. */
	@Test
	public void decodesRoutes() throws Exception {
		// The first route has one leg with two steps and the second has two legs with one step
		// each, so the test checks both steps within a leg and legs within a route.
		JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":[" + leg("_p~iF~ps|U_ulLnnqC_mqNvxq`@", "_p~iF~ps|U")
				+ "]},{\"legs\":[" + leg("_p~iF~ps|U") + "," + leg("~tlLnnqC") + "]}]}");
		List<String> routes = new ArrayList<String>();
		for (List<HashMap<String, String>> route : new PathJSONParser().parse(answer)) {
			StringBuilder points = new StringBuilder();
			for (HashMap<String, String> point : route)
				points.append("(").append(point.get("lat")).append(",").append(point.get("lng")).append(")");
			routes.add(points.toString());
		}
		// The second step of the first route yields 38.5,-120.2 again instead of shifting from the
		// last point, which shows that decoding restarts at zero for each step. Points are
		// compared as text, so the number format matters.
		assertEquals(Arrays.asList("(38.5,-120.2)(40.7,-120.95)(43.252,-126.453)(38.5,-120.2)", "(38.5,-120.2)(-2.2,-0.75)"), routes);
	}

	/** GET sends a null value as a bare name and encodes values; a non-JSON answer gives null. */
	@Test
	public void makeHttpRequestEncodesAndParses() throws Exception {
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("bare", null),
				new BasicNameValuePair("q", "a b&c"), new BasicNameValuePair("id", "2"));
		JSONObject answer = new JSONParser().makeHttpRequest(service.baseUrl() + "GetCompany", "GET", params);
		assertEquals("2", answer.getJSONObject("Company").getString("Id"));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("bare", null);
		expected.put("q", "a b&c");
		expected.put("id", "2");
		// q comes back as "a b&c", so the space and the ampersand were encoded; an unencoded &
		// would have split q into two parameters.
		assertEquals(expected, sent("GetCompany"));
		// A PNG body is not JSON, so the parser answers null instead of throwing.
		assertNull(new JSONParser().makeHttpRequest(service.baseUrl() + "images/logo.png", "GET", new ArrayList<NameValuePair>()));
	}

	/** Values are copied as text, Photos and Subitem stay arrays, and the given map comes back. */
	@Test
	public void putCompanyExtCopiesAsText() throws Exception {
		JSONObject company = new JSONObject("{\"Price\":24.5,\"Active\":true,\"Remark\":null,\"Editors\":[\"a\"],"
				+ "\"Photos\":[{\"Text\":\"p\"}],\"Subitem\":[]}");
		// A raw HashMap is used because it holds both Strings and JSONArrays as values.
		HashMap map = new HashMap();
		assertSame(map, UserFunctions.putCompanyExt(map, company));
		assertEquals("24.5", map.get("Price"));
		assertEquals("true", map.get("Active"));
		// A JSON null is stored as the text "null", not as a Java null.
		assertEquals("null", map.get("Remark"));
		// Editors is an array but becomes its JSON text; only Photos and Subitem stay JSONArray
		// objects.
		assertEquals("[\"a\"]", map.get("Editors"));
		assertEquals("[{\"Text\":\"p\"}]", map.get("Photos").toString());
		assertTrue(map.get("Photos") instanceof JSONArray);
		assertTrue(map.get("Subitem") instanceof JSONArray);
	}

	/** A known code gives its own message, an unknown one the general error. */
	@Test
	public void errorMessages() {
		assertEquals(text(R.string.ERR104), Errors.getError("ERR104", app));
		assertEquals(text(R.string.error), Errors.getError("ERR999", app));
	}
}
