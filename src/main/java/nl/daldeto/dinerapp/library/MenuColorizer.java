/*
 * Tints every menu item's icon with one colour and alpha, from 0 to 255; items without an icon are
 * skipped.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

/**
 * Tints the icons of a menu.
 */
public class MenuColorizer {

	public static void colorMenu(Activity activity, Menu menu, int color, int alpha) {
		for (int i = 0; i < menu.size(); i++) {
			Drawable icon = menu.getItem(i).getIcon();
			if (icon != null) {
				// Mutating first keeps the tint off other users of the same icon resource.
				icon.mutate();
				icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				icon.setAlpha(alpha);
			}
		}
	}
}
