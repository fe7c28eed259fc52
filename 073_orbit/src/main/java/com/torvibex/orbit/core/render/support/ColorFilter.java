/*
 * Colour filters that are also data objects: filterColor maps one Color, and filterImageColors
 * adjusts an image's rendering through its RenderHints.
 */
package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.image.RenderHints;

import java.awt.Color;

public interface ColorFilter extends I_DataObject {

        public Color filterColor (Color value);

        public void filterImageColors (RenderHints renderHints);

}
