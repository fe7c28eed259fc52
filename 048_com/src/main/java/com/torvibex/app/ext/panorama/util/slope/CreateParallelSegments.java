package com.torvibex.app.ext.panorama.util.slope;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class computes parallel segments for a given geometry dataset.
 */
public final class CreateParallelSegments {

	/**
	 * Default segment length, used when no positive length is given
	 */
	public static final double SEGMENT_LENGTH = 1;
	
	/**
	 * constructor
	 */
	private CreateParallelSegments() {
		// do nothing
	}

	/**
	 * Creates parallel segments for a line dataset.
	 * 
	 * @param sourceFile
	 *            source dataset
	 * @param targetFile
	 *            target dataset
	 * @param options
	 *            target dataset options
	 * @throws Exception
	 *             this may occur for many reasons...
	 */
	public static void run(final String sourceFile, final String targetFile,
			final Properties options, final ProgressMonitor monitor)
			throws Exception {
		Message.print("CreateParallelSegments", "Creating parallel segments");
		Message.print("CreateParallelSegments", "The source file is '"
				+ sourceFile + "'");
		Message.print("CreateParallelSegments", "The target file is '"
				+ targetFile + "'");
		Message.print("CreateParallelSegments", "The options are '" + options
				+ "'");

		MemoryDataSet dataset = MemoryDataSet.loadFile(sourceFile);
		String crs = dataset.getDataSetDescription().getCRS();
		String metricCRS = LocalGeoGraphicPlane.createMetricCRS(crs, dataset
				.getBounds().getCenter2D());
		CRSTransform transform = new CRSTransform(crs, metricCRS);

		Message.print("CreateParallelSegments", "Opened source dataset '"
				+ sourceFile + "'");
		Message.print("CreateParallelSegments", "Dataset CRS is '" + crs + "'");
		Message.print("CreateParallelSegments", "Metric CRS is '" + metricCRS
				+ "'");

		// Any value that comes out 0 or less, including the default 0, falls back to
		// SEGMENT_LENGTH.
		double h = Numbers.getDouble(options.getProperty("segmentLength"), 0);
		if (h <= 0) {
			h = SEGMENT_LENGTH;
		}
		Message.print("CreateParallelSegments", "Line segment length is " + h);
		
		Model[] models = dataset.getModels();
		Model[] o_models = new Model[models.length];
		for (int i = 0; i < models.length; i++) {
			Model model = models[i];
			ModelDefinition md = model.getDefinition().copy();
			// Spatial settings are changed on the copy only, since every output object gets a
			// SpatialLine. The source definition is left as it is.
			md.setSpatialGeometry(1);
			md.setSpatialObjectType(SpatialLine.TYPE);
			Model o_model = Model.create(md);
			o_models[i] = o_model;

			List objects = model.listObjects();
			int n_objects = objects.size();

			if (monitor != null) {
				monitor.newTask("Creating parallels", 0, n_objects);
			}

			for (int j = 0; j < n_objects; j++) {
				if (monitor != null) {
					if (monitor.shouldCancel()) {
						Message.printWarning("CreateParallelSegments",
								"Creating parallels should stop!");
						// Cancelling stops only the current model. Later models are still
						// processed and the target is still written.
						break;
					}
					monitor.positionWithMessage(j, (j + 1) + "/"
							+ n_objects + " parallels created");
				}

				SpatialInformationObject object = (SpatialInformationObject)objects.get(j);
				createParallelSegment(model.getDefinition(), object, o_model,
						transform, h);
			}
		}

		Message.print("CreateParallelSegments", "Writing target dataset '"
				+ targetFile + "'");

		MemoryDataSet o_dataset = new MemoryDataSet(new DataSetDescription(
				targetFile), DataSetPermissions.FULL, o_models, null,
				targetFile, new Properties(), null);
		o_dataset.saveFile(targetFile, false, false);

		Message.print("CreateParallelSegments", "Created cross segments");
	}

	/**
	 * Creates a segment through the mean midpoint of the object's segments,
	 * parallel to its longest segment.
	 * 
	 * @param definition
	 *            model definition
	 * @param object
	 *            source object
	 * @param model
	 *            target model (line)
	 * @param transform
	 *            coordinate transform
	 * @param h
	 *            length of the parallel segment
	 * @throws Exception
	 *             this may occur for many reasons...
	 */
	private static void createParallelSegment(final ModelDefinition definition,
			final SpatialInformationObject object, final Model model,
			final CoordinateTransform transform, final double h)
			throws Exception {
		if (object.getSpatialObject() == null) {
			// Objects without geometry or path are skipped and produce no output object.
			return;
		}
		if (object.getSpatialObject().getPath() == null) {
			return;
		}

		Message.print("CreateParallelSegments", "Processing object "
				+ definition.getId() + ":" + object.getObjectId());

		// Computes mean midpoint and the longest line
		SPath path = object.getSpatialObject().getPath();
		// The source object's own path is moved into the metric CRS in place and never moved back.
		// Only the new line built from it is saved.
		path.transform(transform, false);
		LineSegment max_segment = null;
		OPoint3D mp = OPoint3D.create();
		int count = 0;
		// The centre is the plain average of segment midpoints, not weighted by length. For
		// example, (0,0)-(10,0) and (10,0)-(10,1) give midpoints (5,0) and (10,0.5), so the centre
		// is (7.5,0.25). The first segment is longest, so with h = 1 the line runs from (8,0.25)
		// to (7,0.25).
		for (LineSegment segment : LineSegmentIterator.getPathSegments(path)) {
			// The strict comparison keeps the first of several equally long segments.
			if (max_segment == null
					|| segment.getLength2D() > max_segment.getLength2D()) {
				max_segment = segment;
			}
			OPoint3D coordinate = OPoint3D.fromCoordinate(segment
					.getPoint(0.5), false);
			mp._add(coordinate);
			count++;
		}

		// Validates the segment
		if (max_segment == null) {
			// A path with no segments yields no output object. This also keeps count above zero
			// for the division below.
			return;
		}

		// Gets the reference unitary line
		mp._scale(1 / (double)count);
		OPoint3D start = OPoint3D.fromCoordinate(max_segment
				.getPoint0(), false);
		OPoint3D end = OPoint3D
				.fromCoordinate(max_segment.getPoint1(), false);
		OPoint3D ul = end.subtract(start).setLength(1);

		// Creates the parallel segment
		OPoint3D tp0 = mp.addScaled(ul, h * 0.5);
		OPoint3D tp1 = mp.addScaled(ul, -h * 0.5);

		Coordinate t_start = model.getDefinition().getCoordinateModel()
				.createXYZ(tp0.getX(),
						tp0.getY(),
						tp0.getZ());
		Coordinate t_end = model.getDefinition().getCoordinateModel()
				.createXYZ(tp1.getX(),
						tp1.getY(),
						tp1.getZ());
		
		SPath t_path = new SPath(model.getDefinition().getCoordinateModel());
		t_path.moveTo(t_start);
		t_path.lineTo(t_end);
		// The line goes back to the dataset CRS after being built in metric units.
		t_path.transform(transform, true);
		SpatialLine t_object = new SpatialLine(t_path);

		// The copy keeps the source attributes; only its geometry is replaced by the new two-point
		// line.
		SpatialInformationObject o_object = object.copy(true);
		// Ids follow the output model's current count, so objects get consecutive ids in
		// processing order. Skipped objects take none.
		o_object.setObjectId(model.getObjectCount());
		o_object.setSpatialObject(t_object);
		
		// Adds the object to the parallel segment model
		model.addObject(o_object, true);
	}

	/**
	 * Creates the options for this tool.
	 * 
	 * @param segmentLength The length of the parallel segment
	 * @return The options
	 */
	public static Properties getOptions(final String segmentLength) {
		Properties options = new Properties();
		// Properties rejects null values, so segmentLength must not be null. runTool passes ""
		// when the argument is absent.
		options.setProperty("segmentLength", segmentLength);
		return options;
	}

	/**
	 * Runs the tool (called by the start mechanism).
	 * 
	 * @param arguments
	 *            arguments
	 * @return String Error message if relevant, null otherwise
	 */
	public static String runTool(final ArrayList<String> arguments,
			final ArrayList<String> tags, final ProgressMonitor monitor) {
		try {
			Arguments args = new Arguments(arguments.toArray(new String[] {}));
			String sourceFile = args.getValue("sourceFile", "").trim();
			if (sourceFile.length() == 0) {
				return "Missing argument 'sourceFile'";
			}
			if (!FileSystem.exists(sourceFile)) {
				return "Source file '" + sourceFile + "' not found";
			}
			String targetFile = args.getValue("targetFile", "").trim();
			if (targetFile.length() == 0) {
				return "Missing argument 'targetFile'";
			}
			String segmentLength = args.getValue("segmentLength", "").trim();
			run(sourceFile, targetFile, getOptions(segmentLength), monitor);
		}
		catch (Exception e) {
			Message.printError("CreateParallelSegments", e,
					"Error while creating cross segments");
			return "Error while creating parallel segments: " + e.getMessage();
		}
		return null;
	}

	/**
	 * Runs the tool (called by the start mechanism).
	 * 
	 * @param arguments
	 *            arguments
	 * @return String Error message if relevant, null otherwise
	 */
	public static String runTool(final ArrayList<String> arguments,
			final ArrayList<String> tags) {
		return runTool(arguments, tags, null);
	}

	/**
	 * Main creation method (usage: CreateParallelSegments [-sourceFile <file>]
	 * [-targetFile <file>] [-segmentLength <length>]
	 * 
	 * @param arguments
	 *            arguments
	 */
	public static void main(final String[] arguments) {
		try {
			Start.init(arguments);

			LicenseManager.assertInhouse();

			ArrayList<String> args = new ArrayList<String>();
			for (String argument : arguments) {
				args.add(argument);
			}
			String error = runTool(args, new ArrayList<String>());
			if (error != null) {
				System.out.println(error);
				// Exit code 2 marks an error reported by runTool, including failures inside run.
				// Code 1 is left for exceptions from startup or the licence check.
				System.exit(2);
			}

			Start.exit(0);
		}
		catch (Exception e) {
			Message.printError("CreateParallelSegments", e,
					"Error creating parallel segments");
			Start.exit(1);
		}
	}

}
