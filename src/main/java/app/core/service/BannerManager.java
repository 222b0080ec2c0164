package app.core.service;

import android.view.View;

/**
 * Stand-in for the outside ad service: show() and hide() toggle the placeholder banner view
 * that MainActivity hands it.
 */
public class BannerManager {
	public View bannerView;

	public void show() {
		if (bannerView != null) {
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (bannerView != null) {
			bannerView.setVisibility(View.GONE);
		}
	}
}
