/*
 * Decodes and encodes 20-byte LAS point records of format 0. Each record holds three scaled
 * integer coordinates, an intensity and five one- or two-byte fields, followed by any extra
 * attributes that the header declares. readPoints seeks the reader's input to the first requested
 * record and copies each record into a reused buffer. It then fills one reused CloudPoint with
 * attribute values and passes the points the reader accepts to the processor. The descriptors
 * declared here are also used by the other record formats.
 */
package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PointRecordFormat0 {

	public final static PointAttribute INTENSITY = new PointAttribute("Intensity", 3, "The intensity value is the integer representation of the pulse return magnitude.").setStandardAttribute(true);
	public final static PointAttribute FLAGS = new PointAttribute("Flags", 2, "Return Number + Number of Returns + Scan Direction Flag + Edge of Flight Line");
	public final static PointAttribute FLAGS2 = new PointAttribute("Flags2", 3, "Return Number + Number of Returns + Classification Flags + Scanner Channel + Scan Direction Flag + Edge of Flight Line");
	public final static PointAttribute CLASSIFICATION = new PointAttribute("Classification", 2, "This filed represents the class attributes of a point.");
	public final static PointAttribute SCAN_ANGLE_RANK = new PointAttribute("ScanAngleRank", 2, "The Scan Angle Rank is the angle at which the laser point was output from the laser system including the roll of the aircraft");
	public final static PointAttribute USER_DATA = new PointAttribute("UserData", 2, "This field may be used at the user's discretion.");
	public final static PointAttribute SCAN_ANGLE = new PointAttribute("ScanAngle", 3, "The Scan Angle is a signed short that represents the rotational position of the emitted laser pulse with respect to the vertical of the coordinate system of the data");
	public final static PointAttribute POINT_SOURCE_ID = new PointAttribute("PointSourceID", 3, "This value indicates the file from which this point originated.");
	/**
	 * The order matches the values array built in readPoints slot by slot, so index c of one
	 * describes index c of the other. FLAGS2 and SCAN_ANGLE are not listed because format 10 uses
	 * them instead.
	 */
	public final static PointAttribute[] ATTRIBUTES = new PointAttribute[]{INTENSITY, FLAGS, CLASSIFICATION, SCAN_ANGLE_RANK, USER_DATA, POINT_SOURCE_ID};
		
	private PointRecordFormat0() {}

	/**
	 * Reads count consecutive records, starting at record number startIndex, and passes each point
	 * that lasReader.containsPoint accepts to cloudProcessor.
	 */
	static void readPoints(final LASReader lasReader, long startIndex, final long count, final PointCloudProcessor cloudProcessor) throws Exception {
		HeaderRecord header = lasReader.getHeaderRecord();
		PointAttribute[] atts = header.addExtraAttributes(ATTRIBUTES);
		CloudPoint cp = new CloudPoint();
		AttributeValue avIntensity = new AttributeValue();
		AttributeValue avFlags = new AttributeValue();
		AttributeValue avClass = new AttributeValue();
		AttributeValue avScanAngle = new AttributeValue();
		AttributeValue avUserData = new AttributeValue();
		AttributeValue avPointSourceId = new AttributeValue();
		AttributeValue[] values = header.addExtraAttributeValues(new AttributeValue[]{avIntensity, avFlags, avClass, avScanAngle, avUserData, avPointSourceId});
		
		// The buffer is at least 20 bytes so the fixed offsets below can always be read. When a
		// record is shorter, the bytes past its length stay zero and the matching fields read as
		// zero.
		byte[] buffer = new byte[Numbers.maxInt(header.pointDataRecordLength, 20)];
		for(int i=0; i<buffer.length; i++)
			buffer[i] = (byte)0;
		
		// The seek position of the reader's input is shared, so the seek and every record read run
		// under the reader's lock.
		synchronized (lasReader.getLock()) {
			RandomItemInput input = lasReader.getInput();
			// Records have a fixed length, so record n starts at offsetToPointData + n *
			// pointDataRecordLength. For example, offset 227, length 20 and startIndex 5 give byte
			// 327.
			input.seek(header.offsetToPointData + startIndex * header.pointDataRecordLength);
			InputStream instr = new BufferedInputStream(input.getInputStream(), 64*1024);
			
			for(long i=0; i<count; i++) {
				
				for(int b=0; b<header.pointDataRecordLength; b++)
					buffer[b] = (byte)instr.read();
				
				cp.setX(header.xFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 0)));
				cp.setY(header.yFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 4)));
				cp.setZ(header.zFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 8)));
				avIntensity.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 12));
				avFlags.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 14));
				avClass.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 15));
				avScanAngle.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 16));
				avUserData.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 17));
				avPointSourceId.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 18));

				// Extra attributes follow the 20 fixed bytes, in the order the header appended
				// them after ATTRIBUTES. With one extra 4-byte attribute and a 24-byte record,
				// that attribute is read from bytes 20 to 23.
				int offset = 20;
				for(int c=ATTRIBUTES.length; c<atts.length; c++) {
					PointAttribute at = atts[c];
					AttributeValue av = values[c];
					AttributeValue.readFromBufferTo(buffer, offset, at.getType(), av);
					av.sanitize();
					offset += PointAttributeType.getTypeByteSize(at.getType());
				}

				//Force values replacement
				cp.setAttributes(atts, values);
				cp.setIntensity(avIntensity.getInt2());
				cp.setIndex(startIndex);

				// The same CloudPoint is refilled for every record, so a processor that keeps it
				// after processPoint returns sees it overwritten by the next record.
				if (lasReader.containsPoint(cp)) {
					cloudProcessor.processPoint(cp);
				}
				
				// The index advances for rejected points too, so each point's index stays its
				// record number.
				startIndex++;
			}
			instr.close();
		}	
	}
	
	/**
	 * Writes one 20-byte record at the output's current position. X, Y and Z go through the
	 * header's xToIndex family as little-endian ints, followed by a two-byte intensity and six
	 * bytes of fixed fields.
	 */
	static void writePoint(final OutputStream output, final HeaderRecord header, final CloudPoint cp) throws Exception {
		EndianWriter.LITTLE.writeStreamInt(output, header.xToIndex(cp.getX()));
		EndianWriter.LITTLE.writeStreamInt(output, header.yToIndex(cp.getY()));
		EndianWriter.LITTLE.writeStreamInt(output, header.zToIndex(cp.getZ()));
		int intens = cp.getIntensity();
		//TODO write extra point attributes (if any)
		EndianWriter.LITTLE.writeStreamShort(output, intens);
		EndianWriter.LITTLE.writeStreamByte(output, 0);//flags
		EndianWriter.LITTLE.writeStreamByte(output, 0);//classification
		EndianWriter.LITTLE.writeStreamByte(output, 0);//scan angle
		EndianWriter.LITTLE.writeStreamByte(output, 0);//user
		EndianWriter.LITTLE.writeStreamShort(output, 0);//source id
	}

	
	
}
