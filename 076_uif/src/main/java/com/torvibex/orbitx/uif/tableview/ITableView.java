package com.torvibex.orbitx.uif.tableview;

/**
 * A table of objects that can be linked with the selection on the map.
 */
public interface ITableView {

	/**
	 * The link was switched at the table: the selected rows go to the map selection.
	 */
	void doLinkToMap();

	/**
	 * The link was switched at the map side: the rows follow the map selection.
	 */
	void doLinkFromMap();
}
