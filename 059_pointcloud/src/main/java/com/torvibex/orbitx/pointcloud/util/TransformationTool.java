package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.spatial.transform.DataSetTransform;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.Properties;

/**
 * Transform OPC point cloud using a transformation file
 */
public final class TransformationTool {

	/** Null constructor, do not use */
	private TransformationTool() {}
	
	/**
	 * Transforms the source point cloud into the target file, using the
	 * specified transformation. Various optional properties are
	 * provided to control the writing of the output point cloud.
	 * @param sourceFile Source point cloud to transform
	 * @param targetFile File to write
	 * @param transform Transformation to apply
	 * @param properties Write property options
	 * @param monitor Optional progress monitor, may be null
	 * @throws Exception on error
	 */
	public static void transform(String sourceFile, String targetFile,
		CoordinateTransform transform, Properties properties,
		ProgressMonitor monitor) throws Exception {
		
		String sourceCRS, targetCRS;
		sourceCRS = DataSetCRS.getResourceCRS(sourceFile);
		
		// A missing or whitespace-only target.crs counts as absent.
		targetCRS = properties.getProperty("target.crs", "").trim();
		// No target CRS given, use the source CRS
		if (targetCRS.length() == 0) { targetCRS = sourceCRS; }
		
		Message.print("TransformationTool", "Pointcloud 'transform' tool");
		Message.print("TransformationTool", "Source file is '" + sourceFile +
			"' (crs " + sourceCRS + ")");
		Message.print("TransformationTool", "Target file is '" + targetFile +
			"' (crs " + targetCRS + ")");
		Message.print("TransformationTool", "Write options are " + properties);
		
		PointCloudProvider pcProvider, transProvider;
		pcProvider = StandardProvider.create(sourceFile,
			ReadRequest.getGeometryAndAttributes());
		
		transProvider = new TransformationProvider(pcProvider, transform);
		
		WriteRequest writeRequest;
		// The target CRS only labels the output. Nothing here checks that the transform really
		// maps the source CRS to it.
		writeRequest = new WriteRequest(transProvider, targetCRS, null, null);
		writeRequest.setProperties(properties);
		writeRequest.setTargetOptions(properties);
		
		OPCFile.writeFile(targetFile, 0, writeRequest, monitor);
		
		transProvider.close();
		pcProvider.close();
	}
	
	/**
	 * Usage TransformationTool -transformfile=/mydir/file.gmlgeometry
	 *    -sourcefile=/mydir/file.opc -targetfile=/mydir2/file.opc
	 *    -writeOptions=target.crs=ogc:...
	 * @param args Command-line
	 */
	public static void main(String[] args) {
		Arguments arguments;
		String transformFile;
		Properties properties;
		
		try {
			Start.init(arguments = new Arguments(args));
			
			// Parse transform file argument (required)
			transformFile = arguments.getValue("transformfile");
			
			// Inputs are checked before the transform file is parsed or any reading starts.
			if (!new File(transformFile).exists()) {
				Message.printError("TransformationTool",
					"Transform file '" + transformFile + "' not found");
				Start.exit(1);
			}
			
			// ***** parse source file argument (required)
			String sourceFile;
			sourceFile = arguments.getValue("sourcefile");
			
			if (!new File(sourceFile).exists()) {
				Message.printError("TransformationTool",
					"Source file '" + sourceFile + "' not found");
				Start.exit(1);
			}
			
			// ***** parse target file argument (required)
			String targetFile;
			targetFile = arguments.getValue("targetfile");
			
			// An existing target is refused rather than overwritten.
			if (new File(targetFile).exists()) {
				Message.printError("TransformationTool",
					"Target file '" + targetFile + "' exists");
				Start.exit(1);
			}
			
			// Parse write options argument (optional)
			properties = Arguments.getProperties(
				arguments.getValue("writeOptions", ""), ";", "=");

			// The transform file is read only after all file checks pass.
			Message.print("TransformationTool", "Transform file is '" +
				transformFile + "'");
			CoordinateTransform transform;
			transform = DataSetTransform.readTransformationFile(transformFile);
			
			Message.print("TransformationTool", "Read transform " + transform);
			
			// The properties come from -writeOptions. For example, "target.crs=a;k=v" gives two
			// entries, split on ';' and then on '='. No progress monitor is used from the command
			// line.
			transform(sourceFile, targetFile, transform, properties, null);
			
			Message.print("TransformationTool", "Done");
			
			Start.exit(0);
		}
		catch (Exception e) {
			// Any exception from parsing, reading or writing ends the process with status 1.
			Message.printError("TransformationTool", e,
				"Error while transforming");
			Start.exit(1);
		}
	}
}
