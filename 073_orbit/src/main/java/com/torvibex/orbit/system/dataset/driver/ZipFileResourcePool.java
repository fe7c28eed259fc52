/*
 * Read-only ResourcePool over a ZIP file on disk, backed by java.util.zip.ZipFile, which stays
 * open from construction until close. Entries are looked up by exact name. readResource returns a
 * buffered InputStreamWrapper that closeRead later unwraps and closes, so every read must be
 * paired with closeRead on the same pool. The write methods refuse to work. openFileContent
 * instead returns the in-memory ZipStreamResourcePool for ZIP content held as bytes.
 */
package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resource pool based on a ZIP file (Compressed).
 * 
 * <p>
 * 
 * <blockquote>
 * Static methods "openFile" and "openFileContent" are provided for opening
 * ZIP content in specific circumstances. The following example
 * shows all necessary steps to read the resources of a ZIP file:
 * </blockquote>
 * 
 * <p>{@code ResourcePool pool = ZipFileResourcePool.openFile( path );}</p>
 * <p>{@code String[] resourceList = pool.listResources();}</p>
 * <p>{@code for( int i=0; i < resourceList.length; i++ )}</p>
 * <p>{@code {}</p>
 * <p>{@code &nbsp;&nbsp;&nbsp;ItemInput in = pool.readResource(resourceList[i]);}</p>
 * <p>{@code     ...}</p>
 * <p>{@code &nbsp;&nbsp;&nbsp;pool.closeRead(in);}</p>
 * <p>{@code }}</p>
 * <p>{@code pool.close();}</p>
 * 
 */

public final class ZipFileResourcePool
	implements ResourcePool
{


//=========
// PRIVATE
//=========

	private ZipFile zipFile;


// PUBLIC _________________________________________________________________________________{{{1

//
// STATIC METHODS
//

/**
 * Open a ZIP file.
 * 
 * @param path Path of the ZIP file.
 */

public static ZipFileResourcePool openFile( String path )
	throws Exception
{
	// The file is opened at once in the constructor, so a missing or malformed file fails here
	// rather than on first read.
	return new ZipFileResourcePool( new File(path) );
}


/**
 * Open a ZIP file using its content as a byte-array.
 * 
 * @param content Content of the ZIP file.
 */

public static ResourcePool openFileContent( byte[] content )
	throws Exception
{
	// Returns the stream-based pool, not this class: every entry is decompressed into memory
	// before the call returns, and the byte array is not read from again afterwards.
	return new ZipStreamResourcePool(
		new ByteArrayInputStream(content) );
}


/**
 * Create the zip file resource-pool.
 * 
 * @param zipFile ZIP file. 
 */

public ZipFileResourcePool( File zipFile )
	throws Exception
{
	// ZipFile keeps the file open; close must be called to release it.
	this.zipFile = new ZipFile( zipFile );
}


/**
 * Close the ZIP file.
 */

@Override
public final void close()
	throws Exception
{
	// After this, ZipFile calls such as entries or getEntry throw IllegalStateException, so the
	// pool cannot be reused.
	zipFile.close();
}


/**
 * Return the 'java.util.zip.ZipFile' class used for accessing the ZIP file.
 * 
 * <p>
 * 
 * <font size='+1' color='red'>
 * NOTE :
 * Use this method with care !
 * </font>
 * 
 * <p>
 * 
 * <font color='red'>
 * The support for ZIP files should be as much as possible be done using the
 * methods of the class "ZipFileResourcePool".
 * This method is only intended for cases where you have to access a data 
 * resource contained in a ZIP file but where you want to handle it outside 
 * the context of this class.
 * </font>
 * 
 */

public final ZipFile getZipFile()
{
	// Returns the live ZipFile shared with this pool; closing it through this reference also ends
	// the pool.
	return zipFile;
}


/**
 * List the resources.
 * 
 * <p>
 * 
 * <blockquote>
 * The method basically lists each entry in the ZIP file.
 * </blockquote>
 * 
 * @return List of resource names.
 */

@Override
public final String[] listResources()
	throws Exception
{
	// Unlike ZipStreamResourcePool, this listing includes directory entries, because
	// ZipFile.entries yields every entry.
	ArrayList list;
	Enumeration enu;
	ZipEntry znt;

	list = new ArrayList();
	for( enu = zipFile.entries() ; enu.hasMoreElements() ; )
	{
		znt = (ZipEntry)enu.nextElement();
		list.add( znt.getName() );
	}

	// Names come out in the ZipFile's entry order; the raw list is converted to a typed array.
	return (String[])list.toArray( new String[0] );
}


/**
 * Does the ZIP file contains a resource entry with the given name ?
 * 
 * @param name Name of the entry.
 * @return "True" when an entry exists, "false" otherwise.
 */

@Override
public final boolean hasResource( String name )
	throws Exception
{
	ZipEntry znt;

	// The match is on the exact stored entry name, including any folder prefix and separator.
	if( (znt=zipFile.getEntry(name)) != null )
	{
		return true;
	}

	return false;
}


/**
 * Get the byte-size of the specified resource entry.
 * 
 * @param name Name of the entry.
 * @return The size in byte of the resource entry or "-1"
 * if the entry does not exist OR if the size is unknown.
 */

@Override
public final long getResourceSize( String name )
	throws Exception
{
	ZipEntry znt;

	if( (znt=zipFile.getEntry(name)) == null ) return -1;

	// ZipEntry.getSize returns -1 when the size is not recorded, so -1 here means either absent or
	// unknown.
	return znt.getSize();
}


/**
 * Open a resource for reading.
 * 
 * @param name Name of the resource.
 * @return ItemInput to read the content of the resource.
 */

@Override
public final ItemInput readResource( String name )
	throws Exception
{
	ZipEntry znt;
	InputStream in;

	// A missing entry throws an unchecked RuntimeException naming the entry and the ZIP file, not
	// ResourceNotFoundException.
	if( (znt=zipFile.getEntry(name)) == null )
	{
		 throw new RuntimeException( 
			"ZipFileResourcePool : Entry '"+name+"' not found in ZIP file '"+zipFile.getName()+"' (beware of non-ASCII characters)" );
	}

	if( (in=zipFile.getInputStream(znt)) == null )
	{
		 throw new RuntimeException( 
			"ZipFileResourcePool : Entry stream '"+name+"' not found in ZIP file '"+zipFile.getName()+"' (beware of non-ASCII characters)" );
	}

	// The entry stream is buffered and tagged with its name. closeRead depends on this concrete
	// InputStreamWrapper type.
	return new InputStreamWrapper( new BufferedInputStream(in), name );
}


/**
 * Close an input resource.
 * 
 * <p>
 * 
 * <blockquote>
 * This method MUST be called to close the resource that has been open for reading.
 * </blockquote>
 * 
 * @param in Stream resource.
 */

@Override
public final void closeRead( ItemInput in )
	throws Exception
{
	InputStreamWrapper rs;
	
	// Only inputs returned by this pool's readResource are accepted; any other ItemInput type
	// throws ClassCastException.
	rs = (InputStreamWrapper)in;
	// Closing the buffered wrapper also closes the underlying ZIP entry stream.
	rs.getStream().close();
}


/**
 * Open a resource for writing (not supported : always throws).
 * 
 * @param name Name of the resource.
 * @return Never returns.
 */

@Override
public final ItemOutput writeResource( String name )
	throws Exception
{
	// The pool is read-only: any write attempt fails immediately, before a stream is created.
	throw new RuntimeException( 
		"ZipFileResourcePool : Writing a ZIP entry '"+name+"' is not possible in a ZIP resource pool" );
}


/**
 * Close an output resource (does nothing).
 * 
 * @param out Resource.
 */

@Override
public final void closeWrite( ItemOutput out )
	throws Exception
{
}


// PUBLIC _________________________________________________________________________________}}}1


}
