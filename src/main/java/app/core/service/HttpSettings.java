package app.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.core.data.forum.ForumModule;

/**
 * What the forum client sends: the app's user agent and each module's session cookies, kept in
 * SharedPreferences so that a sign-in survives a restart.
 */
public class HttpSettings {
	public Context context;

	public HttpSettings(Context context) {
		this.context = context;
	}

	public String getUserAgent(ForumModule module) {
		String version = "1.0";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// the app's own package is always there
		}
		return "TechNews/" + version;
	}

	public String getCookies(ForumModule module) {
		return prefs().getString("cookies_" + module.id, null);
	}

	public void setCookies(ForumModule module, String cookies) {
		prefs().edit().putString("cookies_" + module.id, cookies).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("forum_http", Context.MODE_PRIVATE);
	}
}
