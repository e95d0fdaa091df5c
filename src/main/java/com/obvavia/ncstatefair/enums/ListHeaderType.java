package com.obvavia.ncstatefair.enums;

import com.obvavia.ncstatefair.util.SeedPreferences;

/** What a list shows above its rows, by ordinal in the setting ListHeaderType_<datatype>_<index> */
public enum ListHeaderType {
	None, Location;

	public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings,
			DataType datatype, int index) {
		final int value = settings.getInt("ListHeaderType_" + datatype + "_" + index,
				None.ordinal());
		return value > 0 && value < values().length ? values()[value] : None;
	}
}
