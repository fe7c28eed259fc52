/*
 * Wraps a TileMatrixSet element from Contents. It reads the identifier, descriptive text,
 * supported CRS and well-known scale set from child text, and returns the TileMatrix children as a
 * fresh list of wrappers that share the set's version. Layers name a set by identifier through
 * WMTSTileMatrixSetLink.getTileMatrixSetIdentifier.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCBoundingBox;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class WMTSTileMatrixSet{
	
	private Element element;
	private WSCVersion version;
	
	public WMTSTileMatrixSet( Element element, WSCVersion version ){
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
	public String getAbstract(){
		return( XMLUtil.getChildValue( element, "Abstract" ) );
	}
	public String getKeywords(){
		return( XMLUtil.getChildValue( element, "Keywords" ) );
	}
	/**
	 * Only the child that getChild returns is wrapped; when the lookup gives null, null is
	 * returned instead of a wrapper.
	 */
	public WSCBoundingBox getBoundingBox(){
		Element child = XMLUtil.getChild( element, "BoundingBox" );
		if( child == null )return( null );
		return( new WSCBoundingBox( child, version ) );
	}
	public String getSupportedCRS(){
		return( XMLUtil.getChildValue( element, "SupportedCRS" ) );
	}
	public String getWellKnownScaleSet(){
		return( XMLUtil.getChildValue( element, "WellKnownScaleSet" ) );
	}
	/**
	 * A new list is built on each call in getChildren order, and it is empty when the set has no
	 * TileMatrix child.
	 */
	public ArrayList<WMTSTileMatrix> getMatrixes(){
		ArrayList<WMTSTileMatrix> tmp;
		
		tmp = new ArrayList<WMTSTileMatrix>();
		for( Element child: XMLUtil.getChildren( element, "TileMatrix" ) )
			tmp.add( new WMTSTileMatrix( child, version ) );
		return( tmp );
	}
}
