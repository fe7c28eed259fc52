/*
 * Callback the overlay asks per object; returning true hides that object from rendering and
 * selection.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

public interface ObjectOverlayContext {
	boolean restrictByAttributeValue(
		ModelDefinition model, String attributeName, SpatialInformationObject object
	);
}
