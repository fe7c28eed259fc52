/*
 * Read-only ResourcePool that decompresses a whole ZIP stream into memory while it is being built,
 * keeping one byte array per file entry keyed by entry name. After construction, every query is a
 * map lookup, and reads hand out byte-array inputs that need no closing. Writing is refused. close
 * clears the map and closes the ZIP stream.
 */
package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Resource pool based on a ZIP stream.
 * 
 * <p>
 * 
 * <blockquote>
 * All file entries of the stream are read into memory when the pool is created.
 * </blockquote>
 * 
 */

public final class ZipStreamResourcePool
	implements ResourcePool
{


//=========
// PRIVATE
//=========

	private ZipInputStream zipInputStream;
	/**
	 * Maps each entry name to its full bytes. It is filled only by the constructor and emptied by
	 * close.
	 */
	private HashMap<String,byte[]> entries = new HashMap();


// PUBLIC _________________________________________________________________________________{{{1

//
// CONSTRUCTORS
//

/**
 * Create the resource pool.
 * 
 * @param in ZIP stream. 
 */

public ZipStreamResourcePool( InputStream in )
	throws Exception
{
	ZipEntry znt;
	String name;
	ByteArrayOutputStream bao;
	byte[] array;
	int c;

	// The whole stream is consumed here, so the caller's InputStream has reached its end once
	// construction finishes.
	zipInputStream = new ZipInputStream(in);

	// getNextEntry moves to the next entry. read then returns -1 at the end of that entry, not at
	// the end of the stream.
	while( (znt=zipInputStream.getNextEntry()) != null )
	{
		// Directory entries carry no data and are left out, so listResources and hasResource never
		// report them.
		if( znt.isDirectory() ) continue;

		name = znt.getName();

		// 1024 is only the starting capacity; the buffer grows to fit entries of any size.
		bao = new ByteArrayOutputStream(1024);
		while( (c=zipInputStream.read()) >= 0 )
		{
			bao.write( c );
		}
		array = bao.toByteArray();
		// If the stream holds two entries with the same name, the later one replaces the earlier.
		entries.put(name,array);
	}

}


/**
 * Release the entries and close the ZIP stream.
 */

@Override
public final void close()
	throws Exception
{
	entries.clear();
	zipInputStream.close();
}


/**
 * List the resources.
 * 
 * <p>
 * 
 * <blockquote>
 * The method basically lists each entry in the ZIP stream.
 * </blockquote>
 * 
 * @return List of resource names.
 */

@Override
public final String[] listResources()
	throws Exception
{
	// Order follows HashMap iteration order, not the order of entries in the stream.
	return entries.keySet().toArray( new String[0] );
}


/**
 * Does the ZIP stream contains a resource entry with the given name ?
 * 
 * @param name Name of the entry.
 * @return "True" when an entry exists, "false" otherwise.
 */

@Override
public final boolean hasResource( String name )
	throws Exception
{
	byte[] array;

	if( (array = entries.get(name)) == null )
	{
		return false;
	}

	return true;
}


/**
 * Get the byte-size of the specified resource entry.
 * 
 * @param name Name of the entry.
 * @return The size in byte of the resource entry or "-1"
 * if the entry does not exist.
 */

@Override
public final long getResourceSize( String name )
	throws Exception
{
	byte[] array;

	if( (array = entries.get(name)) == null )
	{
		return -1;
	}

	// The size is exact because the bytes are already in memory; unlike the file pool, -1 means
	// only that the entry is absent.
	return array.length;
}


/**
 * Open a resource for reading.
 * 
 * @param name Name of the resource.
 * @return ItemInput to access the content of the resource.
 */

@Override
public final ItemInput readResource( String name )
	throws Exception
{
	// An unknown name yields null here and a NullPointerException on the next line. Callers check
	// hasResource first.
	byte[] array = entries.get(name);

	// Each call wraps the stored array again, starting at offset 0 and covering its whole length;
	// the array itself is not copied.
	return new ByteArrayInput( array, 0, array.length, name );
}


/**
 * Close a read resource (does nothing).
 * 
 * @param in Input resource.
 */

@Override
public final void closeRead( ItemInput in )
	throws Exception
{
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
	throw new RuntimeException( 
		"ZipStreamResourcePool : Writing a ZIP entry '"+name+"' is not possible in a ZIP resource pool" );
}


/**
 * Close an output resource (does nothing).
 * 
 * @param out Stream of the resource that was written.
 */

@Override
public final void closeWrite( ItemOutput out )
	throws Exception
{
}


// PUBLIC _________________________________________________________________________________}}}1


}
