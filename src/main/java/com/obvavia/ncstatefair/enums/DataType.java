package com.obvavia.ncstatefair.enums;

/** The kinds of record, by the number that the data stores as ParentType, ChildType or GameType */
public enum DataType {
	None(0), Event(1), Item(2), SubItem(3), Vendor(4), VendorItem(5), Sponsor(6), List(7),
	Location(8), Beacon(9), FeaturedContent(10), ScavengerHunt(11);

	private final int mValue;

	DataType(int value) {
		mValue = value;
	}

	public static DataType fromInt(int value) {
		for (DataType type : values()) {
			if (type.mValue == value)
				return type;
		}
		return None;
	}

	public int toInt() {
		return mValue;
	}

	/** The number, as SQL that is built by concatenation needs it */
	@Override
	public String toString() {
		return Integer.toString(mValue);
	}
}
