/*
 * Wraps a layer's ResourceURL element and gives its format, resourceType and template attributes,
 * each read on every call with null as the fallback. The template string is returned as stored,
 * with no placeholder substitution.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public class WMTSResourceURL{

	private Element element;
	private WSCVersion version;
	
	public WMTSResourceURL( Element element, WSCVersion version ){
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
	public String getResourceType(){
		return( XMLUtil.getAttribute( element, "resourceType", null ) );
	}
	public String getTemplate(){
		return( XMLUtil.getAttribute( element, "template", null ) );
	}
}
