/*
 * Decodes the encoded polyline of every step of every leg into one flat list of points per route,
 * in the order they come.
 */
package nl.daldeto.dinerapp.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Google directions answer into one list of points ("lat", "lng") per route.
 */
public class PathJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		try {
			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
				routes.add(path);
				JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jLegs.length(); j++) {
					JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
						// Each step's string starts from absolute coordinates, so the index and
						// the running lat and lng restart at zero for every step.
						int index = 0, lat = 0, lng = 0;
						while (index < encoded.length()) {
							int b, shift = 0, result = 0;
							// Each character minus 63 gives five data bits plus a continuation
							// bit, 0x20, and the chunks join low bits first. The low bit of the
							// result is the sign: '`' (33) and then '@' (1) give 1 | 1<<5 = 33,
							// which is odd, so the delta is ~16 = -17.
							do {
								b = encoded.charAt(index++) - 63;
								result |= (b & 0x1f) << shift;
								shift += 5;
							} while (b >= 0x20);
							lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
							shift = 0;
							result = 0;
							do {
								b = encoded.charAt(index++) - 63;
								result |= (b & 0x1f) << shift;
								shift += 5;
							} while (b >= 0x20);
							lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
							HashMap<String, String> point = new HashMap<String, String>();
							// The values are in units of 1e-5 degrees, so -17 becomes -1.7E-4.
							point.put("lat", Double.toString(lat / 1E5));
							point.put("lng", Double.toString(lng / 1E5));
							path.add(point);
						}
					}
				}
			}
		} catch (JSONException e) {
			// When a key is missing, the routes parsed so far are returned, and the last of them
			// may be partial.
			e.printStackTrace();
		}
		return routes;
	}
}
