/*
 * Recolors a menu item's icon in place with a color resource, leaving items without an icon
 * untouched.
 */
package app.core.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public class MenuIconTinter {
	/**
	 * Tints the item's icon with the color resource colorRes.
	 */
	public static void tint(Context context, MenuItem item, int colorRes) {
		Drawable icon = item.getIcon();
		if (icon != null) {
			// mutate() keeps the filter off other drawables that share this icon's state.
			icon = icon.mutate();
			icon.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
			item.setIcon(icon);
		}
	}
}
