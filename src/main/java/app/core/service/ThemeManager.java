package app.core.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's theme: dark or light, from the setting "dark_theme" (light by default).
 */
public class ThemeManager {
	public static final String PREF_DARK_THEME = "dark_theme";

	/**
	 * The theme's colors as color strings.
	 */
	public static class ThemeConfig {
		public String ActionBarBgColor;
		public String FloatActionButtonBgColor;

		public ThemeConfig(String actionBarBgColor, String floatActionButtonBgColor) {
			this.ActionBarBgColor = actionBarBgColor;
			this.FloatActionButtonBgColor = floatActionButtonBgColor;
		}
	}

	public Context context;

	public ThemeManager(Context context) {
		this.context = context;
	}

	public boolean isDarkTheme() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DARK_THEME, false);
	}

	/**
	 * The action bar is the styles' colorPrimary in both themes; the FAB follows the theme.
	 */
	public ThemeConfig getThemeConfig() {
		return new ThemeConfig("#212121", isDarkTheme() ? "#FF7043" : "#1E88E5");
	}
}
