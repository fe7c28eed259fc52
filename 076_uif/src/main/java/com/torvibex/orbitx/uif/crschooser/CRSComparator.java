package com.torvibex.orbitx.uif.crschooser;

import java.util.Comparator;

/**
 * Comparator of fields of two {@link CRSRow}s
 */
class CRSComparator implements Comparator {

	// Listener of the column-selection (sort on)
	private ColumnListener columnListener;

	/**
	 * Create a new comparator for the specified column listener, cannot be null
	 * 
	 * @param columnListener
	 *            Listener of the column that triggers sorting.
	 */
	public CRSComparator(ColumnListener columnListener) {
		this.columnListener = columnListener;
	}

	@Override
	public int compare(Object o1, Object o2) {
		int retval = 0;

		// Anything that is not a CRSRow compares as equal.
		if (o1 instanceof CRSRow && o2 instanceof CRSRow) {
			CRSRow cd1 = (CRSRow) o1;
			CRSRow cd2 = (CRSRow) o2;

			// Column and direction are read on every comparison, so the listener's current state
			// decides the order.
			String column = columnListener.getColumnName();

			// Field values must be Strings. Values compare as text, so "10" sorts before "9", and
			// hidden codes ("") sort first when ascending.
			String sCode1 = (String) cd1.getField(column);
			String sCode2 = (String) cd2.getField(column);
			retval = sCode1.compareTo(sCode2);

			boolean asc = columnListener.isSortAsc();
			if (!asc) {
				retval = -retval;
			}

		} else {
			retval = 0;
		}

		return retval;
	}

}
