/*
 * Sets bitmaps from URLs on image views. A cached bitmap is set at once; otherwise one of three
 * shared worker threads downloads it into the shared cache, and the main-thread handler sets it.
 * ImageLoaderGet uses the same cache and pool.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in image views, downloading them in the background into a memory
 * cache that ImageLoaderGet shares.
 */
public class ImageLoader {
	/** Downloaded bitmaps keyed by the resolved URL. */
	static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * There are three threads in all, shared by every ImageLoader and by ImageLoaderGet, so at
	 * most three downloads run at once.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	static final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, final ImageView imageView) {
		if (url == null || url.length() == 0)
			return;
		final String fullUrl = UserFunctions.getUrl(url);
		Bitmap bitmap = cache.get(fullUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Tagging the view with the URL lets the callback tell whether the view has since been
		// asked for another image; only a matching tag gets the bitmap.
		imageView.setTag(fullUrl);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap downloaded = download(fullUrl);
				if (downloaded == null)
					return;
				// Views may only be touched on the main thread, so the result is posted to the
				// main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (fullUrl.equals(imageView.getTag()))
							imageView.setImageBitmap(downloaded);
					}
				});
			}
		});
	}

	/** Downloads and caches the bitmap at url; null on any failure. */
	static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null)
						cache.put(url, bitmap);
					return bitmap;
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// A failed download is not cached, so the next request for that URL tries again.
			return null;
		}
	}
}
