/*
 * Writes a point cloud from a provider into an E57 file made of a 48-byte binary header, one
 * compressed-vector section of data packets that hold the points field by field, and an XML
 * section that describes them. Every byte passes through FileOutputBuffer, which cuts the output
 * into 1024-byte pages of 1020 payload bytes plus a big-endian CRC32C, and tracks physical file
 * offsets that include those checksums. writeFile sets the order: the header with zero
 * placeholders, then writePoints, which batches points into writePacket calls and gathers the
 * point count and bounds, then createDocument using those totals, then the XML. Only after the
 * buffer is closed does it reopen the temporary file, patch sizes and offsets into the first page,
 * recompute that page's checksum, and move the temporary file over the target location.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.Times;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.CRC32C;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.EndianWriter;
import com.torvibex.tool.stream.RandomAccessFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class E57Writer {
	// -- FILE OUTPUT BUFFER
	protected static class FileOutputBuffer {
		/**
		 * Stream of the temporary file, with a 0x100000-byte BufferedOutputStream over it so each
		 * 1024-byte page write does not go straight to the file.
		 */
		private OutputStream out;
		/**
		 * Physical file offset of the next payload byte: it grows by each appended byte and by 4
		 * more at each page checksum, so after 1020 payload bytes it is 1024.
		 */
		private long position;
		/**
		 * One page: only the first length - 4 (1020) bytes take payload, and the last 4 receive
		 * the checksum when the page is flushed.
		 */
		private byte[] buffer;
		/**
		 * Payload bytes in the current page; between calls it stays in 0..1019, because reaching
		 * 1020 triggers a flush that resets it.
		 */
		private int bufferedBytes;
		private CRC32C crc;
		protected FileOutputBuffer(String location) throws Exception {
			buffer = new byte[1024];
			bufferedBytes = 0;
			out = new BufferedOutputStream(new TrackedFileOutputStream(location), 0x100000);
			position = 0;
			crc = new CRC32C();
		}

		/**
		 * Pads a partly filled page with zeros up to 1020 bytes so append flushes it with its
		 * checksum, leaving the file as whole pages; the padding also advances position, so
		 * getStreamPosition after close gives the file size.
		 */
		protected void close() throws Exception {
			if (bufferedBytes > 0) {
				byte[] padding = new byte[buffer.length - 4 - bufferedBytes];
				append(padding, 0, padding.length);
			}
			out.close();
		}

		/**
		 * Copies the caller's bytes into pages, each pass taking as much as the current page has
		 * room for; with 48 bytes buffered and 2000 appended, 972 fill and flush one page, 1020
		 * fill and flush a second, 8 stay buffered, and position grows by 2008.
		 */
		protected void append(byte[] buffer, int offset, int length) throws Exception {
			while (length > 0) {
				int capacity = Math.min(length, this.buffer.length - 4 - bufferedBytes);
				System.arraycopy(buffer, offset, this.buffer, bufferedBytes, capacity);
				bufferedBytes += capacity;
				offset += capacity;
				length -= capacity;
				position += capacity;
				if (bufferedBytes == this.buffer.length - 4) {
					// Append a checksum
					crc.reset();
					crc.update(this.buffer, 0, this.buffer.length - 4);
					EndianWriter.BIG.writeBufferIntAt(this.buffer, new MInteger(this.buffer.length - 4), (int) crc.getValue());

					// Write the buffer
					out.write(this.buffer, 0, this.buffer.length);
					bufferedBytes = 0;
					position += 4;
				}
			}
		}

		/**
		 * Callers record offsets for the header and XML from this, so it must be read before the
		 * data that belongs at that offset is appended.
		 */
		protected long getStreamPosition() {
			return position;
		}
	}

	private E57Writer() {
		// Do nothing
	}

	/**
	 * Encodes one batch of points as a data packet, appends it, and returns its size without page
	 * checksums; streams and types are parallel arrays in the order built by writePoints, buffer
	 * must hold the whole packet, and both call sites pass a non-empty batch.
	 */
	private static int writePacket(FileOutputBuffer fout, ArrayList<CloudPoint> px, boolean useColor, boolean useIntensity, ArrayList<PointAttribute> attributes, BufferOutputStream[] streams, int[] types, byte[] buffer) throws Exception {
		// Clear the streams
		for (BufferOutputStream stream : streams) {
			// The streams are reused for every packet, so bytes left from the previous packet must
			// be dropped first.
			stream.clear();
		}

		// Write all points into the streams
		int si;
		// Each field of a point goes to its own stream, so every stream ends up holding one field
		// for all points of the batch in order.
		for (int pi = 0; pi < px.size(); pi++) {
			CloudPoint p = px.get(pi);
			si = 0;

			// Update all mandatory streams
			EndianWriter.LITTLE.writeStreamDouble(streams[si++], p.getX());
			EndianWriter.LITTLE.writeStreamDouble(streams[si++], p.getY());
			EndianWriter.LITTLE.writeStreamDouble(streams[si++], p.getZ());

			// If using color, write three color bytes
			if (useColor) {
				// Colour is read as 0xRRGGBB in the low 24 bits, and red, green, blue are written
				// in the order createDocument declares them.
				EndianWriter.LITTLE.writeStreamByte(streams[si++], (p.getColor() >> 16) & 0xff);
				EndianWriter.LITTLE.writeStreamByte(streams[si++], (p.getColor() >> 8) & 0xff);
				EndianWriter.LITTLE.writeStreamByte(streams[si++], p.getColor() & 0xff);
			}

			// If using intensity, write an intensity word
			if (useIntensity) {
				EndianWriter.LITTLE.writeStreamShort(streams[si++], p.getIntensity() & 0xffff);
			}

			// Write all other attributes
			for (int i = 0; i < attributes.size(); i++) {
				PointAttribute attribute = attributes.get(i);
				AttributeValue value = p.getNamedAttributeValue(attribute.getName());
				// These type codes must map to the same streams and prototype entries as in
				// writePoints and createDocument; type 1 writes one byte per point here and is
				// packed into bits further down.
				if (attribute.getType() == 7) {
					EndianWriter.LITTLE.writeStreamDouble(streams[si++], value.getFloat8());
				} else if (attribute.getType() == 6) {
					EndianWriter.LITTLE.writeStreamFloat(streams[si++], value.getFloat4());
				} else if (attribute.getType() == 5) {
					EndianWriter.LITTLE.writeStreamLong(streams[si++], value.getInt8());
				} else if (attribute.getType() == 4) {
					EndianWriter.LITTLE.writeStreamInt(streams[si++], value.getInt4());
				} else if (attribute.getType() == 3) {
					EndianWriter.LITTLE.writeStreamShort(streams[si++], value.getInt2());
				} else if (attribute.getType() == 2) {
					EndianWriter.LITTLE.writeStreamByte(streams[si++], value.getInt1());
				} else if (attribute.getType() == 1) {
					EndianWriter.LITTLE.writeStreamByte(streams[si++], (value.getBoolean() ? 1 : 0));
				} else {
					throw new RuntimeException("E57Writer : Invalid attribute type " + attribute);
				}
			}

			// Each stream receives exactly one value per point, which keeps the streams the same
			// length in records.
			assert(si == streams.length);
		}

		// Create a data packet and write it to the output
		int byteSize = 6;
		byteSize += 2 * streams.length;
		int[] streamSizes = new int[streams.length];
		for (int i = 0; i < streams.length; i++) {
			streamSizes[i] = streams[i].getSize();
			if (types[i] == 1) {
				// Boolean streams hold one byte per point but are stored one bit per point, so
				// they take the bytes needed for that many bits: 10 points gives (9 / 8) + 1 = 2
				// bytes.
				streamSizes[i] = ((streamSizes[i] - 1) / 8) + 1;
			}
			byteSize += streamSizes[i];
		}
		// Packets are padded to a multiple of 4 bytes; the zero fill after the stream data below
		// must reach exactly this size.
		while ((byteSize & 0x3) != 0) {
			byteSize++;
		}

		MInteger index = new MInteger(0);
		// Type 1 marks a data packet; the length field holds size minus one, so a packet of 65536
		// bytes, the whole buffer, still fits in the 16-bit field.
		EndianWriter.LITTLE.writeBufferByteAt(buffer, index, 1);
		EndianWriter.LITTLE.writeBufferByteAt(buffer, index, 0); // Reserved
		EndianWriter.LITTLE.writeBufferShortAt(buffer, index, byteSize - 1); // Index of last byte
		EndianWriter.LITTLE.writeBufferShortAt(buffer, index, streams.length);
		for (int i = 0; i < streams.length; i++) {
			EndianWriter.LITTLE.writeBufferShortAt(buffer, index, streamSizes[i]);
		}

		for (int i = 0; i < streams.length; i++) {
			int size = streamSizes[i];
			byte[] source = streams[i].getBuffer();
			// Boolean values are moved from the one-byte-per-point stream into a new zeroed array
			// of the packed size, one bit each, before being copied into the packet.
			if (types[i] == 1) {
				byte[] bits = source;
				source = new byte[size];

				// Write each bit into the bytes
				for (int bi = 0; bi < streams[i].getSize(); bi++) {
					DataTypeInteger.setBit(source, bi, bits[bi]);
				}
			}
			System.arraycopy(source, 0, buffer, index.get(), size);
			index.increase(size);
		}
		while ((index.get() & 0x3) != 0) {
			EndianWriter.LITTLE.writeBufferByteAt(buffer, index, 0);
		}
		assert(index.get() == byteSize);
		fout.append(buffer, 0, index.get());
		// This byte count, without checksums, is what writePoints adds into the section length.
		return index.get();
	}

	/**
	 * Packet size for a point count, with each stream sized by PointAttribute.getByteSize;
	 * writePoints lowers its estimate until this fits the 65536-byte buffer.
	 */
	private static int packetSizeFor(int[] types, int points) {
		int bytes = 6;
		bytes += 2 * types.length;
		for (int i = 0; i < types.length; i++) {
			bytes += PointAttribute.getByteSize(types[i], points);
		}
		return bytes;
	}

	/**
	 * Writes the section as a 32-byte section header followed by data packets and returns its
	 * length in bytes, header included, page checksums excluded; it also increments pointCount and
	 * widens bounds for every point read from source.
	 */
	private static long writePoints(FileOutputBuffer fout, PointCloudProvider source, boolean useColor, boolean useIntensity, ArrayList<PointAttribute> attributes, MLong pointCount, SpatialBounds bounds) throws Exception {
		// Prepare the streams
		int size = 0;
		size += 3; // X, Y and Z
		if (useColor) {
			size += 3; // R, G and B
		}
		if (useIntensity) {
			size += 1;// intensity
		}
		size += attributes.size();

		Message.print("E57Writer", "Writing " + size + " byte streams");

		BufferOutputStream[] out = new BufferOutputStream[size];
		for (int i = 0; i < size; i++) {
			out[i] = new BufferOutputStream(65536);
		}

		// Prepare the stream types (7 = double, 3 = short, 2 = byte)
		int[] types = new int[out.length];
		int ti = 0;

		// X, Y and Z
		for (int i = 0; i < 3; i++) {
			types[ti++] = 7;
		}

		// RGB
		if (useColor) {
			for (int i = 0; i < 3; i++) {
				types[ti++] = 2;
			}
		}

		// Intensity
		if (useIntensity) {
			types[ti++] = 3;
		}

		// Other attributes
		for (PointAttribute attribute : attributes) {
			types[ti++] = attribute.getType();
		}

		assert(ti == size);

		for (int i = 0; i < size; i++) {
			Message.print("E57Writer", "Stream " + i + " has datatype " + PointAttribute.getTypeName(types[i]));
		}

		// If there are any booleans in the names, round down to the next nearest multiple of 8
		boolean hasBooleans = false;
		for (PointAttribute attribute : attributes) {
			if (attribute.getType() == 1) {
				hasBooleans = true;
			}
		}

		// Compute bits per point
		int bitsPerPoint = 0;
		bitsPerPoint += 64 * 3; // X, Y, Z
		if (useColor) {
			bitsPerPoint += 8 * 3; // R, G, B
		}
		if (useIntensity) {
			bitsPerPoint += 16;
		}
		for (PointAttribute attribute : attributes) {
			bitsPerPoint += PointAttribute.getBitSize(attribute.getType());
		}

		Message.print("E57Writer", "Encoding a point in " + bitsPerPoint + " bits");
		byte[] buffer = new byte[65536];
		int maxData = buffer.length - 6 - (2 * out.length);
		// For XYZ alone there are 3 streams, so maxData is 65536 - 6 - 6 = 65524 and (65524 * 8) /
		// 192 = 2730 points, a packet of 12 + 65520 = 65532 bytes.
		int pointsPerDataPacket = (maxData << 3) / bitsPerPoint;
		// The bit-based estimate ignores per-stream byte rounding, so it is lowered one point at a
		// time until the packet fits the buffer.
		while (packetSizeFor(types, pointsPerDataPacket) > buffer.length) {
			pointsPerDataPacket--;
		}
		if (hasBooleans) {
			// Rounds down to a multiple of 8, e.g. 2730 becomes 2728.
			pointsPerDataPacket = (pointsPerDataPacket / 8) << 3;
		}
		Message.print("E57Writer", "Writing " + pointsPerDataPacket + " points per data packet");

		// Check for sanity
		if (pointsPerDataPacket <= 0) {
			throw new RuntimeException("E57Writer : Points per data packet: " + maxData + "," + bitsPerPoint);
		}

		// Write the 32-byte section header
		byte[] indexPacketBuffer = new byte[32];
		MInteger indexPacketIndex = new MInteger(0);
		EndianWriter.LITTLE.writeBufferByteAt(indexPacketBuffer, indexPacketIndex, 1);
		for (int i = 0; i < 7; i++) {
			EndianWriter.LITTLE.writeBufferByteAt(indexPacketBuffer, indexPacketIndex, 0); // Reserved
		}

		EndianWriter.LITTLE.writeBufferLongAt(indexPacketBuffer, indexPacketIndex, 0);
		EndianWriter.LITTLE.writeBufferLongAt(indexPacketBuffer, indexPacketIndex, 16 + 64);
		EndianWriter.LITTLE.writeBufferLongAt(indexPacketBuffer, indexPacketIndex, 0);

		fout.append(indexPacketBuffer, 0, 32);
		// pos counts the section's bytes so far, starting with the 32 of its header.
		long pos = 16 + 16;

		// Write all points in batches
		ArrayList<CloudPoint> packetPoints = new ArrayList<CloudPoint>();
		CloudPoint point;
		int packets = 0;
		while ((point = source.nextPoint()) != null) {
			// Points gather in packetPoints until a full packet's worth is ready, then the list is
			// emptied for the next batch.
			packetPoints.add(point.copy());
			// Write a packet
			if (packetPoints.size() == pointsPerDataPacket) {
				pos += writePacket(fout, packetPoints, useColor, useIntensity, attributes, out, types, buffer);
				packetPoints.clear();
				packets++;
			}
			// Count and bounds cover every point, including those that end up in the final partial
			// packet.
			pointCount.increase();
			bounds.addXYZ(point.getX(), point.getY(), point.getZ());
			if (pointCount.get() % 100000 == 0) {
				Message.print("E57Writer", "Written " + pointCount.get() + " points");
			}
		}
		// Writes the remaining partial packet; an empty source writes no packet, and the section
		// is then only its header.
		if (packetPoints.size() > 0) {
			pos += writePacket(fout, packetPoints, useColor, useIntensity, attributes, out, types, buffer);
			packetPoints.clear();
			packets++;
		}

		Message.print("E57Writer", "Written " + packets + " data packets");
		Message.print("E57Writer", "Written " + pointCount.get() + " points");
		Message.print("E57Writer", "Point bounds are " + bounds);
		return pos;
	}

	/**
	 * Adds a child element carrying the E57 type attribute; strings go in a CDATA section so their
	 * characters need no escaping, other values are passed as their toString text, or null when
	 * there is no value.
	 */
	private static Element appendValueElement(Node node, String name, String type, Object value) {
		if (value instanceof String) {
			Element e = XMLDocuments.appendElement(node, name, null);
			e.setAttribute("type", type);
			e.appendChild(node.getOwnerDocument().createCDATASection((String)value));
			return e;
		} else {
			Element e = XMLDocuments.appendElement(node, name, value == null ? null : value.toString());
			e.setAttribute("type", type);
			return e;
		}
	}

	/**
	 * Builds the XML section: position is the file offset of the binary section header (48 from
	 * writeFile), count the number of points, and bounds the extent gathered by writePoints.
	 */
	private static Document createDocument(long position, long count, SpatialBounds bounds, boolean useColor, boolean useIntensity, ArrayList<PointAttribute> attributes) throws Exception {
		Document document = XMLDocuments.newDocument();
		// Passing the Document itself makes e57Root its document element.
		Element root = appendValueElement(document, "e57Root", "Structure", null);
		root.setAttribute("xmlns", "http://www.astm.org/COMMIT/E57/2010-e57-v1.0");

		// Write the file header components
		appendValueElement(root, "formatName", "String", "ASTM E57 3D Imaging Data File");
		appendValueElement(root, "guid", "String", "{" + UUID.randomUUID().toString() + "}");
		appendValueElement(root, "versionMajor", "Integer", 1);
		appendValueElement(root, "versionMinor", "Integer", null);
		appendValueElement(root, "e57LibraryVersion", "String", "TorviBex " + Versions.CURRENT_VERSION);

		// Write the creation date and time
		Element creationDateTime = appendValueElement(root, "creationDateTime", "Structure", null);
		appendValueElement(creationDateTime, "dateTimeValue", "Float", Times.getGPSTime());
		appendValueElement(creationDateTime, "isAtomicClockReferenced", "Integer", null);

		// Write the 3D data block
		Element data3D = appendValueElement(root, "data3D", "Vector", null);
		data3D.setAttribute("allowHeterogeneousChildren", "1");
		Element vectorChild = appendValueElement(data3D, "vectorChild", "Structure", null);
		appendValueElement(vectorChild, "guid", "String", "{" + UUID.randomUUID().toString() + "}");
		Element cartesianBounds = appendValueElement(vectorChild, "cartesianBounds", "Structure", null);
		appendValueElement(cartesianBounds, "xMinimum", "Float", bounds.getMinX());
		appendValueElement(cartesianBounds, "xMaximum", "Float", bounds.getMaxX());
		appendValueElement(cartesianBounds, "yMinimum", "Float", bounds.getMinY());
		appendValueElement(cartesianBounds, "yMaximum", "Float", bounds.getMaxY());
		appendValueElement(cartesianBounds, "zMinimum", "Float", bounds.getMinZ());
		appendValueElement(cartesianBounds, "zMaximum", "Float", bounds.getMaxZ());

		// Write the point data element
		Element points = appendValueElement(vectorChild, "points", "CompressedVector", null);
		// fileOffset names the section header, not the first data packet.
		points.setAttribute("fileOffset", "" + position);
		points.setAttribute("recordCount", "" + count);

		// Prototype to describe the point record
		Element prototype = appendValueElement(points, "prototype", "Structure", null);
		appendValueElement(prototype, "cartesianX", "Float", null);
		appendValueElement(prototype, "cartesianY", "Float", null);
		appendValueElement(prototype, "cartesianZ", "Float", null);
		if (useColor) {
			Element red = appendValueElement(prototype, "colorRed", "Integer", null);
			red.setAttribute("minimum", "0");
			red.setAttribute("maximum", "255");
			Element green = appendValueElement(prototype, "colorGreen", "Integer", null);
			green.setAttribute("minimum", "0");
			green.setAttribute("maximum", "255");
			Element blue = appendValueElement(prototype, "colorBlue", "Integer", null);
			blue.setAttribute("minimum", "0");
			blue.setAttribute("maximum", "255");
		}
		if (useIntensity) {
			Element color = appendValueElement(prototype, "intensity", "ScaledInteger", null);
			color.setAttribute("minimum", "0");
			color.setAttribute("maximum", "65535");
			color.setAttribute("scale", "1.5259021896696422E-5");
		}
		// Same type codes as writePacket: type 5 is declared without bounds, type 1 as an Integer
		// from 0 to 1, and any other code throws, as it does there.
		for (PointAttribute attribute : attributes) {
			if (attribute.getType() == 7) {
				appendValueElement(prototype, attribute.getName() + "", "Float", null);
			} else if (attribute.getType() == 6) {
				Element e = appendValueElement(prototype, attribute.getName() + "", "Float", null);
				e.setAttribute("precision", "single");
			} else if (attribute.getType() == 5) {
				appendValueElement(prototype, attribute.getName() + "", "Integer", null);
			} else if (attribute.getType() == 4) {
				Element e = appendValueElement(prototype, attribute.getName() + "", "Integer", null);
				e.setAttribute("minimum", "0");
				e.setAttribute("maximum", "4294967295");
			} else if (attribute.getType() == 3) {
				Element e = appendValueElement(prototype, attribute.getName() + "", "Integer", null);
				e.setAttribute("minimum", "0");
				e.setAttribute("maximum", "65535");
			} else if (attribute.getType() == 2) {
				Element e = appendValueElement(prototype, attribute.getName() + "", "Integer", null);
				e.setAttribute("minimum", "0");
				e.setAttribute("maximum", "255");
			} else if (attribute.getType() == 1) {
				Element e = appendValueElement(prototype, attribute.getName() + "", "Integer", null);
				e.setAttribute("minimum", "0");
				e.setAttribute("maximum", "1");
			} else {
				throw new RuntimeException("E57Writer : Invalid attribute type " + attribute);
			}
		}

		// Write an empty 2D image vector
		Element images2D = appendValueElement(root, "images2D", "Vector", null);
		images2D.setAttribute("allowHeterogeneousChildren", "1");
		return document;
	}

	/**
	 * Writes to location + ".temp" and moves the result onto location once it is complete; it
	 * returns null on completion, and failures surface as exceptions.
	 */
	public static Code writeFile(String location, String originalName, PointCloudProvider source, Properties metadata, ProgressMonitor progress) throws Exception {
		String tempOutputLocation = location + ".temp";

		// Get the source attributes
		PointAttribute[] sourceAttributes = source.getPointAttributes();
		// A provider that reports no attributes is treated as having none.
		if (sourceAttributes == null) {
			sourceAttributes = new PointAttribute[0];
		}
		Message.print("E57Writer", "The source point cloud has " + sourceAttributes.length + " attributes:");
		for (int i = 0; i < sourceAttributes.length; i++) {
			Message.print("E57Writer", "Attribute " + i + " is " + sourceAttributes[i]);
		}

		// Get writing status
		MBoolean useColor = new MBoolean(false);
		MBoolean useIntensity = new MBoolean(false);
		ArrayList<PointAttribute> attributes = new ArrayList<PointAttribute>();
		// Fills useColor, useIntensity and the list of attributes to write from the location,
		// metadata and source.
		StandardWriters.getWriteAttributes(location, metadata, source, useColor, useIntensity, attributes);
		Message.print("E57Writer", "Write color? " + useColor.get());
		Message.print("E57Writer", "Write intensity? " + useIntensity.get());
		// Intensity and colour get their own fixed streams, so their entry is taken out of the
		// generic list to keep each written once; only the first entry with that name is removed.
		if (useIntensity.get()) {
			int index = PointAttribute.listIndexOfName(attributes, StandardAttributes.INTENSITY.getName());
			if (index >= 0) {
				attributes.remove(index);
			}
		}
		if (useColor.get()) {
			int index = PointAttribute.listIndexOfName(attributes, StandardAttributes.COLOR.getName());
			if (index >= 0) {
				attributes.remove(index);
			}
		}

		// Write the other attributes
		Message.print("E57Writer", "Writing " + attributes.size() + " other attributes:");
		for (PointAttribute attribute : attributes) {
			Message.print("E57Writer", "Writing attribute " + attribute);
		}

		// Prepare to write file contents
		Message.print("E57Writer", "Writing E57 file '" + location + "'");
		FileOutputBuffer fout = new FileOutputBuffer(tempOutputLocation);

		Message.print("E57Writer", "Writing header");
		long dataSectionLocation = 0;
		long xmlLocation = 0;
		long xmlSize = 0;
		long fileSize = 0;

		// Write the E57 header, reserving space for values patched later
		byte[] headerBuffer = new byte[48];
		MInteger headerIndex = new MInteger(0);
		EndianWriter.LITTLE.writeBufferByteStringAt(headerBuffer, headerIndex, "ASTM-E57", 8); // "ASTM-E57" 8 bytes
		EndianWriter.LITTLE.writeBufferIntAt(headerBuffer, headerIndex, 1); // Major 4 bytes
		EndianWriter.LITTLE.writeBufferIntAt(headerBuffer, headerIndex, 0); // Minor 4 bytes
		EndianWriter.LITTLE.writeBufferLongAt(headerBuffer, headerIndex, 0); // Placeholder for file size
		EndianWriter.LITTLE.writeBufferLongAt(headerBuffer, headerIndex, 0); // Placeholder for XML offset
		EndianWriter.LITTLE.writeBufferLongAt(headerBuffer, headerIndex, 0); // Placeholder for XML size
		EndianWriter.LITTLE.writeBufferLongAt(headerBuffer, headerIndex, 1024); // Page size
		assert(headerIndex.get() == 48);
		fout.append(headerBuffer, 0, 48);

		MLong totalPoints = new MLong(0);
		SpatialBounds bounds = new SpatialBounds();

		// Write the data chunk
		dataSectionLocation = fout.getStreamPosition();
		Message.print("E57Writer", "Writing point data at " + dataSectionLocation);
		long afterDataLocation = writePoints(fout, source, useColor.get(), useIntensity.get(), attributes, totalPoints, bounds);
		// A physical offset, which counts every page checksum written before it.
		xmlLocation = fout.getStreamPosition();
		Message.print("E57Writer", "Writing XML data at " + xmlLocation);

		// Write the XML section
		Document xml = createDocument(dataSectionLocation, totalPoints.get(), bounds, useColor.get(), useIntensity.get(), attributes);

		// Write XML to memory
		BufferOutputStream xmlOut = new BufferOutputStream();
		XMLDocuments.writeDocument(xml, xmlOut, true);
		// xmlSize is taken before padding, so the zero bytes added to reach a multiple of 4 are
		// written but not counted.
		xmlSize = xmlOut.getSize();
		while ((xmlOut.getSize() & 0x3) != 0) {
			EndianWriter.LITTLE.writeStreamByte(xmlOut, 0);
		}

		// Write XML to file
		fout.append(xmlOut.getBuffer(), 0, xmlOut.getSize());
		Message.print("E57Writer", "Written " + xmlSize + " xml bytes");

		// close pads and flushes the last page, so the position read next is a multiple of 1024
		// and is the file size.
		fout.close();
		fileSize = fout.getStreamPosition();

		// Write the header parts further up
		Message.print("E57Writer", "Patching headers");
		TrackedRandomAccessFile raf = new TrackedRandomAccessFile(tempOutputLocation, "rw");
		RandomAccessFileOutputStream rout = new RandomAccessFileOutputStream(raf);

		// Offsets 16, 24 and 32 follow the 8-byte signature and two 4-byte version numbers; offset
		// 56 is the first long of the section header, which starts at 48.
		raf.seek(16);
		EndianWriter.LITTLE.writeStreamLong(rout, fileSize);
		EndianWriter.LITTLE.writeStreamLong(rout, xmlLocation);
		EndianWriter.LITTLE.writeStreamLong(rout, xmlSize);
		raf.seek(56);
		EndianWriter.LITTLE.writeStreamLong(rout, afterDataLocation);

		// Compute a checksum for the page
		byte[] checksumBuffer = new byte[1020];
		raf.seek(0);
		raf.read(checksumBuffer, 0, checksumBuffer.length);
		CRC32C checksum = new CRC32C();
		checksum.update(checksumBuffer, 0, checksumBuffer.length);

		EndianWriter.BIG.writeStreamInt(rout, (int)checksum.getValue());
		raf.close();

		// Rename the temporary output into place
		Message.print("E57Writer", "Renaming temporary file");
		// Any existing file at location is deleted before the temporary file is renamed onto it.
		File oldFile = new File(location);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		File newFile = new File(tempOutputLocation);
		newFile.renameTo(oldFile);
		Message.print("E57Writer", "Done");

		return null;
	}
}
