package com.torvibex.app.ext.oblique.publics;

import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;

/**
 * The obliques extension as other extensions see it.
 */
public interface IObliqueExtension {

	/**
	 * @return The data type of the open project as other extensions get it.
	 */
	public ObliqueDataType getObliqueDataType();

	/**
	 * @return The oblique viewer.
	 */
	public IObliqueViewer getObliqueViewer();
}
