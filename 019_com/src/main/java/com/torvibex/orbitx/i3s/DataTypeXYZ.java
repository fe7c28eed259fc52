/*
 * Decodes a point position buffer stored as row and column deltas on an integer grid. The
 * constructor reads a top header, then an 88-byte little-endian header holding the origin, bound
 * and half-size vectors, the point count and flags. It then reads four arrays: row deltas, points
 * per row, column deltas and z values. getBufferXYZ rebuilds the grid coordinates as three floats
 * per point, and getTransform gives the mapping from that grid into the box described by origin
 * and half size.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * 
 * Load a XYZ storage format.
 * 
 */

public final class DataTypeXYZ {

	/** Header */
	private TopHeader header;
	
	/** Version */
	private int version;

	/** Checksum */
	private int checksum;

	/** Origin x */
	private double originX;

	/** Origin y */
	private double originY;

	/** Origin z */
	private double originZ;
	
	/** Bound x */
	private double boundX;

	/** Bound y */
	private double boundY;

	/** Bound z */
	private double boundZ;
	
	/** Half size x */
	private double halfSizeX;

	/** Half size y */
	private double halfSizeY;

	/** Half size z */
	private double halfSizeZ;

	/** Number of points */
	private int pointCount;

	/** Flags */
	private int flags;

	/** Delta rows */
	private ArrayReader2 deltaRows;

	/** Points per row */
	private ArrayReader2 pointsPerRow;

	/** Delta columns */
	private ArrayReader2 deltaCols;

	/** Z values */
	private ArrayReader2 zValues;
	
	/**
	 * Constructor.
	 * 
	 * @param range Range to read
	 */
	public DataTypeXYZ(ByteBufferRange range) {
		
		// Read the top header
		header = new TopHeader(range);
		
		// Read the header
		
		version = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset());
		
		checksum = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset() + 4);
		
		originX = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 8);
		originY = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 16);
		originZ = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 24);

		boundX = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 32);
		boundY = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 40);
		boundZ = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 48);
		
		halfSizeX = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 56);
		halfSizeY = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 64);
		halfSizeZ = EndianReader.LITTLE.readBufferDouble(range.getBuffer(), range.getOffset() + 72);

		pointCount = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset() + 80);
		
		flags = EndianReader.LITTLE.readBufferInt(range.getBuffer(), range.getOffset() + 84);
		
		// The header size is 4+4+9*8+4+4 = 88 bytes.
		range.moveOffset(88);
		
		// Read data
		deltaRows = new ArrayReader2("DeltaRowArray", range);
		// Each ArrayReader2 is given the same range in sequence, so the order of these lines has
		// to match the stored order of the four arrays.
		pointsPerRow = new ArrayReader2("NumPointsPerRowArray", range);
		deltaCols = new ArrayReader2("DeltaColArray", range);
		zValues = new ArrayReader2("ZArray", range);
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
	 * Get the transform from the integer grid to the bounding box.
	 * 
	 * @return The transform
	 */
	public final Transform3D getTransform() {
		
		// The translation is origin plus half size and the scale is twice the half size. With
		// originX 10 and halfSizeX 5, the x translation is 15 and the x scale is 10.
		double translateX = originX + halfSizeX;
		double translateY = originY + halfSizeY;
		double translateZ = originZ + halfSizeZ;
		double scaleX = 2.0 * halfSizeX;
		double scaleY = 2.0 * halfSizeY;
		double scaleZ = 2.0 * halfSizeZ;
		
		// Return
		return Transform3D.createIdentity().translate(translateX, translateY, translateZ).scale(scaleX, scaleY, scaleZ);
	}
	
	/**
	 * Get xyz data in a buffer (3 floats per point).
	 * 
	 * @return The buffer
	 */
	public final ByteBufferRange getBufferXYZ() {

		// Check point count
		if ((pointCount < 0) || (pointCount > Integer.MAX_VALUE / 12) || (pointCount > zValues.getElementCount()))
			throw new RuntimeException("DataTypeXYZ : Invalid point count " + pointCount);

		// Create buffer
		ByteBufferRange bufferPos = ByteBufferRange.create(pointCount * 3 * 4);
		
		// ipos counts decoded points and also indexes zValues and the 12-byte output slots. The
		// earlier check keeps pointCount*12 within int range and every z index below the element
		// count of zValues.
		int ipos = 0;
		
		// Read delta row
		int deltaRowsCount = deltaRows.getElementCount();
		// v accumulates row deltas across all rows and gives the y grid value. f restarts at 0 on
		// each row and accumulates column deltas for x, while fIndex runs over deltaCols for all
		// rows together. For row deltas 2,1, points per row 2,1, column deltas 3,1,4 and z 7,8,9,
		// the points are (3,2,7), (4,2,8) and (4,3,9).
		int v = 0;
		int fIndex = 0;
		for (int iDeltaRows = 0; iDeltaRows < deltaRowsCount; iDeltaRows++) {
			
			// New vertex position
			v += deltaRows.getElement(iDeltaRows);
			
			// Read delta columns
			int f = 0;
			// pointsPerRow is read at the same index as deltaRows, so the two arrays are taken to
			// run in step.
			int pointsPerRowI = pointsPerRow.getElement(iDeltaRows);
			for (int i = 0; i < pointsPerRowI; i++) {
				
				// Check point index
				if (ipos >= pointCount)
					throw new RuntimeException("DataTypeXYZ : Expected point index " + pointCount + ", not " + (ipos + 1));
				
				// New vertex position
				f += deltaCols.getElement(fIndex++);		
			
				// Read Z
				int z = zValues.getElement(ipos);
				
				// Write
				EndianWriter.LITTLE.writeBufferFloat(bufferPos.getBuffer(), ipos * 12, f);
				EndianWriter.LITTLE.writeBufferFloat(bufferPos.getBuffer(), ipos * 12 + 4, v);
				EndianWriter.LITTLE.writeBufferFloat(bufferPos.getBuffer(), ipos * 12 + 8, z);
								
				// Next point
				ipos++;
			
			}
		}
		
		// Check
		if (ipos != pointCount) 
			throw new RuntimeException("DataTypeXYZ : Expected point index " + pointCount + ", not " + ipos);
		// After decoding, every declared point must have been written and every column delta
		// consumed; otherwise the arrays disagree with pointCount and an exception is thrown.
		if (fIndex != deltaCols.getElementCount()) 
			throw new RuntimeException("DataTypeXYZ : Expected point index " + deltaCols.getElementCount() + ", not " + fIndex);
		
		// Return buffers
		return bufferPos;
	}
	
}
