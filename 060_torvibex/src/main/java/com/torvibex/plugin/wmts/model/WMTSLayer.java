/*
 * Wraps one Layer element and reads its descriptive text, bounding boxes, styles, formats, tile
 * matrix set links and resource URLs on demand, passing its version to every nested wrapper.
 * getDefaultStyle builds on getStyles. getBoundingBoxOrbit combines getBoundingBoxes with
 * getWGS84BoundingBox to turn the layer extent for a given SRS into SpatialBounds.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.plugin.wsc.model.WSCBoundingBox;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.model.WSCWGS84BoundingBox;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class WMTSLayer{

	private Element element;
	private WSCVersion version;
	
	public WMTSLayer( Element element, WSCVersion version ){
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
	public WSCWGS84BoundingBox getWGS84BoundingBox(){
		Element child = XMLUtil.getChild( element, "WGS84BoundingBox" );
		// A missing WGS84BoundingBox yields null rather than a wrapper, so callers such as
		// getBoundingBoxOrbit must check the result.
		if( child == null )return( null );
		return( new WSCWGS84BoundingBox( child, version ) );
	}
	public ArrayList<WSCBoundingBox> getBoundingBoxes(){
		ArrayList<WSCBoundingBox> bb = new ArrayList<WSCBoundingBox>();
		Element[] children = XMLUtil.getChildren( element, "BoundingBox" );
		for( int i = 0; i < children.length; i ++ )
			bb.add( new WSCBoundingBox( children[i], version ) );
		return( bb );
	}
	public WMTSStyle[] getStyles(){
		List<WMTSStyle> tmp = new ArrayList<WMTSStyle>();
		Element[] children = XMLUtil.getChildren( element, "Style" );
		for( int i = 0; i < children.length; i ++ )
			tmp.add( new WMTSStyle( children[i], version ) );
		return( tmp.toArray( new WMTSStyle[0] ) );
	}
	/**
	 * Scans in getStyles order and returns the first style whose isDefault is true; if several are
	 * marked, the first wins, and if none is, the result is null.
	 */
	public WMTSStyle getDefaultStyle(){
		WMTSStyle[] styles;
		styles = getStyles();
		for( WMTSStyle style: styles )
		{
			if( style.isDefault() )return( style );
		}
		return( null );
	}
	public String[] getFormats(){
		String[] fm = XMLUtil.getChildValues( element, "Format" );
		return( fm );
	}
	public String[] getInfoFormats(){
		String[] fm = XMLUtil.getChildValues( element, "InfoFormat" );
		return( fm );
	}
	/**
	 * The array is sized to the child count, so a layer without links yields a zero-length array
	 * rather than null.
	 */
	public WMTSTileMatrixSetLink[] getTileMatrixSetLinks(){
		WMTSTileMatrixSetLink[] links = null;
		Element[] children = XMLUtil.getChildren( element, "TileMatrixSetLink" );
		links = new WMTSTileMatrixSetLink[children.length];
		for( int i = 0; i < children.length; i ++ )
			links[i] = new WMTSTileMatrixSetLink( children[i], version );
		return( links );
	}
	public ArrayList<WMTSResourceURL> getResourceURLs(){
		ArrayList<WMTSResourceURL> resources;
		Element[] children;
		
		resources = new ArrayList<WMTSResourceURL>();
		children = XMLUtil.getChildren( element, "ResourceURL" );
		for( int i = 0; i < children.length; i ++ )
			resources.add( new WMTSResourceURL( children[i], version ) );
		return( resources );
	}
	/**
	 * srsId must not be null, because equalsIgnoreCase is called on it. For "4326", the findOrbit
	 * match is replaced by the WGS84BoundingBox, so the result is null when that element is absent
	 * even if a BoundingBox matched. For any other id, the findOrbit result is used as is.
	 */
	public SpatialBounds getBoundingBoxOrbit( String srsId ){
		ArrayList<WSCBoundingBox> boxes;
		WSCBoundingBox bbox;
		
		boxes = getBoundingBoxes();
		bbox = WSCBoundingBox.findOrbit( boxes, srsId );
		
		if( srsId.equalsIgnoreCase( "4326" ) )
			bbox = this.getWGS84BoundingBox();
		
		if( bbox != null )
			return( bbox.toSpatialBounds() );
		else
			return( null );
	}
}
