/*
 * Decodes a colour attribute buffer into one three-byte colour per point. The constructor parses a
 * top header and a 16-byte little-endian header, takes an optional colour table, and keeps the
 * remaining bytes as data. getBufferBGR then expands that data according to encodingType and
 * colorMode. Three layouts are handled: raw triples per point (encodingType 0), one shared triple
 * for every point (colorMode 1), or one table index byte per point.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.stream.EndianReader;

/**
 * 
 * Load a RGB storage format.
 * 
 */

public final class DataTypeRGB {

	/** Data type */
	public static final String ENCODING_TYPE = "lepcc-rgb";
	
	/** Header */
	private TopHeader header;
	
	/** Version */
	private int version;

	/** Checksum */
	private int checksum;

	/** Point count */
	private int pointCount;

	/** Color count */
	private int colorCount;

	/** Encoding type */
	private int encodingType;
	
	/** Color mode */
	private int colorMode;
	
	/** Color table */
	private ByteBufferRange colorTable;
	
	/** Data */
	private ByteBufferRange data;

	/**
	 * Constructor.
	 * 
	 * @param range Range of data to read
	 */
	public DataTypeRGB(ByteBufferRange range) {
		
		// Read the top header
		header = new TopHeader(range);
		
		// Read the header
		
		version = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset());
		
		checksum = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset() + 4);
		
		pointCount = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset() + 8);

		colorCount = EndianReader.LITTLE.readBufferShort(range.getBuffer(), range.getOffset() + 12);
		
		encodingType = EndianReader.LITTLE.readBufferByte(range.getBuffer(), range.getOffset() + 14);
				
		colorMode = EndianReader.LITTLE.readBufferByte(range.getBuffer(), range.getOffset() + 15);
		
		
		// The header is 4+4+4+2+1+1 = 16 bytes, so the range must move past it before the table or
		// the data is taken.
		range.moveOffset(16);
		
		// Read color table
		colorTable = null;
		// A table of colorCount three-byte entries is present only in the indexed layout. For the
		// raw and single-colour layouts colorTable stays null and the data follows the header
		// directly.
		if ((encodingType != 0) && (colorMode != 1)) {
			colorTable = range.getSubset(0, 3 * colorCount);
			range.moveOffset(3 * colorCount);
		}

		// Read data
		data = range.getSubset(0, range.getSize());
		
	}
	
	/**
	 * Get the point count.
	 * 
	 * @return The point count
	 */
	public final int getPointCount() {
		return pointCount;
	}

	/**
	 * Get bgr data in a buffer.
	 * 
	 * @return The buffer
	 */
	public final ByteBufferRange getBufferBGR() {

		// Check point count
		if ((pointCount < 0) || (pointCount > Integer.MAX_VALUE / 3))
			throw new RuntimeException("DataTypeRGB : Invalid point count " + pointCount);
		// pointCount*3 cannot overflow here because the check above caps pointCount at
		// Integer.MAX_VALUE / 3. Each layout has its own minimum: 3 bytes per point when raw, 3
		// bytes in total for a single colour, and 1 byte per point when indexed.
		if ((encodingType == 0) && (data.getSize() < pointCount * 3))
			throw new RuntimeException("DataTypeRGB : Expected " + (pointCount * 3) + " bytes of data, not " + data.getSize());
		if ((encodingType != 0) && (colorMode == 1) && (data.getSize() < 3))
			throw new RuntimeException("DataTypeRGB : Expected 3 bytes of data, not " + data.getSize());
		if ((encodingType != 0) && (colorMode != 1) && (data.getSize() < pointCount))
			throw new RuntimeException("DataTypeRGB : Expected " + pointCount + " bytes of data, not " + data.getSize());

		// Create buffer
		ByteBufferRange bufferRed = ByteBufferRange.create(pointCount * 3);
		
		// Fill the buffer
		int sampleIndex = 0;
		// Each stored triple is written in reversed byte order; with two points and data
		// a,b,c,d,e,f the output is c,b,a,f,e,d.
		if (encodingType == 0) {
			for (int ipos = 0; ipos < pointCount; ipos++) {
				bufferRed.setByte(sampleIndex, data.getByte(sampleIndex + 2));
				bufferRed.setByte(sampleIndex + 1, data.getByte(sampleIndex + 1));
				bufferRed.setByte(sampleIndex + 2, data.getByte(sampleIndex));
				sampleIndex += 3;
			}
		}

		else if (colorMode == 1) {
			
			int byte0 = data.getByte(0);
			int byte1 = data.getByte(1);
			int byte2 = data.getByte(2);
			
			for (int ipos = 0; ipos < pointCount; ipos++) {
				bufferRed.setByte(sampleIndex, byte2);
				bufferRed.setByte(sampleIndex + 1, byte1);
				bufferRed.setByte(sampleIndex + 2, byte0);
				sampleIndex += 3;
			}
		}

		else {
			for (int ipos = 0; ipos < pointCount; ipos++) {
				int index = data.getByte(ipos);
				// An index is rejected when it is negative or when its entry's last byte lies past
				// the table. With a 4-entry table (12 bytes), index 3 reads bytes 9 to 11 and
				// index 4 throws.
				if ((index < 0) || (3 * index + 2 >= colorTable.getSize()))
					throw new RuntimeException("DataTypeRGB : Invalid color index " + index);
				bufferRed.setByte(sampleIndex, colorTable.getByte(3 * index + 2));
				bufferRed.setByte(sampleIndex + 1, colorTable.getByte(3 * index + 1));
				bufferRed.setByte(sampleIndex + 2, colorTable.getByte(3 * index));
				sampleIndex += 3;
			}
			
		}

		// Check
		if (sampleIndex != bufferRed.getSize()) 
			throw new RuntimeException("DataTypeRGB : Expected sample index " + bufferRed.getSize() + ", not " + sampleIndex);
		
		// Return
		return bufferRed;
	}

}
