package app.core.util;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * WHITE on a dark color, BLACK on a light one, by the color's perceived brightness.
	 */
	public static int getContrastColor(String color) {
		int c = Color.parseColor(color);
		double brightness = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000d;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
