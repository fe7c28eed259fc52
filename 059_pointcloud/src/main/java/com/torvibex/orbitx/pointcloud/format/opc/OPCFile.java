package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbitx.pointcloud.format.opc.file2.OPCReaderMR;
import com.torvibex.orbitx.pointcloud.format.opc.file3.ExternalAttributeWriter;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCWriter;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.LogicalOr;
import com.torvibex.orbitx.pointcloud.formula.MergeFormulas;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This class has a set of routines to manage OPC files.
 */
public final class OPCFile {
	/**
	 * The version of the file that allows selections
	 */
	public final static int VERSION_THAT_ALLOWS_SELECTIONS = 3;
	
	/**
	 * Constant for a CRS using metric coordinate units
	 */
	public final static int TYPE_METRIC = 10;
	
	/**
	 * Constant for a CRS using geographic coordinate units
	 */
	public final static int TYPE_GEOGRAPHIC = 11;

	/**
	 * Status Code, the user has cancelled the operation
	 */
	public final static Code CANCELLED_BY_USER = new Code(100, "Cancelled by user");

	/**
	 * Status Code, the coordinate system is not geographic
	 */
	public final static Code CRS_IS_NOT_GEOGRAPHIC = new Code(101,
			"The point cloud coordinates are not geographic (lat,lon)");
	
	/**
	 * Status Code, the attribute cannot be found
	 */
	public final static Code ATTRIBUTE_NOT_FOUND = new Code(102,
			"A required source attribute has not been found");
	
	/**
	 * Fetch preference for rendering
	 */
	public static double RENDER_MR_FETCH = 0.5;


	/**
	 * Class cannot be instantiated
	 */
	private OPCFile() {
	}

	// --- APIs ---

	/**
	 * Gets the version of the file.
	 * 
	 * @param fileName
	 *            File name.
	 * @return Version.
	 * @throws Exception
	 *             If something happens
	 */
	public static int getVersion(String fileName) throws Exception {
		// A file shorter than the four-byte header cannot be OPC, so -1 is returned without
		// reading anything; callers treat any negative result as "not an OPC file".
		long fileLength = FileSystem.getFileLength(fileName);
		if (fileLength < 4) {
			// File does not have valid header
			return -1;
		}
		
		// Only the four header bytes are needed, and the file is released at once so a reader
		// opened next can use it.
		byte[] header = FileSystem.readFilePart(fileName, 0, 4);
		FileSystem.releaseFile(fileName);

		int c0 = Numbers.getArrayByteAsInt(header, 0);
		int c1 = Numbers.getArrayByteAsInt(header, 1);
		int c2 = Numbers.getArrayByteAsInt(header, 2);
		int c3 = Numbers.getArrayByteAsInt(header, 3);
		
		// The first three bytes must be 'O', 'P', 'C' in that order; any mismatch returns -1.
		if (c0 != Strings.charCodeAt("O", 0)) {
			return -1;
		}

		if (c1 != Strings.charCodeAt("P", 0)) {
			return -1;
		}

		if (c2 != Strings.charCodeAt("C", 0)) {
			return -1;
		}

		// From version 3 on, the version is stored as an ASCII digit
		if (c3 >= Strings.charCodeAt("3", 0)) {
			// For example, the character '3' is 51 and '0' is 48, so 51 - 48 gives version 3. A
			// character above '9' still passes this test, giving a version that createReader
			// rejects.
			return c3 - Strings.charCodeAt("0", 0);
		}
		
		// Below '3' the fourth byte is the version itself, so a raw byte value of 2 gives version
		// 2.
		return c3;
	}

	/**
	 * Creates a new reader.
	 * 
	 * @param fileName
	 *            File name.
	 * @return The new reader.
	 * @throws Exception
	 *             If something happens
	 */
	public static PointCloudReader createReader(String fileName) throws Exception {
		// Short files and files without the magic bytes both arrive here as -1.
		int version = getVersion(fileName);
		if (version < 0) {
			throw new RuntimeException("OPCFile : File '" + fileName + "' is not a valid OPC file");
		}

		// Only versions 3 and 2 have readers. Any other version, including raw 0 or 1 or a digit
		// above 3, reaches the exception below.
		if (version == 3) {
			return new OPCReader(fileName);
		}

		if (version == 2) {
			return OPCReaderMR.open(fileName);
		}

		throw new RuntimeException("OPCFile : OPC file '" + fileName + "' has invalid version " + version);
	}
	
	/**
	 * Creates a new reader.
	 * 
	 * @param fileName
	 *            File name.
	 * @param selectionFileName
	 *            Selection file name.
	 * @return The new reader.
	 * @throws Exception
	 *             If something happens
	 */
	public static PointCloudReaderMR createReader(String fileName, String selectionFileName) throws Exception {
		int version = getVersion(fileName);
		if (version < 0) {
			throw new RuntimeException("OPCFile : File '" + fileName + "' is not a valid OPC file");
		}

		// Versions below 3 are rejected before any reader is opened, even when selectionFileName
		// is null.
		if (version < VERSION_THAT_ALLOWS_SELECTIONS) {
			throw new RuntimeException("OPCFile : OPC version " + version + " of file '" + fileName
					+ "' does not support selecting");
		}

		// Only version 3 passes this point; a higher version is refused like an unknown one.
		if (version == 3) {
			PointCloudReaderMR basicReader = new OPCReader(fileName);
			// With a null selection name the full, unclipped reader is returned.
			if (selectionFileName != null) {
				// The reader returned is the one produced by clipToSelection, not basicReader.
				PointCloudReaderMR selectionReader = basicReader
						.clipToSelection(new PointCloudSelectionParameters(selectionFileName));
				return selectionReader;
			}
			return basicReader;
		}

		throw new RuntimeException("OPCFile : OPC file '" + fileName + "' has invalid version " + version);
	}
	
	/**
	 * Creates a new file.
	 * 
	 * @param fileName
	 *            File name.
	 * @param version Version
	 * @param writeOptions Write options
	 * @param progressMonitor Progress monitor
	 * @return Status code
	 * @throws Exception If something happens
	 */
	public static Code writeFile(String fileName, int version, WriteRequest writeOptions,
			ProgressMonitor progressMonitor) throws Exception {
		OPCWriter writer = new OPCWriter(writeOptions, fileName);
		return writer.write(progressMonitor);
	}

	/**
	 * Creates a new file
	 * @param fileName File name.
	 * @param crs Point cloud CRS
	 * @param source Source data
	 * @param setup Setup properties
	 * @param monitor Progress monitor
	 * @return Status code
	 * @throws Exception If something happens
	 */
	public static Code writeFile(String fileName, String crs, PointCloudProvider source, Properties setup,
			ProgressMonitor monitor) throws Exception {
		// Density and tile filter are left null. setup must not be null, since setProperties reads
		// keys from it.
		WriteRequest options = new WriteRequest(source, crs, null, null);
		options.setProperties(setup);
		// The whole setup is also kept as target options, so keys beyond the three that
		// setProperties reads reach the writer.
		options.setTargetOptions(setup);
		return writeFile(fileName, 0, options, monitor);
	}

	/**
	 * Writes another point cloud
	 * @param fileName File name
	 * @param crs Point cloud CRS
	 * @param source Source
	 * @param setup Setup properties
	 * @param monitor Progress monitor
	 * @return Status code
	 * @throws Exception If something happens
	 */
	public static Code writeFile(String fileName, String crs, PointCloudReader source, Properties setup,
			ProgressMonitor monitor) throws Exception {
		// The reader is wrapped so that geometry and attributes are both passed to the writer.
		PointCloudProvider provider = StandardProvider.create(source, false, ReadRequest.getGeometryAndAttributes());
		WriteRequest options = new WriteRequest(provider, crs, null, null);
		// Target options are left unset here, so the writer gets null from getTargetOptions.
		options.setProperties(setup);
		return writeFile(fileName, 0, options, monitor);
	}

	/**
	 * Writes an attribute file into an existing file
	 * @param attributeFileName Attribute file name
	 * @param opcFileName Opc file name
	 * @param attribute Attribute
	 * @param formula Formula
	 * @param monitor Progress monitor
	 * @throws Exception If something happens
	 */
	public static void createAttributeFile(String attributeFileName, String opcFileName, PointAttribute attribute,
			AttributeFormula formula, ProgressMonitor monitor) throws Exception {
		OPCReader.createAttributeFile(attributeFileName, opcFileName, attribute, formula, monitor);
	}
	
	/**
	 * Writes a selection file
	 * @param selectionFileName Selection file name
	 * @param opcFileName Opc file name
	 * @param attribute Attribute
	 * @param formula Formula
	 * @param monitor Progress monitor
	 * @throws Exception If something happens
	 */
	public static void createSelectionFile(String selectionFileName, String opcFileName, PointAttribute attribute,
			AttributeFormula formula, ProgressMonitor monitor) throws Exception {
		OPCReader.createSelectionFile(selectionFileName, opcFileName, attribute, formula, monitor);
	}

	/**
	 * Opens an attribute file
	 * @param attributeFileName Attribute file name
	 * @return File. Do not forget to release the file.
	 * @throws Exception If something happens
	 */
	public static AttributeFormula openAttributeFile(String attributeFileName) throws Exception {
		return OPCReader.openAttributeFile(attributeFileName);
	}

	/**
	 * Opens a selection file
	 * @param selectionFileName Selection file name
	 * @return File. Do not forget to release the file.
	 * @throws Exception If something happens
	 */
	public static AttributeFormula openSelectionFile(String selectionFileName) throws Exception {
		return OPCReader.openSelectionFile(selectionFileName);
	}

	/**
	 * Creates a new attribute file writer
	 * @param source Source
	 * @param newFileName New file name
	 * @param attribute Attribute
	 * @param attributeFormula Attribute formula
	 * @return The new file
	 * @throws Exception If something happens
	 */
	public static AttributeFileWriter createAttributeFileWriter(PointCloudReaderMR source, String newFileName,
			PointAttribute attribute, AttributeFormula attributeFormula) throws Exception {
		return new ExternalAttributeWriter(newFileName, attribute, attributeFormula);
	}

	/**
	 * Deletes some points from an opc file
	 * @param opcFileName
	 *            Input file name
	 * @param selectionFileName
	 *            Name of file that has points to be deleted
	 * @param progressMonitor
	 *            Progress monitor
	 * @throws Exception
	 *             If something happens
	 */
	public static void deletePoints(String opcFileName, String selectionFileName, ProgressMonitor progressMonitor)
			throws Exception {
		OPCReader.deletePoints(opcFileName, selectionFileName, progressMonitor);
	}
	
	/**
	 * Merges selection files
	 * @param opcFileName OPC file name
	 * @param selectionFileNames Selection file names
	 * @param mergedFileName Merged file
	 * @param progressMonitor Progress monitor
	 * @throws Exception If something happens
	 */
	public static void mergeSelectionFiles(String opcFileName, ArrayList<String> selectionFileNames,
			String mergedFileName, ProgressMonitor progressMonitor) throws Exception {
		Message.print("OPCFile", "Merging " + selectionFileNames.size() + " selection files");
		for(String selectionFileName:selectionFileNames) {
			Message.print("OPCFile", "Source file '" + selectionFileName + "'");
		}
		Message.print("OPCFile", "Merge file '" + mergedFileName + "'");
		Message.print("OPCFile", "OPC file '" + opcFileName + "'");
		// An empty list is rejected after logging but before any file is opened.
		if (selectionFileNames.size() == 0) {
			throw new IllegalArgumentException("OPCFile : The list of files to merge is empty");
		}
		ArrayList<AttributeFormula> selectionFiles = new ArrayList<AttributeFormula>();
		// All inputs stay open until the merged file has been written, because the combined
		// formula reads from them.
		for(String selectionFileName:selectionFileNames) {
			AttributeFormula selectionFile = openSelectionFile(selectionFileName);
			selectionFiles.add(selectionFile);
		}
		// The first file's attribute defines type and default of the merged file; the other inputs
		// are not checked against it.
		PointAttribute sourceAttribute = selectionFiles.get(0).getFormulaAttribute();
		// Type 1 is BOOLEAN
		if (sourceAttribute.getType() != PointAttributeType.TYPE_BOOLEAN) {
			throw new RuntimeException("OPCFile : Expected BOOLEAN attribute type, not " + sourceAttribute);
		}
		// The merged file reuses this attribute, so only a false default is accepted.
		if (sourceAttribute.getDefaultValue().getBoolean() == true) {
			throw new RuntimeException("OPCFile : Expected false BOOLEAN default attribute value, not "
					+ sourceAttribute);
		}
		createSelectionFile(opcFileName, mergedFileName, sourceAttribute, new LogicalOr(
				selectionFiles.toArray(new AttributeFormula[0])), progressMonitor);
		// Inputs are closed only after createSelectionFile returns.
		for(AttributeFormula selectionFile:selectionFiles) {
			selectionFile.close();
		}
		Message.print("OPCFile", "Merged file '" + mergedFileName + "'");
	}
	
	/**
	 * Merges attribute files
	 * @param opcFileName OPC file name
	 * @param attributeFileNames Attribute file names
	 * @param mergedFileName Merged file
	 * @param progressMonitor Progress monitor
	 * @throws Exception If something happens
	 */
	public static void mergeAttributeFilesFloat4(String opcFileName, ArrayList<String> attributeFileNames,
			String mergedFileName, ProgressMonitor progressMonitor) throws Exception {
		Message.print("OPCFile", "Merging " + attributeFileNames.size() + " float4 attribute files");
		for(String attributeFileName:attributeFileNames) {
			Message.print("OPCFile", "Source file '" + attributeFileName + "'");
		}
		Message.print("OPCFile", "Merge file '" + mergedFileName + "'");
		Message.print("OPCFile", "OPC file '" + opcFileName + "'");
		// An empty list is rejected after logging but before any file is opened.
		if (attributeFileNames.size() == 0) {
			throw new IllegalArgumentException("OPCFile : The list of files to merge is empty");
		}
		// All inputs stay open until the merged file has been written, because the merge formula
		// reads from them.
		ArrayList<AttributeFormula> attributeFiles = new ArrayList<AttributeFormula>();
		for(String attributeFileName:attributeFileNames) {
			AttributeFormula attributeFile = openAttributeFile(attributeFileName);
			attributeFiles.add(attributeFile);
		}

		// The first file's attribute defines type and default of the merged file; the other inputs
		// are not checked against it.
		PointAttribute sourceAttribute = attributeFiles.get(0).getFormulaAttribute();
		// Type 6 is FLOAT4
		if (sourceAttribute.getType() != PointAttributeType.TYPE_FLOAT4) {
			throw new RuntimeException("OPCFile : Expected FLOAT4 attribute type, not " + sourceAttribute);
		}
		// The default must be exactly 0.0f, matching the default given to MergeFormulas below.
		if (sourceAttribute.getDefaultValue().getFloat4() != 0.0f) {
			throw new RuntimeException("OPCFile : Expected 0.0 FLOAT4 default attribute value, not "
					+ sourceAttribute);
		}
		// A new 0.0f value is used as the merge default, not the attribute's own default object.
		AttributeValue defaultValue = AttributeValue.createFloat4(0.0f);
		createAttributeFile(opcFileName, mergedFileName, sourceAttribute, new MergeFormulas(defaultValue,
				attributeFiles.toArray(new AttributeFormula[0])), progressMonitor);
		// Inputs are closed only after createAttributeFile returns.
		for(AttributeFormula attributeFile:attributeFiles) {
			attributeFile.close();
		}
		Message.print("OPCFile", "Merged file '" + mergedFileName + "'");
	}

	/**
	 * Checks whether the file has a valid license type
	 * @param fileName File name
	 * @return True if the license type is valid
	 * @throws Exception If something happens
	 */
	public static boolean hasValidLicenseType(String fileName) throws Exception {
		return OPCReader.hasValidLicenseType(fileName);
	}

	/**
	 * Fetches the license type
	 * @param fileName File name
	 * @return License type
	 * @throws Exception If something happens
	 */
	public static int getLicenseType(String fileName) throws Exception {
		return OPCReader.getLicenseType(fileName);
	}
	
}
