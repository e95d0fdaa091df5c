package com.obvavia.ncstatefair.enums;

/** Bits of the setting UserDataFlags_<datatype>_<index>, by ordinal */
public enum UserDataFlags {
	FavoritesEnabled, RatingsEnabled, VotesEnabled, TotalFavoritesEnabled, AvgRatingEnabled,
	TotalVotesEnabled
}
