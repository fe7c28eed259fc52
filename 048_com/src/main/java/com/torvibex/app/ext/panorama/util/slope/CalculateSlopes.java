/*
 * Loads the dataset, builds a local metric CRS centred on the dataset bounds and transforms each
 * line into it, so the summed x/y segment lengths form a horizontal length in that CRS. The slope
 * is then the height difference between the last and first point over that length. run appends one
 * string per measured line, and runTool checks the arguments and turns any exception into an error
 * string.
 */
package com.torvibex.app.ext.panorama.util.slope;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * This class computes the slope of each line geometry of a dataset (for instance the segments of
 * CreateCrossSegments or CreateParallelSegments): the height difference between its first and
 * last point over its horizontal length, in percent.
 */
public final class CalculateSlopes {

	/**
	 * constructor
	 */
	private CalculateSlopes() {
		// do nothing
	}

	/**
	 * Calculates the slopes of the lines of a dataset, in the order of its models and objects.
	 * 
	 * @param sourceFile source dataset
	 * @param results receives the slope (percent) of each line
	 * @throws Exception this may occur for many reasons...
	 */
	public static void run(final String sourceFile, final ArrayList<String> results) throws Exception {
		Message.print("CalculateSlopes", "Calculating slopes of '" + sourceFile + "'");

		MemoryDataSet dataset = MemoryDataSet.loadFile(sourceFile);
		String crs = dataset.getDataSetDescription().getCRS();
		String metricCRS = LocalGeoGraphicPlane.createMetricCRS(crs, dataset.getBounds().getCenter2D());
		CRSTransform transform = new CRSTransform(crs, metricCRS);

		for (Model model : dataset.getModels()) {
			List objects = model.listObjects();
			for (int j = 0; j < objects.size(); j++) {
				SpatialInformationObject object = (SpatialInformationObject) objects.get(j);
				// Objects without a path, or with fewer than 2 points, are skipped and add nothing
				// to results, so results can be shorter than the object count.
				if (object.getSpatialObject() == null || object.getSpatialObject().getPath() == null) {
					continue;
				}
				SPath path = object.copy(true).getSpatialObject().getPath();
				if (path.getCoordinateCount() < 2) {
					continue;
				}
				path.transform(transform, false);
				double length = 0;
				Coordinate previous = path.getCoordinate(0);
				for (int k = 1; k < path.getCoordinateCount(); k++) {
					Coordinate c = path.getCoordinate(k);
					length += Math.hypot(c.getX() - previous.getX(), c.getY() - previous.getY());
					previous = c;
				}
				// Only the end points count for height: inner points add length but no rise.
				// Example: z is 10 at the start and 12 at the end, and the horizontal segments are
				// 30 and 20 m, so the slope is 100 * 2 / 50 = 4 %.
				double dz = previous.getZ() - path.getCoordinate(0).getZ();
				// A purely vertical line has zero horizontal length and gets slope 0 instead of a
				// division by zero.
				double slope = length > 0 ? 100.0 * dz / length : 0.0;
				Message.print("CalculateSlopes", "Object " + model.getDefinition().getId() + ":" + object.getObjectId() + " slope " + slope + "%");
				// Stored as Double.toString text, for example "4.0", in the order of models and
				// objects.
				results.add("" + slope);
			}
		}
	}

	/**
	 * Runs the tool (called by the script natives): argument -sourceFile gives the line dataset,
	 * results receives the slope of each line.
	 * 
	 * @param arguments arguments
	 * @param results the slopes
	 * @return String Error message if relevant, null otherwise
	 */
	public static String runTool(final ArrayList<String> arguments, final ArrayList<String> results) {
		try {
			Arguments args = new Arguments(arguments.toArray(new String[] {}));
			// A missing option and a blank one both become the empty string and give the
			// missing-argument message.
			String sourceFile = args.getValue("sourceFile", "").trim();
			if (sourceFile.length() == 0) {
				return "Missing argument 'sourceFile'";
			}
			if (!FileSystem.exists(sourceFile)) {
				return "Source file '" + sourceFile + "' not found";
			}
			run(sourceFile, results);
		}
		catch (Exception e) {
			Message.printError("CalculateSlopes", e, "Error while calculating slopes");
			// results may already hold the slopes of lines handled before the exception.
			return "Error while calculating slopes: " + e.getMessage();
		}
		return null;
	}

}
