/*
 * Static helpers for the screens. getWebserviceUrl builds web addresses, and getUrl turns a
 * relative path into one; drawableFromUrl and the image loaders rely on it. The look settings read
 * text from the SETTINGS preferences and turn it into a colour through getColor, so a missing key
 * gives transparent. setMenuColors fills that same store from a web answer, and setLanguage reads
 * the user row of DatabaseHandler.
 */
package nl.daldeto.dinerapp.library;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import nl.daldeto.dinerapp.CompanyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: web service addresses, stored colours and styling, language,
 * connectivity and conversions.
 */
public class UserFunctions {

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	}

	/**
	 * The address of a web service call. The base is a setting (system property
	 * "dinerapp.service") pointing at this machine, http://127.0.0.1:8080/ by default.
	 */
	public static String getWebserviceUrl(String name) {
		// The property is read on every call, so a change takes effect for the next request. The
		// base must end with '/', because name is appended as it is.
		return System.getProperty("dinerapp.service", "http://127.0.0.1:8080/") + name;
	}

	/** A full URL as it is; a relative path resolved against the web service base. */
	public static String getUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		// Leading slashes are stripped so that the base's own '/' is not doubled: "/images/a.png"
		// becomes the base + "images/a.png".
		while (path.startsWith("/"))
			path = path.substring(1);
		return getWebserviceUrl(path);
	}

	public static Drawable drawableFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(url)).openConnection();
		try {
			InputStream in = conn.getInputStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// decodeStream gives null for data that is not an image; turning that into an
			// IOException gives callers a single failure path.
			if (bitmap == null)
				throw new IOException("No image at " + url);
			return new BitmapDrawable(Resources.getSystem(), bitmap);
		} finally {
			conn.disconnect();
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean getTabletType(Context context, Activity activity) {
		// A smallest width of 600dp marks a tablet; the activity argument is not read.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** Switches the locale to the language of the signed-in user, if there is one. */
	public static void setLanguage(Context context) {
		// Without a user row, or with an empty language, the locale is left as it is.
		String lang = new DatabaseHandler(context).getUserDetails().get("lang");
		if (lang == null || lang.length() == 0)
			return;
		// Locale.setDefault changes the default for the whole process, not only for this context's
		// resources.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void setHeaderColors(Context context, ActionBar actionBar) {
		actionBar.setBackgroundDrawable(new ColorDrawable(getColor(settings(context).getString("headercolor", null))));
	}

	public static void ShowBanner(Context context, Activity activity) {
		// The ad banner comes from an outside ad service that is not rebuilt here; this is a
		// stand-in that only logs.
		if (settings(context).getBoolean("showbanner", false))
			Log.i("UserFunctions", "No ad banner shown: the ad service is a stand-in");
	}

	public static void setHeader(Context context, View root) {
		// The title view is found by a platform-internal id looked up by name; when the id or the
		// view is missing, nothing is coloured.
		int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView title = id == 0 ? null : (TextView) root.findViewById(id);
		if (title != null)
			title.setTextColor(getColor(settings(context).getString("headertextcolor", null)));
	}

	public static void setBackButton(Context context, View root) {
		int id = Resources.getSystem().getIdentifier("up", "id", "android");
		ImageView up = id == 0 ? null : (ImageView) root.findViewById(id);
		if (up != null)
			up.setColorFilter(getHeaderIconColor(context), PorterDuff.Mode.SRC_ATOP);
	}

	/** Stores the entries of the answer's "MenuColors" object in SETTINGS. */
	public static void setMenuColors(Context context, JSONObject response) {
		// An answer without MenuColors changes nothing. Otherwise each key overwrites the stored
		// string of the same name, and apply writes it asynchronously.
		JSONObject colors = response.optJSONObject("MenuColors");
		if (colors == null)
			return;
		SharedPreferences.Editor editor = settings(context).edit();
		Iterator<String> keys = colors.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			editor.putString(key, colors.optString(key));
		}
		editor.apply();
	}

	/**
	 * Copies the company's values into map as text; "Photos" and "Subitem" stay JSONArrays.
	 */
	public static HashMap putCompanyExt(HashMap map, JSONObject company) throws JSONException {
		Iterator<String> keys = company.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = company.get(key);
			// Only array values of these two keys stay arrays. Every other value, numbers and
			// booleans included, is stored as text by getString, so 3 becomes "3".
			if ((key.equals("Photos") || key.equals("Subitem")) && value instanceof JSONArray)
				map.put(key, value);
			else
				map.put(key, company.getString(key));
		}
		return map;
	}

	public static float dipToPixels(Context context, float dip) {
		// Multiplies by the display density: 10 dip at density 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static int getHeight(View view) {
		// Unspecified specs let the view report its natural height, whatever its parent allows;
		// this overwrites the view's last measured size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public static void setBg(View view, Drawable d) {
		view.setBackground(d);
	}

	public static void styleButton(Button button, Context context) {
		CompanyActivity.setNewBackground(button, context);
		button.setTextColor(getTitlesColor(context));
	}

	public static boolean readFilePermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Height of the floating button, in percent of the screen height. */
	public static int getFlyButtonHeight(Context context) {
		// Falls back to 70 percent when the setting is absent.
		return settings(context).getInt("flybuttonheight", 70);
	}

	public static int getButtonSlideStyle(Context context) {
		return android.R.style.TextAppearance_Small;
	}

	public static int getButtonSlideColor(Context context) {
		return getColor(settings(context).getString("buttonslidecolor", null));
	}

	public static int getTintColor(Context context) {
		return getColor(settings(context).getString("tintcolor", null));
	}

	public static int getTintColorInactive(Context context) {
		return getColor(settings(context).getString("tintcolorinactive", null));
	}

	public static int getTitlesColor(Context context) {
		return getColor(settings(context).getString("titlescolor", null));
	}

	public static int getTextColor(Context context) {
		return getColor(settings(context).getString("textcolor", null));
	}

	public static int getTitlesBackColor(Context context) {
		return getColor(settings(context).getString("titlesbackcolor", null));
	}

	public static int getTitlesBackColor1(Context context) {
		return getColor(settings(context).getString("titlesbackcolor1", null));
	}

	public static int getHeaderIconColor(Context context) {
		return getColor(settings(context).getString("headericoncolor", null));
	}

	public static int getBackgroundColor(Context context) {
		return getColor(settings(context).getString("backgroundcolor", null));
	}

	public static int getButtonColor(Context context) {
		return getColor(settings(context).getString("buttoncolor", null));
	}

	/** "#RRGGBB", "#AARRGGBB" or "RRGGBB"; null or empty is transparent. */
	public static int getColor(String color) {
		// Null and empty both mean transparent, which is what the colour getters return for an
		// unset key.
		if (color == null || color.length() == 0)
			return Color.TRANSPARENT;
		// A bare hex string gets its '#': "FF0000" becomes "#FF0000", which is opaque red,
		// 0xFFFF0000. Text that Color.parseColor cannot read throws IllegalArgumentException.
		if (!color.startsWith("#"))
			color = "#" + color;
		return Color.parseColor(color);
	}
}
