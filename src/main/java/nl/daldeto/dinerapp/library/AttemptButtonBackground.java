/*
 * Fetches a drawable from the URL stored in SETTINGS off the main thread, then sets it on the
 * button back on the main thread. An empty setting or a failed download leaves the button's
 * background as it was.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Button;

import java.io.IOException;

/**
 * Loads the button background image named in SETTINGS "buttonbackgroundimage" and sets it on
 * the button.
 */
public class AttemptButtonBackground extends AsyncTask<String, String, Drawable> {
	private Button button;
	private Context context;

	public AttemptButtonBackground(Button button, Context context) {
		this.button = button;
		this.context = context;
	}

	@Override
	protected Drawable doInBackground(String... args) {
		// The execute arguments are not read; drawableFromUrl resolves a relative path against the
		// web service base.
		String url = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("buttonbackgroundimage", "");
		if (url == null || url.length() == 0)
			return null;
		try {
			return UserFunctions.drawableFromUrl(url);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		if (drawable != null)
			button.setBackground(drawable);
	}
}
