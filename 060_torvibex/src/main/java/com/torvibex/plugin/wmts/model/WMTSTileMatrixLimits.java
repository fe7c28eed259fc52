/*
 * Wraps a TileMatrixLimits element, giving the tile matrix identifier it applies to and the row
 * and column range of tiles at that level. WMTSTileMatrixSetLink.findTileMatrixLimits matches on
 * getTileMatrix.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public class WMTSTileMatrixLimits{

	private Element element;
	private WSCVersion version;
	
	public WMTSTileMatrixLimits( Element element, WSCVersion version ){
		this.element = element;
		this.version = version;
	}
	public Element getElement(){
		return( element );
	}
	public WSCVersion getVersion(){
		return( version );
	}
	public String getTileMatrix(){
		return( XMLUtil.getChildValue( element, "TileMatrix" ) );
	}
	public int getMinTileRow(){
		// Each of the four range getters uses Integer.parseInt, which throws NumberFormatException
		// when the value is null or not an integer.
		return( Integer.parseInt( XMLUtil.getChildValue( element, "MinTileRow" ) ) );
	}
	public int getMaxTileRow(){
		return( Integer.parseInt( XMLUtil.getChildValue( element, "MaxTileRow" ) ) );
	}
	public int getMinTileCol(){
		return( Integer.parseInt( XMLUtil.getChildValue( element, "MinTileCol" ) ) );
	}
	public int getMaxTileCol(){
		return( Integer.parseInt( XMLUtil.getChildValue( element, "MaxTileCol" ) ) );
	}

}
