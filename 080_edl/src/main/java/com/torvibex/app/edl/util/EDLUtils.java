/*
 * Static helpers linking module settings and row filters to the module data records.
 */
package com.torvibex.app.edl.util;

import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.table.RowFilterRestriction;

/**
 * Helpers on module settings.
 */
public final class EDLUtils {

	private EDLUtils() {
	}

	/**
	 * The nested maps with the name in a map; none when the map is null.
	 */
	public static DataObjectMap[] getDataObjectMaps(DataObjectMap map, String name) {
		// An empty array lets callers loop over a missing section without a null check.
		return map == null ? new DataObjectMap[0] : map.getDataObjectMaps(name);
	}

	/**
	 * A row filter as a record for a module server: one record (column name, operator, allowed
	 * values) per restriction.
	 */
	public static DataObject getDataObject(RowFilter rowFilter) {
		// Example: a filter with two restrictions gives a record of size 2 whose fields 0 and 1
		// each hold a three-field record.
		DataObject dataObject = new DataObject(rowFilter.getRestrictionCount());
		for (int i = 0; i < dataObject.size(); i++) {
			RowFilterRestriction restriction = rowFilter.getRestriction(i);
			dataObject.setDataObject(i, new DataObject(restriction.getColumnName(), restriction.getOperator(),
					restriction.getAllowedValues()));
		}
		return dataObject;
	}
}
