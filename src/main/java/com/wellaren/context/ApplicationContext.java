/*
 * Creates, once per process, the image loader and the managers that screens reach by casting their
 * application context; each public field stays null until onCreate has run.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.service.Analytics;
import app.core.service.BannerManager;
import app.core.service.ForumManager;
import app.core.service.ForumState;
import app.core.service.HttpSettings;
import app.core.service.ModuleManager;
import app.core.service.ThemeManager;

/**
 * The app's Application: the screens cast their application context to it and use its managers.
 */
public class ApplicationContext extends Application {
	public ModuleManager moduleManager;
	public ForumManager forumManager;
	public ThemeManager themeManager;
	public ForumState forumState;
	public HttpSettings httpSettings;
	public Analytics analytics;
	public BannerManager bannerManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco is initialised before any manager or screen exists, because image views inflated
		// later need it ready.
		Fresco.initialize(this);
		moduleManager = new ModuleManager();
		themeManager = new ThemeManager(this);
		forumState = new ForumState();
		httpSettings = new HttpSettings(this);
		analytics = new Analytics();
		bannerManager = new BannerManager();
		// The forum manager is built last, after the other managers are set, and is given this
		// application.
		forumManager = new ForumManager(this);
	}
}
