/*
 * Contract for an extension that says whether it handles a position string and builds one from a
 * coordinate and context map.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

import java.util.Map;

public interface FocusToPositionExtension
{   
	public boolean canFocusTo(String position);
	public String  focusToPosition(CRSCoordinate crsCoordinate, Map<String, Object> mapOfContext);
}
