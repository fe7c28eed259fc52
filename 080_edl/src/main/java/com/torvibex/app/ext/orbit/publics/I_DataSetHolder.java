/*
 * Gives access to the I_DataSet of a data set the client manager has loaded.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbit.system.client.I_DataSet;

/**
 * A data set loaded in the map client of the orbit module.
 */
public interface I_DataSetHolder {

	public I_DataSet getDataSet();

}
