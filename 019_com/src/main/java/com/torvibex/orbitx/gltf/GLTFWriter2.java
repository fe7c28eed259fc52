package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianWriter;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Converts triangles to glTF 2.0 format.
 *
 */
public final class GLTFWriter2 {

	/**
	 * Disallow instanciation.
	 */
	private GLTFWriter2() {
	}

	/**
	 * Replace ' by double quote.
	 * 
	 * @param source
	 *            Original string.
	 * @return Modified string.
	 */
	private static String toJsonQuotes(String source) {
		// Every single quote is replaced, including any inside file names inserted into the text.
		return Strings.replace(source, "'", "\"");
	}

	/**
	 * Append the given end to the last element of the array.
	 * 
	 * @param array
	 *            Array to modify.
	 * @param append
	 *            Text to append to the last element.
	 */
	private static void appendToLast(ArrayList<String> array, String append) {
		// Separators are added once the next element is known. The list must not be empty.
		array.set(array.size() - 1, array.get(array.size() - 1) + append);
	}

	/**
	 * Write a compnent to a binary buffer.
	 * 
	 * @param buffer
	 *            Array that receives the byte value.
	 * @param offset
	 *            Byte offset to write at.
	 * @param value
	 *            Value to write.
	 * @param cType
	 *            One of the accessor 'C' types.
	 */
	private static void writeComponent(byte[] buffer, int offset, float value, int cType) {

		// 5126 = float, 5121 = unsigned byte, 5123 = unsigned short
		if (cType == Accessor.CTYPE_FLOAT) {
			// Floats are written as they are, with no range limit.
			EndianWriter.LITTLE.writeBufferFloat(buffer, offset, value);
		}
		else if (cType == Accessor.CTYPE_UNSIGNED_BYTE) {

			// Unsigned types accept only values that round into 0..1. For example 0.5 gives 128
			// and 1.0 gives 255, while -0.01 rounds to -3 and throws. Negative normal components
			// therefore need a float type.
			int quantized = (int) Math.round(255.0 * value);

			if ((quantized < 0) || (quantized > 255)) {
				throw new RuntimeException("GLTFWriter2 : Invalid numeric value " + value + " to encode to unsigned byte");
			}

			EndianWriter.LITTLE.writeBufferByte(buffer, offset, quantized);
		}
		else if (cType == Accessor.CTYPE_UNSIGNED_SHORT) {

			int quantized = (int) Math.round(65535.0 * value);

			if ((quantized < 0) || (quantized > 65535)) {
				throw new RuntimeException("GLTFWriter2 : Invalid numeric value " + value + " to encode to unsigned short");
			}

			EndianWriter.LITTLE.writeBufferShort(buffer, offset, quantized);
		}
		else {
			// Only float, unsigned byte and unsigned short are encodable.
			throw new RuntimeException("GLTFWriter2 : Invalid component type " + cType + " to write number");
		}
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	/**
	 * Write a local polygon tile as a glTF 2.0 file encoded as a single bin buffer.
	 * 
	 * The primitive mode is always equal to "triangles".
	 * 
	 * @param fileName
	 *            Name of the destination file. A ".b3dm" file embeds the bin and jpg files into the glb format; any
	 *            other file is written as JSON text accompanied by bin files.
	 * @param textureFileNames
	 *            Optional file names of the texture images. Ignored if set to null (color textures).
	 * @param pagePolygons
	 *            A list spatial paths, one per page. Local spatial paths are either un-geo-located polygons, or
	 *            3D-coordinates, whose X,Y Z information has already been extracted.
	 * @param options
	 *            Options for encoding output.
	 * @throws Exception
	 *             Invalid input, output, or compression error.
	 */
	public static void writeFile(String fileName, ArrayList<String> textureFileNames,
			ArrayList<ArrayList<SPath>> pagePolygons, GLTFWriteOptions options) throws Exception {

		Message.print("GLTFWriter2", "Writing glTF file '" + fileName + "'");

		int pageCount = pagePolygons.size();
		Message.print("GLTFWriter2", "Page count is " + pageCount);

		String baseName = FileSystem.getName(fileName, false);
		Message.print("GLTFWriter2", "Writing normal attribute? " + options.normalAttribute);

		// A null list means no TEXCOORD_0 and a plain color material.
		boolean textureAttribute = textureFileNames != null;
		Message.print("GLTFWriter2", "Writing texture attribute? " + textureAttribute);

		boolean b3dm = Strings.endsWith(fileName, ".b3dm");
		Message.print("GLTFWriter2", "Writing .b3dm file? " + b3dm);

		if (b3dm && (pageCount != 1)) {
			throw new RuntimeException("GLTFWriter2 : A .b3dm file should have a single texture file, not " + pageCount);
		}

		// The list is read only after textureAttribute is true, so a null list is never indexed
		// here.
		if (b3dm && textureAttribute && (!Strings.endsWith(textureFileNames.get(0), ".jpg"))) {
			throw new RuntimeException("GLTFWriter2 : A .b3dm file should have a .jpg texture file name, not '"
					+ textureFileNames.get(0) + "'");
		}

		if (b3dm && (!textureAttribute)) {
			throw new RuntimeException("GLTFWriter2 : A .b3dm file should be written with a texture attribute");
		}

		if (b3dm && (options.normalAttribute)) {
			throw new RuntimeException("GLTFWriter2 : A .b3dm file cannot yet be written with a normal attribute");
		}

		if (b3dm && (options.binZLIB)) {
			throw new RuntimeException("GLTFWriter2 : A .b3dm file should cannot have zlib compression");
		}

		// <-- 1 : Simplify pages to keep only triangles
		// --> : pageTriangles[]

		ArrayList<ArrayList<SPart>> pageTriangles = new ArrayList<>(pageCount);

		for (int page = 0; page < pageCount; page++) {

			ArrayList<SPart> triangles = new ArrayList<>();
			pageTriangles.add(triangles);

			{
				int count = pagePolygons.get(page).size();
				Message.print("GLTFWriter2", "Page " + page + " polygon count is " + count);
			}

			int earcutCount = 0;

			for (SPath finePolygon : pagePolygons.get(page)) {

				{
					// Polygons that already are a triangle keep their own vertex order, reversed
					// when exteriorCCW is false. Only earcut output gets the normal check below.
					SPart triangle = EarcutMethod.isTriangle(finePolygon);

					if (triangle != null) {
						if (!options.exteriorCCW) {
							Coordinate p1 = triangle.getCoordinate(1);

							triangle.setCoordinate(1, triangle.getCoordinate(2));
							triangle.setCoordinate(2, p1);
						}
						triangles.add(triangle);
						continue;
					}
				}

				// Create a representative triangle normal

				OPoint3D triangleNormal = OTriangle3D.getBestNormal(finePolygon.getPart(0));

				if (triangleNormal == null) {
					triangleNormal = OPoint3D.UNIT_Z;
				}

				// Earcut and copy for right handed triangles

				SPart[] finePolygonTriangles = EarcutMethod.triangulatePolygon(finePolygon);
				earcutCount += finePolygonTriangles.length;

				for (SPart finePolygonTriangle : finePolygonTriangles) {

					// Winding rule: flip when exteriorCCW is false, and flip again when the earcut
					// triangle faces away from the polygon normal. With exteriorCCW true, an
					// aligned triangle is kept and an opposed one is flipped. With exteriorCCW
					// false, it is the other way round. A dot product of exactly zero adds no
					// flip.
					boolean changeCycle = !options.exteriorCCW;

					OPoint3D currentNormal = OPoint3D.fromCoordinateI(finePolygonTriangle.getCoordinate(1));

					currentNormal = currentNormal.subtract(
							OPoint3D.fromCoordinateI(finePolygonTriangle.getCoordinate(0)));

					OPoint3D edge = OPoint3D.fromCoordinateI(finePolygonTriangle.getCoordinate(2));
					edge = edge.subtract(OPoint3D.fromCoordinateI(finePolygonTriangle.getCoordinate(0)));

					currentNormal = currentNormal.crossProduct(edge);
					currentNormal = currentNormal.normalize();

					if (currentNormal.dotProduct(triangleNormal) < 0) {
						changeCycle = !changeCycle;
					}

					// Reverse triangle handiness

					if (changeCycle) {

						// Swapping vertices 1 and 2 reverses the winding. This changes the earcut
						// triangle in place, so later reads of point1 and point2, and the normal
						// at 339, see the new order.
						Coordinate p1 = finePolygonTriangle.getCoordinate(1);

						finePolygonTriangle.setCoordinate(1, finePolygonTriangle.getCoordinate(2));
						finePolygonTriangle.setCoordinate(2, p1);
					}

					triangles.add(finePolygonTriangle);
				}
			}

			Message.print("GLTFWriter2", "Page " + page + " triangle count is " + triangles.size() + " (" + earcutCount + " earcuts)");
		}

		// ---> : pageTriangles[]

		// <-- 2 : Write position / normal / tex position byte arrays for
		// each page's tiles
		// --> : pageBins[]
		// --> : pageBounds[]

		Transform3D geoTransform = options.geoTransform;
		double geoTranslateX = 0.0;
		double geoTranslateY = 0.0;
		double geoTranslateZ = 0.0;

		// Without a given transform, the first coordinate of the first polygon of page 0 becomes
		// the origin. Vertices are stored relative to it and the node matrix translates them back.
		// Floats hold about 7 digits: at X = 4,500,123.25 the float step is 0.5, while the offset
		// 12.25 is exact. Page 0 must hold at least one polygon.
		if (geoTransform == null) {

			Coordinate geoTrans = pagePolygons.get(0).get(0).getCoordinate(0);

			geoTranslateX = geoTrans.getX();
			geoTranslateY = geoTrans.getY();
			geoTranslateZ = geoTrans.getZ();

			geoTransform = Transform3D.createTranslation(geoTranslateX, geoTranslateY, geoTranslateZ);
		}

		int positionByteSize = Accessor.getCTypeByteSize(options.positionCType);
		int normalByteSize = Accessor.getCTypeByteSize(options.normalCType);
		int texByteSize = Accessor.getCTypeByteSize(options.texPositionCType);

		Message.print("GLTFWriter2",
				"Encoding positions using [" + Accessor.getCTypeName(options.positionCType) + "]" + " with "
						+ positionByteSize + " bytes");

		if (options.normalAttribute) {
			Message.print("GLTFWriter2",
					"Encoding normals using [" + Accessor.getCTypeName(options.normalCType) + "]" + " with "
							+ normalByteSize + " bytes");
		}

		if (textureAttribute) {
			Message.print("GLTFWriter2",
					"Encoding tex positions using [" + Accessor.getCTypeName(options.texPositionCType) + "]" +
							" with " + texByteSize + " bytes");
		}

		ArrayList<byte[]> buffers = new ArrayList<>(pageCount);
		ArrayList<SpatialBounds> bounds = new ArrayList<>(pageCount);

		for (int page = 0; page < pageCount; page++) {

			ArrayList<SPart> triangles = pageTriangles.get(page);
			int tileCount = triangles.size();

			// Non-indexed layout: each triangle owns 3 vertices, and the sections are not
			// interleaved (all positions, then all normals, then all tex coords). For 10 triangles
			// with 4-byte floats this gives 360 + 360 + 240 = 960 bytes.
			int positionSize = positionByteSize * 3 * 3 * tileCount;
			int normalSize = (options.normalAttribute ? (normalByteSize * 3 * 3 * tileCount) : 0);
			int texSize = (textureAttribute ? (texByteSize * 3 * 2 * tileCount) : 0);

			byte[] buffer = new byte[positionSize + normalSize + texSize];
			buffers.add(buffer);

			SpatialBounds pageBounds = new SpatialBounds();
			bounds.add(pageBounds);

			for (int tile = 0; tile < tileCount; tile++) {

				SPart triangle = triangles.get(tile);

				Coordinate point0 = triangle.getCoordinate(0);
				Coordinate point1 = triangle.getCoordinate(1);
				Coordinate point2 = triangle.getCoordinate(2);

				// With a given geoTransform the translation stays 0, so coordinates are written
				// unchanged and only the matrix moves them.
				float x0 = (float) (point0.getX() - geoTranslateX);
				float y0 = (float) (point0.getY() - geoTranslateY);
				float z0 = (float) (point0.getZ() - geoTranslateZ);
				pageBounds.addXYZ(x0, y0, z0);

				float x1 = (float) (point1.getX() - geoTranslateX);
				float y1 = (float) (point1.getY() - geoTranslateY);
				float z1 = (float) (point1.getZ() - geoTranslateZ);
				pageBounds.addXYZ(x1, y1, z1);

				float x2 = (float) (point2.getX() - geoTranslateX);
				float y2 = (float) (point2.getY() - geoTranslateY);
				float z2 = (float) (point2.getZ() - geoTranslateZ);
				pageBounds.addXYZ(x2, y2, z2);

				int start = tile * 3 * 3 * positionByteSize;

				writeComponent(buffer, start + (0 * positionByteSize), x0, options.positionCType);
				writeComponent(buffer, start + (1 * positionByteSize), y0, options.positionCType);
				writeComponent(buffer, start + (2 * positionByteSize), z0, options.positionCType);
				writeComponent(buffer, start + (3 * positionByteSize), x1, options.positionCType);
				writeComponent(buffer, start + (4 * positionByteSize), y1, options.positionCType);
				writeComponent(buffer, start + (5 * positionByteSize), z1, options.positionCType);
				writeComponent(buffer, start + (6 * positionByteSize), x2, options.positionCType);
				writeComponent(buffer, start + (7 * positionByteSize), y2, options.positionCType);
				writeComponent(buffer, start + (8 * positionByteSize), z2, options.positionCType);

				// Write normals

				if (options.normalAttribute) {

					// One flat normal from the triangle plane is repeated for all three vertices.
					OPoint3D normal = OPlane3D.fromCoordinates(point0, point1, point2).getNormal();

					float xn = (float) normal.getX();
					float yn = (float) normal.getY();
					float zn = (float) normal.getZ();

					start = positionSize + (tile * 3 * 3 * normalByteSize);

					writeComponent(buffer, start + (0 * normalByteSize), xn, options.normalCType);
					writeComponent(buffer, start + (1 * normalByteSize), yn, options.normalCType);
					writeComponent(buffer, start + (2 * normalByteSize), zn, options.normalCType);
					writeComponent(buffer, start + (3 * normalByteSize), xn, options.normalCType);
					writeComponent(buffer, start + (4 * normalByteSize), yn, options.normalCType);
					writeComponent(buffer, start + (5 * normalByteSize), zn, options.normalCType);
					writeComponent(buffer, start + (6 * normalByteSize), xn, options.normalCType);
					writeComponent(buffer, start + (7 * normalByteSize), yn, options.normalCType);
					writeComponent(buffer, start + (8 * normalByteSize), zn, options.normalCType);
				}

				// Write tex positions

				if (textureAttribute) {

					// Texture output requires every coordinate to be a TexCoord3d. Other
					// coordinates fail the cast.
					TexCoord3d texPoint0 = (TexCoord3d) point0;
					TexCoord3d texPoint1 = (TexCoord3d) point1;
					TexCoord3d texPoint2 = (TexCoord3d) point2;

					float u0 = (float) texPoint0.getU();
					float v0 = (float) texPoint0.getV();
					float u1 = (float) texPoint1.getU();
					float v1 = (float) texPoint1.getV();
					float u2 = (float) texPoint2.getU();
					float v2 = (float) texPoint2.getV();

					start = positionSize + normalSize + (tile * 3 * 2 * texByteSize);

					writeComponent(buffer, start + (0 * texByteSize), u0, options.texPositionCType);
					writeComponent(buffer, start + (1 * texByteSize), v0, options.texPositionCType);
					writeComponent(buffer, start + (2 * texByteSize), u1, options.texPositionCType);
					writeComponent(buffer, start + (3 * texByteSize), v1, options.texPositionCType);
					writeComponent(buffer, start + (4 * texByteSize), u2, options.texPositionCType);
					writeComponent(buffer, start + (5 * texByteSize), v2, options.texPositionCType);
				}
			}

			Message.print("GLTFWriter2", "Page " + page + " position bounds are " + pageBounds);

			// Write buffer name

			String fileBin = baseName + "_" + page + ".bin";

			if (pageCount == 1) {
				fileBin = baseName + ".bin";
			}

			byte[] outputBuffer = buffer;

			if (options.binZLIB) {
				fileBin += ".zlib";
			}

			{
				int inLen = outputBuffer.length;

				if (options.binZLIB) {

					// Only the file on disk is compressed. buffers keeps the raw array, and the
					// byteLength written at 515 is the uncompressed size.
					outputBuffer = Compressions.encodeZLIB(outputBuffer, 0, outputBuffer.length, false, true);
				}

				int outLen = outputBuffer.length;

				if (options.binZLIB) {
					Message.print("GLTFWriter2", "Compressed binary data from size " + inLen + " to " + outLen);
				}
			}

			String binFileName = FileSystem.getSiblingFile(fileName, fileBin);
			FileSystem.writeFile(binFileName, outputBuffer);
		}

		// ---> : pageBins[]
		// ---> : pageBounds[]

		// <-- 3 : Produce the JSON file
		// 3.1 : The asset tag

		int bufferTagShift = 1;

		if (options.normalAttribute) {
			bufferTagShift++;
		}

		if (textureAttribute) {
			bufferTagShift++;
		}

		ArrayList<String> json = new ArrayList<>(150);

		json.add(toJsonQuotes("{"));
		json.add(toJsonQuotes("  'asset': {"));
		json.add(toJsonQuotes("    'generator': 'TorviBex',"));
		json.add(toJsonQuotes("    'version': '2.0',"));
		json.add(toJsonQuotes("    'gltfUpAxis': 'Z'"));
		json.add(toJsonQuotes("  },"));

		// 3.2 : Write the scenes tag
		// scenes => nodes

		json.add(toJsonQuotes("  'scenes': ["));
		json.add(toJsonQuotes("    {"));
		json.add(toJsonQuotes("      'nodes': ["));

		for (int page = 0; page < pageCount; page++) {

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("        " + page));
		}

		json.add(toJsonQuotes("      ]"));
		json.add(toJsonQuotes("    }"));
		json.add(toJsonQuotes("  ],"));

		// 3.3 : Write the scene tag, and open the nodes array, and write the node tags

		json.add(toJsonQuotes("  'scene': 0,"));
		json.add(toJsonQuotes("  'nodes': ["));

		for (int page = 0; page < pageCount; page++) {

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));
			json.add(toJsonQuotes("      'mesh': " + page + ","));

			// Full transform 3D matrix: we may simply need a translation if we
			// already translated coordinates
			{
				StringBuilder fullMatrix = new StringBuilder();

				for (int row = 0; row < 4; row++) {
					for (int col = 0; col < 4; col++) {
						if (!((row == 0) && (col == 0))) {
							fullMatrix.append(",");
						}
						fullMatrix.append(geoTransform.getElement(col, row));
					}
				}

				json.add(toJsonQuotes("      'matrix' : [ " + fullMatrix + " ]"));
			}

			json.add(toJsonQuotes("    }"));
		}

		// 3.4 : Write the buffers array

		json.add(toJsonQuotes("  ],"));
		json.add(toJsonQuotes("  'buffers': ["));

		for (int page = 0; page < pageCount; page++) {

			String binFileName = baseName + "_" + page + ".bin";

			if (pageCount == 1) {
				binFileName = baseName + ".bin";
			}

			if (options.binZLIB) {
				binFileName += ".zlib";
			}

			int binLength = buffers.get(page).length;

			// In a .b3dm the buffer is the GLB binary chunk, so it has no uri. Its length covers
			// the bin data plus the jpeg appended after it at 834.
			if (b3dm) {
				String jpeg = FileSystem.getSiblingFile(fileName, textureFileNames.get(page));
				binLength += (int) FileSystem.getFileLength(jpeg);
				binFileName = null;
			}

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));

			if (binFileName != null) {
				json.add(toJsonQuotes("      'uri': '" + binFileName + "',"));
			}
			json.add(toJsonQuotes("      'byteLength': " + binLength));
			json.add(toJsonQuotes("    }"));
		}

		// 3.5 : Write the bufferViews array (1 per attribute, per buffer)

		json.add(toJsonQuotes("  ],"));

		int bufferViewIndex = 0;

		json.add(toJsonQuotes("  'bufferViews': ["));

		for (int page = 0; page < pageCount; page++) {

			ArrayList<SPart> triangles = pageTriangles.get(page);
			int tileCount = triangles.size();

			int positionSize = positionByteSize * 3 * 3 * tileCount;
			int normalSize = (options.normalAttribute ? (normalByteSize * 3 * 3 * tileCount) : 0);
			int texSize = (textureAttribute ? (texByteSize * 3 * 2 * tileCount) : 0);

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));
			json.add(toJsonQuotes("      'buffer': " + page + ","));
			json.add(toJsonQuotes("      'byteOffset': 0,"));
			json.add(toJsonQuotes("      'byteLength': " + positionSize));
			json.add(toJsonQuotes("    }"));
			bufferViewIndex++;

			if (options.normalAttribute) {

				appendToLast(json, ",");
				json.add(toJsonQuotes("    {"));
				json.add(toJsonQuotes("      'buffer': " + page + ","));
				json.add(toJsonQuotes("      'byteOffset': " + positionSize + ","));
				json.add(toJsonQuotes("      'byteLength': " + normalSize));
				json.add(toJsonQuotes("    }"));
				bufferViewIndex++;
			}

			if (textureAttribute) {

				appendToLast(json, ",");
				json.add(toJsonQuotes("    {"));
				json.add(toJsonQuotes("      'buffer': " + page + ","));
				json.add(toJsonQuotes("      'byteOffset': " + (positionSize + normalSize) + ","));
				json.add(toJsonQuotes("      'byteLength': " + texSize));
				json.add(toJsonQuotes("    }"));
				bufferViewIndex++;
			}

			// The image view comes after the attribute views of its page. The bufferTagShift
			// arithmetic still holds because a .b3dm always has exactly one page.
			if (b3dm) {

				String jpeg = FileSystem.getSiblingFile(fileName, textureFileNames.get(page));
				int binLength = (int) FileSystem.getFileLength(jpeg);

				appendToLast(json, ",");
				json.add(toJsonQuotes("    {"));
				json.add(toJsonQuotes("      'buffer': " + page + ","));
				json.add(toJsonQuotes("      'byteOffset': " + (positionSize + normalSize + texSize) + ","));
				json.add(toJsonQuotes("      'byteLength': " + binLength));
				json.add(toJsonQuotes("    }"));
				bufferViewIndex++;
			}
		}

		// 3.6 : Write 1 accessor per attribute buffer view

		json.add(toJsonQuotes("  ],"));
		json.add(toJsonQuotes("  'accessors': ["));

		for (int page = 0; page < pageCount; page++) {

			SpatialBounds pageBounds = bounds.get(page);

			// Vertex count, which is 3 per triangle, because no index buffer is written.
			int tileCount = 3 * pageTriangles.get(page).size();
			// Counts the accessors already written for this page, so TEXCOORD_0 lands at +1
			// without normals and +2 with them.
			int logicalIndex = 0;

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));
			logicalIndex++;
			json.add(toJsonQuotes("      'bufferView': " + (bufferTagShift * page + 0) + ","));
			json.add(toJsonQuotes("      'componentType': " + options.positionCType + ","));
			json.add(toJsonQuotes("      'count': " + tileCount + ","));
			json.add(toJsonQuotes("      'type': 'VEC3',"));

			// Position bounds

			json.add(toJsonQuotes("      'max': ["));
			// glTF requires min and max on POSITION. These are the offset float values actually
			// stored.
			json.add(toJsonQuotes("        " + pageBounds.getMaxX() + ","));
			json.add(toJsonQuotes("        " + pageBounds.getMaxY() + ","));
			json.add(toJsonQuotes("        " + pageBounds.getMaxZ()));
			json.add(toJsonQuotes("      ],"));
			json.add(toJsonQuotes("      'min': ["));
			json.add(toJsonQuotes("        " + pageBounds.getMinX() + ","));
			json.add(toJsonQuotes("        " + pageBounds.getMinY() + ","));
			json.add(toJsonQuotes("        " + pageBounds.getMinZ()));
			json.add(toJsonQuotes("      ]"));

			json.add(toJsonQuotes("    }"));

			if (options.normalAttribute) {

				appendToLast(json, ",");
				json.add(toJsonQuotes("    {"));
				logicalIndex++;
				json.add(toJsonQuotes("      'bufferView': " + (bufferTagShift * page + 1) + ","));
				json.add(toJsonQuotes("      'componentType': " + options.normalCType + ","));
				json.add(toJsonQuotes("      'count': " + tileCount + ","));
				json.add(toJsonQuotes("      'type': 'VEC3'"));
				json.add(toJsonQuotes("    }"));
			}

			if (textureAttribute) {

				appendToLast(json, ",");
				json.add(toJsonQuotes("    {"));
				json.add(toJsonQuotes("      'bufferView': " + (bufferTagShift * page + logicalIndex) + ","));
				json.add(toJsonQuotes("      'componentType': " + options.texPositionCType + ","));
				json.add(toJsonQuotes("      'count': " + tileCount + ","));
				json.add(toJsonQuotes("      'type': 'VEC2'"));
				json.add(toJsonQuotes("    }"));
			}
		}

		// 3.7 : Write the meshes array (1 per scene object)

		json.add(toJsonQuotes("  ],"));
		json.add(toJsonQuotes("  'meshes': ["));

		for (int page = 0; page < pageCount; page++) {

			int logicalIndex = 0;

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));
			json.add(toJsonQuotes("      'primitives': ["));
			json.add(toJsonQuotes("        {"));
			json.add(toJsonQuotes("          'attributes': {"));

			// POSITION

			logicalIndex++;
			json.add(toJsonQuotes("            'POSITION': " + (bufferTagShift * page + 0)));

			// Optional normals

			if (options.normalAttribute) {

				appendToLast(json, ",");

				logicalIndex++;
				json.add(toJsonQuotes("            'NORMAL': " + (bufferTagShift * page + 1)));
			}

			// Optional textures

			if (textureAttribute) {

				appendToLast(json, ",");
				json.add(toJsonQuotes("            'TEXCOORD_0': " + (bufferTagShift * page + logicalIndex)));
			}

			json.add(toJsonQuotes("          },"));
			// One material per page, whose index equals the page. Its texture and image also use
			// the page index.
			json.add(toJsonQuotes("          'material': " + page));
			json.add(toJsonQuotes("        }"));
			json.add(toJsonQuotes("      ]"));
			json.add(toJsonQuotes("    }"));
		}

		// 3.8 : Write the matrials array (1 per scene object)

		json.add(toJsonQuotes("  ],"));
		json.add(toJsonQuotes("  'materials': ["));

		for (int page = 0; page < pageCount; page++) {

			if (page > 0) {
				appendToLast(json, ",");
			}

			json.add(toJsonQuotes("    {"));
			json.add(toJsonQuotes("      'pbrMetallicRoughness': {"));

			if (textureAttribute) {

				json.add(toJsonQuotes("        'baseColorTexture': {"));
				json.add(toJsonQuotes("          'index': " + page));
				json.add(toJsonQuotes("        },"));
			}
			else {
				// Channels 0..255 become factors 0..1 with alpha fixed at 1.0. For example
				// Color.GRAY (128) gives 0.50196. baseColor must be set when there are no
				// textures.
				json.add(toJsonQuotes("        'baseColorFactor': [" +
						(options.baseColor.getRed() / 255.0) + "," +
						(options.baseColor.getGreen() / 255.0) + "," +
						(options.baseColor.getBlue() / 255.0) + "," +
						"1.0],"));
			}

			json.add(toJsonQuotes("        'metallicFactor' : 0.0,"));
			json.add(toJsonQuotes("        'roughnessFactor' : 0.0"));

			json.add(toJsonQuotes("      }"));
			json.add(toJsonQuotes("    }"));
		}

		json.add(toJsonQuotes("  ]"));

		// 3.9 : Write the textures array (1 per scene object)

		if (textureAttribute) {

			// Materials was closed without a comma. A comma is needed only when textures and
			// images follow.
			appendToLast(json, ",");
			json.add(toJsonQuotes("  'textures': ["));

			for (int page = 0; page < pageCount; page++) {

				if (page > 0) {
					appendToLast(json, ",");
				}

				json.add(toJsonQuotes("    {"));
				json.add(toJsonQuotes("      'source': " + page));
				json.add(toJsonQuotes("    }"));
			}

			json.add(toJsonQuotes("  ],"));
			json.add(toJsonQuotes("  'images': ["));

			for (int page = 0; page < pageCount; page++) {

				if (page > 0) {
					appendToLast(json, ",");
				}

				json.add(toJsonQuotes("    {"));

				if (!b3dm) {
					json.add(toJsonQuotes("      'uri': '" + textureFileNames.get(page) + "'"));
				}
				else {
					// The last view written is the jpeg view from the b3dm branch above. This
					// relies on the single page of a .b3dm.
					json.add(toJsonQuotes("      'bufferView': " + (bufferViewIndex - 1) + ","));
					json.add(toJsonQuotes("      'mimeType': 'image/jpeg'"));
				}

				json.add(toJsonQuotes("    }"));
			}

			json.add(toJsonQuotes("  ]"));
		}

		// End the file

		json.add(toJsonQuotes("}"));

		// Compact the JSON to a single line for embedding

		if (b3dm) {

			// Trimming each line only drops indentation, because every line is a complete token
			// sequence. Text inside quoted values keeps its spaces.
			StringBuffer fx = new StringBuffer();

			for (String line : json) {
				fx.append(line.trim());
			}

			json.clear();
			json.add(fx.toString());
		}

		// 3.10 : Write the JSON file
		// 3.11 : Write standalone .json and .bin, or .b3dm

		String jsonFile = fileName;

		if (b3dm) {
			// The JSON goes to a sibling .json file and is read back as bytes to size the chunk.
			// It is deleted at 891.
			jsonFile = FileSystem.replaceExtension(fileName, ".json");
		}

		FileSystem.writeWholeTextFile(jsonFile, json);

		if (b3dm) {

			byte[] json2 = FileSystem.readFile(jsonFile);
			int json2Length = json2.length;
			// GLB chunks must be 4-byte aligned. For example 101 JSON bytes give 26 groups, an end
			// of 104 and 3 padding bytes.
			int json2Groups = Numbers.countGroupsInt(json2Length, 4);
			int json2End = 4 * json2Groups;
			int json2Padding = json2End - json2Length;

			String binFileName = FileSystem.getSiblingFile(fileName, baseName + ".bin");
			// This bin is never compressed, because zlib is rejected for .b3dm above.
			byte[] bin1 = FileSystem.readFile(binFileName);

			String jpegFileName = FileSystem.getSiblingFile(fileName, textureFileNames.get(0));
			byte[] bin2 = FileSystem.readFile(jpegFileName);

			byte[] bin = new byte[bin1.length + bin2.length];
			System.arraycopy(bin1, 0, bin, 0, bin1.length);
			System.arraycopy(bin2, 0, bin, bin1.length, bin2.length);

			int binLength = bin.length;
			int binGroups = Numbers.countGroupsInt(binLength, 4);
			int binEnd = 4 * binGroups;
			int binPadding = binEnd - binLength;

			byte[] glbData = new byte[(3 * 4) + // Header
					(2 * 4) + json2.length + json2Padding +
					(2 * 4) + bin.length + binPadding];

			// GLB header of three little-endian uint32 values: magic, container version 2, and
			// total length including the header.
			EndianWriter.LITTLE.writeBufferInt(glbData, 0, 0x46546C67);
			EndianWriter.LITTLE.writeBufferInt(glbData, 4, 2);
			EndianWriter.LITTLE.writeBufferInt(glbData, 8, glbData.length);

			// JSON chunk

			EndianWriter.LITTLE.writeBufferInt(glbData, 12, json2.length + json2Padding);
			EndianWriter.LITTLE.writeBufferInt(glbData, 16, 0x4E4F534A);

			System.arraycopy(json2, 0, glbData, 20, json2.length);

			for (int p = 0; p < json2Padding; p++) {
				// The JSON chunk is padded with spaces and the binary chunk with zero bytes, as
				// GLB requires.
				EndianWriter.LITTLE.writeBufferByte(glbData, 20 + json2.length + p, 32);
			}

			// Binary chunk

			int binStart = 20 + json2.length + json2Padding;

			EndianWriter.LITTLE.writeBufferInt(glbData, binStart, bin.length);
			EndianWriter.LITTLE.writeBufferInt(glbData, binStart + 4, 0x004E4942);

			System.arraycopy(bin, 0, glbData, binStart + 8, bin.length);

			for (int p = 0; p < binPadding; p++) {
				EndianWriter.LITTLE.writeBufferByte(glbData, binStart + 8 + bin.length + p, 0);
			}

			// glTF2.0 as .b3dm

			byte[] b3dmData = new byte[28 + glbData.length];

			// The 28-byte b3dm header holds the magic, version 1 and total length. It ends with
			// four zero lengths for the feature table JSON and binary and the batch table JSON and
			// binary, so the GLB follows directly.
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 0, 0x6D643362);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 4, 1);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 8, b3dmData.length);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 12, 0);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 16, 0);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 20, 0);
			EndianWriter.LITTLE.writeBufferInt(b3dmData, 24, 0);

			System.arraycopy(glbData, 0, b3dmData, 28, glbData.length);

			FileSystem.writeFile(fileName, b3dmData);

			FileSystem.deleteFile(jsonFile);
			FileSystem.deleteFile(binFileName);
			// The input jpeg is removed too, so only the .b3dm file remains.
			FileSystem.deleteFile(jpegFileName);
		}

		// ---> .json / .bin / .b3dm
	}

	// -------------------------------------------------------------------------

	/**
	 * Write a local polygon tile as a glTF 2.0 file encoded as a single bin buffer.
	 * 
	 * The primitive mode is always equal to "triangles".
	 * 
	 * @param fileName
	 *            Name of the destination file. A ".b3dm" file embeds the bin and jpg files into the glb format; any
	 *            other file is written as JSON text accompanied by bin files.
	 * @param textureFileNames
	 *            Optional file names of the texture images. Ignored if set to null (color textures).
	 * @param pagePolygons
	 *            A list spatial paths, one per page. Local spatial paths are either un-geo-located polygons, or
	 *            3D-coordinates, whose X,Y Z information has already been extracted.
	 * @param exteriorCCW
	 *            Are exterior triangle edges assumed to be turning counter clockwise when looking at the outside? If
	 *            set to "false", the edges are assumed to be turning clockwise when looking at the outside.
	 * @param normalAttribute
	 *            Write a normal attribute?
	 * @param baseColor
	 *            Optional color of a default material to tag the 3D-mesh (if no texture file name).
	 * @param binZLIB
	 *            Zlib compression, works only in stand alone mode (not .b3dm), and applies to .bin buffers.
	 * @throws Exception
	 *             Invalid input, output, or compression error.
	 */
	public static void writeFile(String fileName, ArrayList<String> textureFileNames,
			ArrayList<ArrayList<SPath>> pagePolygons,
			boolean exteriorCCW, boolean normalAttribute,
			Color baseColor, boolean binZLIB)
					throws Exception {

		// Fields not set here keep their GLTFWriteOptions defaults, including the transform and
		// component types.
		GLTFWriteOptions options = new GLTFWriteOptions();

		options.exteriorCCW = exteriorCCW;
		options.normalAttribute = normalAttribute;
		options.baseColor = baseColor;
		options.binZLIB = binZLIB;

		writeFile(fileName, textureFileNames, pagePolygons, options);
	}

	/**
	 * Write a local polygon tile as a glTF 2.0 file encoded as a single bin buffer, using a gray base color when no
	 * texture file names are given.
	 * 
	 * The primitive mode is always equal to "triangles".
	 * 
	 * @param fileName
	 *            Name of the destination file. A ".b3dm" file embeds the bin and jpg files into the glb format; any
	 *            other file is written as JSON text accompanied by bin files.
	 * @param textureFileNames
	 *            Optional file names of the texture images. Ignored if set to null (color textures).
	 * @param pagePolygons
	 *            A list spatial paths, one per page. Local spatial paths are either un-geo-located polygons, or
	 *            3D-coordinates, whose X,Y Z information has already been extracted.
	 * @param exteriorCCW
	 *            Are exterior triangle edges assumed to be turning counter clockwise when looking at the outside? If
	 *            set to "false", the edges are assumed to be turning clockwise when looking at the outside.
	 * @param normalAttribute
	 *            Write a normal attribute?
	 * @param binZLIB
	 *            Zlib compression, works only in stand alone mode (not .b3dm), and applies to .bin buffers.
	 * @throws Exception
	 *             Invalid input, output, or compression error.
	 */
	public static void writeFileColorTextures(String fileName, ArrayList<String> textureFileNames,
			ArrayList<ArrayList<SPath>> pagePolygons,
			boolean exteriorCCW, boolean normalAttribute, boolean binZLIB)
					throws Exception {

		// The gray color is used only when textureFileNames is null.
		GLTFWriter2.writeFile(fileName, textureFileNames, pagePolygons, exteriorCCW, normalAttribute, Color.GRAY,
				binZLIB);
	}
}
