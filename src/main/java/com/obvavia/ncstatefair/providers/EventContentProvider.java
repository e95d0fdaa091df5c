/*
 * Serves the app's event content from a per-skin SQLite database through Android's
 * content-provider interface. A UriMatcher, built from path patterns kept in string resources,
 * turns each incoming URI into a UriCode. query, insert, update and delete switch on that code to
 * pick tables, joins and filters, reading ids and types from fixed positions in the URI's path
 * segments. Before touching the database, every data method recomputes the expected file name from
 * the selected skin and database version, and replaces the shared DBHelper if the name no longer
 * matches. Queries register their URI for change notification, writes notify observers, and
 * applyBatch runs a list of operations inside one transaction.
 */
package com.obvavia.ncstatefair.providers;

import static com.obvavia.ncstatefair.util.LogUtils.LOGV;
import static com.obvavia.ncstatefair.util.LogUtils.LOGW;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.ncstatefair.EventApplication;
import com.obvavia.ncstatefair.R;
import com.obvavia.ncstatefair.data.DBHelper;
import com.obvavia.ncstatefair.enums.DataType;
import com.obvavia.ncstatefair.enums.DetailSettingsFlags;
import com.obvavia.ncstatefair.enums.ListHeaderType;
import com.obvavia.ncstatefair.enums.UriCode;
import com.obvavia.ncstatefair.enums.UserDataFlags;
import com.obvavia.ncstatefair.util.LogUtils;
import com.obvavia.ncstatefair.util.SeedPreferences;
import com.obvavia.ncstatefair.util.SeedUtils;
import com.obvavia.ncstatefair.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds one UriMatcher, built in onCreate, and one DBHelper that any data call may replace. query,
 * insert, delete, update and applyBatch are synchronized on this instance, so a helper swap and
 * the database work that follows it never interleave with another of those calls.
 */
public class EventContentProvider extends ContentProvider {
	private static final String TAG = LogUtils
			.makeLogTag(EventContentProvider.class);

	/**
	 * URIMatcher used to determine which tables to query according to the
	 * URI passed.
	 */
	private UriMatcher mURIMatcher;
	/**
	 * Open helper for the database of the currently selected skin. It is created in onCreate, then
	 * closed and replaced by whichever data method finds that its computed file name differs from
	 * getDBName(). Code must therefore read this field only after that check has run in the same
	 * call.
	 */
	private DBHelper mOpenHelper;

	/**
	 * Maps each path pattern under the fixed authority to the ordinal of a UriCode, so match()
	 * returns an int that UriCode.fromInt turns back into the enum. The patterns are read from
	 * string resources, so those strings decide the path-segment positions that query, update and
	 * delete read, such as segment 1, 3 or 5. Changing a resource pattern means changing the
	 * matching segment indexes in those methods as well.
	 */
	private UriMatcher buildUriMatcher(Resources res) {
		// NO_MATCH is the code returned for the root path and for any path that is not registered
		// below.
		final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = "com.obvavia.ncstatefair";

		uriMatcher.addURI(authority, res.getString(R.string.ads_path), UriCode.Ads.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.assets_path), UriCode.Assets.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.asset_path), UriCode.Asset.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.beacon_times_path), UriCode.BeaconTimes.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.beacon_groups_path), UriCode.BeaconGroups.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.beacon_logs_path), UriCode.BeaconLogs.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.beacon_logs_groups_path), UriCode.BeaconLogsGroups.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.cell_button_format_path), UriCode.CellButtonFormat.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.cell_line_format_path), UriCode.CellLineFormat.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.ctmap_drop_pins_path), UriCode.CTMapDropPin.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.data_type_list_path), UriCode.DataTypeList.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.data_type_list_for_parent_path), UriCode.DataTypeListForParent.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.data_type_embedded_list_path), UriCode.DataTypeListEmbedded.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.detail_content_controls_path), UriCode.DetailContentControls.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.event_info_path), UriCode.EventInfo.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.event_path), UriCode.Event.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.event_with_item_info_path), UriCode.EventWithItemInfo.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.featured_path), UriCode.Featured.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.feedinator_path), UriCode.Feedinator.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.feeds_path), UriCode.Feeds.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.feed_type_path), UriCode.FeedType.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.game_types_path), UriCode.GameTypes.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.generic_list_item_path), UriCode.GenericListItem.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.instances_path), UriCode.Instances.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.instance_path), UriCode.Instance.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.item_path), UriCode.Item.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.links_path), UriCode.Links.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.locations_path), UriCode.Locations.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.menuitems_path), UriCode.MenuItems.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.menuitems_submenu_path), UriCode.MenuItemsSubMenu.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.menuitems_sliding_path), UriCode.MenuItemsSliding.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.note_path), UriCode.Note.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.push_topic_path), UriCode.PushMessageTopics.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.scavenger_hunts_path), UriCode.ScavengerHunts.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.scavenger_hunt_path), UriCode.ScavengerHunt.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.scavenger_list_path), UriCode.ScavengerList.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.scavenger_item_path), UriCode.ScavengerItem.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.settings_path), UriCode.Settings.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.sql_path), UriCode.Sql.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.stories_path), UriCode.Stories.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.story_path), UriCode.Story.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.ticker_path), UriCode.Ticker.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_path), UriCode.TiledMap.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_annotations_path), UriCode.TiledMapAnnotations.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_flags_path), UriCode.TiledMapFlags.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_layers_path), UriCode.TiledMapLayers.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_layer_path), UriCode.TiledMapLayer.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.tiled_map_search_path), UriCode.TiledMapSearch.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.time_intervals_path), UriCode.TimeIntervals.ordinal());
		// The times, times-associations and timespan patterns all register the Timespan ordinal.
		// Each of these URIs is therefore served by the shared Timespan branch in query, is
		// handled by none of the write methods, and has no MIME type in getType.
		uriMatcher.addURI(authority, res.getString(R.string.times_path), UriCode.Timespan.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.times_associations_path), UriCode.Timespan.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.timespan_path), UriCode.Timespan.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.timespan_for_parent_path), UriCode.TimespanForParent.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.userdata_path), UriCode.UserData.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.userdata_totals_path), UriCode.UserDataTotals.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.vendor_item_path), UriCode.VendorItem.ordinal());
		uriMatcher.addURI(authority, res.getString(R.string.weather_path), UriCode.Weather.ordinal());

		return uriMatcher;
	}

	/*
	 * Initializes the provider by creating a new DBHelper. onCreate() is
	 * called automatically when Android creates the provider in response to a
	 * resolver request from a client.
	 */
	@Override
	public boolean onCreate() {
		// The matcher has to exist before any call reaches query or the write methods, because
		// every one of them dispatches on it.
		final Resources res = getContext().getResources();
		mURIMatcher = buildUriMatcher(res);

		// Only the skin equal to the client event id opens a versioned database; any other skin
		// opens the plain, unversioned one. The data methods apply the same rule later when they
		// recompute the expected file name.
		final String skin = SeedPreferences.getSelectedSkin(getContext());
		if (skin.equals(EventApplication.getClientEventID()))
			mOpenHelper = new DBHelper(getContext(), skin,
					EventApplication.getDatabaseVersion(getContext()));
		else
			mOpenHelper = new DBHelper(getContext(), skin);
		// The database itself is not opened here. The data methods obtain it through
		// getReadableDatabase or getWritableDatabase on the helper when they run.
		return true;
	}

	/*
	 * Since the URI is evaluated from the parameter, there are different cases
	 * depending on the URI given.
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query(uri=" + uri + ", proj="
				+ Arrays.toString(projection) + ") Selection = " + selection);

		// The builder collects the FROM text through setTables and a fixed filter through
		// appendWhere. When the query runs, the builder wraps the appended filter in parentheses
		// and ANDs it with the caller's selection, so an OR inside a branch's filter stays
		// contained.
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Reused as scratch space in every branch. A branch first builds the table and join string
		// and hands it to setTables, then replaces the builder before composing the WHERE text.
		StringBuilder description = new StringBuilder();
		// Only GameTypes and ScavengerHunts set a grouping column; every other branch leaves this
		// null.
		String groupBy = null;
		Cursor c = null;
		final UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		SQLiteDatabase db;
		boolean dataSetSwitched = false;

		final String skin = SeedPreferences.getSelectedSkin(getContext());
		SeedPreferences settings = SeedPreferences.getSettings(getContext(),
				skin);

		// The data set counts as switched when the selected skin is not the client's own event.
		dataSetSwitched = !skin.equals(EventApplication.getClientEventID());
		// The expected file name is '<skin>.sqlite' when the data set is switched or no version is
		// recorded, and '<skin>_<version>.sqlite' otherwise. For example, skin 'abc' with version
		// 4 gives 'abc_4.sqlite', while the same skin with NO_DATABASE_VERSION gives 'abc.sqlite'.
		final String currentDBName = (dataSetSwitched || EventApplication
				.getDatabaseVersion(getContext()) == EventApplication.NO_DATABASE_VERSION) ? String.format(
				"%1$s.sqlite", skin) : String.format("%1$s_%2$s.sqlite", skin,
				EventApplication.getDatabaseVersion(getContext()));
		// The comparison ignores case, so a helper whose name differs only in letter case is kept.
		// On a mismatch the old helper is closed before the field is replaced, and the choice of
		// constructor mirrors onCreate.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) {
			// Close database and reopen with new name
			mOpenHelper.close();
			if (dataSetSwitched) {
				mOpenHelper = new DBHelper(getContext(), skin);
			} else {
				mOpenHelper = new DBHelper(getContext(), skin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}
		// Every query branch, including the raw SQL one, reads through the readable database
		// handle.
		db = mOpenHelper.getReadableDatabase();

		// For the Sql code the caller's selection is the whole statement. Projection,
		// selectionArgs and sortOrder are all ignored on this path.
		if (uriCode == UriCode.Sql) {
			try {
				c = db.rawQuery(selection, null);
			} catch (final Exception ex) {
				// A failing statement is only logged and c stays null. The method then returns
				// null, and no notification URI is set.
				LOGW(TAG, ex.getMessage());
			}
		} else {
			// Parent type and id stay None and 0 unless a parent-aware branch reads them from the
			// path.
			DataType parentDataType = DataType.None;
			int parentId = 0;
			switch (uriCode) {
			case Ads:
				qb.setTables("Ads");
				// Segment 1 is the instance id. Ads with InstanceID 0 are returned for every
				// instance.
				qb.appendWhere("Ads.InstanceID = "
						+ uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");
				break;
			case Assets:
				qb.setTables("Assets");
				break;
			// Returns one beacon, selected by the identifier in segment 1, left-joined to its
			// group and to any associated images. A beacon with no group or image still yields a
			// row, and a beacon with several images yields one row per image.
			case Beacon:
				description.append("Beacons");
				description.append(" LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id");
				description.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid");
				description.append(" AND ImageAssociations.parenttype = " + DataType.Beacon);
				description.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Uses inner joins, so only beacons that have at least one time association with a
			// matching Times row appear. The result has one row per time.
			case BeaconTimes:
				description.append("Beacons");
				description.append(" JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID");
				description.append(" AND TimeAssociations.ParentType = " + DataType.Beacon);
				description.append(" JOIN Times on TimeAssociations.TimeID = Times._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Segments 1, 3 and 5 hold the beacon id, an exclusive lower bound on CreatedAt, and
			// the log type.
			case BeaconLogs:
				description.append("BeaconId" + " = " + uri.getPathSegments().get(1));
				description.append(" and CreatedAt > " + uri.getPathSegments().get(3));
				description.append(" and LogType = " + uri.getPathSegments().get(5));
				qb.setTables("BeaconLogs");
				qb.appendWhere(description);
				break;
			// Applies the same filters as BeaconLogs but keyed by beacon group. Logs are joined to
			// their beacons in a subquery aliased lb, then to the group g, so segment 1 is a group
			// id and logs from every beacon in that group count.
			case BeaconLogsGroups:
				qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb Join BeaconGroups g on lb.BeaconGroupId = g._id");
				description.append("g." + "_id" + " = " + uri.getPathSegments().get(1));
				description.append(" and " + "lb.CreatedAt" + " > " + uri.getPathSegments().get(3));
				description.append(" and " + "lb.LogType" + " = " + uri.getPathSegments().get(5));
				qb.appendWhere(description);
				break;
			case CellButtonFormat:
				qb.setTables("CellButtonFormat");
				break;
			case CellLineFormat:
				qb.setTables("CellLineFormat");
				break;
			// Segments 1 and 3 select the data type and its data type index.
			case DetailContentControls:
				qb.setTables("DetailContentControls");
				description.append("DataType = " + uri.getPathSegments().get(1));
				description.append(" AND DataTypeIndex = " + uri.getPathSegments().get(3));
				qb.appendWhere(description.toString());
				break;
			// Returns entries of the instance in segment 1 plus global entries (InstanceID 0),
			// limited to one level of the tree by the parent id in segment 3.
			case EventInfo:
				qb.setTables("EventInfo");
				description.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID="
								+ uri.getPathSegments().get(1) + ") AND ");
				description.append("EventInfo.ParentEventInfoID");
				String parentEventInfoID = uri.getPathSegments().get(3);
				// A parent id below 1 selects top-level rows with '<1', so both '0' and '-1' give
				// 'ParentEventInfoID<1', while '7' gives '=7'. Integer.valueOf throws
				// NumberFormatException on a non-numeric segment.
				if (Integer.valueOf(parentEventInfoID) < 1)
					description.append("<1");
				else
					description.append("=" + parentEventInfoID);
				qb.appendWhere(description.toString());
				break;
			// Shared list query for any data type. The base table comes from SeedUtils for the
			// type. Image, time, instance, user-data, header and parent joins are then appended
			// conditionally, and the WHERE clause is built last.
			case DataTypeList:
			case DataTypeListForParent:
			case DataTypeListEmbedded: {
				// Segments 1, 3 and 5 are the instance id, the DataType int and the data type
				// index. The parent-aware codes also read the parent type at 7 and the parent id
				// at 9. A non-numeric value in any of these segments throws NumberFormatException.
				final int instanceId = Integer.valueOf(uri.getPathSegments().get(1));
				final DataType datatype = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				final int datatypeindex = Integer.valueOf(uri.getPathSegments().get(5));
				final String tableName = SeedUtils.getTableNameForDataType(datatype);
				description.append(tableName);
				if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
					parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
					parentId = Integer.valueOf(uri.getPathSegments().get(9));
				}

				// Only associations flagged IsDefault = 1 are joined, which keeps non-default
				// images out of the list rows.
				description.append(" LEFT JOIN ImageAssociations ON " + tableName
						+ "._id = ImageAssociations.ParentId" + " AND "
						+ "ImageAssociations.ParentType = " + datatype
						+ " AND ImageAssociations.IsDefault = 1"
						+ " LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Events get an inner join to TimeAssociations, so an event with no time is
				// dropped and an event with several times yields one row per time. Other types
				// keep a LEFT JOIN and still appear when they have no times.
				if (datatype != DataType.Event)
					description.append(" LEFT ");
				description.append(" JOIN TimeAssociations on " + tableName
						+ "._id = TimeAssociations.ParentID" + " AND "
						+ "TimeAssociations.ParentType = " + datatype
						+ " LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				// The instance join is added for plain lists and for every Event list.
				// Parent-aware lists of other types do not get it.
				if (uriCode == UriCode.DataTypeList
						|| datatype == DataType.Event)
					description.append(SeedUtils
							.getJoinStringForInstanceTable(datatype));

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(datatype,
						datatypeindex, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(datatype,
						datatypeindex, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(datatype,
						datatypeindex, UserDataFlags.VotesEnabled);

				// Any of favorites, ratings or votes brings in UserData. For events it is keyed on
				// the TimeAssociations row id rather than the event id, so user data belongs to
				// one scheduled occurrence. Other types key it on their own _id.
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description
					.append(" LEFT JOIN UserData ON ")
					// Events join through TimeAssociations,
					// all other types through their own table
					.append(datatype.equals(DataType.Event) ? "TimeAssociations"
							: tableName)
							.append("._id = UserData.ParentId AND UserData.ParentType = ")
							.append(datatype);

					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences.hasFlag(
							datatype, datatypeindex,
							UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences.hasFlag(
							datatype, datatypeindex,
							UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences.hasFlag(
							datatype, datatypeindex,
							UserDataFlags.TotalVotesEnabled);
					// Totals are joined only inside the user-data branch. A totals flag set
					// without favorites, ratings or votes therefore adds nothing.
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description
						.append(" LEFT JOIN UserDataTotals ON ")
						// Events join through TimeAssociations,
						// all other types through their own table
						.append(datatype.equals(DataType.Event) ? "TimeAssociations"
								: tableName)
								.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ")
								.append(datatype);
					}
				}

				// Add tables to query if we are getting header data..
				if (uriCode != UriCode.DataTypeListEmbedded) {
					// Skipped for embedded lists. The header type is read from the skin's settings
					// for this type and index, and SeedUtils supplies the matching join text,
					// which is also given instanceId.
					final ListHeaderType headertype = ListHeaderType
							.getHeaderTypeFromSettings(settings, datatype,
									datatypeindex);
					description.append(SeedUtils.getJoinStringForHeaderData(
							headertype, datatype, tableName, instanceId));
				}

				// Parent-aware variants append the parent join from SeedUtils, except for Items
				// under a SubItem parent and Vendors under a VendorItem parent, which get no
				// parent join. The parent WHERE clause is still applied for those two pairs.
				if (uriCode == UriCode.DataTypeListForParent
						|| uriCode == UriCode.DataTypeListEmbedded) {
					if ((datatype != DataType.Item || parentDataType != DataType.SubItem)
							&& (datatype != DataType.Vendor || parentDataType != DataType.VendorItem))
						description.append(SeedUtils
								.getJoinStringForListQueriesWithParent(
										datatype, parentDataType));
				}
				// The whole join chain is passed to setTables as a single FROM string. The builder
				// is then reset for the WHERE text.
				qb.setTables(description.toString());
				description = new StringBuilder();

				// Parent-aware variants filter by parent through SeedUtils instead of by instance.
				// Their rows are therefore not limited to the active requested instance by this
				// clause.
				if (uriCode == UriCode.DataTypeListForParent
						|| uriCode == UriCode.DataTypeListEmbedded) {
					description.append(SeedUtils.getWhereClauseForListQueriesWithParent(datatype, parentDataType, parentId));
				} else {
					// Non instance specific data are included along with data
					// for instanceId
					description.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = "+ instanceId + "))");
				}

				// An index of 0 or less means every index of the type. A positive index adds an
				// equality on ListNumber for List rows and on DataTypeIndex for every other type.
				// For example, type List with index 2 and table name T appends '(T.ListNumber =
				// 2)'.
				if (datatypeindex > 0) {
					// The separator is skipped when the parent clause from SeedUtils came back
					// empty.
					if (description.length() != 0)
						description.append(" AND ");
					description
					.append(String
							.format("(%1$s.%2$s = ",
									tableName,
									datatype == DataType.List ? "ListNumber"
											: "DataTypeIndex"));
					description.append(datatypeindex).append(")");
				}

				// filter out past events if that setting has been set
				if (datatype == DataType.Event) {
					// Past events are hidden only when the setting is exactly 1; a missing setting
					// reads as -1. The cutoff is now in epoch seconds minus
					// HidePastEventsInterval, which defaults to 86400. With now = 1,000,000 s and
					// the default interval, the filter is 'Times.StartDate > 913600', keeping
					// events that started within the last day.
					if (settings.getInt("HidePastEvents", -1) == 1) {
						final Date now = new Date();
						if (description.length() > 0)
							description.append(" AND ");
						description
						.append("Times.StartDate > ")
						.append(Integer
								.toString((int) ((now.getTime() / 1000) - settings
										.getInt("HidePastEventsInterval",
												24 * 60 * 60))));
					}
				}

				qb.appendWhere(description.toString());
				break;
			}
			// Detail of one event occurrence: segment 1 is the event id and segment 3 the
			// TimeAssociationID. The plain code uses Events as the base table. EventWithItemInfo
			// joins through Participants to Items and uses Items for the image and
			// time-association joins, yielding one row per participating item.
			case Event:
			case EventWithItemInfo: {
				final DataType eventDataType = DataType.Event;
				String thisTable;
				DataType thisDataType;
				if (uriCode == UriCode.EventWithItemInfo) {
					thisTable = "Items";
					thisDataType = DataType.Item;
					description.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else {
					thisTable = "Events";
					thisDataType = eventDataType;
					description.append("Events");
				}

				description.append(" LEFT JOIN ImageAssociations ON "
						+ thisTable + "._id = ImageAssociations.ParentId"
						+ " AND " + "ImageAssociations.ParentType = "
						+ thisDataType + " AND ImageAssociations.IsDefault = 1"
						+ " LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Locations, Instances, TimeAssociations and Times are inner joins. An event
				// missing its location or instance row, or with no time association satisfying the
				// filter, returns no row.
				description
				.append(" JOIN Locations ON Events.LocationID = Locations._id")
				.append(" JOIN Instances on Locations.InstanceID = Instances._id")
				.append("  JOIN TimeAssociations on " + thisTable
						+ "._id = TimeAssociations.ParentID" + " AND "
						+ "TimeAssociations.ParentType = " + eventDataType)
						.append("  JOIN Times on TimeAssociations.TimeID = Times._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(eventDataType, 0,
						UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(eventDataType, 0,
						UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(eventDataType, 0,
						UserDataFlags.VotesEnabled);

				// Flags are read at data type index 0 for this detail view. As in the list query,
				// event user data and totals are keyed on the TimeAssociations row, so they are
				// per occurrence.
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description
					.append(" LEFT JOIN UserData ON ")
					// Events join through TimeAssociations
					.append("TimeAssociations")
							.append("._id = UserData.ParentId AND UserData.ParentType = ")
							.append(eventDataType);

					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences.hasFlag(
							eventDataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences.hasFlag(
							eventDataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences.hasFlag(
							eventDataType, 0, UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description
						.append(" LEFT JOIN UserDataTotals ON ")
						// Events join through TimeAssociations
						.append("TimeAssociations")
								.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
								.append(eventDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(eventDataType, 0,
						DetailSettingsFlags.UseNotes);
				// Notes attach to Events._id rather than to the occurrence, so every occurrence of
				// one event shares the same notes.
				if (bUseNotes) {
					description
					.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ")
					.append(eventDataType);
				}

				// we want the full list of maps that the item is linked to,
				// so join off this to the Map Annotations
				description
				.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(DataType.Location.toInt())
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// The map joins follow the event's location, using ParentType Location, so each
				// map annotation on that location adds a row. All three map joins are LEFT, so an
				// unmapped location still returns the event.
				qb.setTables(description.toString());
				description = new StringBuilder();
				// Both ids are taken directly from the path. Segment 3 picks one occurrence among
				// the event's time associations.
				description.append("Events._id=").append(uri.getPathSegments().get(1)).append(" AND TimeAssociationID=").append(uri.getPathSegments().get(3));
				qb.appendWhere(description.toString());
				break;
			}
			// Returns featured rows for the instance in segment 1 plus global rows with InstanceID
			// 0, each carrying its default image if one exists.
			case Featured:
				description.append("Featured")
				.append(" LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = ")
				.append(DataType.FeaturedContent.toInt())
				.append(" AND ImageAssociations.IsDefault = 1")
				.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("(Featured.InstanceID = " + uri.getPathSegments().get(1) + " OR Featured.InstanceID = 0)");
				qb.appendWhere(description.toString());
				break;
			case Feedinator:
				qb.setTables("FeedinatorFeeds");
				description = new StringBuilder();
				qb.appendWhere(description.toString());
				break;
			// Segment 3, not segment 1, carries the value compared with FeedTypes.Type.
			case Feeds:
				qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				description.append("FeedTypes.Type = " + uri.getPathSegments().get(3));
				qb.appendWhere(description.toString());
				break;
			// Segment 1 carries the feed type value.
			case FeedType:
				qb.setTables("FeedTypes");
				description.append("Type = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Distinct and grouped by GameType, giving one row per game type among the games of
			// the instance in segment 1 or of instance 0.
			case GameTypes:
				qb.setDistinct(true);
				qb.setTables("Games");
				qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = "
						+ uri.getPathSegments().get(1));
				groupBy = "GameType";
				break;
			// Single list row: segment 1 is the data type index used to read the feature flags,
			// and segment 3 is the Lists._id. The map and time joins are all LEFT, so each
			// annotation or time adds a row without dropping a list that has none.
			case GenericListItem: {
				// build query for list data
				final DataType listDataType = DataType.List;
				final int genericListDataTypeIndex = Integer.valueOf(uri.getPathSegments().get(1));
				description.append("Lists")
				.append(" LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ listDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						listDataType, genericListDataTypeIndex,
						UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						listDataType, genericListDataTypeIndex,
						UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						listDataType, genericListDataTypeIndex,
						UserDataFlags.VotesEnabled);
				// Here user data, totals and notes are keyed on the list's own _id, not on a time
				// association.
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ")
					.append(listDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(listDataType,
									genericListDataTypeIndex,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(listDataType,
									genericListDataTypeIndex,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences
							.hasFlag(listDataType,
									genericListDataTypeIndex,
									UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(listDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						listDataType, genericListDataTypeIndex,
						DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ")
					.append(listDataType);
				}

				description.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(listDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on Lists._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(listDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Lists._id = " + uri.getPathSegments().get(3));
				qb.appendWhere(description.toString());
				break;
			}
			// Returns the active instance whose id is in segment 1; an inactive or unknown id
			// gives an empty cursor.
			case Instance:
				qb.setTables("Instances");
				description.append("Active=1 AND _id=" + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Returns every instance flagged Active=1.
			case Instances:
				qb.setTables("Instances");
				qb.appendWhere("Active=1");
				break;
			// Detail of one item, selected by the id in segment 1. Feature flags are read at data
			// type index 0, whichever list the item was opened from. User data, totals, notes, map
			// annotations and times are all keyed on Items._id.
			case Item: {
				// Set the way we are querying across multiple tables
				final DataType itemDataType = DataType.Item;
				description.append("Items")
				.append(" LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ itemDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.VotesEnabled);
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ")
					.append(itemDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(itemDataType, 0,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(itemDataType, 0,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences.hasFlag(
							itemDataType, 0, UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(itemDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						itemDataType, 0, DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ")
					.append(itemDataType);
				}

				// we want the full list of maps that the item/sponsor is linked to,
				// so join off this to the Map Annotations
				description.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(itemDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on Items._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(itemDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Items._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			}
			// Segment 1 is the parent id and segment 3 the parent DataType. Both are parsed as
			// ints first, so a non-numeric segment throws before any SQL is built. The type is
			// then written into the clause through its string form.
			case Links:
				parentId = Integer.valueOf(uri.getPathSegments().get(1));
				parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				description.append("Links");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("ParentID = " + parentId + " AND ParentType = "
						+ parentDataType);
				qb.appendWhere(description.toString());
				break;
			// Returns locations of the requested instance plus instance 0, restricted to active
			// instances. The inner join drops locations whose instance row is missing.
			case Locations:
				qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
				description.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = "
						+ uri.getPathSegments().get(1) + ")");
				qb.appendWhere(description.toString());
				break;
			// All three codes share the active-and-instance filter and then differ by parent.
			// MenuItems keeps top-level rows whose parent is 0 or an empty string,
			// MenuItemsSubMenu keeps the children of the parent in segment 3, and MenuItemsSliding
			// keeps everything except child rows of Type 12.
			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding:
				qb.setTables("MenuItems");
				description.append("Active = 1 AND (InstanceID = 0 OR InstanceID = "
						+ uri.getPathSegments().get(1) + ")");
				if (uriCode == UriCode.MenuItemsSubMenu) {
					description.append(" AND ParentMenuItemID = " + uri.getPathSegments().get(3));
				} else if (uriCode == UriCode.MenuItems) {
					description
					.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				} else if (uriCode == UriCode.MenuItemsSliding) {
					description.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
				}
				qb.appendWhere(description.toString());
				break;
			// Segment 1 is the parent type, parsed with Integer.parseInt, so a non-numeric value
			// throws; segment 3 is the parent id.
			case Note:
				qb.setTables("Notes");
				description.append("ParentType = "
						+ Integer.parseInt(uri.getPathSegments().get(1)));
				description.append(" AND ParentID = " + uri.getPathSegments().get(3));
				qb.appendWhere(description.toString());
				break;
			case PushMessageTopics:
				qb.setTables("PushMessageTopics");
				break;
			// Returns one game, selected by the id in segment 1, with each of its scavenger items
			// and its map. A game with n items yields n rows, and a game with none still yields
			// one row.
			case ScavengerHunt:
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
				description.append("Games._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Returns hunts of the instance in segment 1 or of instance 0. Grouping by Games._id
			// collapses the item join back to one row per hunt, so any per-item column in the
			// projection comes from a single row of each group unless it is aggregated.
			case ScavengerHunts:
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
				description.append("Games.GameType = ")
				.append(DataType.ScavengerHunt.toInt())
				.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = " + uri.getPathSegments().get(1) + ")");
				qb.appendWhere(description.toString());
				groupBy = "Games._id";
				break;
			// Images for scavenger items are associated with ParentType ScavengerHunt, the same
			// type the ScavengerList query uses.
			case ScavengerItem:
				// build query for item to display
				description.append("ScavengerItems")
				.append(" LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId"
						+ " AND ImageAssociations.ParentType = "
						+ DataType.ScavengerHunt
						+ " AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("ScavengerItems._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Returns every item of the game whose id is in segment 1, each with its default image
			// if present.
			case ScavengerList:
				// build query for list data
				description.append("ScavengerItems")
				.append(" LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId"
						+ " AND ImageAssociations.ParentType = "
						+ DataType.ScavengerHunt
						+ " AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("ScavengerItems.GameID = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			case Settings:
				qb.setTables("Settings");
				break;
			// Uses the same join layout as the item detail query, keyed on Sponsors._id with the
			// Sponsor type and flags read at index 0.
			case Sponsor: {
				// Set the way we are querying across multiple tables
				final DataType sponsorDataType = DataType.Sponsor;
				description.append("Sponsors")
				.append(" LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ sponsorDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						sponsorDataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						sponsorDataType, 0, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						sponsorDataType, 0, UserDataFlags.VotesEnabled);
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ")
					.append(sponsorDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(sponsorDataType, 0,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(sponsorDataType, 0,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences
							.hasFlag(sponsorDataType, 0,
									UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(sponsorDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						sponsorDataType, 0, DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ")
					.append(sponsorDataType);
				}

				// we want the full list of maps that the item/sponsor is linked to,
				// so join off this to the Map Annotations
				description.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(sponsorDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on Sponsors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(sponsorDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Sponsors._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			}
			// Returns all cached stories with their feed and feed type. The inner joins drop
			// stories whose feed or feed type row is missing.
			case Stories:
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				break;
			// Same joins as Stories, narrowed to the StoryCache id in segment 1.
			case Story:
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				description.append("StoryCache._id=").append(uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Uses the same join layout as the item detail query, keyed on SubItems._id with the
			// SubItem type.
			case SubItem: {
				// Set the way we are querying across multiple tables
				final DataType subItemDataType = DataType.SubItem;
				description.append("SubItems")
				.append(" LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ subItemDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						subItemDataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						subItemDataType, 0, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						subItemDataType, 0, UserDataFlags.VotesEnabled);
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON SubItems._id = UserData.ParentId AND UserData.ParentType = ")
					.append(subItemDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(subItemDataType, 0,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(subItemDataType, 0,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences
							.hasFlag(subItemDataType, 0,
									UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON SubItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(subItemDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						subItemDataType, 0, DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON SubItems._id = Notes.ParentID AND Notes.ParentType = ")
					.append(subItemDataType);
				}

				// we want the full list of maps that the item is linked to,
				// so join off this to the Map Annotations
				description.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(subItemDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(subItemDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("SubItems._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			}
			// Reads the cached stories of one fixed feed id; nothing is taken from the path.
			case Ticker:
				qb.setTables("StoryCache");
				description.append("StoryCache.FeedID = "
						+ 25261);
				qb.appendWhere(description.toString());
				break;
			// The file name in segment 1 is passed through sqlEscapeString, so it is quoted and
			// any quote inside it is doubled, keeping it a single string literal.
			case TiledMap:
				qb.setTables("Maps");
				description.append("FileName = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
				qb.appendWhere(description.toString());
				break;
			// Returns the annotations of the layer whose id is in segment 1.
			case TiledMapAnnotations:
				qb.setTables("MapAnnotations");
				description.append("LayerID = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Returns the pins of the map whose id is in segment 1.
			case TiledMapFlags:
				qb.setTables("MapPins");
				description.append("MapID = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Returns the layers of the map whose id is in segment 1.
			case TiledMapLayers:
				qb.setTables("MapLayers");
				description.append("MapID = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// The inner joins keep only annotations whose layer and map both exist, and the WHERE
			// clause restricts them to the map in segment 1.
			case TiledMapSearch:
				description.append("MapAnnotations")
				.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
				qb.setTables(description.toString());
				// The search text in segment 3 is trimmed and escaped, then the quotes that
				// sqlEscapeString adds at each end are cut off. This lets the text sit inside the
				// '%...%' literal while its inner quotes stay doubled. Example: input Joe's is
				// escaped to 'Joe''s', cut to Joe''s, and the clause ends with LIKE '%Joe''s%'.
				String searchName = uri.getPathSegments().get(3);
				searchName = DatabaseUtils.sqlEscapeString(searchName.trim());
				searchName = searchName.substring(1, searchName.length() - 1);
				description = new StringBuilder();
				description.append("Maps._id = " + uri.getPathSegments().get(1) + " AND MapAnnotations.Name LIKE '%" + searchName + "%'");
				qb.appendWhere(description.toString());
				break;
			// Returns the intervals of the instance whose id is in segment 1.
			case TimeIntervals:
				qb.setTables("TimeIntervals");
				description.append("TimeIntervals.InstanceId = "+ uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			case Times:
				// Set the way we are selecting across multiple tables
				description.append("Times T  JOIN TimesAssociations TA ON T._id = TA.TimeId");
				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("WHERE TA.ParentId = " + uri.getPathSegments().get(3) + " AND TA.ParentType = " + uri.getPathSegments().get(5));
				qb.appendWhere(description.toString());
				break;
			// Returns events falling inside one time interval. Segments 1, 4 and 6 hold the
			// instance id, the data type index and the interval id; TimespanForParent also reads
			// the parent type at 7 and the parent id at 9.
			case Timespan:
			case TimespanForParent:
				// Set the way we are querying across multiple tables
				final String instanceID = uri.getPathSegments().get(1);
				final int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
				final String timeIntervalId = uri.getPathSegments().get(6);
				parentId = 0;
				parentDataType = DataType.None;
				if(uriCode == UriCode.TimespanForParent) {
					parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
					parentId = Integer.valueOf(uri.getPathSegments().get(9));
				}
				// A time belongs to an interval when StartDate >= the interval start and < the
				// interval end, so a time starting exactly at EndDate falls in the next interval.
				// The Locations join is inner, which drops rows with no event or no location
				// despite the earlier LEFT joins. UserData is keyed per occurrence through TA._id.
				description.append("TimeIntervals TI LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ")
				.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ")
				.append("LEFT JOIN Events ON TA.ParentType = " + DataType.Event + " AND TA.ParentID = Events._id ")
				.append("JOIN Locations ON Locations._id = Events.LocationID ")
				.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ")
				.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = " + DataType.Event.toInt());
				if(uriCode == UriCode.TimespanForParent) {
					description.append( SeedUtils.getJoinStringForListQueriesWithParent( DataType.Event, parentDataType) );
				}
				qb.setTables(description.toString());
				description = new StringBuilder();
				// Keeps rows with no instance or of the active requested instance. A positive data
				// type index narrows the result to events of that index, and the interval id
				// filter always applies.
				description.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = " + instanceID + "))");
				if (dataTypeIndex > 0){
					description.append(" AND Events.DataTypeIndex = " + dataTypeIndex);
				}
				description.append(" AND TI._id = " + timeIntervalId);
				if(uriCode == UriCode.TimespanForParent) {
					description.append(" AND ").append( SeedUtils.getWhereClauseForListQueriesWithParent(DataType.Event, parentDataType, parentId) );
				}
				qb.appendWhere(description.toString());

				break;
			// Segments 2 and 4, rather than the odd positions used elsewhere, carry the parent id
			// and parent type. delete and update read the same positions.
			case UserData:
				qb.setTables("UserData");
				description = new StringBuilder();
				description.append("ParentID = " + uri.getPathSegments().get(2) + " AND ParentType = " + uri.getPathSegments().get(4));
				qb.appendWhere(description.toString());
				break;
			// Uses the same join layout as the item detail query, keyed on Vendors._id with the
			// Vendor type.
			case Vendor: {
				// Set the way we are querying across multiple tables
				final DataType vendorDataType = DataType.Vendor;
				description.append("Vendors")
				.append(" LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ vendorDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						vendorDataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						vendorDataType, 0, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						vendorDataType, 0, UserDataFlags.VotesEnabled);
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ")
					.append(vendorDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(vendorDataType, 0,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(vendorDataType, 0,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences
							.hasFlag(vendorDataType, 0,
									UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(vendorDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						vendorDataType, 0, DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ")
					.append(vendorDataType);
				}

				// we want the full list of maps that the item/vendor is linked to,
				// so join off this to the Map Annotations
				description.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(vendorDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on Vendors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(vendorDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("Vendors._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			}
			// Uses the same join layout as the item detail query, keyed on VendorItems._id with
			// the VendorItem type.
			case VendorItem: {
				// Set the way we are querying across multiple tables
				final DataType vendorItemDataType = DataType.VendorItem;
				description.append("VendorItems")
				.append(" LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId")
				.append(" AND ImageAssociations.ParentType = "
						+ vendorItemDataType)
						.append(" AND ImageAssociations.IsDefault = 1")
						.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User-driven data entry? (Ratings/Favorites/Notes)
				Boolean bUseFavorites = SeedPreferences.hasFlag(
						vendorItemDataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean bUseRatings = SeedPreferences.hasFlag(
						vendorItemDataType, 0, UserDataFlags.RatingsEnabled);
				Boolean bUseVotes = SeedPreferences.hasFlag(
						vendorItemDataType, 0, UserDataFlags.VotesEnabled);
				if (bUseFavorites || bUseRatings || bUseVotes) {
					description.append(" LEFT JOIN UserData ON VendorItems._id = UserData.ParentId AND UserData.ParentType = ")
					.append(vendorItemDataType);
					// Bring in totals data..
					Boolean bUseFavoritesTotals = SeedPreferences
							.hasFlag(vendorItemDataType, 0,
									UserDataFlags.TotalFavoritesEnabled);
					Boolean bUseAvgRatingTotals = SeedPreferences
							.hasFlag(vendorItemDataType, 0,
									UserDataFlags.AvgRatingEnabled);
					Boolean bUseVotesTotals = SeedPreferences
							.hasFlag(vendorItemDataType, 0,
									UserDataFlags.TotalVotesEnabled);
					if (bUseFavoritesTotals || bUseAvgRatingTotals
							|| bUseVotesTotals) {
						description.append(" LEFT JOIN UserDataTotals ON VendorItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ")
						.append(vendorItemDataType);
					}
				}

				// Notes Attached to Section
				Boolean bUseNotes = SeedPreferences.hasFlag(
						vendorItemDataType, 0, DetailSettingsFlags.UseNotes);
				if (bUseNotes) {
					description.append(" LEFT JOIN Notes ON VendorItems._id = Notes.ParentID AND Notes.ParentType = ")
					.append(vendorItemDataType);
				}

				// we want the full list of maps that the item/vendoritem is linked to,
				// so join off this to the Map Annotations
				description.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ")
				.append(vendorItemDataType)
				.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
				.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id")
				.append(" LEFT JOIN TimeAssociations on VendorItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
				.append(vendorItemDataType)
				.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(description.toString());
				description = new StringBuilder();
				description.append("VendorItems._id = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			}
			// Returns the weather items of the instance whose id is in segment 1.
			case Weather:
				qb.setTables("WeatherItems");
				description.append("WeatherItems.InstanceID = " + uri.getPathSegments().get(1));
				qb.appendWhere(description.toString());
				break;
			// Any code without a branch here is rejected, including codes that only the write
			// methods handle, such as CTMapDropPin, UserDataTotals and Asset.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Execute query
			c = qb.query(db, // database to query
					projection, // columns to return from the query
					selection, // columns for the where clause
					selectionArgs, // values for the where clause
					groupBy, // group by clause, if any
					null, // don't filter by row groups
					sortOrder // sort order
					);
		}

		// Only a real cursor is registered; changes later notified for this URI reach the cursor's
		// observers.
		if (c != null)
			// Tell the cursor what uri to watch, so it knows when its source
			// data changes
			c.setNotificationUri(getContext().getContentResolver(), uri);
		// Null is returned only from the Sql branch after a failed statement.
		return c;
	}

	/**
	 * Reports the MIME type for each URI code: collection codes get a dir type and single-record
	 * codes an item type. Codes without a case, including DataTypeListEmbedded, Timespan and the
	 * map codes, throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		/**
		 * Chooses the MIME type based on the incoming URI pattern
		 */
		switch (UriCode.fromInt(mURIMatcher.match(uri))) {
		case Ads:
			return "vnd.android.cursor.dir/vnd.seedlabs.ad";
		case CellButtonFormat:
			return "vnd.android.cursor.dir/vnd.seedlabs.cellbuttonformat";
		case CellLineFormat:
			return "vnd.android.cursor.dir/vnd.seedlabs.celllineformat";
		case Event:
			return "vnd.android.cursor.item/vnd.seedlabs.event";
		// List codes take their type from segment 3, the same DataType position that query reads.
		// A data type without its own case reports the ad dir type.
		case DataTypeList:
		case DataTypeListForParent:
			switch (DataType.fromInt(Integer
					.valueOf(uri.getPathSegments().get(3)))) {
			case Event:
				return "vnd.android.cursor.dir/vnd.seedlabs.event";
			case Item:
				return "vnd.android.cursor.dir/vnd.seedlabs.item";
			case Sponsor:
				return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
			case SubItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
			case Vendor:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
			case VendorItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
			case List:
				return "vnd.android.cursor.dir/vnd.seedlabs.list";
			default:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
			}
		case Feeds:
			return "vnd.android.cursor.dir/vnd.seedlabs.feed";
		case Instances:
			return "vnd.android.cursor.dir/vnd.seedlabs.instance";
		case Item:
			return "vnd.android.cursor.item/vnd.seedlabs.item";
		case Locations:
			return "vnd.android.cursor.dir/vnd.seedlabs.location";
		case MenuItems:
		case MenuItemsSliding:
		case MenuItemsSubMenu:
			return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
		case PushMessageTopics:
			return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
		case ScavengerList:
			return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
		case Sponsor:
			return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
		case Stories:
			return "vnd.android.cursor.dir/vnd.seedlabs.story";
		case Story:
			return "vnd.android.cursor.item/vnd.seedlabs.story";
		case SubItem:
			return "vnd.android.cursor.item/vnd.seedlabs.subitem";
		case Vendor:
			return "vnd.android.cursor.item/vnd.seedlabs.vendor";
		case VendorItem:
			return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Writes values to one table chosen by the code and returns the URI with the new row id
	 * appended. Codes without a case here write to the Ads table.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// values.toString() is evaluated for the log message, so a null values argument throws
		// before anything is written.
		LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString()
				+ ")");
		SQLiteDatabase db;
		long rowID = 0;
		UriCode uricode = UriCode.fromInt(mURIMatcher.match(uri));

		boolean dataSetSwitched = false;
		final String skin = SeedPreferences.getSelectedSkin(getContext());
		dataSetSwitched = !skin.equals(EventApplication.getClientEventID());
		// Runs the same database-name check and helper swap as query, so the row lands in the file
		// that the current skin and version select.
		final String currentDBName = (dataSetSwitched || EventApplication
				.getDatabaseVersion(getContext()) == EventApplication.NO_DATABASE_VERSION) ? String.format(
						"%1$s.sqlite", skin) : String.format("%1$s_%2$s.sqlite", skin,
								EventApplication.getDatabaseVersion(getContext()));
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) {
			// Close database and reopen with new name
			mOpenHelper.close();
			if (dataSetSwitched) {
				mOpenHelper = new DBHelper(getContext(), skin);
			} else {
				mOpenHelper = new DBHelper(getContext(), skin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Opens the database object in "write" mode.
		db = mOpenHelper.getWritableDatabase();

		// Pick the target table for the requested uri
		switch (uricode) {
		case Ads:
			rowID = db.insert("Ads", null, values);
			break;
		case BeaconLogs:
			rowID = db.insert("BeaconLogs", null, values);
			break;
		case Note:
			rowID = db.insert("Notes", null, values);
			break;
		case ScavengerItem:
			// The ScavengerItem code inserts into ScavCompletes, while update for the same code
			// writes to ScavengerItems.
			rowID = db.insert("ScavCompletes", null, values);
			break;
		case Story:
			rowID = db.insert("StoryCache", null, values);
			break;
		// ScavengerList shares the StoryCache table with Story, both here and in delete.
		case ScavengerList:
			// save contents to Story
			rowID = db.insert("StoryCache", null, values);
			break;
		case TiledMapFlags:
			rowID = db.insert("MapPins", null, values);
			break;
		case UserData:
			rowID = db.insert("UserData", null, values);
			break;
		case Vendor:
			rowID = db.insert("Vendors", null, values);
			break;
		case Weather:
			rowID = db.insert("WeatherItems", null, values);
			break;
		case CTMapDropPin:
			rowID = db.insert("CTMapDropPins", null, values);
			break;
		case UserDataTotals:
			rowID = db.insert("UserDataTotals", null, values);
			break;
		default:
			rowID = db.insert("Ads", null, values);
			break;
		}

		// If the insert succeeded, the row ID exists.
		if (rowID >= 0) {
			// Creates a URI with the new row ID appended to it
			Uri rowUri = ContentUris.withAppendedId(uri, rowID);
			// The notification goes to the row URI; for example, row 12 inserted through a note
			// URI notifies that URI with '/12' appended. SQLiteDatabase.insert returns -1 on
			// failure, which skips this block and reaches the SQLException.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// If the insert didn't succeed, then the rowID is < 0. Throws an
		// exception.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Deletes from the table mapped to the code and returns the affected row count. Unlike insert,
	 * a code without a case throws instead of falling back to another table. Observers of the URI
	 * are notified even when no row was removed.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		LOGV(TAG, "delete(uri=" + uri + ")");
		int dbResponse;

		boolean dataSetSwitched = false;
		UriCode uricode = UriCode.fromInt(mURIMatcher.match(uri));
		SQLiteDatabase db;

		final String skin = SeedPreferences.getSelectedSkin(getContext());
		dataSetSwitched = !skin.equals(EventApplication.getClientEventID());
		final String currentDBName = (dataSetSwitched || EventApplication
				.getDatabaseVersion(getContext()) == EventApplication.NO_DATABASE_VERSION) ? String.format(
						"%1$s.sqlite", skin) : String.format("%1$s_%2$s.sqlite", skin,
								EventApplication.getDatabaseVersion(getContext()));
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) {
			// Close database and reopen with new name
			mOpenHelper.close();
			if (dataSetSwitched) {
				mOpenHelper = new DBHelper(getContext(), skin);
			} else {
				mOpenHelper = new DBHelper(getContext(), skin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Opens the database object in "write" mode.
		db = mOpenHelper.getWritableDatabase();

		// Does the delete based on the incoming URI pattern.
		switch (uricode) {
		case Note:
			dbResponse = db.delete("Notes", selection, selectionArgs);
			break;
		case ScavengerList:
			dbResponse = db.delete("StoryCache", selection, selectionArgs);
			break;
		case Story:
			dbResponse = db.delete("StoryCache", selection, selectionArgs);
			break;
		case TiledMapFlags:
			dbResponse = db.delete("MapPins", selection, selectionArgs);
			break;
		case UserData:
			// The caller's selection, if any, is wrapped in parentheses and ANDed with the parent
			// filter from segments 2 and 4. An empty selection therefore deletes every user-data
			// row of that parent. Example: selection 'X = ?' with segments 5 and 3 gives '(X = ?)
			// AND (ParentID = 5 AND ParentType = 3)'.
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				sb.append("(").append(selection).append(") AND ");
			}
			sb.append("(");
			sb.append("ParentID = ").append(uri.getPathSegments().get(2));
			sb.append(" AND ParentType = ").append(uri.getPathSegments().get(4));
			sb.append(")");
			dbResponse = db.delete("UserData", sb.toString(), selectionArgs);
			break;
		case Weather:
			dbResponse = db.delete("WeatherItems", selection, selectionArgs);
			break;
		case CTMapDropPin:
			dbResponse = db.delete("CTMapDropPins", selection, selectionArgs);
			break;
		case UserDataTotals:
			dbResponse = db.delete("UserDataTotals", selection, selectionArgs);
			break;
		default:
			// If the incoming pattern is invalid, throws an exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		/*
		 * Gets a handle to the content resolver object for the current context,
		 * and notifies it that the incoming URI changed. The object passes this
		 * along to the resolver framework, and observers that have registered
		 * themselves for the provider are notified.
		 */
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows deleted.
		return dbResponse;

	}

	/**
	 * Updates the table mapped to the code and returns the row count. For the Sql code it instead
	 * runs a statement and reports 1 on success.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		SQLiteDatabase db;
		int count = 0;
		UriCode uricode = UriCode.fromInt(mURIMatcher.match(uri));

		// Cleared only by the Sql branch, so a raw statement never notifies observers.
		boolean notifyUpdate = true;
		boolean dataSetSwitched = false;
		final String skin = SeedPreferences.getSelectedSkin(getContext());
		dataSetSwitched = !skin.equals(EventApplication.getClientEventID());
		final String currentDBName = (dataSetSwitched || EventApplication
				.getDatabaseVersion(getContext()) == EventApplication.NO_DATABASE_VERSION) ? String.format(
						"%1$s.sqlite", skin) : String.format("%1$s_%2$s.sqlite", skin,
								EventApplication.getDatabaseVersion(getContext()));
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) {
			// Close database and reopen with new name
			mOpenHelper.close();
			if (dataSetSwitched) {
				mOpenHelper = new DBHelper(getContext(), skin);
			} else {
				mOpenHelper = new DBHelper(getContext(), skin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Opens the database object in "write" mode.
		db = mOpenHelper.getWritableDatabase();

		switch (uricode) {
		case Asset:
			// Asset, TiledMapLayers and CTMapDropPin limit the update to the row id in segment 1
			// and AND any caller selection in parentheses. For example, id 7 with selection 'X =
			// ?' becomes '_id = 7 AND (X = ?)'.
			count = db.update("Assets", values, "_id = " + uri.getPathSegments().get(1)
							+ (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")"
											: ""), selectionArgs);
			break;
		case Note:
			count = db.update("Notes", values, selection, selectionArgs);
			break;
		case ScavengerItem:
			count = db.update("ScavengerItems", values, selection, selectionArgs);
			break;
		case Sql:
			// values contains SQL to execute
			notifyUpdate = false;
			try {
				// The statement is taken from the 'sql' key. execSQL returns no row count, so
				// count is set to 1 on success and stays 0 when the statement fails.
				String sql = values.getAsString("sql");
				db.execSQL(sql);
				count = 1;
			} catch (Exception ex) {
				// A failing statement is logged and skipped
				Log.w(TAG, ex);
			}
			break;
		case TiledMapFlags:
			count = db.update("MapPins", values, selection, selectionArgs);
			break;
		case TiledMapLayers:
			count = db.update("MapLayers", values, "_id = " + uri.getPathSegments().get(1)
							+ (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")"
											: ""), selectionArgs);
			break;
		case UserData:
			// Uses the same parent scoping as delete: segments 2 and 4 are ANDed after the
			// caller's selection.
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				sb.append("(").append(selection).append(") AND ");
			}
			sb.append("(");
			sb.append("ParentID = ").append(uri.getPathSegments().get(2));
			sb.append(" AND ParentType = ").append(uri.getPathSegments().get(4));
			sb.append(")");
			count = db.update("UserData", values, sb.toString(), selectionArgs);
			break;
		case CTMapDropPin:
			count = db.update("CTMapDropPins", values, "_id = " + uri.getPathSegments().get(1)
							+ (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")"
											: ""), selectionArgs);
			break;
		case UserDataTotals:
			count = db.update("UserDataTotals", values, selection, selectionArgs);
			break;
		default:
			// If the incoming pattern is invalid, throws an exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		if (notifyUpdate)
			/*
			 * Gets a handle to the content resolver object for the current
			 * context, and notifies it that the incoming URI changed. The
			 * object passes this along to the resolver framework, and observers
			 * that have registered themselves for the provider are notified.
			 */
			getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows updated.
		return count;
	}

	/**
	 * Runs every operation inside one database transaction. Each operation calls back into this
	 * provider's insert, update or delete. Those methods are synchronized too, and because Java
	 * monitors are reentrant, the calling thread proceeds while other threads stay blocked until
	 * the batch ends.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		boolean dataSetSwitched = false;
		final String skin = SeedPreferences.getSelectedSkin(getContext());
		dataSetSwitched = !skin.equals(EventApplication.getClientEventID());
		final String currentDBName = (dataSetSwitched || EventApplication
				.getDatabaseVersion(getContext()) == EventApplication.NO_DATABASE_VERSION) ? String.format(
						"%1$s.sqlite", skin) : String.format("%1$s_%2$s.sqlite", skin,
								EventApplication.getDatabaseVersion(getContext()));
		// The helper is checked and swapped before the transaction starts. The nested calls then
		// find a matching name and keep this same helper.
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) {
			// Close database and reopen with new name
			mOpenHelper.close();
			if (dataSetSwitched) {
				mOpenHelper = new DBHelper(getContext(), skin);
			} else {
				mOpenHelper = new DBHelper(getContext(), skin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Opens the database object in "write" mode.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The nested writes fetch the writable database from the same helper, so their statements
		// run inside this transaction.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try{
					// The results array is passed in so that later operations can back-reference
					// earlier results. A failed operation leaves results[i] null and the loop
					// moves on. Nested writes send their change notifications as they run, before
					// the transaction commits.
					results[i] = operations.get(i).apply(this, results, i);
				} catch(Exception ex){
					//silently fail for single batch upsert failure to allow rest to be processed		
				}

			}
			// The transaction is marked successful even when some operations failed, so every
			// operation that did succeed is committed together.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// endTransaction commits once the transaction is marked successful. If an exception
			// escapes before that point, the whole batch is rolled back.
			db.endTransaction();
		}
	}
}
