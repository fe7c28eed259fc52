/*
 * Plain value holder for a label's hotspot position, orientation, stretch factors, text and
 * callout coordinates. Code in this package writes the package-private fields directly, while
 * other callers can only read them through the getters. The enabled flag has no getter.
 */
package com.torvibex.orbit.core.render.style;

public final class TextLayoutObject 
{
	double hotspotX = 0.0;
	double hotspotY = 0.0;
	double orientation = 0.0;
	boolean enabled = false;
	double stretchX = 0.0;
	double stretchY = 0.0;
	String text = null;
	TextValue textValue = null;
	double calloutX = 0.0;
	double calloutY = 0.0;
	
	TextLayoutObject()
	{
	}
	
	public final double getHotspotX()
	{
		return hotspotX;
	}
	
	public final double getHotspotY()
	{
		return hotspotY;
	}
	
	public final double getOrientation()
	{
		return orientation;
	}
	
	public final double getStretchX()
	{
		return stretchX;
	}
	
	public final double getStretchY()
	{
		return stretchY;
	}

	public final String getText()
	{
		return text;
	}
	
	public final TextValue getTextValue()
	{
		return textValue;
	}
	
	public final double getCalloutX()
	{
		return calloutX;
	}
	
	public final double getCalloutY()
	{
		return calloutY;
	}
}
