/*
 * Decodes LAS point records of format 10, whose 67 fixed bytes hold the following fields:
 * coordinates, intensity, two-byte flags, classification, user data, a two-byte scan angle and the
 * source id. They continue with GPS time, red, green, blue and near-infrared values, and the
 * waveform packet fields, and any extra attributes follow. readPoints seeks to the first requested
 * record under the reader's lock and copies each record into a reused buffer. It fills one reused
 * CloudPoint with the attribute values and a packed color, then passes the points the reader
 * accepts to the processor. The descriptors come from formats 0, 1, 2, 4 and 8.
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

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class PointRecordFormat10 {
	
	/**
	 * The order follows the byte order of the record and the values array in readPoints, so index
	 * c of each refers to the same field. Unlike format 0, user data comes before the scan angle
	 * here.
	 */
	public final static PointAttribute[] ATTRIBUTES = {PointRecordFormat0.INTENSITY, PointRecordFormat0.FLAGS2, PointRecordFormat0.CLASSIFICATION, PointRecordFormat0.USER_DATA, PointRecordFormat0.SCAN_ANGLE, PointRecordFormat0.POINT_SOURCE_ID, PointRecordFormat1.GPS_TIME, PointRecordFormat2.RED, PointRecordFormat2.GREEN, PointRecordFormat2.BLUE, PointRecordFormat8.NIR, PointRecordFormat4.WAVE_PACKET_DESCRIPTOR_INDEX, PointRecordFormat4.BYTE_OFFSET_TO_WAVEFORM_DATA, PointRecordFormat4.WAVEFORM_PACKET_SIZE, PointRecordFormat4.RETURN_POINT_WAVEFORM_LOCATION, PointRecordFormat4.XT, PointRecordFormat4.YT, PointRecordFormat4.ZT};
		
	private PointRecordFormat10() {}

	static void readPoints(final LASReader lasReader, long startIndex, final long count, final PointCloudProcessor cloudProcessor) throws Exception {
		HeaderRecord header = lasReader.getHeaderRecord();
		PointAttribute[] atts = header.addExtraAttributes(ATTRIBUTES);
		CloudPoint cp = new CloudPoint();
		AttributeValue avIntensity = new AttributeValue();
		AttributeValue avFlags = new AttributeValue();
		AttributeValue avClass = new AttributeValue();
		AttributeValue avUserData = new AttributeValue();
		AttributeValue avScanAngle = new AttributeValue();
		AttributeValue avPointSourceId = new AttributeValue();
		AttributeValue avGpsTime = new AttributeValue();
		AttributeValue avColorR = new AttributeValue();
		AttributeValue avColorG = new AttributeValue();
		AttributeValue avColorB = new AttributeValue();
		AttributeValue avColorNir = new AttributeValue();
		AttributeValue avwavePacketDescriptorIndex = new AttributeValue();
		AttributeValue avbyteOffsetToWaveformData = new AttributeValue();
		AttributeValue avwaveformPacketSize = new AttributeValue();
		AttributeValue avreturnPointWaveformLocation = new AttributeValue();
		AttributeValue avXt = new AttributeValue();
		AttributeValue avYt = new AttributeValue();
		AttributeValue avZt = new AttributeValue();
		AttributeValue[] values = header.addExtraAttributeValues(new AttributeValue[]{avIntensity, avFlags, avClass, avUserData, avScanAngle, avPointSourceId, avGpsTime, avColorR, avColorG, avColorB, avColorNir, avwavePacketDescriptorIndex, avbyteOffsetToWaveformData, avwaveformPacketSize, avreturnPointWaveformLocation, avXt, avYt, avZt});
		
		// At least 67 bytes so every fixed offset can be read. Bytes past a shorter record stay
		// zero, so those fields read as zero.
		byte[] buffer = new byte[Numbers.maxInt(header.pointDataRecordLength, 67)];
		for(int i=0; i<buffer.length; i++)
			buffer[i] = (byte)0;

		// The reader's input has one shared seek position, so the seek and all reads stay inside
		// the lock.
		synchronized (lasReader.getLock()) {
			RandomItemInput input = lasReader.getInput();
			// For example, point data at byte 375, 67-byte records and startIndex 2 put the first
			// read at byte 509.
			input.seek(header.offsetToPointData + startIndex * header.pointDataRecordLength);
			InputStream instr = new BufferedInputStream(input.getInputStream(), 64*1024);
			
			for(long i=0; i<count; i++) {
				
				for(int b=0; b<header.pointDataRecordLength; b++)
					buffer[b] = (byte)instr.read();

				cp.setX(header.xFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 0)));
				cp.setY(header.yFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 4)));
				cp.setZ(header.zFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 8)));
				avIntensity.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 12));
				// The flags are two bytes here, so classification moves from byte 15 in format 0
				// to byte 16. The point source id moves from 18 to 20 because the scan angle also
				// takes two bytes.
				avFlags.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 14));
				avClass.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 16));
				avUserData.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 17));
				avScanAngle.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 18));
				avPointSourceId.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 20));
				avGpsTime.setFloat8(EndianReader.LITTLE.readBufferDouble(buffer, 22));
				// Red, green, blue and near-infrared are two-byte values in bytes 30 to 37.
				avColorR.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 30));
				avColorG.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 32));
				avColorB.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 34));
				avColorNir.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 36));
				
				// waveform packet fields follow the NIR value and end at byte 67
				avwavePacketDescriptorIndex.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 38));
				// The waveform data offset is an eight-byte long in bytes 39 to 46 and the packet
				// size is a four-byte int in bytes 47 to 50. Four floats then fill bytes 51 to 66.
				avbyteOffsetToWaveformData.setInt8(EndianReader.LITTLE.readBufferLong(buffer, 39));
				avwaveformPacketSize.setInt4(EndianReader.LITTLE.readBufferInt(buffer, 47));
				avreturnPointWaveformLocation.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 51));
				avXt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 55));
				avYt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 59));
				avZt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 63));
				
				// Extra attributes start at byte 67, and each advances the offset by its type's
				// byte size. For example, two extra 2-byte attributes occupy bytes 67 to 68 and 69
				// to 70.
				int offset = 67;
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
				// The color is packed from red, green and blue using the reader's color sample
				// size. Near-infrared remains only in the attribute values.
				cp.setColor(PointRecordFormat2.packColor(avColorR.getInt2(), avColorG.getInt2(), avColorB.getInt2(), lasReader.getColorSampleSize()));
				cp.setIndex(startIndex);
				
				// cp is refilled for each record, so processors must copy anything they keep.
				// startIndex advances even for rejected points, so indices stay record numbers.
				if(lasReader.containsPoint(cp))
					cloudProcessor.processPoint(cp);
				
				startIndex++;
			}
			instr.close();
		}	
	}
}
