package app.core.common;

import android.graphics.Color;

public class ColorTools {
	/**
	 * The color darkened by fraction (0 keeps it, 1 gives black), alpha kept.
	 */
	public static int shade(int color, double fraction) {
		double keep = 1d - fraction;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
				(int) (Color.blue(color) * keep));
	}
}
