package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import java.util.HashMap;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import org.xmlpull.v1.XmlPullParser;

/**
 * The start of the app. It holds the image cache that the company screens share, writes the
 * shipped settings into SETTINGS and opens the signed-in user's company.
 */
public class MainActivity extends Activity {

	// Images already loaded, keyed by their URL
	public static HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writeSettings();
		// Coming back here after a delete (CLEAR_TOP) does not open the company again.
		if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) return;
		HashMap<String, String> user = new DatabaseHandler(getApplicationContext()).getUserDetails();
		if (user.get("companyid") != null) {
			Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
			i.putExtra("companyid", user.get("companyid"));
			i.putExtra("title", "");
			startActivity(i);
		}
	}

	// Copies res/xml/settings.xml, in the preferences' own format, into SETTINGS.
	void writeSettings() {
		SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
		try {
			XmlResourceParser parser = getResources().getXml(R.xml.settings);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) continue;
				String name = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				if (parser.getName().equals("string")) {
					String text = parser.nextText();
					editor.putString(name, text == null ? "" : text);
				} else if (parser.getName().equals("int")) {
					editor.putInt(name, Integer.parseInt(value));
				} else if (parser.getName().equals("boolean")) {
					editor.putBoolean(name, Boolean.parseBoolean(value));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/settings.xml cannot be read", e);
		}
		editor.commit();
	}
}
