package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.transform.SortedStreamDataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.index.IndexFile;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.CountedOutputStream;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/** This class allows to write a data set to an OVT file */
public final class DataSetWriter {

	/** Writes a spatial bounds object to the specified output */
	private static void writeBounds(ItemOutput output,
			SpatialBounds bounds) throws Exception {
		// Bounds that are not valid are written as min 0 and max -1 on each axis; either way six
		// doubles (48 bytes) are written, so records keep a fixed size.
		if (bounds.isValid()) {
			output.writeDouble(bounds.getMinX());
			output.writeDouble(bounds.getMinY());
			output.writeDouble(bounds.getMinZ());
			output.writeDouble(bounds.getMaxX());
			output.writeDouble(bounds.getMaxY());
			output.writeDouble(bounds.getMaxZ());
		}
		else {
			output.writeDouble(0);
			output.writeDouble(0);
			output.writeDouble(0);
			output.writeDouble(-1);
			output.writeDouble(-1);
			output.writeDouble(-1);
		}
	}

	/**
	 * Appends all the data from an input file to a binary output stream.
	 *
	 * @param outputStream The stream to write data to
	 * @param path The path of the file to copy data from
	 * @param buffer A buffer to use for copying data
	 */
	private static void appendFile(OutputStream outputStream,
			String path, byte[] buffer) throws Exception {
		int length;
		InputStream inputStream;
		inputStream = FileSystem.openInputStream(path);
		// Reads at most 65536 bytes per call, so the buffer must hold at least that many; the
		// writer's transfer buffer is exactly that size.
		while ((length = inputStream.read(buffer, 0, 65536)) > 0) {
			outputStream.write(buffer, 0, length);
		}
		inputStream.close();
	}

	/**
	 * Writes a data set to the specified OVT file.
	 *
	 * @param path The path to the target file
	 * @param blockSize Ignored: the block size is taken from the
	 *                  "BlockSize" writing parameter
	 * @param dataSet The data set to write to the target file
	 * @param writingParameters A set of parameters used for writing the file
	 * @param progressMonitor An optional progress monitor to indicate progress
	 */
	public static void writeFile(String path, int blockSize,
			StreamDataSet dataSet, Properties writingParameters,
			ProgressMonitor progressMonitor) throws Exception {
		// Version 3 by default, 2 when the "ovt.writer.old" setting is true; from version 2
		// identifiers and model object counts are written as longs.
		int version = 3;
		if (Settings.get("ovt.writer.old", "false").equalsIgnoreCase("true")) {
			version = 2;
		}
		Message.print("DataSetWriter", "Writing OVT file '" + path +
				"' (version " + version + ")");
		// All data goes to path.part and is renamed to path only after the header offsets are
		// final.
		String finalPath = path, temporaryPath = path + ".part";
		if (writingParameters == null) writingParameters = new Properties();
		boolean doSpatialSort = writingParameters.getProperty(
				"SpatialSort", "true").equalsIgnoreCase("true"),
			doAttributeIndex = writingParameters.getProperty(
				"AttributeIndex", "true").equalsIgnoreCase("true");
		if (!doSpatialSort) {
			Message.print("DataSetWriter", "Not using spatial sort");
		}
		if (!doAttributeIndex) {
			Message.print("DataSetWriter", "Not writing attribute index");
		}
		// The datamodel is not saved all at once, but one model at a time.
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
		// Use buffers to optimize IO operations
		ByteArrayOutput spatialBuffer = new ByteArrayOutput(new byte[4096],
				"ovt-spatial-buffer");
		ByteArrayOutput attributeBuffer = new ByteArrayOutput(new byte[4096],
				"ovt-attribute-buffer");
		byte[] transferBuffer = new byte[65536];
		// Create the main stream and the block content stream
		CountedOutputStream mainStream = new CountedOutputStream(
				new BufferedOutputStream(FileSystem.openOutputStream(
						temporaryPath), 16384));
		ItemOutput mainOutput = new OutputStreamWrapper(mainStream,
				temporaryPath);
		String spatialFilePath = temporaryPath + "_spatial";
		String attributeFilePath = temporaryPath + "_attribute";
		// Header layout: 4 magic bytes, the flag and version shorts, three longs at offsets 8, 16
		// and 24, then the block size int at 32.
		mainOutput.write('O');
		mainOutput.write('V');
		mainOutput.write('T');
		mainOutput.write('!');
		// Prepare the exported flag for the global file
		int exportedFlag = 0;
		if (Resources.hasExportRestrictions(Resources.getLicenseType())) {
			exportedFlag = FileFormatReader.applyLicense(exportedFlag);
		}
		mainOutput.writeShort((short) exportedFlag);
		mainOutput.writeShort((short) version);
		// Placeholders for the 3 offsets, rewritten once they are known
		long modelTableOffset = 0;
		long attributeIndexOffset = 0;
		long fileSize = 0;
		// Zero placeholders, rewritten at offset 8 through random access once the stream is
		// closed.
		mainOutput.writeLong(modelTableOffset);
		mainOutput.writeLong(attributeIndexOffset);
		mainOutput.writeLong(fileSize);
		// Get, save and print the block size
		blockSize = Integer.parseInt(writingParameters.getProperty(
				"BlockSize", "200"));
		Message.print("DataSetWriter", "Block size is " + blockSize);
		mainOutput.writeInt(blockSize);
		long[] sectionOffsets = new long[modelDefinitions.length];
		long[] attributeOffsets = new long[modelDefinitions.length];
		long[] blockTableOffsets = new long[modelDefinitions.length];
		long[] sectionSizes = new long[modelDefinitions.length];
		long[] spatialOffsets = new long[modelDefinitions.length];
		long objectCount[] = new long[modelDefinitions.length];
		SpatialBounds[] modelBounds = new SpatialBounds[modelDefinitions.length];
		// Sort the data set spatially if requested
		StreamDataSet streamDataSet = dataSet;
		// With sorting on, models are read from the sorted wrapper rather than the data set
		// directly.
		if (doSpatialSort) streamDataSet = new SortedStreamDataSet(dataSet);
		int modelIndex;
		Message.print("DataSetWriter", "Writing " +
				modelDefinitions.length + " models");
		// Cancellation is checked before each model and again after its temporary files are
		// closed.
		for (modelIndex = 0; modelIndex < modelDefinitions.length &&
				(progressMonitor == null || !progressMonitor.shouldCancel());
				modelIndex++) {
			boolean hasZ, hasM;
			ModelDefinition modelDefinition;
			modelDefinition = modelDefinitions[modelIndex];
			CoordinateModel coordinateModel =
				modelDefinition.getCoordinateModel();
			hasZ = coordinateModel.hasComponent("z");
			hasM = coordinateModel.hasComponent("m");
			// A model section starts with what ModelWriter writes to mainOutput, then the spatial
			// data, the attribute data and the block table.
			sectionOffsets[modelIndex] = mainStream.getCount();
			// The temporary files reuse the same two names for every model and are deleted once
			// appended.
			CountedOutputStream spatialStream = new CountedOutputStream(
					new BufferedOutputStream(FileSystem.openOutputStream(
							spatialFilePath), 16384));
			CountedOutputStream attributeStream = new CountedOutputStream(
					new BufferedOutputStream(FileSystem.openOutputStream(
							attributeFilePath), 16384));
			OutputStreamWrapper spatialOutput =
				new OutputStreamWrapper(spatialStream, spatialFilePath);
			OutputStreamWrapper attributeOutput =
				new OutputStreamWrapper(attributeStream, attributeFilePath);
			Long objectCount2 = null;
			// Parse the "ObjectCount" parameter of this model, if any
			String modelObjectCount = writingParameters.getProperty(
					"ObjectCount." + modelDefinition.getId(), "");
			if (modelObjectCount.length() != 0) {
				// A non-empty value must parse as a long, or NumberFormatException is thrown.
				objectCount2 = new Long(modelObjectCount);
			}
			ArrayList blockDefinitions;
			modelBounds[modelIndex] = new SpatialBounds();
			blockDefinitions = new ArrayList(1000);
			Message.print("DataSetWriter", "Writing model " +
					modelDefinition.getId());
			if (progressMonitor != null) {
				progressMonitor.newIndeterminateTask(
						"Writing model " + modelDefinition.getId());
			}
			// Finally write the model to the temporary files
			objectCount[modelIndex] = ModelWriter.writeModel(version,
					blockSize, blockDefinitions, mainOutput,
					spatialStream, spatialOutput, spatialBuffer,
					attributeStream, attributeOutput, attributeBuffer,
					streamDataSet, modelDefinition, hasZ, hasM, 
					modelBounds[modelIndex], progressMonitor);
			Message.print("DataSetWriter", "Written " + objectCount[modelIndex]
					+ " objects (" + blockDefinitions.size() + " blocks)");
			// Close the temporary files before copying them
			spatialStream.close();
			attributeStream.close();
			// Check for model writing cancellation
			if (progressMonitor != null && progressMonitor.shouldCancel()) break;
			// Now copy the spatial and descriptive data sections from the
			// temporary files to the main file, in two sections
			long sectionOffset = mainStream.getCount();
			// Store the position of the spatial section
			spatialOffsets[modelIndex] = sectionOffset;
			Message.print("DataSetWriter", "Appending spatial section " +
					"to main file");
			if (progressMonitor != null) {
				progressMonitor.newIndeterminateTask("Appending spatial " +
						"section of model " + modelDefinition.getId());
			}
			appendFile(mainStream, spatialFilePath, transferBuffer);
			// Destroy the file
			FileSystem.deleteFile(spatialFilePath);
			// Write the attribute data section
			long attributeOffset = mainStream.getCount();
			// Store the position of the attribute section
			attributeOffsets[modelIndex] = attributeOffset;
			Message.print("DataSetWriter", "Appending attribute section " +
					"to main file");
			if (progressMonitor != null) {
				progressMonitor.newIndeterminateTask("Appending attribute " +
						"section of model " + modelDefinition.getId());
			}
			appendFile(mainStream, attributeFilePath, transferBuffer);
			// Destroy the file
			FileSystem.deleteFile(attributeFilePath);
			// Write the block table of this model
			// 76 = 8 (long) + 8 (long) + 4 (int) + 4 (int) + 4 (int) + 6 * 8 (double)
			long blockTableOffset = mainStream.getCount();
			// Store the position of the block table
			blockTableOffsets[modelIndex] = blockTableOffset;
			Message.print("DataSetWriter", "Writing block-table at " +
					blockTableOffset);
			for (int i = 0; i < blockDefinitions.size(); i++) {
				BlockDefinition definition =
					(BlockDefinition) blockDefinitions.get(i);
				// Block offsets are relative to the temporary files; adding the section starts
				// makes them the absolute positions BlockReader reads from.
				mainOutput.writeLong(sectionOffset +
						definition.getSpatialOffset());
				mainOutput.writeLong(attributeOffset +
						definition.getAttributeOffset());
				mainOutput.writeInt(definition.getSpatialSize());
				mainOutput.writeInt(definition.getAttributeSize());
				mainOutput.writeInt(definition.getObjectCount());
				// Each record is 8 + 8 + 4 + 4 + 4 + 48 = 76 bytes, the size readIndex expects per
				// block.
				writeBounds(mainOutput, definition.getBounds());
			}
			// Size of the whole model section
			sectionSizes[modelIndex] = mainStream.getCount() -
				sectionOffsets[modelIndex];
		}
		// Write the model table at the end of the file
		long offset = mainStream.getCount();
		modelTableOffset = offset;
		Message.print("DataSetWriter", "Writing model table at " + offset);
		// The table lists every model, including any skipped by a cancel; each entry is five
		// longs, the object count and six doubles, so 96 bytes from version 2.
		mainOutput.writeInt(modelDefinitions.length);
		for (modelIndex = 0; modelIndex < modelDefinitions.length;
				modelIndex++) {
			mainOutput.writeLong(sectionOffsets[modelIndex]);
			mainOutput.writeLong(spatialOffsets[modelIndex]);
			mainOutput.writeLong(attributeOffsets[modelIndex]);
			mainOutput.writeLong(blockTableOffsets[modelIndex]);
			mainOutput.writeLong(sectionSizes[modelIndex]);

			// If version 2 or higher, write the object count on a long
			if (version >= 2) mainOutput.writeLong(objectCount[modelIndex]);
			else mainOutput.writeInt((int) objectCount[modelIndex]);

			writeBounds(mainOutput, modelBounds[modelIndex]);
			Message.print("DataSetWriter", "Written model " +
					modelDefinitions[modelIndex].getId() + " (" +
					objectCount[modelIndex] + " objects) at " +
					sectionOffsets[modelIndex] + ", size " +
					sectionSizes[modelIndex]);
			Message.print("DataSetWriter", "Definition size is " +
					(spatialOffsets[modelIndex] - sectionOffsets[modelIndex]));
			Message.print("DataSetWriter", "Spatial size is " +
					(attributeOffsets[modelIndex] - spatialOffsets[modelIndex]));
			Message.print("DataSetWriter", "Attribute size is " +
					(blockTableOffsets[modelIndex] - attributeOffsets[modelIndex]));
			Message.print("DataSetWriter", "Block-table size is " +
					(sectionOffsets[modelIndex] + sectionSizes[modelIndex] -
					 blockTableOffsets[modelIndex]));
		}
		// Finish writing the file
		mainStream.flush();
		// Closed before the same file is reopened for random access.
		mainStream.close();
		// Exit if the writing has been cancelled
		if (progressMonitor != null && progressMonitor.shouldCancel()) return;
		// Append the index to the file
		TrackedRandomAccessFile io = new TrackedRandomAccessFile(
				temporaryPath, "rw");
		if (doAttributeIndex) {
			// Write the model table offset so that the file can be opened
			io.seek(8);
			io.writeLong(modelTableOffset);
			// Create an OVT dataset with the file
			OVTDataSet ovtDataSet = OVTDataSet.open(temporaryPath, true);
			// Write the index after the last block of data
			attributeIndexOffset = io.length();
			Message.print("DataSetWriter", "Writing attribute index at " +
					attributeIndexOffset);
			if (progressMonitor != null) {
				progressMonitor.newIndeterminateTask(
						"Creating attribute index");
			}
			io.seek(attributeIndexOffset);
			// Execute the index writing
			IndexFile.write(ovtDataSet, io, blockSize);
			ovtDataSet.close();
		}
		else {
			Message.print("DataSetWriter",
					"No attribute index has been written");
		}
		// Now we finally know all the offsets and the file length
		io.seek(8);
		io.writeLong(modelTableOffset);
		io.writeLong(attributeIndexOffset);
		fileSize = io.length();
		io.writeLong(fileSize);
		io.close();
		Message.print("DataSetWriter", "Finished writing '" +
				temporaryPath + "' (" + fileSize + " bytes)");
		// Finally rename the file
		if (progressMonitor != null) {
			progressMonitor.finishTaskWithMessage("Finished writing");
		}
		// The target is deleted before the rename; if the rename fails, the finished file stays at
		// the .part path.
		if (FileSystem.exists(finalPath)) FileSystem.deleteFile(finalPath);
		boolean success = FileSystem.renameFile(temporaryPath, finalPath);
		if (!success) {
			throw new RuntimeException("DataSetWriter : Failed to rename " + 
					"file '" + temporaryPath + "' to '" + finalPath + "'");
		}
		else {
			Message.print("DataSetWriter", "Created file '" + finalPath + "'");
		}
	}

	/** The DataSetWriter class is not meant to be instantiated */
	private DataSetWriter() {
	}

}
