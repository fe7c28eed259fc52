/*
 * Wraps a style's LegendURL element and reads its format, href, size and scale range straight from
 * attributes on each call; the version is only stored and returned.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public class WMTSLegendURL{

	private Element element;
	private WSCVersion version;
	
	public WMTSLegendURL( Element element, WSCVersion version ){
		this.element = element;
		this.version = version;
	}
	public Element getElement(){
		return( element );
	}
	public WSCVersion getVersion(){
		return( version );
	}
	public String getFormat(){
		return( XMLUtil.getAttribute( element, "format", null ) );
	}
	/**
	 * 0.0 is the fallback passed to XMLUtil here and in the maximum below, while width and height
	 * pass 0.
	 */
	public double getMinScaleDemoninator(){
		return( XMLUtil.getDoubleAttribute( element, "minScaleDenominator", 0.0 ) );
	}
	public double getMaxScaleDemoninator(){
		return( XMLUtil.getDoubleAttribute( element, "maxScaleDenominator", 0.0 ) );
	}
	public String getURL(){
		return( XMLUtil.getAttribute( element, "href", null ) );
	}
	public int getWidth(){
		return( XMLUtil.getIntegerAttribute( element, "width", 0 ) );
	}
	public int getHeight(){
		return( XMLUtil.getIntegerAttribute( element, "height", 0 ) );
	}

}
