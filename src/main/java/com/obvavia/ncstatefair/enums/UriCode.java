package com.obvavia.ncstatefair.enums;

/** The uri patterns of EventContentProvider; NoMatch stands for UriMatcher.NO_MATCH */
public enum UriCode {
	NoMatch,
	Ads, Assets, Asset, Beacon, BeaconTimes, BeaconGroups, BeaconLogs, BeaconLogsGroups,
	CellButtonFormat, CellLineFormat, CTMapDropPin, DataTypeList, DataTypeListForParent,
	DataTypeListEmbedded, DetailContentControls, EventInfo, Event, EventWithItemInfo, Featured,
	Feedinator, Feeds, FeedType, GameTypes, GenericListItem, Instances, Instance, Item, Links,
	Locations, MenuItems, MenuItemsSubMenu, MenuItemsSliding, Note, PushMessageTopics,
	ScavengerHunts, ScavengerHunt, ScavengerList, ScavengerItem, Settings, Sponsor, Sql, Stories,
	Story, SubItem, Ticker, TiledMap, TiledMapAnnotations, TiledMapFlags, TiledMapLayers,
	TiledMapLayer, TiledMapSearch, TimeIntervals, Times, Timespan, TimespanForParent, UserData,
	UserDataTotals, Vendor, VendorItem, Weather;

	/** The code of an ordinal that UriMatcher returned; -1 (no match) gives NoMatch */
	public static UriCode fromInt(int code) {
		return code < 0 ? NoMatch : values()[code];
	}
}
