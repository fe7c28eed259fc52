/*
 * Decodes binary shape records from an InputStream in one of two ways. readShape turns a record
 * into a SpatialInformationObject added to a Model, optionally filtered by a SpatialBounds and
 * optionally paired with attributes from an AttributeRowReader. scanShapeBounds only widens a
 * SpatialBounds with the record's stored box and skips the remaining bytes. Both start by reading
 * a little-endian type code, so each call must begin at that code. Both then dispatch to per-type
 * helpers that read the same field layouts: points, multipoints, open or closed poly shapes and
 * multipatches, in plain, M and Z variants.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.Streams;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.message.Message;

import java.io.InputStream;

/**
 * Holds no fields; every member is static, so the only state a call touches is the stream, bounds,
 * buffer and model passed to it.
 */
final class ObjectReader2 {

	private ObjectReader2() {
		// Static helpers only, not instantiable
	}

	/**
	 * End of stream comes back as 0 rather than -1, so a truncated record decodes its missing
	 * bytes as zeros instead of throwing.
	 */
	private static int readByteOrZero(InputStream is) throws Exception {
		int ret = is.read();
		if (ret < 0) {
			return 0;
		}
		return ret;
	}

	/** Big endian int */
	static int readBigEndianInt(InputStream is) throws Exception {
		int a = readByteOrZero(is);
		int b = readByteOrZero(is);
		int c = readByteOrZero(is);
		int d = readByteOrZero(is);
		// The first byte is the most significant: bytes 0x00 0x00 0x01 0x02 give 258. A first byte
		// of 0x80 or more wraps the int into the negative range.
		return (a << 24) + (b << 16) + (c << 8) + d;
	}

	private static int readLittleEndianInt(InputStream is) throws Exception {
		int a = readByteOrZero(is);
		int b = readByteOrZero(is);
		int c = readByteOrZero(is);
		int d = readByteOrZero(is);
		// The first byte is the least significant: bytes 0x02 0x01 0x00 0x00 give 258.
		return a + (b << 8) + (c << 16) + (d << 24);
	}

	private static double readLittleEndianDouble(InputStream is) throws Exception {
		int a = readByteOrZero(is);
		int b = readByteOrZero(is);
		int c = readByteOrZero(is);
		int d = readByteOrZero(is);
		int e = readByteOrZero(is);
		int f = readByteOrZero(is);
		int g = readByteOrZero(is);
		int h = readByteOrZero(is);
		// The low four bytes are masked to a long after shifting because d << 24 is done in int
		// arithmetic. For d = 0x80 it yields the negative int 0x80000000, and the mask turns that
		// back into 2147483648L so the sum does not borrow from the high word.
		return Double.longBitsToDouble(((long) h << 56) + ((long) g << 48) + ((long) f << 40) + ((long) e << 32)
				+ (d << 24 & 0xFFFFFFFFL) + (c << 16 & 0xFFFFFFFFL) + (b << 8 & 0xFFFFFFFFL)
				+ (a & 0xFFFFFFFFL));
	}

	/**
	 * Unlike skipDoubles, the byte count here is not capped by available().
	 */
	private static void skipInts(InputStream is, int nb) throws Exception {
		Streams.skipFully(is, 4 * nb);
	}

	private static void skipDoubles(InputStream is, int nb) throws Exception {
		// The skip is capped at the bytes the stream reports as available, so a count larger than
		// the remaining data skips only what is left.
		int byteToSkip = Math.min(nb * 8, is.available());
		Streams.skipFully(is, byteToSkip);
	}

	private static int readCount(InputStream is, int bytesPerItem) throws Exception {
		int count = readLittleEndianInt(is);
		// The product is taken in long so that a huge count cannot overflow int and slip past the
		// check. For example, 7 points at 16 bytes each need 112 bytes, so with 100 bytes
		// available the count is rejected.
		if (count < 0 || (long) count * bytesPerItem > is.available()) {
			throw new RuntimeException("ObjectReader2 : Invalid element count " + count);
		}
		return count;
	}

	private static void checkParts(int[] parts, int numberOfPoints) {
		int previous = 0;
		for (int start : parts) {
			// Start indices must be non-decreasing and lie within 0..numberOfPoints. For example,
			// {0, 3, 3, 5} with 5 points passes, including an empty part. This keeps every later
			// nPoints non-negative and every coordinates[start + i] index in range.
			if (start < previous || start > numberOfPoints) {
				throw new RuntimeException("ObjectReader2 : Invalid part index " + start);
			}
			previous = start;
		}
	}

	/**
	 * The box is added as its two corner points, which is enough for the bounds to cover the whole
	 * rectangle.
	 */
	private static void expandBounds(SpatialBounds boundsToExpand, double minX, double minY, double maxX, double maxY) {
		boundsToExpand.addXY(minX, minY);
		boundsToExpand.addXY(maxX, maxY);
	}

	/**
	 * Reads the box, a validated point count, then one X/Y pair per point, and turns them into one
	 * SpatialPoint holding all the coordinates.
	 */
	private static void readMultiPoint(SpatialBounds bounds, int recordNum, InputStream is, boolean readGeometry,
			AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		// 16 bytes per item: one X double and one Y double.
		int numberOfPoints = readCount(is, 16);

		Coord2dDouble[] coordinates = new Coord2dDouble[numberOfPoints];
		for (int i = 0; i < coordinates.length; i++) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			coordinates[i] = new Coord2dDouble(x, y);
		}

		// The filter runs only after all points are consumed, so a rejected record still leaves
		// the stream past its data.
		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPoint geom = null;
		if (readGeometry) {
			geom = new SpatialPoint(ObjectReader.model2D, coordinates);
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		// The record number becomes the object's identifier. When geometry is not requested, the
		// object carries only attributes.
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Reads the box, part and point counts, and the part start indices, then reads each part's
	 * points in order and builds one SPath part per part with at least two kept points. The closed
	 * flag drops each part's final point and marks the last segment type differently.
	 */
	private static void readPolyShape(boolean closed, SpatialBounds bounds, int recordNum, InputStream is,
			boolean readGeometry, AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {

		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		int numberOfParts = readCount(is, 4);
		int numberOfPoints = readCount(is, 16);

		int[] parts = new int[numberOfParts];
		for (int i = 0; i < numberOfParts; i++) {
			parts[i] = readLittleEndianInt(is);
		}
		checkParts(parts, numberOfPoints);

		SPath path = new SPath(ObjectReader.model2D);

		int last = numberOfParts - 1;
		for (int part = 0; part < numberOfParts; part++) {
			// Segment types and coordinates of this part
			int nPoints = part == last ? numberOfPoints - parts[part] : parts[part + 1] - parts[part];
			byte[] sType = new byte[nPoints];
			// A closed part keeps nPoints - 1 coordinates; Math.max stops a zero-point part from
			// asking for a negative array size.
			Coordinate[] cs = new Coordinate[closed ? Math.max(nPoints - 1, 0) : nPoints];
			for (int i = 0; i < cs.length; i++) {
				sType[i] = 2;
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				cs[i] = new Coord2dDouble(x, y);
			}

			// The dropped final point of a closed part is still read, so the stream stays aligned
			// with the next part.
			if (closed && nPoints > 0) {
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
			}

			// The part is skipped after its points have already been consumed, so later parts
			// still read from the right offset.
			if (cs.length < 2) {
				Message.printError("ObjectReader2",
						"Part " + (part + 1) + "/" + numberOfParts + " of shape object " + recordNum + " only has "
								+ cs.length + " points");
				continue;
			}

			// For an open part of 3 points sType becomes {1, 2, 2}. For a closed part of 5 points
			// it becomes {1, 2, 2, 2, 7}, with four coordinates.
			sType[0] = 1;
			if (closed) {
				sType[sType.length - 1] = 7;
			}

			// In a closed part sType is one entry longer than cs, and both lengths are passed
			// through unchanged.
			path.addPart(SPart.fromSegments(ObjectReader.model2D,
					SegmentUtil.createSegments(sType, sType.length, cs, cs.length)));
		}
		// As with multipoints, the box test comes after parsing the full record, so the stream
		// advances whether or not the object is kept.
		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPath geom = null;
		if (readGeometry) {
			// When the model definition's spatial geometry is 2, the path becomes a SpatialArea;
			// any other value gives a SpatialLine.
			if (model.getDefinition().getSpatialGeometry() == 2) {
				geom = new SpatialArea(path);
			} else {
				geom = new SpatialLine(path);
			}
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Mirrors the readPolyShape layout but only adds the box. It then skips the part indices at 4
	 * bytes each and the X/Y pairs at two doubles per point.
	 */
	private static void scanPolyBounds(InputStream is, SpatialBounds bounds) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		expandBounds(bounds, minX, minY, maxX, maxY);

		int numberOfParts = readLittleEndianInt(is);
		int numberOfPoints = readLittleEndianInt(is);

		skipInts(is, numberOfParts);
		skipDoubles(is, numberOfPoints * 2);
	}

	/**
	 * Same layout as readMultiPoint, followed by an optional block: two range doubles, then one M
	 * double per point. Each M starts at 0 and is overwritten only if that block is read.
	 */
	private static void readMultiPointM(SpatialBounds bounds, int recordNum, InputStream is, boolean readGeometry,
			AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {

		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		// The count is validated against X/Y pairs only; the M block is not included in the size
		// check.
		int numberOfPoints = readCount(is, 16);

		Coord2dDoubleM[] coordinates = new Coord2dDoubleM[numberOfPoints];

		if (numberOfPoints > 0) {
			for (int i = 0; i < coordinates.length; i++) {
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				coordinates[i] = new Coord2dDoubleM(x, y, 0d);
			}

			// The M block is read only while the stream still reports bytes; otherwise every M
			// stays 0.
			if (is.available() > 0) {
				// M range, not being used
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double m = readLittleEndianDouble(is);
					coordinates[i].setM(m);
				}
			}
		}
		
		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPoint geom = null;
		if (readGeometry) {
			geom = new SpatialPoint(ObjectReader.model2DM, coordinates);
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Reads all X/Y pairs up front, then the optional M block, and only then splits the shared
	 * coordinate array into parts by their start indices.
	 */
	private static void readPolyShapeM(boolean closed, SpatialBounds bounds, int recordNum, InputStream is,
			boolean readGeometry, AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		int numberOfParts = readCount(is, 4);
		int numberOfPoints = readCount(is, 16);

		int[] parts = new int[numberOfParts];
		for (int i = 0; i < numberOfParts; i++) {
			parts[i] = readLittleEndianInt(is);
		}
		checkParts(parts, numberOfPoints);

		// Reading the whole point list first lets the M values be assigned by index before the
		// coordinates are grouped into parts.
		Coordinate[] coordinates = new Coordinate[numberOfPoints];
		if (numberOfPoints > 0) {
			for (int i = 0; i < coordinates.length; i++) {
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				coordinates[i] = new Coord2dDoubleM(x, y, 0d);
			}

			// bmin,bmax are not being used
			if (is.available() > 0) {
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				// M values arrive in the same order as the X/Y pairs, so index i updates the i-th
				// point.
				for (int i = 0; i < coordinates.length; i++) {
					double m = readLittleEndianDouble(is);
					coordinates[i].setM(m);
				}
			}
		}

		SPath path = new SPath(ObjectReader.model2DM);

		// Build path
		int last = numberOfParts - 1;
		for (int part = 0; part < numberOfParts; part++) {
			int start = parts[part];
			// Same split as readPolyShape: parts {0, 4} with 10 points give 4 and 6 points.
			int nPoints = part == last ? numberOfPoints - start : parts[part + 1] - start;
			byte[] sType = new byte[nPoints];

			// A closed part drops its final point; nothing needs to be skipped here because all
			// points were already read.
			int k = closed ? Math.max(sType.length - 1, 0) : sType.length;
			Coordinate[] cs = new Coordinate[k];
			for (int i = 0; i < cs.length; i++) {
				sType[i] = 2;
				// cs holds references to the shared coordinate objects, so each part uses the same
				// instances as the full array.
				cs[i] = coordinates[start + i];
			}

			// Parts with fewer than two kept points are reported and left out; other parts are
			// still added.
			if (cs.length < 2) {
				Message.printError("ObjectReader2",
						"Part " + (part + 1) + "/" + numberOfParts + " of shape object " + recordNum + " only has "
								+ cs.length + " points");
				continue;
			}

			sType[0] = 1;
			if (closed) {
				sType[sType.length - 1] = 7;
			}

			path.addPart(SPart.fromSegments(ObjectReader.model2DM,
					SegmentUtil.createSegments(sType, sType.length, cs, cs.length)));
		}

		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPath geom = null;
		if (readGeometry) {
			if (model.getDefinition().getSpatialGeometry() == 2) {
				geom = new SpatialArea(path);
			} else {
				geom = new SpatialLine(path);
			}
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Skips the part indices, then for a non-empty point list skips X, Y and M per point plus the
	 * two M range doubles.
	 */
	private static void scanPolyMBounds(InputStream is, SpatialBounds bounds) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		expandBounds(bounds, minX, minY, maxX, maxY);

		int numberOfParts = readLittleEndianInt(is);
		int numberOfPoints = readLittleEndianInt(is);

		skipInts(is, numberOfParts);
		if (numberOfPoints > 0) {
			// For 5 points this skips 5 * 3 + 2 = 17 doubles, that is 136 bytes, unless fewer
			// bytes are available.
			skipDoubles(is, numberOfPoints * 3 + 2);
		}
	}

	/**
	 * Like readMultiPointM, but it builds X/Y/Z/M coordinates and reads an optional Z block before
	 * the optional M block. Each block is two range doubles followed by one value per point.
	 */
	private static void readMultiPointZM(SpatialBounds bounds, int recordNum, InputStream is, boolean readGeometry,
			AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		int numberOfPoints = readCount(is, 16);

		Coord3dDoubleM[] coordinates = new Coord3dDoubleM[numberOfPoints];

		if (numberOfPoints > 0) {
			for (int i = 0; i < coordinates.length; i++) {
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				coordinates[i] = new Coord3dDoubleM(x, y, 0d, 0d);
			}

			// Z values are read only while the stream reports bytes; otherwise Z stays 0.
			if (is.available() > 0) {
				// Z range, not being used
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double z = readLittleEndianDouble(is);
					coordinates[i].setZ(z);
				}
			}

			// The M block is checked separately, so a record can supply Z without M, leaving M at
			// 0.
			if (is.available() > 0) {
				// M range, not being used
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double m = readLittleEndianDouble(is);
					coordinates[i].setM(m);
				}
			}
		}

		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPoint geom = null;
		if (readGeometry) {
			geom = new SpatialPoint(ObjectReader.model3DM, coordinates);
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Combines the readPolyShapeM flow with an extra Z block. It reads all X/Y pairs, then the
	 * optional Z and M blocks, then builds parts from the shared array using the model3DM model.
	 */
	private static void readPolyShapeZM(boolean closed, SpatialBounds bounds, int recordNum, InputStream is,
			boolean readGeometry, AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {

		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		int numberOfParts = readCount(is, 4);
		int numberOfPoints = readCount(is, 16);

		int[] parts = new int[numberOfParts];
		for (int i = 0; i < numberOfParts; i++) {
			parts[i] = readLittleEndianInt(is);
		}
		checkParts(parts, numberOfPoints);

		Coordinate[] coordinates = new Coordinate[numberOfPoints];
		if (numberOfPoints > 0) {
			for (int i = 0; i < coordinates.length; i++) {
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				coordinates[i] = new Coord3dDoubleM(x, y, 0d, 0d);
			}

			// bmin,bmax are not being used
			if (is.available() > 0) {
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				// Z values follow their two range doubles in point order and are written onto the
				// matching coordinate.
				for (int i = 0; i < coordinates.length; i++) {
					double z = readLittleEndianDouble(is);
					coordinates[i].setZ(z);
				}
			}

			// Checked independently of the Z block; when the stream is exhausted, M stays 0 for
			// every point.
			if (is.available() > 0) {
				// bmin bmax are not used
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double m = readLittleEndianDouble(is);
					coordinates[i].setM(m);
				}
			}
		}

		// Parts are built only after Z and M are filled in, so every segment sees the final
		// coordinate values.
		SPath path = new SPath(ObjectReader.model3DM);

		// Build path
		int last = numberOfParts - 1;
		for (int part = 0; part < numberOfParts; part++) {
			int start = parts[part];
			int nPoints = part == last ? numberOfPoints - start : parts[part + 1] - start;
			byte[] sType = new byte[nPoints];

			int k = closed ? Math.max(sType.length - 1, 0) : sType.length;
			Coordinate[] cs = new Coordinate[k];
			for (int i = 0; i < cs.length; i++) {
				sType[i] = 2;
				cs[i] = coordinates[start + i];
			}

			if (cs.length < 2) {
				Message.printError("ObjectReader2",
						"Part " + (part + 1) + "/" + numberOfParts + " of shape object " + recordNum + " only has "
								+ cs.length + " points");
				continue;
			}

			sType[0] = 1;
			if (closed) {
				sType[sType.length - 1] = 7;
			}
			path.addPart(SPart.fromSegments(ObjectReader.model3DM,
					SegmentUtil.createSegments(sType, sType.length, cs, cs.length)));
		}

		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPath geom = null;
		if (readGeometry) {
			if (model.getDefinition().getSpatialGeometry() == 2) {
				geom = new SpatialArea(path);
			} else {
				geom = new SpatialLine(path);
			}
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}

		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Skips the part indices, then for a non-empty point list skips X, Y, Z and M per point plus
	 * two range doubles for Z and two for M.
	 */
	private static void scanPolyZBounds(InputStream is, SpatialBounds bounds) throws Exception {
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		expandBounds(bounds, minX, minY, maxX, maxY);
		int numberOfParts = readLittleEndianInt(is);
		int numberOfPoints = readLittleEndianInt(is);

		skipInts(is, numberOfParts);

		if (numberOfPoints == 0) {
			return;
		}

		// For 3 points this skips 3 * 4 + 4 = 16 doubles, that is 128 bytes, unless fewer bytes
		// are available.
		skipDoubles(is, numberOfPoints * 4 + 4);
	}

	/**
	 * Reads a multi-patch shape object.
	 */
	private static void readMultiPatch(SpatialBounds bounds, int recordNum, InputStream is, boolean readGeometry,
			AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {
		// Reads the box, counts, part starts, one part type per part, then X/Y with optional Z and
		// M blocks. The path is then built by ObjectReader.buildPath from parts, part types and
		// coordinates rather than by the segment loop the poly readers use.
		double minX = readLittleEndianDouble(is);
		double minY = readLittleEndianDouble(is);
		double maxX = readLittleEndianDouble(is);
		double maxY = readLittleEndianDouble(is);

		int numberOfParts = readCount(is, 4);
		int numberOfPoints = readCount(is, 16);

		int[] parts = new int[numberOfParts];
		for (int i = 0; i < numberOfParts; i++) {
			parts[i] = readLittleEndianInt(is);
		}
		checkParts(parts, numberOfPoints);
		// Type of each part
		int[] partTypes = new int[numberOfParts];
		// The part types are read right after the part starts and are not range-checked here; they
		// go unchanged to buildPath.
		for (int i = 0; i < numberOfParts; i++) {
			partTypes[i] = readLittleEndianInt(is);
		}

		// Every point is created with Z and M at 0, which the optional blocks below may overwrite.
		Coordinate[] coordinates = new Coordinate[numberOfPoints];

		if (numberOfPoints > 0) {
			for (int i = 0; i < coordinates.length; i++) {
				double x = readLittleEndianDouble(is);
				double y = readLittleEndianDouble(is);
				coordinates[i] = new Coord3dDoubleM(x, y, 0d, 0d);
			}

			// bmin,bmax are not being used
			if (is.available() > 0) {
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double z = readLittleEndianDouble(is);
					coordinates[i].setZ(z);
				}
			}

			// The M block has its own availability check, so missing M data leaves every M at 0.
			if (is.available() > 0) {
				readLittleEndianDouble(is);
				readLittleEndianDouble(is);
				for (int i = 0; i < coordinates.length; i++) {
					double m = readLittleEndianDouble(is);
					coordinates[i].setM(m);
				}
			}
		}

		// The box test follows full parsing, so a rejected patch still leaves the stream past its
		// coordinates.
		if (bounds != null) {
			if (!bounds.hasOverlapXY(minX, minY, maxX, maxY)) {
				return;
			}
		}

		SpatialPath geom = null;
		if (readGeometry) {
			// Unlike the poly readers, the path is built only when geometry is requested and the
			// record passed the filter.
			SPath path = ObjectReader.buildPath(ObjectReader.model3DM, parts, partTypes, coordinates);
			if (model.getDefinition().getSpatialGeometry() == 2) {
				geom = new SpatialArea(path);
			} else {
				geom = new SpatialLine(path);
			}
		}
		AttributeSet[] attributes = null;
		if (attReader != null) {
			attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
		}
		model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
	}

	/**
	 * Read shape object, either geom or att or both. If bounds != null, check if
	 * it's inside bounds
	 */
	static void readShape(int recordNum, SpatialBounds bounds, InputStream is, boolean readGeometry,
			AttributeRowReader attReader, ByteBuffer buffer, Model model) throws Exception {

		// Dispatches on the type code. Point types are filtered by containsXY on the point itself;
		// multi-coordinate types are filtered by overlap of their stored box. A filtered-out
		// record adds nothing and never calls the attribute reader.
		int geoType = readLittleEndianInt(is);
		// A type-0 record bypasses the bounds filter and is always added, with a null geometry and
		// attributes only if an attribute reader is given.
		if (geoType == 0) {
			// Probably no geometry
			AttributeSet[] attributes = null;
			if (attReader != null) {
				attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
			}
			model.addObject(new SpatialInformationObject(recordNum, null, attributes), false);
		}

		// Type point
		else if (geoType == 1) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			if (bounds == null || bounds.containsXY(x, y)) {
				SpatialPoint geom = null;
				if (readGeometry) {
					Coord2dDouble c = new Coord2dDouble(x, y);
					geom = SpatialPoint.create(ObjectReader.model2D, c);
				}
				AttributeSet[] attributes = null;
				if (attReader != null) {
					attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
				}
				model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
			}
		}

		// Type multi point
		else if (geoType == 8) {
			readMultiPoint(bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Polyline shape
		else if (geoType == 3) {
			// Polylines and polygons share one reader; only the closed flag passed first differs.
			readPolyShape(false, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Polygon shape
		else if (geoType == 5) {
			readPolyShape(true, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		/* Types with Measures */
		// Type PointM
		else if (geoType == 21) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			double m = readLittleEndianDouble(is);
			// M is read before the bounds test, so the stream advances past the whole point even
			// when it is rejected.
			if (bounds == null || bounds.containsXY(x, y)) {
				SpatialPoint geom = null;
				if (readGeometry) {
					Coord2dDoubleM coord = new Coord2dDoubleM(x, y, m);
					geom = SpatialPoint.create(ObjectReader.model2DM, coord);
				}
				AttributeSet[] attributes = null;
				if (attReader != null) {
					attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
				}
				model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
			}
		}

		// Type MultiPointM
		else if (geoType == 28) {
			readMultiPointM(bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Type PolylineM
		else if (geoType == 23) {
			readPolyShapeM(false, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Type PolygonM
		else if (geoType == 25) {
			readPolyShapeM(true, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		/* Types with X,Y,Z, and optional measures */
		// Type PointZ
		else if (geoType == 11) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			double z = readLittleEndianDouble(is);
			double m = readLittleEndianDouble(is);
			// PointZ carries an M value as well, so four doubles are consumed and all four go into
			// the coordinate.
			if (bounds == null || bounds.containsXY(x, y)) {
				SpatialPoint geom = null;
				if (readGeometry) {
					Coord3dDoubleM coord = new Coord3dDoubleM(x, y, z, m);
					geom = SpatialPoint.create(ObjectReader.model3DM, coord);
				}
				AttributeSet[] attributes = null;
				if (attReader != null) {
					attributes = new AttributeSet[] { attReader.readAttributeSet(recordNum, buffer) };
				}
				model.addObject(new SpatialInformationObject(recordNum, geom, attributes), false);
			}
		}

		// Type MultiPointZ
		else if (geoType == 18) {
			readMultiPointZM(bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Type PolylineZ
		else if (geoType == 13) {
			readPolyShapeZM(false, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}

		// Type PolygonZ
		else if (geoType == 15) {
			readPolyShapeZM(true, bounds, recordNum, is, readGeometry, attReader, buffer, model);
		} else if (geoType == 31) {
			// Any type code not matched above adds nothing and reads nothing beyond the code,
			// whereas scanShapeBounds throws on the same input.
			readMultiPatch(bounds, recordNum, is, readGeometry, attReader, buffer, model);
		}
	}

	/**
	 * Method to scan the shape bounds.
	 */
	static void scanShapeBounds(InputStream is, SpatialBounds bounds) throws Exception {

		// Reads the type code, adds the record's box (or its single point) to bounds, and skips
		// the rest of that type's layout. Counts are read raw here, without the readCount check.
		int geoType = readLittleEndianInt(is);
		if (geoType == 0) {
			// Probably no geometry
			return;
		}

		// Type point
		if (geoType == 1) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			// A single point is added as a zero-size box with both corners at the point.
			expandBounds(bounds, x, y, x, y);
		}

		// Type multi point
		else if (geoType == 8) {
			double x1 = readLittleEndianDouble(is);
			double y1 = readLittleEndianDouble(is);
			double x2 = readLittleEndianDouble(is);
			double y2 = readLittleEndianDouble(is);
			expandBounds(bounds, x1, y1, x2, y2);
			int numberOfPoints = readLittleEndianInt(is);
			// Skips two doubles per point; for 4 points that is 8 doubles, or 64 bytes.
			skipDoubles(is, numberOfPoints * 2);
		}

		// Polyline shape
		else if (geoType == 3) {
			scanPolyBounds(is, bounds);
		}

		// Polygon shape
		else if (geoType == 5) {
			scanPolyBounds(is, bounds);
		}

		/* Types with Measures */
		// Type PointM
		else if (geoType == 21) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			// Skips the M double that follows X and Y.
			skipDoubles(is, 1);
			expandBounds(bounds, x, y, x, y);
		}

		// Type MultiPointM
		else if (geoType == 28) {
			double x1 = readLittleEndianDouble(is);
			double y1 = readLittleEndianDouble(is);
			double x2 = readLittleEndianDouble(is);
			double y2 = readLittleEndianDouble(is);
			expandBounds(bounds, x1, y1, x2, y2);
			int numberOfPoints = readLittleEndianInt(is);
			if (numberOfPoints > 0) {
				// X/Y/M per point plus the two M range doubles: 4 points skip 14 doubles.
				skipDoubles(is, numberOfPoints * 3 + 2);
			}
		}

		// Type PolylineM
		else if (geoType == 23) {
			scanPolyMBounds(is, bounds);
		}

		// Type PolygonM
		else if (geoType == 25) {
			scanPolyMBounds(is, bounds);
		}

		/* Types with X,Y,Z, and optional measures */
		// Type PointZ
		else if (geoType == 11) {
			double x = readLittleEndianDouble(is);
			double y = readLittleEndianDouble(is);
			// Skips Z and M, matching the four-double layout that readShape reads for this type.
			skipDoubles(is, 2);
			expandBounds(bounds, x, y, x, y);
		}

		// Type MultiPointZ
		else if (geoType == 18) {
			double x1 = readLittleEndianDouble(is);
			double y1 = readLittleEndianDouble(is);
			double x2 = readLittleEndianDouble(is);
			double y2 = readLittleEndianDouble(is);
			expandBounds(bounds, x1, y1, x2, y2);
			int numberOfPoints = readLittleEndianInt(is);
			if (numberOfPoints > 0) {
				// X/Y/Z/M per point plus two Z and two M range doubles: 2 points skip 12 doubles.
				skipDoubles(is, numberOfPoints * 4 + 4);
			}
		}

		// Type PolylineZ
		else if (geoType == 13) {
			scanPolyZBounds(is, bounds);
		}

		// Type PolygonZ
		else if (geoType == 15) {
			scanPolyZBounds(is, bounds);
		}

		// Type MultiPatch
		else if (geoType == 31) {
			// Box
			double x1 = readLittleEndianDouble(is);
			double y1 = readLittleEndianDouble(is);
			double x2 = readLittleEndianDouble(is);
			double y2 = readLittleEndianDouble(is);
			expandBounds(bounds, x1, y1, x2, y2);
			int nParts = readLittleEndianInt(is);
			int nPoints = readLittleEndianInt(is);
			// Skip parts Array and partTypes array
			skipInts(is, nParts * 2);

			// nParts * 2 ints cover the part starts and part types together; the point data then
			// uses the same 4-per-point plus 4 skip as PolylineZ.
			if (nPoints > 0) {
				skipDoubles(is, nPoints * 4 + 4);
			}
		} else {
			// An unrecognised type throws here, because without a known layout the rest of the
			// record cannot be skipped.
			throw new RuntimeException("ObjectReader2 : Unknown shape object type " + geoType);
		}
	}
}
