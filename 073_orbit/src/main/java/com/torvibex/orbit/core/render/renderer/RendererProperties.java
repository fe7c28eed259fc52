package com.torvibex.orbit.core.render.renderer;

import com.torvibex.tool.dataobject.I_DataObject;

/**
 * Adds no members; it only marks data objects usable as renderer properties.
 */
public interface RendererProperties extends I_DataObject
{
	// Interface permettant à des renderers de posséder des propriétés
	// spécifiques appartenant au renderer lui-même
}
