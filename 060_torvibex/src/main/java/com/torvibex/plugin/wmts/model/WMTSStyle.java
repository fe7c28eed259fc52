/*
 * Wraps a layer's Style element, reading its identifier, title and keywords from child text and
 * its LegendURL children as wrappers that carry the same version. WMTSLayer.getDefaultStyle relies
 * on isDefault to pick a style.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class WMTSStyle{
	
	private Element element;
	private WSCVersion version;
	
	public WMTSStyle( Element element, WSCVersion version ){
		this.element = element;
		this.version = version;
	}
	public Element getElement(){
		return( element );
	}
	public WSCVersion getVersion(){
		return( version );
	}
	public String getIdentifier(){
		return( XMLUtil.getChildValue( element, "Identifier" ) );
	}
	public String getTitle(){
		return( XMLUtil.getChildValue( element, "Title" ) );
	}
	public String getKeywords(){
		return( XMLUtil.getChildValue( element, "Keywords" ) );
	}
	public WMTSLegendURL[] getLegendURLs(){
		List<WMTSLegendURL> css = new ArrayList<WMTSLegendURL>();
		for( Element child: XMLUtil.getChildren( element, "LegendURL" ) ){
			css.add( new WMTSLegendURL( child, version ) );
		}
		return( css.toArray( new WMTSLegendURL[0] ) );
	}
	public boolean isDefault(){
		// False is the fallback passed to XMLUtil, so a style without an isDefault attribute is
		// never picked by WMTSLayer.getDefaultStyle.
		return( XMLUtil.getBooleanAttribute( element, "isDefault", false ) );
	}
}
