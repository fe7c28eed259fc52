package com.torvibex.orbit.core.dataset;

/**
 * A dataset that may be served by a dataset group of its own (a server), which then renders it
 * and runs its operations.
 */
public interface ServerDataSet {

	/**
	 * Returns the dataset group serving this dataset, or null if it has none.
	 */
	DataSetGroup getServerDataSetGroup() throws Exception;
}
