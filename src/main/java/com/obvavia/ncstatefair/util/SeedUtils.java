/*
 * Builds fragments of SQL for list queries from data types. It maps a type to its table, and that
 * table name feeds the instance, header and parent joins. The parent WHERE clause pairs with the
 * parent join. All values are concatenated into the text, and DataType prints as its number.
 */
package com.obvavia.ncstatefair.util;

import com.obvavia.ncstatefair.enums.DataType;
import com.obvavia.ncstatefair.enums.ListHeaderType;

/** SQL text that EventContentProvider splices into its list queries */
public final class SeedUtils {
	private SeedUtils() {
	}

	/**
	 * Only seven types have a table. Location, Beacon and the other types throw
	 * IllegalArgumentException, and so does every join below that reaches this method.
	 */
	public static String getTableNameForDataType(DataType datatype) {
		switch (datatype) {
		case Event:
			return "Events";
		case Item:
			return "Items";
		case SubItem:
			return "SubItems";
		case Vendor:
			return "Vendors";
		case VendorItem:
			return "VendorItems";
		case Sponsor:
			return "Sponsors";
		case List:
			return "Lists";
		default:
			throw new IllegalArgumentException("No table for data type " + datatype.name());
		}
	}

	/** Rows of no instance (InstanceID 0) are kept, so the joins are LEFT joins */
	public static String getJoinStringForInstanceTable(DataType datatype) {
		// Events reach their instance through their location rather than through an InstanceID of
		// their own.
		if (datatype == DataType.Event)
			return " LEFT JOIN Locations ON Events.LocationID = Locations._id"
					+ " LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		return " LEFT JOIN Instances ON " + getTableNameForDataType(datatype)
				+ ".InstanceID = Instances._id";
	}

	/** Events join Locations already, through their instance */
	public static String getJoinStringForHeaderData(ListHeaderType headertype,
			DataType datatype, String tableName, int instanceId) {
		if (headertype != ListHeaderType.Location || datatype == DataType.Event)
			return "";
		// The OR keeps locations that belong to no instance. Example: instanceId 1 accepts
		// Locations rows with InstanceID 1 or 0.
		return " LEFT JOIN Locations ON " + tableName + ".LocationID = Locations._id"
				+ " AND (Locations.InstanceID = " + instanceId + " OR Locations.InstanceID = 0)";
	}

	public static String getJoinStringForListQueriesWithParent(DataType datatype,
			DataType parentDataType) {
		// This is an inner join, so rows with no matching association drop out. Example: Event
		// under SubItem gives "... ChildID = Events._id AND ParentAssociations.ChildType = 1 AND
		// ParentAssociations.ParentType = 3".
		return " JOIN ParentAssociations ON ParentAssociations.ChildID = "
				+ getTableNameForDataType(datatype) + "._id"
				+ " AND ParentAssociations.ChildType = " + datatype.toInt()
				+ " AND ParentAssociations.ParentType = " + parentDataType.toInt();
	}

	/** Items under a SubItem and Vendors under a VendorItem name their parent themselves */
	public static String getWhereClauseForListQueriesWithParent(DataType datatype,
			DataType parentDataType, int parentId) {
		// Example: Item under SubItem 30 gives "Items.SubItemID = 30" instead of a test on
		// ParentAssociations.
		if (datatype == DataType.Item && parentDataType == DataType.SubItem)
			return "Items.SubItemID = " + parentId;
		if (datatype == DataType.Vendor && parentDataType == DataType.VendorItem)
			return "Vendors.VendorItemID = " + parentId;
		return "ParentAssociations.ParentID = " + parentId;
	}
}
