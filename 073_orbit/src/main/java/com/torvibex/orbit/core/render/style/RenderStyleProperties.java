/*
 * Marker interface: style properties are data objects and add no members of their own.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.tool.dataobject.I_DataObject;

public interface RenderStyleProperties extends I_DataObject {
}
