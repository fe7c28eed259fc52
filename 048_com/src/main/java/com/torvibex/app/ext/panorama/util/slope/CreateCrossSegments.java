package com.torvibex.app.ext.panorama.util.slope;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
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
 * This class computes segments crossing the first segment of each line
 * geometry.
 */
public final class CreateCrossSegments {

	/**
	 * constructor
	 */
	private CreateCrossSegments() {
		// do nothing
	}

	/**
	 * Creates cross segments for a line dataset.
	 * 
	 * @param sourceFile source dataset
	 * @param targetFile target dataset
	 * @param options target dataset options
	 * @param monitor the task monitor
	 * @throws Exception this may occur for many reasons...
	 */
	public static void run(final String sourceFile, final String targetFile,
			final Properties options, final ProgressMonitor monitor)
			throws Exception {
		Message.print("CreateCrossSegments", "Creating cross segments");
		Message.print("CreateCrossSegments", "The source file is '"
				+ sourceFile + "'");
		Message.print("CreateCrossSegments", "The target file is '"
				+ targetFile + "'");
		Message.print("CreateCrossSegments", "The options are '" + options
				+ "'");

		MemoryDataSet dataset = MemoryDataSet.loadFile(sourceFile);
		String crs = dataset.getDataSetDescription().getCRS();
		// The metric CRS is a local plane centred on the dataset bounds, so all geometry is built
		// in metric units around that point.
		String metricCRS = LocalGeoGraphicPlane.createMetricCRS(crs, dataset
				.getBounds().getCenter2D());
		CRSTransform transform = new CRSTransform(crs, metricCRS);

		Message.print("CreateCrossSegments", "Opened source dataset '"
				+ sourceFile + "'");
		Message.print("CreateCrossSegments", "Dataset CRS is '" + crs + "'");
		Message.print("CreateCrossSegments", "Metric CRS is '" + metricCRS
				+ "'");

		Model[] models = dataset.getModels();
		Model[] o_models = new Model[models.length];
		for (int i = 0; i < models.length; i++) {
			Model model = models[i];
			// Each output model reuses a copy of the source definition, so originals and crosses
			// share one schema.
			Model o_model = Model.create(model.getDefinition().copy());
			o_models[i] = o_model;

			List objects = model.listObjects();
			int n_objects = objects.size();

			if (monitor != null) {
				monitor.newTask("Creating crosses", 0, n_objects);
			}

			for (int j = 0; j < n_objects; j++) {
				if (monitor != null) {
					if (monitor.shouldCancel()) {
						Message.printWarning("CreateCrossSegments",
								"Creating crosses should stop!");
						// Cancelling stops only the current model. Later models are still
						// processed and the target is still written.
						break;
					}
					monitor.positionWithMessage(j, (j + 1) + "/"
							+ n_objects + " crosses created");
				}

				SpatialInformationObject object = (SpatialInformationObject)objects.get(j);
				createCrossSegments(model.getDefinition(), object, o_model,
						transform);
			}
		}

		Message.print("CreateCrossSegments", "Writing target dataset '"
				+ targetFile + "'");

		MemoryDataSet o_dataset = new MemoryDataSet(new DataSetDescription(
				targetFile), DataSetPermissions.FULL, o_models, null, targetFile,
				new Properties(), null);
		o_dataset.saveFile(targetFile, false, false);

		Message.print("CreateCrossSegments", "Created cross segments");
	}

	/**
	 * Adds a copy of the object and a cross segment for it to the model.
	 * 
	 * @param definition model definition
	 * @param object source object
	 * @param model target model
	 * @param transform coordinate transform
	 * @throws Exception this may occur for many reasons...
	 */
	private static void createCrossSegments(final ModelDefinition definition,
			final SpatialInformationObject object, final Model model,
			final CRSTransform transform) throws Exception {
		// Objects without geometry or path are dropped, so neither the copy nor a cross reaches
		// the output.
		if (object.getSpatialObject() == null) {
			return;
		}
		if (object.getSpatialObject().getPath() == null) {
			return;
		}

		Message.print("CreateCrossSegments", "Processing object "
				+ definition.getId() + ":" + object.getObjectId());

		// Clones the object
		SpatialInformationObject cross0 = object.copy(true);
		// Ids follow the model's current object count. cross0 takes the next free id and cross1
		// the one after, since neither is added until the end of this method.
		cross0.setObjectId(model.getObjectCount());
		SpatialInformationObject cross1 = object.copy(true);
		cross1.setObjectId(model.getObjectCount() + 1);

		// Transforms the start and end
		SPath path = cross1.getSpatialObject().getPath();
		// Only cross1's path is moved into the metric CRS and reshaped. cross0 keeps the source
		// geometry unchanged.
		path.transform(transform, false);
		// Only the first two coordinates are read, so the path needs at least two points. Later
		// vertices end up where they started.
		Coordinate start = path.getCoordinate(0);
		Coordinate end = path.getCoordinate(1);

		// Creates the first line segment
		OLine2D line = new OLine2D(OPoint2D.fromCoordinate(start, false),
				OPoint2D.fromCoordinate(end, false), false);

		// Finds its perpendicular
		OLine2D pline = line.getPerpendicular(line.getPoint(0.5));

		// Updates the segment to be a perpendicular
		OPoint2D p_start = pline.getPoint(-0.5);
		OPoint2D p_end = pline.getPoint(0.5);
		// The edits are made while still in the metric CRS, so the perpendicular is computed in
		// metric units rather than in the dataset's units.
		start.setX(p_start.getX());
		start.setY(p_start.getY());
		end.setX(p_end.getX());
		end.setY(p_end.getY());
		// The inverse transform returns cross1's path to the dataset CRS, matching cross0.
		path.transform(transform, true);

		// Modifies the id if possible
		int n_sets = definition.getAttributeSetCount();
		if (n_sets > 0) {
			int a_id = definition.getAttributeSet(0).indexOf("id");
			if (a_id >= 0) {
				AttributeDefinition d_id = definition.getAttributeSet(0).get(a_id);
				// This reads from the source object. A null raw value becomes the text "null",
				// giving "null_cross".
				String id = "" + object.getAttributeSetAt(0).getRawObject(a_id);
				// Only cross1 gets the suffix, and only when the first attribute set has an "id"
				// attribute. valueFromString turns the text into that attribute's type.
				cross1.getAttributeSetAt(0).setRawObject(a_id,
						d_id.valueFromString(id + "_cross"));
			}
		}

		// Adds the objects to the cross segment model
		model.addObject(cross0, true);
		model.addObject(cross1, true);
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
			// This tool reads no options, so an empty set is passed.
			Properties options = new Properties();
			run(sourceFile, targetFile, options, monitor);
		}
		catch (Exception e) {
			Message.printError("CreateCrossSegments", e,
					"Error while creating cross segments");
			return "Error while creating cross segments: " + e.getMessage();
		}
		return null;
	}
	
	/**
	 * Runs the tool (called by the start mechanism).
	 * 
	 * @param arguments arguments
	 * @return String Error message if relevant, null otherwise
	 */
	public static String runTool(final ArrayList<String> arguments,
			final ArrayList<String> tags) {
			return runTool(arguments, tags, null);
	}

	/**
	 * Main creation method (usage: CreateCrossSegments [-sourceFile <file>]
	 * [-targetFile <file>]
	 * 
	 * @param arguments arguments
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
				// Exit code 2 marks an error reported by runTool, including failures inside run,
				// which runTool catches. Code 1 is left for exceptions from startup or the licence
				// check.
				System.exit(2);
			}

			Start.exit(0);
		}
		catch (Exception e) {
			Message.printError("CreateCrossSegments", e,
					"Error creating cross segments");
			Start.exit(1);
		}
	}

}
