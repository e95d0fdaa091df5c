package com.obvavia.ncstatefair;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class EventApplication extends Application {
	/** The event that this build serves; its data lives in <id>.sqlite */
	private static final String CLIENT_EVENT_ID = "ncstatefair";
	/** What getDatabaseVersion gives when no version has been set */
	public static final int NO_DATABASE_VERSION = -100;

	private static EventApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static EventApplication getInstance() {
		return sInstance;
	}

	public static String getClientEventID() {
		return CLIENT_EVENT_ID;
	}

	/**
	 * The number of the versioned database, or NO_DATABASE_VERSION when none has been set
	 */
	public static int getDatabaseVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("DatabaseVersion", NO_DATABASE_VERSION);
	}
}
