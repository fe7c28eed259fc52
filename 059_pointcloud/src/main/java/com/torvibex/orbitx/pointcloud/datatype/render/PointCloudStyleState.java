/*
 * Holds the sixteen modifiers of the point cloud style, covering visibility, transparency,
 * colouring, pixel size, thinning, filling and selection. findModifiers sets every field from a
 * ModifierSet, and the package-private fields can then be read directly by code in the same
 * package.
 */
package com.torvibex.orbitx.pointcloud.datatype.render;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * Holds the modifiers used by the point cloud style.
 */

final class PointCloudStyleState
{
	/**
	 * Find all modifiers with the given prefix in the modifier set.
	 */
	
	final void findModifiers(String prefix,ModifierSet modifiers)
	{
		// Each key is the prefix joined to a fixed name, e.g. prefix "PointCloud." gives
		// "PointCloud.Visibility"; the field's current value is passed to find as its second
		// argument and replaced by whatever find returns.
		this.visibility = modifiers.find(prefix + "Visibility",visibility);
		this.transparency = modifiers.find(prefix + "Transparency",transparency);
		
		this.colorType = modifiers.find(prefix + "ColorType",colorType);
		this.color1 = modifiers.find(prefix + "Color1",color1);
		this.color2 = modifiers.find(prefix + "Color2",color2);
		this.colorGradient = modifiers.find(prefix + "ColorGradient",colorGradient);
		this.colorFixedRange = modifiers.find(prefix + "ColorFixedRange",colorFixedRange);
		this.colorFixedOffset = modifiers.find(prefix + "ColorFixedOffset",colorFixedOffset);
		this.colorIntensityModulation = modifiers.find(prefix + "ColorIntensityModulation",colorIntensityModulation);
		this.colorGamma = modifiers.find(prefix + "ColorGamma",colorGamma);
		this.pixelSize = modifiers.find(prefix + "PixelSize",pixelSize);
		this.thinning = modifiers.find(prefix + "Thinning",thinning);
		this.filling = modifiers.find(prefix + "Filling",filling);
		this.selectionAttribute = modifiers.find(prefix + "SelectionAttribute",selectionAttribute);
		this.selectionMethod = modifiers.find(prefix + "SelectionMethod",selectionMethod);
		this.selectionColor = modifiers.find(prefix + "SelectionColor",selectionColor);
	}
	
	/**
	 * Fields start null and are set only by findModifiers.
	 */
	Modifier visibility;
	Modifier transparency;
	Modifier colorType;
	Modifier color1;
	Modifier color2;
	Modifier colorGradient;
	Modifier colorFixedRange;
	Modifier colorFixedOffset;
	Modifier colorIntensityModulation;
	Modifier colorGamma;
	Modifier pixelSize;
	Modifier thinning;
	Modifier filling;
	Modifier selectionAttribute;
	Modifier selectionMethod;
	Modifier selectionColor;
}
