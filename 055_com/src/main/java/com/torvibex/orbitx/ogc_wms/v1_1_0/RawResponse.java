/*
 * Pairs a byte array with its content type; doOperation returns it for both images and XML
 * reports.
 */
package com.torvibex.orbitx.ogc_wms.v1_1_0;

/**
 * A type that wraps raw response bytes with their content type. 
 */
public final class RawResponse 
{
	private byte [] bytes; 
	private String contentType; 
	
	/**
	 * Construct with a content type and the bytes. 
	 */
	public RawResponse( 
		String contentType, 
		byte [] bytes ) 
	{
		this.contentType = contentType; 
		// The array is stored by reference, and getBytes hands back that same array, so changes
		// made through either side are visible to the other.
		this.bytes = bytes; 
	}
	
	/**
	 * Gets the content type.
	 */
	public final String getContentType() 
	{
		return contentType;
	}
	
	/**
	 * Gets the array of bytes. 
	 */
	public final byte[] getBytes() 
	{
		return bytes;
	}
}
