package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** Robolectric has no native library folder: SoLoader goes in test mode before Fresco starts. */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
