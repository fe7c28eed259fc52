package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Streams;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.pattern.Pattern;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Class used to read an OVFT index file.
 * 
 */
final class IndexReader
{
	/** The index file path that this class reads */
	private String path;
	
	/** The index file header */
	private Properties properties;
	
	/** The data type (defined in {@linkplain AttributeTypes}). */
	private int dataType;
	private AttributeComparator keyComparator;
	
	/** The number of data lines in this index */
	private int lineCount;
	
	/** The offset of the first data line in this index */
	private long firstOffset;
	
	/** The offset of the last data line in this index */
	private long lastOffset;
	
	/** A buffer used to read the lines. It is expanded if necessary.
	 */
	private byte[] buffer;
	
	/** The length of the data in the line buffer */
	private int bufferLength;
	
	/** The offset of the line in the buffer */
	private long lineOffset;
	
	/** The buffer for reading data from the index file */
	private byte[] readBuffer;
	
	/** Constructs an index reader.
	 * 
	 * @param path The file path of the index this class reads
	 */
	private IndexReader(String path)
	{
		// Reads from the index file go through this 128-byte (4 << 5) buffer; findPreviousLine
		// scans backwards one buffer length at a time.
		this.path = path;
		readBuffer = new byte[4 << 5];
	}
	
	/** Gets the path of the file this class reads.
	 * 
	 * @return The file path of the index file this class reads
	 */
	final String getPath()
	{
		return path;
	}
	
	/** Reads the header if it has not been loaded yet */
	private void loadHeader() throws Exception
	{
		// A non-null properties object marks the header as loaded, so the file is opened and
		// parsed only on the first call.
		if(properties == null)
		{
			properties = new Properties();

			Message.print("IndexReader", "Opening index file '" + path + "'");

			long offset = 0L;
			RandomAccessFile file = new RandomAccessFile(path, "r");
			
			// Read the header
			for(;;)
			{
				// The header is decoded while dataType still holds its default 0, so header bytes
				// always map one byte to one char.
				offset = readLine(file,offset);
				String line = decodeString(buffer,0,bufferLength);
				int length = line.length();
				
				// Stop at the first empty line
				
				if(length == 0)
					break;
				
				// Lines starting with '#' are skipped, and so are lines with no '='. Only the
				// first '=' splits key from value, so values may contain '='.
				if(!line.startsWith("#"))
				{
					int index = line.indexOf('=');

					if ( index >= 0 )
					{
						String key = line.substring(0, index);
						String value = line.substring(index + 1);

						properties.setProperty(key, value);
					}
				}
			}
			
			// Detect important variables
			
			dataType = AttributeTypes.parseTypeDescription(properties.getProperty("DataType"));
			keyComparator = new AttributeComparator();
			// Data lines begin right after the empty line that ends the header.
			firstOffset = offset;
			lineCount = Integer.parseInt(properties.getProperty("LineCount"));
			// Starts from the final byte, which is expected to be the trailing newline, so the
			// search returns the start of the last data line. With no data lines, the first and
			// last offsets are equal.
			lastOffset = (lineCount == 0) ? firstOffset : findPreviousLine(file,(file.length()-1L));
			file.close();
		}
	}
	
	/** Resets the buffer */
	final void resetBuffer()
	{
		// The line buffer starts at 256 bytes and keeps any larger size from earlier lines.
		// appendBytes relies on this having been called first.
		if(buffer == null)
			buffer = new byte[1 << 8];
		bufferLength = 0;
		lineOffset = 0L;
	}
	
	/** Appends bytes to the buffer */
	final void appendBytes(byte[] array,int offset,int length)
	{
		int capacity = buffer.length - bufferLength;
		
		if(capacity < length)
		{
			byte[] oldBuffer = buffer;
			// Grows to at least four times the old size. Example: a 256-byte buffer holding 200
			// bytes, appending 100, becomes max(1024, 556) = 1024 bytes.
			buffer = new byte[Math.max(oldBuffer.length << 2,256 + bufferLength + length)];
			System.arraycopy(oldBuffer,0,buffer,0,bufferLength);
		}
		
		// Append the data
		
		System.arraycopy(array,offset,buffer,bufferLength,length);
		bufferLength += length;
	}
	
	/** Goes to an offset and reads the rest of the line in the buffer */
	private long readLine(RandomAccessFile file,long offset) throws Exception
	{
		// Fills the buffer with the line's bytes, without the '\n', and returns the offset just
		// after it. Every line, including the last, must end with '\n'; reaching end of file first
		// throws.
		resetBuffer();
		file.seek(offset);
		lineOffset = offset;
		
		for(;;)
		{
			int n = 0,length = file.read(readBuffer);
			
			if(length > 0)
			{
				// Read until the end of line
				
				for(;n < length && (readBuffer[n] & 0xff) != '\n';n++) {}
				appendBytes(readBuffer,0,n);
				
				// Was the end of line reached?
				
				if(n < length)
					return offset + n + 1L;
				
				offset += length;
			}
			else
				throw new RuntimeException("IndexReader : Cannot read more data from offset " + offset + " in index file '" + path + "'");
		}
	}
	
	/** Finds the next line beginning offset */
	private long findNextLine(RandomAccessFile file,long offset) throws Exception
	{
		// Returns -1 for offsets at or past the last line start, so no offset past the last line
		// is ever returned.
		if(offset < lastOffset)
		{
			// Look for an end of line character
			
			file.seek(offset);
			int n = 0,length = 0;
			
			for(;(length = file.read(readBuffer)) > 0;offset += length)
			{
				for(n = 0;n < length && (readBuffer[n] & 0xff) != '\n';n++) {}
				if(n < length)
					return offset + n + 1L;
			}
		}
		return -1L;
	}
	
	/** Finds the previous line beginning offset */
	private long findPreviousLine(RandomAccessFile file,long offset) throws Exception
	{
		// Returns -1 at the first data line. The byte just before offset is skipped, so from a
		// line start the search finds the start of the previous line, not the same one.
		if(offset >= firstOffset)
		{
			if(offset == firstOffset)
				return -1L;
			
			// Go backwards to read the buffer
			
			long startOffset = offset - 1L;
			int n = 0,length = 0;
			
			for(;;)
			{
				// The window never reaches before firstOffset. Once it is empty, no newline was
				// found, and the previous line is the first one.
				offset = Math.max(firstOffset,startOffset - readBuffer.length);
				length = (int)(startOffset - offset);
				if(length <= 0)
					return firstOffset;
				
				file.seek(offset);
				Streams.readFully(file,readBuffer,0,length);
				
				// Look for an end of line character
				
				for(n = length - 1;n >= 0 && (readBuffer[n] & 0xff) != '\n';n--) {}
				if(n >= 0)
					return offset + n + 1L;
				
				startOffset = offset;
			}
		}
		throw new IllegalArgumentException("IndexReader : Offset " + offset + " is before first line offset " + firstOffset + " in index file '" + path + "'");
	}
	
	/** Decodes a String */
	private String decodeString(byte[] array,int offset,int length) throws Exception
	{
		// Data type 8 is decoded as UTF-8. Every other type maps each byte value directly to a
		// char code, as ISO-8859-1 does.
		if(dataType != 8)
		{
			StringBuffer b = new StringBuffer(length);
			for(int i = 0;i < length;i++)
			{
				int character = (int)array[offset++] & 0xff;
				b.append((char)character);
			}
			return b.toString();
		}
		else
		{
			ByteArrayInputStream i = new ByteArrayInputStream(array,offset,length);
			InputStreamReader r = new InputStreamReader(i,"UTF-8");
			StringBuffer b = new StringBuffer();
			int c = 0;
			
			while((c = r.read()) >= 0)
				b.append((char)c);
			r.close();
			return b.toString();
		}
	}
	
	/** Gets the lines count */
	final int getLineCount()
	{
		return lineCount;
	}
	
	/** Gets the first offset */
	final long getFirstOffset()
	{
		return firstOffset;
	}
	
	/** Reads the key from the line buffer */
	final String readKey() throws Exception
	{
		// Look for a tile-list-terminator character
		
		int n = 0;
		// Line layout is "tile list;key". The key is everything after the first ';' and may itself
		// contain ';'.
		for(;n < bufferLength && (buffer[n] & 0xff) != ';';n++) {}
		if(n == bufferLength)
			throw new RuntimeException("IndexReader : Tile-list-terminator character not found in line at offset " + lineOffset + " of index file '" + path + "'");
		
		// Decode the key
		
		n++;
		
		int length = bufferLength - n;
		return decodeString(buffer,n,length);
	}
	
	/** Gets a line key by its offset */
	private String readKeyAt(RandomAccessFile file,long offset) throws Exception
	{
		readLine(file,offset);
		return readKey();
	}
	
	/** Reads a tile number */
	private int readTileNumber(MInteger n)
	{
		int character = 0;
		StringBuffer b = new StringBuffer();
		
		for(;;)
		{
			// Advances n past the separator (',', ':' or ';') that ends the number. An empty
			// number makes parseInt throw.
			character = (int)buffer[n.get()] & 0xff;
			n.set(n.get() + 1);
			
			if((character == ',') || (character == ':') || (character == ';'))
				break;
			
			if((character == '-') || ((character >= '0') && (character <= '9')))
				b.append((char)character);
			else
				throw new RuntimeException("IndexReader : Illegal char '" + (char)character + "' (" + character + ") in tile-list at position " + n.get() + " of line at offset " + lineOffset + " of index file '" + path + "'");
		}
	
		return Integer.parseInt(b.toString());
	}
	
	/** Reads the tile indexes */
	final TileIndex[] readTileIndexes()
	{
		// Find the length up to the tile-list-terminator
		
		int length = 0;
		for(;length < bufferLength && (buffer[length] & 0xff) != ';';length++) {}
		
		// Read all the tile indexes
		
		ArrayList list = new ArrayList();
		// Numbers are taken in pairs, X then Y. Example: "3:4,5:6;k" gives tiles (3,4) and (5,6).
		for(MInteger n = new MInteger(0);n.get() < length;)
		{
			int tileX = readTileNumber(n);
			int tileY = readTileNumber(n);
			list.add(new TileIndex(tileX,tileY));
		}
		return (TileIndex[])list.toArray(new TileIndex[0]);
	}
	
	/** Compares one key to another with the actual data type */
	private int compareKeys(String key1,String key2)
	{
		// Both keys are parsed with the index data type, so ordering follows that type rather than
		// plain text. Lines must be sorted ascending under this comparator.
		Object k1 = AttributeValue.fromString(dataType,key1);
		Object k2 = AttributeValue.fromString(dataType,key2);
		return keyComparator.compare(k1,k2);
	}
	
	/** Binary search of a key line offset.
	 * 
	 * @param file The file used to read the line keys
	 * @param key The key to look for
	 * @param minOffset The minimum offset to include in the search
	 * @param maxOffset The maximum offset to include in the search
	 * @param foundOffset Counts the search steps
	 * @return The offset of the line at the given position, or -1 if not found
	 */
	private long binarySearchKey(RandomAccessFile file,String key,long minOffset,long maxOffset,MInteger foundOffset) throws Exception
	{
		// minOffset and maxOffset must both be line starts. Their lines are checked directly
		// before probing the middle line.
		if(maxOffset < minOffset)
			throw new RuntimeException("IndexReader : MaxOffset " + maxOffset + " < MinOffset " + minOffset + " when searching in index file '" + path + "'");
		
		foundOffset.set(foundOffset.get() + 1);
		
		// Compare the key with the line at the minimum offset
		
		String lineKey = readKeyAt(file,minOffset);
		int compare = compareKeys(key,lineKey);
		if(compare < 0)
			return -1L;
		if(compare == 0)
			return minOffset;
		
		// Compare the key with the line at the maximum offset
		
		lineKey = readKeyAt(file,maxOffset);
		compare = compareKeys(key,lineKey);
		if(compare > 0)
			return -1L;
		if(compare == 0)
			return maxOffset;
		
		// Pick a middle offset
		
		long middleOffset = minOffset + ((maxOffset - minOffset) >> 1);
		// The middle byte offset rarely falls on a line start, so it is moved to the start of the
		// following line.
		middleOffset = findNextLine(file,middleOffset);
		
		if(middleOffset >= maxOffset)
		{
			middleOffset = findPreviousLine(file,middleOffset);
			
			// No line starts between the middle and the maximum offset, so look backwards
			
			if(middleOffset >= maxOffset)
				throw new RuntimeException("IndexReader : Could not find previous break from " + middleOffset + " in index file '" + path + "'");
			// No line lies strictly between min and max, and both ends were already compared, so
			// the key is absent.
			if(middleOffset <= minOffset)
				return -1L;
		}
		
		// Compare the key at the middle offset
		
		lineKey = readKeyAt(file,middleOffset);
		compare = compareKeys(key,lineKey);
		
		if(compare == 0)
			return middleOffset;
		if(compare < 0)
			return binarySearchKey(file,key,minOffset,middleOffset,foundOffset);
		return binarySearchKey(file,key,middleOffset,maxOffset,foundOffset);
	}
	
	/** Tests if this index applies to the object model with the given identification */
	final boolean matchesModel(long modelId) throws Exception
	{
		loadHeader();
		// Type and ModelId must be present in the header, or these lookups throw. ModelId must fit
		// in a short.
		if(!properties.getProperty("Type").equalsIgnoreCase("ObjectId"))
			return false;
		if(Short.parseShort(properties.getProperty("ModelId")) != modelId)
			return false;
		return true;
	}
	
	/** Tests if this index applies to the object attribute with the given identification */
	final boolean matchesAttribute(long modelId,String attributeSetName,String attributeName) throws Exception
	{
		loadHeader();
		if(!properties.getProperty("Type").equalsIgnoreCase("Attribute"))
			return false;
		if(Short.parseShort(properties.getProperty("ModelId")) != modelId)
			return false;
		if(!properties.getProperty("AttributeSetName").equalsIgnoreCase(attributeSetName))
			return false;
		if(!properties.getProperty("AttributeName").equalsIgnoreCase(attributeName))
			return false;
		return true;
	}
	
	/** Finds the indexes of the tiles containing the given key.
	 * 
	 * @param key The key to look for
	 */
	final TileIndex[] findTiles(String key) throws Exception
	{
		loadHeader();
		
		// Wildcard keys are supported only for data type 8 and read every line. The TreeSet
		// removes duplicate tiles and orders them with TileIndex.Sorter.
		if(dataType == 8 && Pattern.hasWildcards(key))
		{
			Message.print("IndexReader", "Finding pattern key '" + key + "'");
			
			// Sort by tile index
			
			TreeSet tileTree = new TreeSet(new TileIndex.Sorter());
			IndexIterator it = new IndexIterator(this);
			
			while(it.hasNext())
			{
				String k = it.next();
				
				if(Pattern.matches(k,key))
				{
					TileIndex[] t = it.getTiles();
					
					for(int i = 0;i < t.length;i++)
						tileTree.add(t[i]);
				}
			}
			it.close();
			
			// Copy from the tree set to the array
			
			TileIndex[] array = new TileIndex[tileTree.size()];
			Iterator it2 = tileTree.iterator();
			for(int i = 0;i < array.length;i++)
				array[i] = (TileIndex)it2.next();
			return array;
		}
		else // Find the key by a binary search
		{
			// The binary search path returns null for an empty index or a missing key. The pattern
			// path returns an empty array instead.
			if(lineCount == 0)
				return null;
	
			TileIndex[] tiles = null;
			RandomAccessFile file = new RandomAccessFile(path,"r");
			MInteger n = new MInteger(0);
			long lineOffset = binarySearchKey(file,key,firstOffset,lastOffset,n);
			
			if(lineOffset != -1L)
			{
				readLine(file,lineOffset);
				tiles = readTileIndexes();
			}
			file.close();
			return tiles;
		}
	}
	
	/** Finds the indexes of the tiles containing the given keys.
	 * 
	 * @param keys The keys to look for
	 */
	final TileIndex[] findTilesForKeys(Object[] keys) throws Exception
	{
		ArrayList tileList = new ArrayList();
		
		for(int i = 0;i < keys.length;i++)
		{
			// Keys are matched by their toString form. Tiles are deduplicated through equals and
			// kept in first-seen order.
			TileIndex[] tiles = findTiles(keys[i].toString());
			
			if(tiles != null)
				for(int j = 0;j < tiles.length;j++)
					if(!tileList.contains(tiles[j]))
						tileList.add(tiles[j]);
		}
		return (TileIndex[])tileList.toArray(new TileIndex[0]);
	}
		
	/** Looks for the indexes in a directory */
	static IndexReader[] findIndexes(File dir,String prefix,String suffix)
	{
		if(!dir.exists())
		{
			Message.printError("IndexReader", "OVFT directory '" + dir + "' not found");
			return new IndexReader[0];
		}
		
		Message.print("IndexReader", "Checking directory " + dir + " for indexes");
		
		// Get the file names
		
		String[] list = dir.list();
		
		if(list == null)
		{
			Message.printError("IndexReader", "OVFT directory '" + dir + "' contains no files");
			return new IndexReader[0];
		}
		
		// Check each file name
		
		ArrayList indexes = new ArrayList(50);
		
		for(int i = 0;i < list.length;i++)
		{
			String name = list[i];
			// Files are chosen by name only. Headers are read later, on the first match or search
			// call.
			if(name.startsWith(prefix) && name.endsWith(suffix))
				indexes.add(new IndexReader(new File(dir,list[i]).getPath()));
		}
		
		Message.print("IndexReader", "Found " + indexes.size() + " indexes");
		
		return (IndexReader[])indexes.toArray(new IndexReader[0]);
	}
};
