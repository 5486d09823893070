/*
 * Holds one analytics Tracker, created with the application object, and returns that same instance
 * for every TrackerName asked.
 */
package com.solrefen.prixtel;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Application class: hands out the analytics tracker.
 */
public class MyApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final Tracker mTracker = new Tracker();

	public Tracker getTracker(TrackerName trackerId) {
		return mTracker;
	}
}
