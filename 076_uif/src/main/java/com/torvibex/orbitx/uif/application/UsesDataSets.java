/*
 * Implemented by extensions that open datasets; UIFApplications queries and sets their visibility
 * by identifier.
 */
package com.torvibex.orbitx.uif.application;

public interface UsesDataSets {
	public boolean hasOpenedDataSet(String identifier);

	public boolean isDataSetVisible(String identifier);

	public void setDataSetVisible(String identifier, boolean visible);

}
