/*
 * Collects the modifiers that style one kind of text, looked up by name in a ModifierSet under a
 * prefix chosen by the caller. It also holds the shadow parameters and a collision-detection slot.
 * reset clears every reference, and load fills the modifier fields in place. The collision state
 * is cleared by reset but is not set by load.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.support.collision.CollisionDetection;

final class TextStyleState
{
	Modifier style;
	Modifier visibility;
	Modifier transparency;
	Modifier fontName;
	Modifier fontSize;
	Modifier fontStyle;
	Modifier textModifier;
	Modifier color;
	Modifier hotspot;
	Modifier hotspotMargin;
	Modifier linespaceFactor;
	Modifier positionX;
	Modifier positionY;
	Modifier orientation;
	Modifier orientationType;
	Modifier boxFillColor;
	Modifier boxLineColor;
	Modifier boxRounded;
	Modifier calloutX;
	Modifier calloutY;
	Modifier glowVisibility;
	Modifier glowColor;
	Modifier glowTransparency;
	Modifier collisionDetection;
	Modifier clipObjectsToView;
	Modifier imageThumbnailScale;
	Modifier horizontalAlignment;
	ShadowParametersState shadow;
	
	CollisionDetection collisionState;
	
	/**
	 * shadow must exist before reset runs, because reset calls shadow.reset().
	 */
	TextStyleState()
	{
		shadow = new ShadowParametersState();
		reset();
	}
	
	final void reset()
	{
		style = null;
		visibility = null;
		transparency = null;
		fontName = null;
		fontSize = null;
		fontStyle = null;
		textModifier = null;
		color = null;
		hotspot = null;
		hotspotMargin = null;
		linespaceFactor = null;
		positionX = null;
		positionY = null;
		orientation = null;
		orientationType = null;
		boxFillColor = null;
		boxLineColor = null;
		boxRounded = null;
		calloutX = null;
		calloutY = null;
		glowVisibility = null;
		glowColor = null;
		glowTransparency = null;
		collisionDetection = null;
		clipObjectsToView = null;
		imageThumbnailScale = null;
		horizontalAlignment = null;
		shadow.reset();
		collisionState = null;
	}
	
	/**
	 * Each name is the prefix plus a fixed suffix, so the prefix "Label." looks up
	 * "Label.FontSize". Shadow modifiers get an extra "Shadow." level, giving names under
	 * "Label.Shadow.". Each field's current value is passed to find along with its name, so a
	 * second load with another prefix hands the earlier result to find.
	 */
	final void load(String prefix, ModifierSet modifierSet, RenderManager manager)
	{
		// Load
		
		style = modifierSet.find(prefix+"Style",style);
		visibility = modifierSet.find(prefix+"Visibility",visibility);
		transparency = modifierSet.find(prefix+"Transparency",transparency);
		fontName = modifierSet.find(prefix+"FontName",fontName);
		fontSize = modifierSet.find(prefix+"FontSize",fontSize);
		fontStyle = modifierSet.find(prefix+"FontStyle",fontStyle);
		textModifier = modifierSet.find(prefix+"Text",textModifier);
		color = modifierSet.find(prefix+"Color",color);
		hotspot = modifierSet.find(prefix+"Hotspot",hotspot);
		hotspotMargin = modifierSet.find(prefix+"HotspotMargin",hotspotMargin);
		linespaceFactor = modifierSet.find(prefix+"LinespaceFactor",linespaceFactor);
		positionX = modifierSet.find(prefix+"PositionX",positionX);
		positionY = modifierSet.find(prefix+"PositionY",positionY);
		orientation = modifierSet.find(prefix+"Orientation",orientation);
		orientationType = modifierSet.find(prefix+"OrientationType",orientationType);
		boxFillColor = modifierSet.find(prefix+"BoxFillColor",boxFillColor);
		boxLineColor = modifierSet.find(prefix+"BoxLineColor",boxLineColor);
		boxRounded = modifierSet.find(prefix+"BoxRounded",boxRounded);
		calloutX = modifierSet.find(prefix+"CalloutX",calloutX);
		calloutY = modifierSet.find(prefix+"CalloutY",calloutY);
		glowVisibility = modifierSet.find(prefix+"GlowVisibility",glowVisibility);
		glowColor = modifierSet.find(prefix+"GlowColor",glowColor);
		glowTransparency = modifierSet.find(prefix+"GlowTransparency",glowTransparency);
		collisionDetection = modifierSet.find(prefix+"CollisionDetection",collisionDetection);
		clipObjectsToView = modifierSet.find(prefix+"ClipObjectsToView",clipObjectsToView);
		imageThumbnailScale = modifierSet.find(prefix+"ImageThumbnailScale",imageThumbnailScale);
		horizontalAlignment = modifierSet.find(prefix+"HorizontalAlignment",horizontalAlignment);
		shadow.findModifiers(prefix+"Shadow.",modifierSet);
	}
}
