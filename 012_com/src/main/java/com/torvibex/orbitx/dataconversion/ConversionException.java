/*
 * Exception thrown when a data conversion cannot be built or run, with an optional wrapped cause
 * exception.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.tool.exception.NestedException;

@SuppressWarnings ( "serial" )
public class ConversionException extends NestedException
{
	public ConversionException( String message )
	{
		super(message);
	}
	
	public ConversionException( String message, Exception cause )
	{
		super(cause,message);
	}
}
