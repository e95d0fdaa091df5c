/*
 * Checks what each content uri of the provider answers, through the app and provider that
 * Robolectric creates from the manifest. Before each test, setUp writes one fixed set of rows with
 * fixed ids. The helpers build uris under the authority, pack ContentValues, and flatten cursors
 * into strings so that results compare as lists. Most tests cover one uri family each. The final
 * group writes skin settings with setting() and checks that the columns and rows of the answers
 * follow them.
 */
package com.obvavia.ncstatefair.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obvavia.ncstatefair.EventApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the app asks of the provider, each through the ContentResolver of the app that Robolectric starts */
@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {
	private static final String AUTHORITY = "com.obvavia.ncstatefair";

	/** Loaded as the sync loads data: updates on the sql uri */
	private static final String[] FIXTURE = {
		"INSERT INTO Instances VALUES (1,1,'Fair'),(2,0,'Old')",
		"INSERT INTO Locations VALUES (5,1,'Arena'),(6,0,'Gate'),(7,2,'Barn')",
		"INSERT INTO Events VALUES (10,5,0,'Rodeo'),(11,5,2,'Concert'),(12,5,0,'Parade'),(13,7,0,'Closed')",
		"INSERT INTO Times VALUES (100,2000000000),(101,1999999500),(102,1000)",
		"INSERT INTO TimeAssociations VALUES (200,10,1,100),(201,11,1,101),(202,20,1,100),(203,12,1,102),"
				+ "(204,1,9,100),(205,13,1,100)",
		"INSERT INTO Items VALUES (20,1,6,30,0,'Ribbon Cow'),(21,0,NULL,0,0,'Fudge'),(22,2,NULL,0,0,'Gone')",
		"INSERT INTO Participants VALUES (1,10,20)",
		"INSERT INTO SubItems VALUES (30,1,6,0,'Cattle')",
		"INSERT INTO Vendors VALUES (40,1,6,50,0,'Corn Dogs'),(41,1,6,0,0,'Lemonade')",
		"INSERT INTO VendorItems VALUES (50,1,6,0,'Corn dog')",
		"INSERT INTO Sponsors VALUES (60,0,NULL,0,'Bank'),(61,0,NULL,0,'Grocer')",
		"INSERT INTO Lists VALUES (70,1,6,3,'Rides')",
		"INSERT INTO ParentAssociations VALUES (1,30,3,10,1),(2,10,1,60,6)",
		"INSERT INTO TimeIntervals VALUES (1,1,1999999000,2000001000,'Day one')",
		"INSERT INTO EventInfo VALUES (1,0,0,'Hours'),(2,1,1,'Gate hours'),(3,2,0,'Elsewhere')",
		"INSERT INTO MenuItems VALUES (1,1,0,1,1,'Home'),(2,1,1,1,1,'Sub'),(3,0,0,0,1,'Hidden'),"
				+ "(4,0,0,1,1,'Shared'),(5,2,0,1,1,'Elsewhere')",
		"INSERT INTO Ads VALUES (1,1,'Ad one'),(2,0,'Ad all'),(3,2,'Ad other')",
		"INSERT INTO Featured VALUES (1,0,'Top'),(2,2,'Other')",
		"INSERT INTO FeedTypes VALUES (1,4,'News')",
		"INSERT INTO Feeds VALUES (1,1,'Fair news')",
		"INSERT INTO StoryCache VALUES (1,1,'Story'),(2,25261,'Tick')",
		"INSERT INTO FeedinatorFeeds VALUES (1,'Feed')",
		"INSERT INTO Games VALUES (1,1,11,1,'Hunt'),(2,2,11,1,'Old hunt')",
		"INSERT INTO ScavengerItems VALUES (1,1,'Find the pig'),(2,1,'Find the hen')",
		"INSERT INTO Maps VALUES (1,'fair.png','Fair map')",
		"INSERT INTO MapLayers VALUES (1,1,'Base'),(2,1,'Roads')",
		"INSERT INTO MapAnnotations VALUES (1,5,8,1,'Arena'),(2,6,8,1,'Gate')",
		"INSERT INTO MapPins VALUES (1,1,'Pin')",
		"INSERT INTO Beacons VALUES (1,777,1,'B')",
		"INSERT INTO BeaconGroups VALUES (1,'G')",
		"INSERT INTO BeaconLogs VALUES (1,1,500,2),(2,1,50,2),(3,1,600,3)",
		"INSERT INTO Links VALUES (1,20,2,'Site'),(2,20,3,'Other')",
		"INSERT INTO CellButtonFormat VALUES (1,'btn')",
		"INSERT INTO CellLineFormat VALUES (1,'line')",
		"INSERT INTO Settings VALUES (1,'A','B')",
		"INSERT INTO DetailContentControls VALUES (1,2,0,'Map'),(2,2,1,'Web')",
		"INSERT INTO PushMessageTopics VALUES (1,'news')",
		"INSERT INTO Assets VALUES (1,'a.png'),(2,'b.png')",
	};

	private Application mApp;
	private ContentResolver mResolver;

	/**
	 * Each fixture statement must report a count of 1. A failing statement reports 0, and the
	 * statement itself is the assertion message, so the one that failed is named. The fixed _id
	 * values need empty tables when setUp begins.
	 */
	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mResolver = mApp.getContentResolver();
		for (String statement : FIXTURE)
			assertEquals(statement, 1, mResolver.update(uri("sql"), values("sql", statement), null, null));
	}

	private static Uri uri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + path);
	}

	/**
	 * The arguments alternate key, value. Every value is stored as text through String.valueOf, so
	 * values("ParentID", 20) puts "20", and an odd count runs past the array.
	 */
	private static ContentValues values(Object... pairs) {
		final ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return values;
	}

	private List<String> rows(String path, String... projection) {
		return select(path, null, projection);
	}

	/** Each row as its columns joined by | */
	private List<String> select(String path, String selection, String... projection) {
		final List<String> rows = new ArrayList<>();
		try (Cursor c = mResolver.query(uri(path), projection, selection, null, null)) {
			while (c.moveToNext()) {
				final StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i > 0 ? "|" : "").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private List<String> columns(String path) {
		// A null projection gives the provider's default columns, which lets the flag tests see
		// which columns a setting adds.
		try (Cursor c = mResolver.query(uri(path), null, null, null, null)) {
			return Arrays.asList(c.getColumnNames());
		}
	}

	private void setting(String key, int value) {
		// The file named after the client event is the skin that SeedPreferences reads when no
		// SelectedSkin is set. commit() writes at once, so the next query sees the value.
		mApp.getSharedPreferences(EventApplication.getClientEventID(), Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	@Test
	public void startCreatesAppAndProviderFromManifestWithSchema() {
		assertTrue(mApp instanceof EventApplication);
		try (ContentProviderClient client = mResolver.acquireContentProviderClient(AUTHORITY)) {
			assertTrue(client.getLocalContentProvider() instanceof EventContentProvider);
		}
		assertTrue(mApp.getDatabasePath("ncstatefair.sqlite").exists());
		// The count leaves out android_metadata, which Android adds beside the schema's 46 tables.
		assertEquals(Arrays.asList("46"), select("sql",
				"SELECT count(*) FROM sqlite_master WHERE type='table' AND name <> 'android_metadata'"));
	}

	@Test
	public void syncRunsSqlAndAFailingStatementGivesZero() {
		// A statement that fails returns 0 instead of throwing, and the next line shows the rows
		// loaded by setUp are still there.
		assertEquals(0, mResolver.update(uri("sql"), values("sql", "INSERT INTO NoTable VALUES (1)"), null, null));
		assertEquals(Arrays.asList("Fair"), select("sql", "SELECT Name FROM Instances WHERE Active=1"));
		// A failing SELECT gives a null cursor, which is why this uses the resolver directly and
		// not select().
		assertNull(mResolver.query(uri("sql"), null, "SELECT * FROM NoTable", null, null));
	}

	@Test
	public void batchSkipsTheFailingOperationAndKeepsTheRest() throws Exception {
		final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// The first and third operations succeed, and the second lacks ParentID and ParentType.
		ops.add(ContentProviderOperation.newInsert(uri("note/2/parent/20"))
				.withValues(values("ParentID", 20, "ParentType", 2, "Text", "one")).build());
		ops.add(ContentProviderOperation.newInsert(uri("note/2/parent/20"))
				.withValues(values("Text", "no parent")).build());
		ops.add(ContentProviderOperation.newUpdate(uri("sql"))
				.withValues(values("sql", "UPDATE Instances SET Name='Fair 2' WHERE _id=1")).build());
		final ContentProviderResult[] results = mResolver.applyBatch(AUTHORITY, ops);
		assertEquals(3, results.length);
		// The refused insert leaves a null result in its slot while the operations around it still
		// apply.
		assertNull(results[1]);
		assertEquals(Integer.valueOf(1), results[2].count);
		assertEquals(Arrays.asList("one"), rows("note/2/parent/20", "Text"));
		assertEquals(Arrays.asList("Fair 2"), rows("instances", "Name"));
	}

	@Test
	public void dataSetSwitchOpensTheSkinOrVersionDatabase() {
		// The skin "other" opens other.sqlite, built from the schema but never loaded, so
		// instances is empty.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("SelectedSkin", "other").commit();
		assertTrue(rows("instances").isEmpty());
		assertTrue(mApp.getDatabasePath("other.sqlite").exists());

		// SelectedSkin is removed in the same edit, so the version alone picks
		// ncstatefair_7.sqlite.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().remove("SelectedSkin")
				.putInt("DatabaseVersion", 7).commit();
		assertTrue(rows("instances").isEmpty());
		assertTrue(mApp.getDatabasePath("ncstatefair_7.sqlite").exists());

		// With both keys gone, the answers come from the loaded ncstatefair.sqlite again.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().remove("DatabaseVersion").commit();
		assertEquals(Arrays.asList("Fair"), rows("instances", "Name"));
	}

	@Test
	public void instancesAreActiveOnly() {
		// Of the instance rows 1 'Fair' and 2 'Old', only the one with Active=1 is returned, even
		// when asked for by id.
		assertEquals(Arrays.asList("1|Fair"), rows("instances", "_id", "Name"));
		assertEquals(Arrays.asList("Fair"), rows("instance/1", "Name"));
		assertTrue(rows("instance/2").isEmpty());
	}

	@Test
	public void eventInfoTopLevelAndChildren() {
		// The row named Elsewhere is expected under neither parent 0 nor parent 1.
		assertEquals(Arrays.asList("Hours"), rows("eventinfo/1/parent/0", "Title"));
		assertEquals(Arrays.asList("Gate hours"), rows("eventinfo/1/parent/1", "Title"));
	}

	@Test
	public void menusTopLevelSubmenuAndSliding() {
		// The top level leaves out Sub, the submenu lists only Sub, and the sliding menu lists all
		// three. Hidden and Elsewhere never appear.
		assertEquals(Arrays.asList("Home", "Shared"), rows("menuitems/1", "Title"));
		assertEquals(Arrays.asList("Sub"), rows("menuitems/1/submenu/1", "Title"));
		assertEquals(Arrays.asList("Home", "Sub", "Shared"), rows("slidingmenuitems/1", "Title"));
	}

	@Test
	public void listsPlainForParentAndEmbedded() {
		// Ribbon Cow belongs to instance 1, so it shows 'Fair'. Fudge has InstanceID 0 and gets
		// null through the LEFT JOIN. Gone belongs to instance 2 and is left out.
		assertEquals(Arrays.asList("Ribbon Cow|Fair", "Fudge|null"),
				rows("list/1/datatype/2/index/0", "Items.Name", "Instances.Name"));
		// Of the events, only Rodeo is associated with SubItem 30, and only Bank among the
		// sponsors is associated with Event 10.
		assertEquals(Arrays.asList("Rodeo"), rows("list/1/datatype/1/index/0/parenttype/3/parent/30", "Events.Name"));
		assertEquals(Arrays.asList("Bank"), rows("embeddedlist/1/datatype/6/index/0/parenttype/1/parent/10", "Sponsors.Name"));
	}

	@Test
	public void recordDetails() {
		assertEquals(Arrays.asList("Ribbon Cow"), rows("item/20", "Items.Name"));
		assertEquals(Arrays.asList("Bank"), rows("sponsor/60", "Sponsors.Name"));
		assertEquals(Arrays.asList("Cattle"), rows("subitem/30", "SubItems.Name"));
		assertEquals(Arrays.asList("Corn Dogs"), rows("vendor/40", "Vendors.Name"));
		assertEquals(Arrays.asList("Corn dog"), rows("vendoritem/50", "VendorItems.Name"));
		// The 3 in this path matches the list number that the Rides row carries, which the index
		// test also uses.
		assertEquals(Arrays.asList("Rides"), rows("genericlist/3/item/70", "Lists.Name"));
	}

	@Test
	public void eventDetailAndEventWithItemInfo() {
		// A column alias in the projection passes through unchanged, and the location and start
		// come from association 200.
		assertEquals(Arrays.asList("Rodeo|Arena|2000000000|200"), rows("event/10/timeassociation/200",
				"Events.Name", "Locations.Name", "Times.StartDate", "TimeAssociations._id AS TimeAssociationID"));
		// Ribbon Cow joins Rodeo through the Participants row that pairs event 10 with item 20.
		assertEquals(Arrays.asList("Rodeo|Ribbon Cow|202"), rows("eventwithitem/10/timeassociation/202",
				"Events.Name", "Items.Name", "TimeAssociations._id AS TimeAssociationID"));
	}

	@Test
	public void eventsInATimeIntervalPlainAndForParent() {
		// Interval 1 runs from 1999999000 to 2000001000. Rodeo at 2000000000 and Concert at
		// 1999999500 fall inside it, Parade at 1000 does not, and Closed sits at a location of
		// instance 2.
		assertEquals(Arrays.asList("Rodeo", "Concert"), rows("timespan/1/datatype/1/0/interval/1", "Events.Name"));
		// Index 2 keeps only Concert, the one event whose row carries 2.
		assertEquals(Arrays.asList("Concert"), rows("times/1/datatype/1/2/interval/1", "Events.Name"));
		assertEquals(Arrays.asList("Rodeo"), rows("timespan/1/datatype/1/0/interval/1/3/parent/30", "Events.Name"));
	}

	@Test
	public void locationsOfTheActiveInstance() {
		// Gate, with instance 0, is expected only under the list header join and not here. Barn is
		// left out because its instance 2 is inactive.
		assertEquals(Arrays.asList("Arena"), rows("locations/1", "Locations.Name"));
		assertTrue(rows("locations/2").isEmpty());
	}

	@Test
	public void adsQueryAndInsert() {
		// Ads of instance 1 and of instance 0 are listed, and Ad other of instance 2 is not.
		assertEquals(Arrays.asList("Ad one", "Ad all"), rows("ads/1", "Name"));
		final Uri inserted = mResolver.insert(uri("ads/1"), values("InstanceID", 1, "Name", "New ad"));
		// The returned uri is the request uri with the new row's _id appended, which is 4 after
		// three loaded ads.
		assertEquals(uri("ads/1/4"), inserted);
		assertEquals(Arrays.asList("Ad one", "Ad all", "New ad"), rows("ads/1", "Name"));
	}

	@Test
	public void featuredOfTheInstanceAndShared() {
		// Top belongs to instance 0 and is kept, and Other of instance 2 is dropped.
		assertEquals(Arrays.asList("Top"), rows("featured/1", "Title"));
	}

	@Test
	public void feedsStoriesAndTicker() {
		assertEquals(Arrays.asList("Fair news"), rows("feeds/0/type/4", "Feeds.Name"));
		assertEquals(Arrays.asList("News"), rows("feedtype/4", "Name"));
		assertTrue(rows("feedtype/5").isEmpty());
		// Stories carry the name of their feed's type through a join.
		assertEquals(Arrays.asList("Story|News"), rows("stories", "Title", "FeedTypes.Name"));
		// Two stories are loaded, so the insert gets _id 3, and that id is appended to story/0.
		assertEquals(uri("story/0/3"), mResolver.insert(uri("story/0"), values("FeedID", 1, "Title", "Later")));
		assertEquals(Arrays.asList("Later"), rows("story/3", "Title"));
		assertEquals(1, mResolver.delete(uri("story/3"), "_id = 3", null));
		assertTrue(rows("story/3").isEmpty());
		// Of the two stories, only the one named Tick is expected from the ticker.
		assertEquals(Arrays.asList("Tick"), rows("ticker", "Title"));
		assertEquals(Arrays.asList("Feed"), rows("feedinator", "Name"));
	}

	@Test
	public void gamesAndScavengerHunts() {
		// 11 is DataType.ScavengerHunt.
		assertEquals(Arrays.asList("11"), rows("gametypes/1", "GameType"));
		// Old hunt belongs to inactive instance 2 and is left out.
		assertEquals(Arrays.asList("Hunt"), rows("scavengerhunts/1", "Games.Name"));
		assertEquals(Arrays.asList("Find the pig|Fair map", "Find the hen|Fair map"),
				rows("scavengerhunt/1", "ScavengerItems.Name", "Maps.Name"));
		assertEquals(Arrays.asList("Find the pig", "Find the hen"), rows("scavengerlist/1", "ScavengerItems.Name"));
		assertEquals(Arrays.asList("Find the hen"), rows("scavengeritem/2", "ScavengerItems.Name"));
		// The insert lands in ScavCompletes and not in ScavengerItems, as the next line checks
		// through raw SQL.
		assertEquals(uri("scavengeritem/2/1"), mResolver.insert(uri("scavengeritem/2"), values("ItemID", 2)));
		assertEquals(Arrays.asList("2"), select("sql", "SELECT ItemID FROM ScavCompletes"));
		assertEquals(1, mResolver.update(uri("scavengeritem/2"), values("Name", "Hen found"), "_id = 2", null));
		assertEquals(Arrays.asList("Hen found"), rows("scavengeritem/2", "ScavengerItems.Name"));
	}

	@Test
	public void maps() {
		assertEquals(Arrays.asList("Fair map"), rows("tiledmap/fair.png", "Name"));
		assertEquals(Arrays.asList("Arena", "Gate"), rows("tiledmapannotations/1", "Name"));
		// A null selection still changes just one row, since only Base is renamed and Roads stays.
		assertEquals(1, mResolver.update(uri("tiledmaplayers/1"), values("Name", "Top"), null, null));
		assertEquals(Arrays.asList("Top", "Roads"), rows("tiledmaplayers/1", "Name"));
		// Flags live with the loaded pin, so the first new flag gets _id 2.
		assertEquals(uri("tiledmapflags/1/2"), mResolver.insert(uri("tiledmapflags/1"), values("MapID", 1, "Name", "Car")));
		assertEquals(1, mResolver.update(uri("tiledmapflags/1"), values("Name", "My car"), "_id = 2", null));
		assertEquals(Arrays.asList("Pin", "My car"), rows("tiledmapflags/1", "Name"));
		assertEquals(1, mResolver.delete(uri("tiledmapflags/1"), "_id = 1", null));
		assertEquals(Arrays.asList("My car"), rows("tiledmapflags/1", "Name"));
		// Only "Gate" contains "at", so Arena is not matched.
		assertEquals(Arrays.asList("Gate"), rows("tiledmapsearch/1/name/at", "MapAnnotations.Name"));
		assertEquals(uri("ctmapdroppins/0/1"), mResolver.insert(uri("ctmapdroppins/0"), values("Name", "Tent")));
		mResolver.insert(uri("ctmapdroppins/0"), values("Name", "Car"));
		// As with layers, the path picks the single row, and Car keeps its name.
		assertEquals(1, mResolver.update(uri("ctmapdroppins/1"), values("Name", "Big tent"), null, null));
		assertEquals(Arrays.asList("Big tent", "Car"), select("sql", "SELECT Name FROM CTMapDropPins"));
		assertEquals(1, mResolver.delete(uri("ctmapdroppins/1"), "_id = 1", null));
		assertEquals(Arrays.asList("Car"), select("sql", "SELECT Name FROM CTMapDropPins"));
	}

	@Test
	public void beaconsTimesAndLogs() {
		assertEquals(Arrays.asList("B|G"), rows("beacon/777", "Beacons.Name", "BeaconGroups.Name"));
		// Time 100 reaches beacon 1 through association 204, whose 9 matches DataType.Beacon.
		assertEquals(Arrays.asList("2000000000"), rows("beacontimes/777", "Times.StartDate"));
		assertEquals(uri("beaconlogs/1/since/0/type/2/4"), mResolver.insert(uri("beaconlogs/1/since/0/type/2"),
				values("BeaconId", 1, "CreatedAt", 700, "LogType", 2)));
		// Since 100 drops the log at 50, and type 2 drops the log at 600. The log inserted at 700
		// joins the one at 500.
		assertEquals(Arrays.asList("500", "700"), rows("beaconlogs/1/since/100/type/2", "CreatedAt"));
		// The group query names its log table lb, so the projection has to use that alias.
		assertEquals(Arrays.asList("600"), rows("beaconlogsgroups/1/since/100/type/3", "lb.CreatedAt"));
	}

	@Test
	public void notesInsertQueryUpdateDelete() {
		assertEquals(uri("note/2/parent/20/1"), mResolver.insert(uri("note/2/parent/20"),
				values("ParentID", 20, "ParentType", 2, "Text", "Milk at 4")));
		assertEquals(1, mResolver.update(uri("note/2/parent/20"), values("Text", "Milk at 5"), "_id = 1", null));
		assertEquals(Arrays.asList("Milk at 5"), rows("note/2/parent/20", "Text"));
		// The same parent with type 3 finds nothing, so notes are matched by type as well as id.
		assertTrue(rows("note/3/parent/20").isEmpty());
		assertEquals(1, mResolver.delete(uri("note/2/parent/20"), "_id = 1", null));
		assertTrue(rows("note/2/parent/20").isEmpty());
	}

	@Test
	public void userDataByParentAndTotals() {
		mResolver.insert(uri("userdata/parent/20/type/2"), values("ParentID", 20, "ParentType", 2, "Favorite", 1));
		mResolver.insert(uri("userdata/parent/21/type/2"), values("ParentID", 21, "ParentType", 2, "Favorite", 1));
		assertEquals(1, mResolver.update(uri("userdata/parent/20/type/2"), values("Rating", 4), null, null));
		assertEquals(Arrays.asList("1|4"), rows("userdata/parent/20/type/2", "Favorite", "Rating"));
		// The delete takes away only parent 20's row, and parent 21's row stays, as the next lines
		// check.
		assertEquals(1, mResolver.delete(uri("userdata/parent/20/type/2"), "Favorite = 1", null));
		assertTrue(rows("userdata/parent/20/type/2").isEmpty());
		assertEquals(1, rows("userdata/parent/21/type/2").size());

		// This path has no id segment, so the new _id is appended straight after userdatatotals.
		assertEquals(uri("userdatatotals/1"), mResolver.insert(uri("userdatatotals"),
				values("ParentID", 20, "ParentType", 2, "TotalFavorites", 3)));
		assertEquals(1, mResolver.update(uri("userdatatotals"), values("TotalFavorites", 4), "ParentID = 20", null));
		assertEquals(Arrays.asList("4"), select("sql", "SELECT TotalFavorites FROM UserDataTotals"));
		assertEquals(1, mResolver.delete(uri("userdatatotals"), "ParentID = 20", null));
	}

	@Test
	public void linksOfAParent() {
		// Both links belong to item 20, and only the one of parent type 2 is returned.
		assertEquals(Arrays.asList("Site"), rows("links/20/parenttype/2", "Title"));
	}

	@Test
	public void weatherInsertQueryDelete() {
		assertEquals(uri("weather/1/1"), mResolver.insert(uri("weather/1"), values("InstanceID", 1, "Title", "Sunny")));
		assertEquals(Arrays.asList("Sunny"), rows("weather/1", "Title"));
		assertTrue(rows("weather/2").isEmpty());
		// A null selection clears instance 1's weather.
		assertEquals(1, mResolver.delete(uri("weather/1"), null, null));
		assertTrue(rows("weather/1").isEmpty());
	}

	@Test
	public void formatsSettingsControlsTopicsAndAssets() {
		assertEquals(Arrays.asList("btn"), rows("cellbuttonformat", "Name"));
		assertEquals(Arrays.asList("line"), rows("celllineformat", "Name"));
		assertEquals(Arrays.asList("A|B"), rows("settings", "Name", "Value"));
		// Of the two controls, the one with index 1 is returned.
		assertEquals(Arrays.asList("Web"), rows("detailcontentcontrols/2/index/1", "Name"));
		assertEquals(Arrays.asList("news"), rows("pushtopics", "Name"));
		assertEquals(1, mResolver.update(uri("assets/1"), values("Name", "c.png"), null, null));
		assertEquals(Arrays.asList("c.png", "b.png"), rows("assets", "Name"));
	}

	@Test
	public void mimeTypes() {
		// Lists answer with the dir type and single records with the item type. For generic lists
		// the suffix follows the data type, so 4 gives vendor and 7 gives list.
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.ad", mResolver.getType(uri("ads/1")));
		assertEquals("vnd.android.cursor.item/vnd.seedlabs.event", mResolver.getType(uri("event/10/timeassociation/200")));
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.vendor", mResolver.getType(uri("list/1/datatype/4/index/0")));
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.list",
				mResolver.getType(uri("list/1/datatype/7/index/0/parenttype/3/parent/30")));
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.ad", mResolver.getType(uri("list/1/datatype/8/index/0")));
		assertEquals("vnd.android.cursor.item/vnd.seedlabs.story", mResolver.getType(uri("story/1")));
	}

	@Test
	public void anUnknownUriIsRefused() {
		final Uri unknown = uri("nosuchthing");
		// Insert is not checked here: query, getType, update and delete each throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> mResolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> mResolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> mResolver.update(unknown, values("Name", "x"), null, null));
		assertThrows(IllegalArgumentException.class, () -> mResolver.delete(unknown, null, null));
	}

	// The settings and rules that the answers follow

	@Test
	public void userDataFlagsBringUserDataTotalsAndNotes() {
		final String list = "list/1/datatype/2/index/0";
		// Without flags, neither the user data columns nor the note text are present.
		assertFalse(columns(list).contains("Favorite"));
		assertFalse(columns("item/20").contains("Text"));
		// 1 sets bit 0, FavoritesEnabled, which joins UserData: Ribbon Cow shows 1, and Fudge,
		// with no row, shows null.
		setting("UserDataFlags_2_0", 1);
		mResolver.insert(uri("userdata/parent/20/type/2"), values("ParentID", 20, "ParentType", 2, "Favorite", 1));
		assertEquals(Arrays.asList("Ribbon Cow|1", "Fudge|null"), rows(list, "Items.Name", "UserData.Favorite"));
		assertFalse(columns(list).contains("TotalFavorites"));
		// 1 | 8 = 9 also sets bit 3, TotalFavoritesEnabled, which adds TotalFavorites.
		setting("UserDataFlags_2_0", 1 | 8);
		assertTrue(columns(list).contains("TotalFavorites"));
		// Bit 0 of the detail flags is UseNotes, which brings the note Text into the item detail.
		setting("DetailSettingsFlags_2_0", 1);
		assertTrue(columns("item/20").contains("Text"));
	}

	@Test
	public void locationHeaderBringsTheLocation() {
		// With no header setting, Locations is not joined, so naming its column is an SQL error.
		assertThrows(android.database.sqlite.SQLiteException.class,
				() -> rows("list/1/datatype/2/index/0", "Locations.Name"));
		// 1 is ListHeaderType.Location. Ribbon Cow's LocationID 6 belongs to instance 0 and the OR
		// admits it as Gate. Fudge's NULL LocationID gives null.
		setting("ListHeaderType_2_0", 1);
		assertEquals(Arrays.asList("Ribbon Cow|Gate", "Fudge|null"),
				rows("list/1/datatype/2/index/0", "Items.Name", "Locations.Name"));
	}

	@Test
	public void pastEventsAreHiddenWhenSet() {
		assertEquals(Arrays.asList("Rodeo", "Concert", "Parade"), rows("list/1/datatype/1/index/0", "Events.Name"));
		// Parade's only time starts at 1000 and is expected to drop out, while the other two stay.
		setting("HidePastEvents", 1);
		assertEquals(Arrays.asList("Rodeo", "Concert"), rows("list/1/datatype/1/index/0", "Events.Name"));
	}

	@Test
	public void indexFiltersByDataTypeIndexOrListNumber() {
		// Lists filter on their own number, so Rides, numbered 3, is found at index 3 and nothing
		// is found at index 2.
		assertEquals(Arrays.asList("Concert"), rows("list/1/datatype/1/index/2", "Events.Name"));
		assertEquals(Arrays.asList("Rides"), rows("list/1/datatype/7/index/3", "Lists.Name"));
		assertTrue(rows("list/1/datatype/7/index/2").isEmpty());
	}

	@Test
	public void itemsUnderSubItemsAndVendorsUnderVendorItemsNameTheirParent() {
		// The parent is matched through Items.SubItemID = 30 and Vendors.VendorItemID = 50, so
		// Lemonade, with VendorItemID 0, is left out.
		assertEquals(Arrays.asList("Ribbon Cow"),
				rows("embeddedlist/1/datatype/2/index/0/parenttype/3/parent/30", "Items.Name"));
		assertEquals(Arrays.asList("Corn Dogs"),
				rows("list/1/datatype/4/index/0/parenttype/5/parent/50", "Vendors.Name"));
	}

	@Test
	public void anInsertTheDatabaseRefusesIsAnSQLException() {
		// Outside a batch, the same refused insert throws SQLException instead of giving null.
		assertThrows(SQLException.class, () -> mResolver.insert(uri("note/2/parent/20"), values("Text", "x")));
	}
}
