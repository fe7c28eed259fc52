/*
 * Wraps the root element of a WMTS capabilities document and hands out typed views of its
 * ServiceIdentification, ServiceProvider, OperationsMetadata, Contents and ServiceMetadataURL
 * children. The static getDocumentVersion reads the root's version attribute, so a caller can
 * obtain the WSCVersion before building the wrapper. Every view built here receives that same
 * version. Nothing is cached: each accessor looks the child up again and returns a new wrapper on
 * every call.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCOperationsMetadata;
import com.torvibex.plugin.wsc.model.WSCServiceIdentification;
import com.torvibex.plugin.wsc.model.WSCServiceProvider;
import com.torvibex.plugin.wsc.model.WSCURL;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WMTSCapabilities{
	
	private Element element;
	private WSCVersion version;
	
	/**
	 * Returns null when the root element has no version attribute; otherwise the attribute text is
	 * handed to WSCVersion.parse.
	 */
	public static WSCVersion getDocumentVersion( Document doc ){
		Element element = XMLDocuments.getDocumentElement( doc );
		String value = XMLUtil.getAttribute( element, "version", null );
		if( value == null )return null;
		return( WSCVersion.parse( value ) );
	}
	public WMTSCapabilities( Element element, WSCVersion version ){
		this.element = element;
		this.version = version;
	}
	public final Element getElement(){
		return( element );
	}
	public final WSCVersion getVersion(){
		return( version );
	}
	public final WSCServiceIdentification getServiceIdentification(){
		// The result of getChild goes into the wrapper with no null check here, unlike the
		// optional lookups in WMTSLayer.
		Element child = XMLUtil.getChild( element, "ServiceIdentification" );
		return( new WSCServiceIdentification( child, version ) );
	}
	public final WSCServiceProvider getServiceProvider(){
		Element child = XMLUtil.getChild( element, "ServiceProvider" );
		return( new WSCServiceProvider( child, version ) );
	}
	public final WSCOperationsMetadata getOperationsMetadata(){
		Element child = XMLUtil.getChild( element, "OperationsMetadata" );
		return( new WSCOperationsMetadata( child, version ) );
	}
	public final WMTSContent getContents(){
		Element child = XMLUtil.getChild( element, "Contents" );
		return( new WMTSContent( child, version ) );
	}
	/**
	 * Reads the child named ServiceMetadataURL. This wrapper is built without the version.
	 */
	public final WSCURL getServiceMetadataURL(){
		Element child = XMLUtil.getChild( element, "ServiceMetadataURL" );
		return( new WSCURL( child ) );
	}
}
