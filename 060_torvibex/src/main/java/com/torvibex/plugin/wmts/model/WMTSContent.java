/*
 * Wraps a Contents element and exposes its Layer and TileMatrixSet children as arrays of wrappers
 * that share this object's version. The arrays are rebuilt from the DOM on each call, so changes
 * to a returned array never reach the element.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class WMTSContent{

	private Element element;
	private WSCVersion version;
	
	public WMTSContent( Element element, WSCVersion version ){
		this.element = element;
		this.version = version;
	}
	public Element getElement(){
		return( element );	
	}
	public WSCVersion getVersion(){
		return( version );
	}
	public WMTSLayer[] getLayers(){
		List<WMTSLayer> tmp = new ArrayList<WMTSLayer>();
		// The array follows the order getChildren returns, and a Contents element with no Layer
		// children gives a zero-length array.
		Element[] children = XMLUtil.getChildren( element, "Layer" );
		for( int i = 0; i < children.length; i ++ )
			tmp.add( new WMTSLayer( children[i], version ) );
		return( tmp.toArray( new WMTSLayer[0] ) );
	}
	public WMTSTileMatrixSet[] getTileMatrixSets(){
		List<WMTSTileMatrixSet> tmp = new ArrayList<WMTSTileMatrixSet>();
		Element[] children = XMLUtil.getChildren( element, "TileMatrixSet" );
		for( int i = 0; i < children.length; i ++ )
			tmp.add( new WMTSTileMatrixSet( children[i], version) );
		return( tmp.toArray( new WMTSTileMatrixSet[0] ) );
	}
}
