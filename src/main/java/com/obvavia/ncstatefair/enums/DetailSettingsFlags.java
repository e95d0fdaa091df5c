package com.obvavia.ncstatefair.enums;

/** Bits of the setting DetailSettingsFlags_<datatype>_<index>, by ordinal */
public enum DetailSettingsFlags {
	UseNotes
}
