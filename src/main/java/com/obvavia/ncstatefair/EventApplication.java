package com.obvavia.ncstatefair;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class EventApplication extends Application {
	/** The event that this build serves; its data lives in <id>.sqlite */
	private static final String CLIENT_EVENT_ID = "ncstatefair";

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
	 * The number of the versioned database, or -100 when none has been set
	 */
	public static int getDatabaseVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("DatabaseVersion", -100);
	}
}
