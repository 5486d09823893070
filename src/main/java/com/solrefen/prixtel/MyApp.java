package com.solrefen.prixtel;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class: hands out the analytics trackers.
 */
public class MyApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * One tracker per name, created on first use. Never null.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
