/*
 * Decodes single records of a binary shape file held in a byte array and adds each one as a
 * SpatialInformationObject to a Model. readRecord is the entry point: it checks the big-endian
 * record header, reads the little-endian shape type and dispatches to a reader for that geometry
 * family (point, multipoint, polyline/polygon, their M and Z forms, and type 31 through
 * buildPath). Each reader first tests the record's bounding box, or the point itself, against an
 * optional SpatialBounds filter. It decodes coordinates only when readGeometry is set, and then
 * pulls one attribute row through AttributeRowReader. createModelDefinition builds the matching
 * ModelDefinition, whose spatial geometry value later decides between SpatialArea and SpatialLine.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.message.Message;

final class ObjectReader {

	/**
	 * Shared coordinate models; each reader tags its coordinates, parts and points with the one
	 * matching the values it reads: x,y; x,y,m; or x,y,z,m.
	 */
	final static CoordinateModel model2D = CoordinateModel.CM_2D;
	
	final static CoordinateModel model2DM = CoordinateModel.CM_2DM;
	
	final static CoordinateModel model3DM = CoordinateModel.CM_3DM;
	
	/**
	 * Picks the coordinate model and two integers from the shape type. The Z test runs after the
	 * measured test, so a type for which both hold ends with model3DM, and likewise the polygon
	 * test overrides the polyline test. Spatial geometry stays 0 for other types, is 1 for
	 * polylines and 2 for polygons; the readers below compare against 2 to build a SpatialArea.
	 */
	static ModelDefinition createModelDefinition(int shapeType) {
		CoordinateModel coordinateModel = model2D;
		if (ShapeFormat.isMeasured(shapeType))
			coordinateModel = model2DM;
		if (ShapeFormat.hasZ(shapeType))
			coordinateModel = model3DM;
		int spatialReferenceSystem = 1;
		int spatialGeometry = 0;
		if (ShapeFormat.isPolyline(shapeType)) {
			spatialReferenceSystem = 5;
			spatialGeometry = 1;
		}
		if (ShapeFormat.isPolygon(shapeType)) {
			spatialReferenceSystem = 6;
			spatialGeometry = 2;
		}
		return new ModelDefinition(1L,"Model",coordinateModel,spatialReferenceSystem,spatialGeometry);
	}
	
	/**
	 * Reads four bytes most significant first; masking each with 0xff stops negative bytes from
	 * sign-extending. Example: 00 00 01 2C gives 300.
	 */
	private static int readIntBigEndian(byte[] buffer,int ptr) {
		int tmp = buffer[ptr++] &0xff;
		tmp = tmp << 8;
		tmp += buffer[ptr++] &0xff;
		tmp = tmp << 8;
		tmp += buffer[ptr++] &0xff;
		tmp = tmp << 8;
		tmp += buffer[ptr++] &0xff;
		return tmp;
	}
	
	/**
	 * Same four bytes taken least significant first, so 2C 01 00 00 gives 300.
	 */
	private static int readIntLittleEndian(byte[] buffer,int ptr) {
		int tmp = buffer[ptr++] &0xff;
		tmp += (buffer[ptr++] &0xff) << 8;
		tmp += (buffer[ptr++] &0xff) << 16;
		tmp += (buffer[ptr++] &0xff) << 24;
		return tmp;
	}
	
	/**
	 * Rejects a count that is negative, or whose items of itemSize bytes would not fit between ptr
	 * and the end of the buffer. The product is taken in long, so a huge count such as 0x10000000
	 * times 16 cannot wrap to a small int and pass. Returns the count unchanged so it can wrap the
	 * read inline.
	 */
	private static int checkCount(int count, int itemSize, byte[] buffer, int ptr) {
		if (count < 0 || (long)count * itemSize > (long)buffer.length - ptr)
			throw new RuntimeException("ObjectReader : Invalid count " + count);
		return count;
	}
	
	/**
	 * Part offsets must be non-decreasing and lie in 0..numPoints; equal neighbours are accepted
	 * and yield zero-length parts. Example: [0,3] with numPoints 7 passes, while [3,0] fails on
	 * the second offset.
	 */
	private static void checkParts(int[] parts, int numPoints) {
		int previous = 0;
		for (int part : parts) {
			if (part < previous || part > numPoints)
				throw new RuntimeException("ObjectReader : Invalid part offset " + part);
			previous = part;
		}
	}
	
	/**
	 * Joins two little-endian 32-bit halves into the IEEE 754 bit pattern. The low half is masked
	 * with 0xffffffffL before adding; otherwise a low word with its top bit set would sign-extend
	 * and subtract from the high half.
	 */
	private static double readDoubleLittleEndian(byte[] buffer,int ptr) {
		int lo = buffer[ptr++] &0xff;
		lo += (buffer[ptr++] &0xff) << 8;
		lo += (buffer[ptr++] &0xff) << 16;
		lo += (buffer[ptr++] &0xff) << 24;
		int hi = buffer[ptr++] &0xff;
		hi += (buffer[ptr++] &0xff) << 8;
		hi += (buffer[ptr++] &0xff) << 16;
		hi += (buffer[ptr++] &0xff) << 24;
		return Double.longBitsToDouble(((long)hi << 32) + ((long)lo & 0xffffffffL));
	}
	
	/**
	 * ptr points at the shape type word. The box follows at +4 as xmin, ymin, xmax, ymax, then the
	 * point count at +36 and x,y pairs from +40. A record whose box misses the filter is dropped
	 * entirely: no object is added and no attribute row is read.
	 */
	private static void readMultiPoint(SpatialBounds bounds, int oid,
			byte[] buffer, int ptr, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPoint geometry = null;
		if (readGeometry) {
			// checkCount allows 16 bytes per point from the first pair on, so the loop below stays
			// inside the buffer.
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 36),16,buffer,ptr + 40);
			ptr = ptr + 40;
			Coord2dDouble[] coordinates = new Coord2dDouble[numPoints];
			for (int i=0;i<coordinates.length;++i) {
				double x = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double y = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				coordinates[i] = new Coord2dDouble(x,y);
			}
			geometry = new SpatialPoint(model2D,coordinates);
		}
		
		// Attributes are fetched only after the record passes the filter, and also when
		// readGeometry is false, in which case the object is added with null geometry.
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{ attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Shared by PolyLine and Polygon records, with polygon selecting ring handling. After the box
	 * come the part count at +36 and the point count at +40, then the part offset ints from +44,
	 * then the x,y pairs stored part after part.
	 */
	private static void readPolyline(boolean polygon, SpatialBounds bounds,
			int oid, byte[] buffer, int ptr, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPath geometry = null;
		if (readGeometry) {
			// Both counts are checked against the space after +44, at 4 bytes per part and 16 per
			// point.
			int numParts = checkCount(readIntLittleEndian(buffer,ptr + 36),4,buffer,ptr + 44);
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 40),16,buffer,ptr + 44);
			int[] parts = new int[numParts];
			ptr = ptr + 44;
			for (int i=0;i<numParts;++i) {
				parts[i] = readIntLittleEndian(buffer,ptr);
				ptr += 4;
			}
			checkParts(parts,numPoints);
			SPath path = new SPath(model2D);
			int lastPart = numParts - 1;
			// A part's length is the gap to the next offset, and the last part runs to numPoints.
			// Example: offsets [0,3] with 7 points give lengths 3 and 4.
			for (int iPart=0;iPart<numParts;++iPart) {
				int partLength;
				if (iPart == lastPart)
					partLength = numPoints - parts[iPart];
				else
					partLength = parts[iPart + 1] - parts[iPart];
				byte[] orders = new byte[partLength];
				// A polygon ring stores its first point again at the end. That closing point is
				// left out of coordinates, so a ring of 5 stored points yields 4 coordinates while
				// orders keeps 5 entries.
				Coordinate[] coordinates = new Coordinate[polygon ? partLength > 0 ? partLength - 1 : partLength : partLength];
				for (int i=0;i<coordinates.length;++i) {
					orders[i] = 2;
					double x = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					double y = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					coordinates[i] = new Coord2dDouble(x,y);
				}
				// Steps over the skipped closing x,y pair so the next part starts at its own first
				// point.
				if (polygon)
					ptr += 16;
				// Parts with fewer than two coordinates are reported and not added; ptr has
				// already moved past their points, so later parts stay aligned.
				if (coordinates.length < 2)
					Message.printError("ObjectReader",
							"Part " + (iPart + 1) + "/" + numParts + " of "
									+ "shape object " + oid + " only has "
									+ coordinates.length + " points");
				else {
					// The first order entry becomes 1. For a polygon, the extra last entry, which
					// the coordinate loop never filled, becomes 7. Example: a ring of 5 stored
					// points gives orders [1,2,2,2,7] over 4 coordinates.
					orders[0] = 1;
					if (polygon)
						orders[orders.length - 1] = 7;
					path.addPart(SPart.fromSegments(model2D,
							SegmentUtil.createSegments(orders,orders.length,
									coordinates,coordinates.length)));
				}
			}
			// The result type follows the model's definition, not the polygon flag, so polygon
			// rings read into a model whose spatial geometry is not 2 become a SpatialLine.
			if (model.getDefinition().getSpatialGeometry() == 2)
				geometry = new SpatialArea(path);
			else
				geometry = new SpatialLine(path);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Like readMultiPoint, but the m values sit in a separate block after the x,y pairs, preceded
	 * by a 16-byte m range. recordLength is the content length in bytes counted from the shape
	 * type, so recordEnd marks where this record stops.
	 */
	private static void readMultiPointM(SpatialBounds bounds, int oid,
			byte[] buffer, int ptr, int recordLength, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPoint geometry = null;
		if (readGeometry) {
			int recordEnd = ptr + recordLength;
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 36),16,buffer,ptr + 40);
			ptr = ptr + 40;
			Coord2dDoubleM[] coordinates = new Coord2dDoubleM[numPoints];
			// Example: 3 points start at +40 and take 48 bytes, so the m values begin after the
			// 16-byte range at offset 104 from the shape type. If the record ends there, the m
			// block is absent and every m is 0.0.
			int ptrM = ptr + (numPoints << 4) + 16;
			boolean hasM = ptrM < recordEnd;
			for (int i=0;i<coordinates.length;++i) {
				double x = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double y = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double m = 0.0;
				if (hasM) {
					m = readDoubleLittleEndian(buffer,ptrM);
					ptrM += 8;
				}
				coordinates[i] = new Coord2dDoubleM(x,y,m);
			}
			geometry = new SpatialPoint(model2DM,coordinates);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Same layout as readPolyline, followed by a 16-byte m range and one m per stored point in the
	 * same order. ptr walks the x,y pairs while ptrM walks the m block in step.
	 */
	private static void readPolylineM(boolean polygon, SpatialBounds bounds,
			int oid, byte[] buffer, int ptr, int recordLength,
			boolean readGeometry, AttributeRowReader attributes,
			ByteBuffer dataSupportBuffer, Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPath geometry = null;
		if (readGeometry) {
			int recordEnd = ptr + recordLength;
			int numParts = checkCount(readIntLittleEndian(buffer,ptr + 36),4,buffer,ptr + 44);
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 40),16,buffer,ptr + 44);
			int[] parts = new int[numParts];
			ptr = ptr + 44;
			for (int i=0;i<numParts;++i) {
				parts[i] = readIntLittleEndian(buffer,ptr);
				ptr += 4;
			}
			checkParts(parts,numPoints);
			SPath path = new SPath(model2DM);
			int lastPart = numParts - 1;
			// ptr already stands on the first x,y pair here, so the m block starts after numPoints
			// pairs of 16 bytes plus the m range. hasM is false when that start falls at or beyond
			// recordEnd, and then every m is 0.0.
			int ptrM = ptr + (numPoints << 4) + 16;
			boolean hasM = ptrM < recordEnd;
			for (int iPart=0;iPart<numParts;++iPart) {
				int partLength;
				if (iPart == lastPart)
					partLength = numPoints - parts[iPart];
				else
					partLength = parts[iPart + 1] - parts[iPart];
				byte[] orders = new byte[partLength];
				Coordinate[] coordinates = new Coordinate[polygon ? partLength > 0 ? partLength - 1 : partLength : partLength];
				for (int i=0;i<coordinates.length;++i) {
					orders[i] = 2;
					double x = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					double y = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					double m = 0.0;
					if (hasM) {
						m = readDoubleLittleEndian(buffer,ptrM);
						ptrM += 8;
					}
					coordinates[i] = new Coord2dDoubleM(x,y,m);
				}
				// The closing point is skipped in both streams, 16 bytes of x,y and 8 bytes of m,
				// so the next part's values stay paired.
				if (polygon) {
					ptr += 16;
					ptrM += 8;
				}
				if (coordinates.length < 2)
					Message.printError("ObjectReader",
							"Part " + (iPart + 1) + "/" + numParts + " of "
									+ "shape object " + oid + " only has "
									+ coordinates.length + " points");
				else {
					orders[0] = 1;
					if (polygon)
						orders[orders.length - 1] = 7;
					path.addPart(SPart.fromSegments(model2DM,
							SegmentUtil.createSegments(orders,orders.length,
									coordinates,coordinates.length)));
				}
			}
			if (model.getDefinition().getSpatialGeometry() == 2)
				geometry = new SpatialArea(path);
			else
				geometry = new SpatialLine(path);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * After the x,y pairs come a 16-byte z range and one z per point, then a 16-byte m range and
	 * one m per point. z is always read; only m may be missing, which is detected as in
	 * readMultiPointM. Example: 2 points give ptrZ at +40+32+16 = +88 and ptrM at +88+16+16 = +120
	 * from the shape type.
	 */
	private static void readMultiPointZ(SpatialBounds bounds, int oid,
			byte[] buffer, int ptr, int recordLength, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPoint geometry = null;
		if (readGeometry) {
			int recordEnd = ptr + recordLength;
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 36),16,buffer,ptr + 40);
			ptr = ptr + 40;
			Coord3dDoubleM[] coordinates = new Coord3dDoubleM[numPoints];
			int ptrZ = ptr + (numPoints << 4) + 16;
			int ptrM = ptrZ + (numPoints << 3) + 16;
			boolean hasM = ptrM < recordEnd;
			for (int i=0;i<coordinates.length;++i) {
				double x = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double y = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double z = readDoubleLittleEndian(buffer,ptrZ);
				ptrZ += 8;
				double m;
				if (hasM) {
					m = readDoubleLittleEndian(buffer,ptrM);
					ptrM += 8;
				} else
					m = 0.0;
				coordinates[i] = new Coord3dDoubleM(x,y,z,m);
			}
			geometry = new SpatialPoint(model3DM,coordinates);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Reader for PolyLineZ and PolygonZ. Three cursors, ptr, ptrZ and ptrM, advance together
	 * through the x,y, z and m blocks laid out as in readMultiPointZ.
	 */
	private static void readPolylineZ(boolean polygon, SpatialBounds bounds, int oid,
			byte[] buffer, int ptr, int recordLength, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPath geometry = null;
		if (readGeometry) {
			int recordEnd = ptr + recordLength;
			int numParts = checkCount(readIntLittleEndian(buffer,ptr + 36),4,buffer,ptr + 44);
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 40),16,buffer,ptr + 44);
			int[] parts = new int[numParts];
			ptr = ptr + 44;
			for (int i=0;i<numParts;++i) {
				parts[i] = readIntLittleEndian(buffer,ptr);
				ptr += 4;
			}
			checkParts(parts,numPoints);
			SPath path = new SPath(model3DM);
			int lastPart = numParts - 1;
			int ptrZ = ptr + (numPoints << 4) + 16;
			int ptrM = ptrZ + (numPoints << 3) + 16;
			boolean hasM = ptrM < recordEnd;
			for (int iPart=0;iPart<numParts;++iPart) {
				int partLength;
				if (iPart == lastPart)
					partLength = numPoints - parts[iPart];
				else
					partLength = parts[iPart + 1] - parts[iPart];
				byte[] orders = new byte[partLength];
				Coordinate[] coordinates = new Coordinate[polygon ? partLength > 0 ? partLength - 1 : partLength : partLength];
				for (int i=0;i<coordinates.length;++i) {
					orders[i] = 2;
					double x = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					double y = readDoubleLittleEndian(buffer,ptr);
					ptr += 8;
					double z = readDoubleLittleEndian(buffer,ptrZ);
					ptrZ += 8;
					double m = 0.0;
					if (hasM) {
						m = readDoubleLittleEndian(buffer,ptrM);
						ptrM += 8;
					}
					coordinates[i] = new Coord3dDoubleM(x,y,z,m);
				}
				// Steps over the closing point in every block, by 16, 8 and 8 bytes, so the three
				// streams stay on the same point.
				if (polygon) {
					ptr += 16;
					ptrZ += 8;
					ptrM += 8;
				}
				if (coordinates.length < 2)
					Message.printError("ObjectReader",
							"Part " + (iPart + 1) + "/" + numParts + " of "
									+ "shape object " + oid + " only has "
									+ coordinates.length + " points");
				else {
					orders[0] = 1;
					if (polygon)
						orders[orders.length - 1] = 7;
					path.addPart(SPart.fromSegments(model3DM,
							SegmentUtil.createSegments(orders,orders.length,
									coordinates,coordinates.length)));
				}
			}
			if (model.getDefinition().getSpatialGeometry() == 2)
				geometry = new SpatialArea(path);
			else
				geometry = new SpatialLine(path);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Turns flat points and part offsets into an SPath, with one branch per part type. Type 0
	 * makes one closed triangle for each window of three consecutive points, and type 1 makes one
	 * closed triangle from the first point and each following pair. Any other type becomes a
	 * single open part through all its points. Triangle parts with fewer than 3 points produce
	 * nothing. Example with 5 points: a strip gives (0,1,2), (1,2,3), (2,3,4), and a fan gives
	 * (0,1,2), (0,2,3), (0,3,4).
	 */
	static SPath buildPath(CoordinateModel coordinateModel,
			int[] parts, int[] partTypes, Coordinate[] points) {
		SPath path = new SPath(coordinateModel);
		int lastPart = parts.length - 1;
		for (int partNum=0;partNum<parts.length;++partNum) {
			int partOffset = parts[partNum];
			int partLength;
			if (partNum == lastPart)
				partLength = points.length - partOffset;
			else
				partLength = parts[partNum + 1] - partOffset;
			int partType = partTypes[partNum];
			if (partType == 0) { // Triangle strip.
				int numTriangles = partLength - 2;
				Coordinate coordinateA;
				Coordinate coordinateB;
				Coordinate coordinateC;
				for (int i=0;i<numTriangles;++i) {
					// Each triangle receives fresh copies of its corners, so triangles sharing a
					// point never share a Coordinate object; the last branch passes the array's
					// own objects.
					coordinateA = points[partOffset + i].copy();
					coordinateB = points[partOffset + i + 1].copy();
					coordinateC = points[partOffset + i + 2].copy();
					SPart part = new SPart(coordinateModel);
					part.moveTo(coordinateA);
					part.lineTo(coordinateB);
					part.lineTo(coordinateC);
					part.close();
					path.addPart(part);
				}
			} else
			if (partType == 1) { // Triangle fan.
				int numTriangles = partLength - 2;
				Coordinate coordinate0;
				Coordinate coordinateA;
				Coordinate coordinateB;
				for (int i=0;i<numTriangles;++i) {
					coordinate0 = points[partOffset].copy();
					coordinateA = points[partOffset + i + 1].copy();
					coordinateB = points[partOffset + i + 2].copy();
					SPart part = new SPart(coordinateModel);
					part.moveTo(coordinate0);
					part.lineTo(coordinateA);
					part.lineTo(coordinateB);
					part.close();
					path.addPart(part);
				}
			} else {
				// partOffset is advanced in place by pre-increment, so the loop visits points
				// partOffset+1 through partOffset+partLength-1 of the original offset.
				SPart part = new SPart(coordinateModel);
				part.moveTo(points[partOffset]);
				for (int step=1;step<partLength;++step)
					part.lineTo(points[++partOffset]);
				path.addPart(part);
			}
		}
		return path;
	}
	
	/**
	 * After the part offsets comes a second int array of part types, so numParts is checked at 8
	 * bytes per part. All points are read into one array first, with z and m taken from their
	 * blocks as in readMultiPointZ. buildPath then splits them by part and type.
	 */
	private static void readPolygonZM(SpatialBounds bounds, int oid,
			byte[] buffer, int ptr, int recordLength, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		
		double xmin = readDoubleLittleEndian(buffer,ptr + 4);
		double ymin = readDoubleLittleEndian(buffer,ptr + 12);
		double xmax = readDoubleLittleEndian(buffer,ptr + 20);
		double ymax = readDoubleLittleEndian(buffer,ptr + 28);
		
		if (bounds != null && !bounds.hasOverlapXY(xmin,ymin,xmax,ymax))
			return;
		
		SpatialPath geometry = null;
		if (readGeometry) {
			int recordEnd = ptr + recordLength;
			int numParts = checkCount(readIntLittleEndian(buffer,ptr + 36),8,buffer,ptr + 44);
			int numPoints = checkCount(readIntLittleEndian(buffer,ptr + 40),16,buffer,ptr + 44);
			int[] parts = new int[numParts];
			ptr = ptr + 44;
			for (int i=0;i<numParts;++i) {
				parts[i] = readIntLittleEndian(buffer,ptr);
				ptr += 4;
			}
			checkParts(parts,numPoints);
			int[] partTypes = new int[numParts];
			for (int i=0;i<numParts;++i) {
				partTypes[i] = readIntLittleEndian(buffer,ptr);
				ptr += 4;
			}
			// ptr now stands on the first x,y pair, past both int arrays, so the z and m offsets
			// are computed from here.
			int ptrZ = ptr + (numPoints << 4) + 16;
			int ptrM = ptrZ + (numPoints << 3) + 16;
			boolean hasM = ptrM < recordEnd;
			Coordinate[] coordinates = new Coordinate[numPoints];
			for (int i=0;i<numPoints;++i) {
				double x = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double y = readDoubleLittleEndian(buffer,ptr);
				ptr += 8;
				double z = readDoubleLittleEndian(buffer,ptrZ);
				ptrZ += 8;
				double m;
				if (hasM) {
					m = readDoubleLittleEndian(buffer,ptrM);
					ptrM += 8;
				} else
					m = 0.0;
				coordinates[i] = new Coord3dDoubleM(x,y,z,m);
			}
			SPath path = buildPath(model3DM,parts,partTypes,coordinates);
			if (model.getDefinition().getSpatialGeometry() == 2)
				geometry = new SpatialArea(path);
			else
				geometry = new SpatialLine(path);
		}
		
		AttributeSet[] a = null;
		if (attributes != null)
			a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
		
		model.addObject(new SpatialInformationObject(oid,geometry,a),false);
	}
	
	/**
	 * Reads one record at ptr and returns the bytes it occupies so the caller can step to the
	 * next. The 8-byte header holds the record number and the content size in 16-bit words, both
	 * big-endian; a record number other than oid aborts the read. Example: a size of 10 words
	 * gives recordLength 20 and a return value of 28. Shape types not listed here add nothing, but
	 * the returned size still skips them.
	 */
	static int readRecord(SpatialBounds bounds, int oid, int fileLength,
			byte[] buffer, int ptr, boolean readGeometry,
			AttributeRowReader attributes, ByteBuffer dataSupportBuffer,
			Model model) throws Exception {
		int readOid = readIntBigEndian(buffer,ptr);
		ptr += 4;
		if (readOid != oid)
			throw new RuntimeException("ObjectReader : Expected object " + oid + ","
					+ " not 0x" + Integer.toHexString(readOid));
		int rawSize = readIntBigEndian(buffer,ptr);
		ptr += 4;
		// The size, still counted in words, is compared with fileLength as the caller passed it.
		if (rawSize > fileLength)
			throw new RuntimeException("ObjectReader : Record length "
					+ rawSize + " exceeds file length " + fileLength);
		int recordLength = rawSize << 1;
		int shapeType = readIntLittleEndian(buffer,ptr);
		// A null shape has no coordinates, so it is added without any bounds test.
		if (shapeType == 0) {
			AttributeSet[] a = null;
			if (attributes != null)
				a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
			model.addObject(new SpatialInformationObject(oid,null,a),false);
		} else
		if (shapeType == 1) {
			SpatialPoint geometry = null;
			double x = readDoubleLittleEndian(buffer,ptr + 4);
			double y = readDoubleLittleEndian(buffer,ptr + 12);
			// Single points are filtered by whether the point itself lies inside the bounds rather
			// than by a box. x,y are read even when readGeometry is false because the filter needs
			// them.
			if (bounds == null || bounds.containsXY(x,y)) {
				if (readGeometry) {
					Coord2dDouble coordinate = new Coord2dDouble(x,y);
					geometry = SpatialPoint.create(model2D,coordinate);
				}
				AttributeSet[] a = null;
				if (attributes != null)
					a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
				model.addObject(new SpatialInformationObject(oid,geometry,a),false);
			}
		} else
		if (shapeType == 8) // MultiPoint
			readMultiPoint(bounds,oid,buffer,ptr,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 3) // PolyLine
			readPolyline(false,bounds,oid,buffer,ptr,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 5) // Polygon
			readPolyline(true,bounds,oid,buffer,ptr,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 21) { // PointM
			SpatialPoint geometry = null;
			double x = readDoubleLittleEndian(buffer,ptr + 4);
			double y = readDoubleLittleEndian(buffer,ptr + 12);
			if (bounds == null || bounds.containsXY(x,y)) {
				if (readGeometry) {
					// In a PointM record the m value directly follows x and y.
					double m = readDoubleLittleEndian(buffer,ptr + 20);
					Coord2dDoubleM coordinate = new Coord2dDoubleM(x,y,m);
					geometry = SpatialPoint.create(model2DM,coordinate);
				}
				AttributeSet[] a = null;
				if (attributes != null)
					a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
				model.addObject(new SpatialInformationObject(oid,geometry,a),false);
			}
		} else
		if (shapeType == 28) // MultiPointM
			readMultiPointM(bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 23) // PolyLineM
			readPolylineM(false,bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 25) // PolygonM
			readPolylineM(true,bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 11) { // PointZ
			SpatialPoint geometry = null;
			double x = readDoubleLittleEndian(buffer,ptr + 4);
			double y = readDoubleLittleEndian(buffer,ptr + 12);
			if (bounds == null || bounds.containsXY(x,y)) {
				if (readGeometry) {
					// A PointZ record stores z and then m after x and y.
					double z = readDoubleLittleEndian(buffer,ptr + 20);
					double m = readDoubleLittleEndian(buffer,ptr + 28);
					Coord3dDoubleM coordinate = new Coord3dDoubleM(x,y,z,m);
					geometry = SpatialPoint.create(model3DM,coordinate);
				}
				AttributeSet[] a = null;
				if (attributes != null)
					a = new AttributeSet[]{attributes.readAttributeSet(oid,dataSupportBuffer)};
				model.addObject(new SpatialInformationObject(oid,geometry,a),false);
			}
		} else
		if (shapeType == 18) // MultiPointZ
			readMultiPointZ(bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 13) // PolyLineZ
			readPolylineZ(false,bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 15) // PolygonZ
			readPolylineZ(true,bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		else
		if (shapeType == 31) // MultiPatch
			readPolygonZM(bounds,oid,buffer,ptr,recordLength,readGeometry,attributes,dataSupportBuffer,model);
		return 8 + recordLength;
	}

	/**
	 * Private constructor: the class has only static members, so no instances are created outside
	 * it.
	 */
	private ObjectReader() {
	}
	
}
