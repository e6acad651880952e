package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the cached bitmap of a URL at once, or null while it is still being downloaded into
 * ImageLoader's cache.
 */
public class ImageLoaderGet {
	private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

	public ImageLoaderGet(Context context) {
	}

	public Bitmap GetImage(String url, ImageView imageView) {
		if (url == null || url.length() == 0)
			return null;
		final String fullUrl = UserFunctions.getUrl(url);
		Bitmap bitmap = ImageLoader.cache.get(fullUrl);
		if (bitmap != null)
			return bitmap;
		if (loading.add(fullUrl)) {
			ImageLoader.executor.execute(new Runnable() {
				@Override
				public void run() {
					ImageLoader.download(fullUrl);
					loading.remove(fullUrl);
				}
			});
		}
		return null;
	}
}
