package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * Writer of LAS files (header version 1.2, point formats 0 to 3).
 * The only VLR written is the one created for the CRS, if any.
 * 
 */
public final class LASWriter {

	/**
	 * Disabled constructor.
	 */
	private LASWriter() {
		// Do nothing
	}
	
	/**
	 * Write a point cloud in a file using the LAS format.
	 * This method chooses the point format from the color and gps-time data of the provider, writes the points,
	 * then patches the file header with the number of points, the spatial offset and the spatial bounds.
	 * @param pointCloudFileName Output file name.
	 * @param srs Name of the spatial reference system used by points in the input point cloud.
	 * @param provider Input point cloud data provider.
	 * @param props Not used.
	 * @param progress Progress monitor (can be null).
	 * @return Always null.
	 * @throws Exception If a problem occurred during the computation.
	 */
	public static Code writeFile(String pointCloudFileName, String srs, PointCloudProvider provider, Properties props, ProgressMonitor progress) throws Exception {
		Message.print("LASWriter", "Writing LAS file '" + pointCloudFileName + "'");
		
		// Geographic coordinates need a finer scale
		Message.print("LASWriter", "The CRS is '" + srs + "'");
		CRS config = CRS.getCRS(srs);
		boolean isProjeted = config.isGeoGraphic();
		Message.print("LASWriter", "Geographic? " + isProjeted);
		
		// Open the output stream
		GregorianCalendar cal = new GregorianCalendar();
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		BufferedOutputStream stream = new BufferedOutputStream(new TrackedFileOutputStream(pointCloudFileName), 1024 * 1024); // 1M buffer
		
		// Get point properties
		boolean hasColor = provider.hasPointData(StandardAttributes.COLOR.getName());
		boolean hasGps = provider.hasPointData(StandardAttributes.GPS_TIME.getName());
		Message.print("LASWriter", "Has color? " + hasColor);
		Message.print("LASWriter", "Has gps-time? " + hasGps);
		int pid = 0;
		// Format 3 carries both color and gps-time, 2 color only, 1 gps-time only, and 0 neither.
		if (hasColor && hasGps) {
			pid = 3;
		} else if (hasColor) {
			pid = 2;
		} else if (hasGps) {
			pid = 1;
		}
		Message.print("LASWriter", "The point record format is " + pid);
		
		// Create a VLR=WKT if necessary
		ArrayList<VariableLengthRecord> vlrs = new ArrayList<VariableLengthRecord>();
		VariableLengthRecord wkt = VariableLengthRecord.createWktRecord(srs);
		// When the CRS gives no WKT record, the file has no VLR at all.
		if (wkt != null) {
			vlrs.add(wkt);
		}
		
		// Write the header
		HeaderRecord header = new HeaderRecord();
		header.fileSignature = 1179861324; // "LASF"
		header.fileSourceID = 0;
		header.globalEncoding = 0;
		header.projectID1 = 0;
		header.projectID2 = 0;
		header.projectID3 = 0;
		header.projectID4 = 0l;
		header.versionMajor = 1;
		header.versionMinor = 2;
		header.systemIdentifier = HeaderRecord.toFixedBytes("", 32);
		header.generatingSoftware = HeaderRecord.toFixedBytes("ExampleSoft", 32);	
		header.fileCreationDayOfYear = day;
		header.fileCreationYear = year;
		header.headerSize = 227;
		// Point data starts after the header and every VLR, each of which adds its fixed header
		// size plus its payload length.
		header.offsetToPointData = header.headerSize;
		header.variableLengthRecords = vlrs.toArray(new VariableLengthRecord[0]);
		for (VariableLengthRecord vlr : header.variableLengthRecords) {
			header.offsetToPointData += VariableLengthRecord.getHeaderByteSize(false) + (int) vlr.getRecordLength();
		}
		header.numberOfVLR = header.variableLengthRecords.length;
		header.pointDataFormatID = pid;
		header.pointDataRecordLength = PointRecordFormat.getDefaultRecordSize(pid);
		// Left at zero here. The real count is patched into the file once all points are written.
		header.numberOfPointRecords = 0;
		header.numberOfPointsByReturn = new int[5];
						
		// Scale of 0.001, divided by 100000 for geographic coordinates
		header.xScale = 0.001;
		// For a geographic CRS, x and y use 0.001 / 100000 = 1e-8, while z always keeps 0.001.
		if (isProjeted) {
			header.xScale /= 100000;
		}
		header.yScale = 0.001;
		if (isProjeted) {
			header.yScale /= 100000;
		}
		header.zScale = 0.001;
		
		// Offset must be set after reading 1st point and before the 1st call to writePoint()
		header.xOffset = 0;
		header.yOffset = 0;
		header.zOffset = 0;
		header.maxX = 0;
		header.minX = 0;
		header.maxY = 0;
		header.minY = 0;
		header.maxZ = 0;
		header.minZ = 0;				
		header.startOfWaveformDataPacketRecord = 0l;
		HeaderRecord.write(stream, header);
		
		// Write all points
		Message.print("LASWriter", "Writing all points");
		if (progress != null) {
			progress.newIndeterminateTask("Writing all points");
		}
		Coord3dDouble offset = null;
		SpatialBounds bounds = new SpatialBounds();
		long np = 0;
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) {
			// The first point becomes the offset. It is set in the header before that point's own
			// writePoint call, so stored coordinates are relative to it.
			if (offset == null) {
				offset = new Coord3dDouble(point.getX(), point.getY(), point.getZ());
				header.xOffset = offset.getX();
				header.yOffset = offset.getY();
				header.zOffset = offset.getZ();
			}
			bounds.addXYZ(point.getX(), point.getY(), point.getZ());
			++np;
			if (pid == 0) {
				PointRecordFormat0.writePoint(stream, header, point);
			} else if (pid == 1) {
				PointRecordFormat1.writePoint(stream, header, point);
			} else if (pid == 2) {
				PointRecordFormat2.writePoint(stream, header, point);
			} else if (pid == 3) {
				PointRecordFormat3.writePoint(stream, header, point);
			} else {
				throw new RuntimeException("LASWriter : Cannot write point format " + pid);
			}
			if (np % 100000 == 0) {
				Message.print("LASWriter", "Written " + np + " points");
			}
		} 
		// Closed before patching so that every buffered byte is in the file when updateHeader
		// rewrites the header.
		stream.close();
		
		// Store data in the header file
		Message.print("LASWriter", "Written all " + np + " points");	
		// With no points, the offset and the bounds fall back to zero values, and the file holds
		// only a header and the VLRs.
		if (offset == null) {
			offset = new Coord3dDouble(0, 0, 0);
		}
		if (bounds.isInvalid()) {
			bounds = SpatialBounds.fromXYZ(0, 0, 0, 0, 0, 0);
		} 
		Message.print("LASWriter", "The spatial offset is (" + offset.getX() + "," + offset.getY() + "," + offset.getZ() + ")");
		Message.print("LASWriter", "The spatial extent is (" + bounds.getSizeX() + "," + bounds.getSizeY() + "," + bounds.getSizeZ() + ")");
		Message.print("LASWriter", "Patching the header");
		HeaderRecord.updateHeader(pointCloudFileName, np, offset, bounds);
		Message.print("LASWriter", "Done");
		return null;
	}
}
