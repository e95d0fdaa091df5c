/*
 * Reads per-skin settings and tests single bits of integer flag settings. The static flag checks
 * look up the skin that is currently selected on every call, so a skin switch takes effect at the
 * next check. Instances wrap one SharedPreferences file named after the skin.
 */
package com.obvavia.ncstatefair.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvavia.ncstatefair.EventApplication;
import com.obvavia.ncstatefair.enums.DataType;
import com.obvavia.ncstatefair.enums.DetailSettingsFlags;
import com.obvavia.ncstatefair.enums.UserDataFlags;

/** The settings of a skin (a data set), kept in the SharedPreferences file named after it */
public class SeedPreferences {
	private final SharedPreferences mPreferences;

	private SeedPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/** The data set in use: the default SharedPreferences' SelectedSkin, else the client event */
	public static String getSelectedSkin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("SelectedSkin", EventApplication.getClientEventID());
	}

	public static SeedPreferences getSettings(Context context, String skin) {
		return new SeedPreferences(context.getSharedPreferences(skin, Context.MODE_PRIVATE));
	}

	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	/**
	 * DataType.toString gives its number, so Item with index 0 reads the key "UserDataFlags_2_0".
	 */
	public static boolean hasFlag(DataType datatype, int index, UserDataFlags flag) {
		return hasBit("UserDataFlags_" + datatype + "_" + index, flag.ordinal());
	}

	public static boolean hasFlag(DataType datatype, int index, DetailSettingsFlags flag) {
		return hasBit("DetailSettingsFlags_" + datatype + "_" + index, flag.ordinal());
	}

	private static boolean hasBit(String key, int bit) {
		// This needs EventApplication.onCreate to have run, since getInstance returns the field
		// that onCreate sets.
		final Context context = EventApplication.getInstance();
		final int flags = getSettings(context, getSelectedSkin(context)).getInt(key, 0);
		// A missing key reads as 0, which clears every flag. Example: TotalFavoritesEnabled has
		// ordinal 3, so the mask is 1 << 3 = 8, and a stored value of 9 gives 9 & 8 = 8, which is
		// true.
		return (flags & (1 << bit)) != 0;
	}
}
