package nl.daldeto.dinerapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the photos that it is given ("photos", the Photos JSON array as text), one below the
 * other across the whole width; each entry's Text is the image URL.
 */
public class FullScreenViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		try {
			JSONArray photos = new JSONArray(getIntent().getStringExtra("photos"));
			for (int i = 0; i < photos.length(); i++) {
				ImageView image = new ImageView(this);
				image.setAdjustViewBounds(true);
				list.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageLoader.DisplayImage(UserFunctions.getUrl(photos.getJSONObject(i).getString("Text")), image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
