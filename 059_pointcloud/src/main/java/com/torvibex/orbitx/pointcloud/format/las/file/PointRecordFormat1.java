/*
 * Decodes and encodes 28-byte LAS point records of format 1, which use the format 0 layout
 * followed by an eight-byte GPS time. readPoints takes the same path as format 0: it seeks under
 * the reader's lock, copies each record into a reused buffer, fills one reused CloudPoint and
 * passes accepted points to the processor. writePoint emits the 28 fixed bytes and takes the GPS
 * time from the point's named attribute.
 */
package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PointRecordFormat1 {
	
	/**
	 * This is the standard GPS time attribute with its description set here. Format 10 lists it as
	 * well.
	 */
	public final static PointAttribute GPS_TIME = StandardAttributes.GPS_TIME.setDescription("The GPS Time is the double floating point time tag value at which the point was acquired.");
	/**
	 * Same order as format 0 with GPS_TIME last, matching the values array in readPoints slot by
	 * slot.
	 */
	public final static PointAttribute[] ATTRIBUTES = new PointAttribute[]{PointRecordFormat0.INTENSITY, PointRecordFormat0.FLAGS, PointRecordFormat0.CLASSIFICATION, PointRecordFormat0.SCAN_ANGLE_RANK, PointRecordFormat0.USER_DATA, PointRecordFormat0.POINT_SOURCE_ID, GPS_TIME};
	
	private PointRecordFormat1() {}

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
		AttributeValue avGpsTime = new AttributeValue();
		AttributeValue[] values = header.addExtraAttributeValues(new AttributeValue[]{avIntensity, avFlags, avClass, avScanAngle, avUserData, avPointSourceId, avGpsTime});
		
		// At least 28 bytes, so the GPS time in bytes 20 to 27 can be read even from a shorter
		// record, whose missing bytes read as zero.
		byte[] buffer = new byte[Numbers.maxInt(header.pointDataRecordLength, 28)];
		for(int i=0; i<buffer.length; i++)
			buffer[i] = (byte)0;
                             
		synchronized (lasReader.getLock()) {
			RandomItemInput input = lasReader.getInput();
			// For example, with point data at byte 1000 and 28-byte records, startIndex 3 starts
			// reading at byte 1084.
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
                                // The GPS time is a little-endian double in bytes 20 to 27,
                                // directly after the format 0 fields.
                                avGpsTime.setFloat8(EndianReader.LITTLE.readBufferDouble(buffer, 20));

				// Extra attributes start after the 28 fixed bytes, and each advances the offset by
				// its type's byte size.
				int offset = 28;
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

				// cp is one object refilled for each record, so processors must copy anything they
				// keep. startIndex still advances for rejected points.
				if (lasReader.containsPoint(cp)) {
					cloudProcessor.processPoint(cp);
				}
				
				startIndex++;
			}
			instr.close();
		}	
	}
	
	/**
	 * Writes one 28-byte record: scaled coordinates, intensity, six bytes of fixed fields, then
	 * the GPS time as a little-endian double.
	 */
	static void writePoint(final OutputStream output, final HeaderRecord header, final CloudPoint cp) throws Exception {
		EndianWriter.LITTLE.writeStreamInt(output, header.xToIndex(cp.getX()));
		EndianWriter.LITTLE.writeStreamInt(output, header.yToIndex(cp.getY()));
		EndianWriter.LITTLE.writeStreamInt(output, header.zToIndex(cp.getZ()));
		int intens = cp.getIntensity();
		// A point may carry no GPS time attribute, so the lookup by name can return null. In that
		// case the standard default value is written.
		AttributeValue avGpsTime = cp.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName());
		if(avGpsTime==null)
			avGpsTime = StandardAttributes.DEFAULT_GPS_TIME;
		//TODO write extra point attributes (if any)
		EndianWriter.LITTLE.writeStreamShort(output, intens);
		EndianWriter.LITTLE.writeStreamByte(output, 0);//flags
		EndianWriter.LITTLE.writeStreamByte(output, 0);//classification
		EndianWriter.LITTLE.writeStreamByte(output, 0);//scan angle
		EndianWriter.LITTLE.writeStreamByte(output, 0);//user
		EndianWriter.LITTLE.writeStreamShort(output, 0);//source id
		EndianWriter.LITTLE.writeStreamDouble(output, avGpsTime.getFloat8());//gps time
	}

	
 
}
