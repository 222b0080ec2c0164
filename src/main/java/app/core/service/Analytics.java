package app.core.service;

import android.util.Log;

import app.core.constants.Constants;

/**
 * Stand-in for the outside analytics service: it writes a log line for each screen shown.
 */
public class Analytics {
	public void trackScreen(Constants.ScreenName screen) {
		Log.i("Analytics", "screen " + screen);
	}
}
