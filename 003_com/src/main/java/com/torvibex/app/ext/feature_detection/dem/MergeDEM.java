/*
 * Merges several DEM rasters into one raster in a target CRS. merge first collects the inputs,
 * either the given file names or the matching files of the folder. It keeps the valid DEMs, unions
 * their bounds in the target CRS and builds a north-up grid with the first DEM's pixel size. It
 * then fills each output pixel by sampling the inputs in list order, can fill gaps, writes the
 * image and tags it with the CRS. Progress and cancel go through the StandardDetector monitor
 * helpers.
 */
package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges the DEM files of a folder (the sections written by CreateDEM) into one DEM file.
 */
public final class MergeDEM {

	protected static final String MODULE = "MergeDEM";

	private MergeDEM() {
		// private constructor - utility class
	}

	/**
	 * Merges the DEM files into targetFileName, in targetCRS, with the pixel size of the first
	 * DEM. fileNames are the files to merge; null takes every file of folderName that has the
	 * extension of targetFileName. Each output pixel takes the sample of the first DEM that holds
	 * its centre with a valid value. Returns false when nothing could be merged or on cancel.
	 */
	public static boolean merge(String folderName, String targetCRS, double invalidValue, boolean fillGaps,
			String targetFileName, String[] fileNames, ProgressMonitor monitor) throws Exception {
		if (fileNames == null) {
			// The extension includes the dot, e.g. "out.omi" gives ".omi", and is compared without
			// case by ReadDEMs.
			String extension = targetFileName.substring(targetFileName.lastIndexOf('.'));
			List<String> names = new ArrayList<>();
			String[] list = new File(folderName).list();
			// A folder that cannot be listed gives null; it is treated as empty, which ends in the
			// no-files error below.
			if (list != null) {
				for (String name : list) {
					if (ReadDEMs.fileExtensionEquals(name, extension)) {
						names.add(new File(folderName, name).getPath());
					}
				}
			}
			fileNames = names.toArray(new String[0]);
		}
		List<DEM> dems = new ArrayList<>();
		SpatialBounds bounds = new SpatialBounds();
		for (String name : fileNames) {
			DEM dem = DEM.getDEM(MODULE, name);
			if (dem == null || !dem.isValid()) {
				Message.print(MODULE, "Skipping DEM file '" + name + "'.");
				continue;
			}
			dems.add(dem);
			// The bounds are gathered in the target CRS so that all inputs share one output grid.
			bounds.add(dem.getDEMSpatialBounds(targetCRS));
		}
		if (dems.isEmpty()) {
			Message.print(MODULE, "Error: no DEM files to merge in '" + folderName + "'.");
			return false;
		}
		Message.print(MODULE, "Merging " + dems.size() + " DEM files into '" + targetFileName + "'.");

		// The first valid DEM sets the output resolution for every input; the absolute value drops
		// the sign of its scale.
		double pixelSize = Math.abs(dems.get(0).pixelsToWorld.getScaleX());
		// Sizes are rounded up so the grid covers the full bounds, e.g. 1001 m by 500 m at 2 m
		// pixels gives 501 by 250.
		int width = (int)Math.ceil(bounds.getSizeX() / pixelSize);
		int height = (int)Math.ceil(bounds.getSizeY() / pixelSize);
		// The origin is the top-left corner (minX, maxY) and the Y scale is negative, so row 0 is
		// the northern edge.
		AffineTransform transform = new AffineTransform(pixelSize, 0, 0, -pixelSize, bounds.getMinX(), bounds.getMaxY());
		double[] data = new double[width * height];
		// Every pixel starts invalid, so pixels that no DEM covers stay at invalidValue unless gap
		// filling changes them.
		Arrays.fill(data, invalidValue);

		StandardDetector.monitorNewTask(monitor, "Merging DEM");
		Point2D.Double world = new Point2D.Double();
		Point2D.Double pixel = new Point2D.Double();
		for (int row = 0; row < height; row++) {
			if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
				// A cancel returns before anything is written, so no partial output file appears.
				return false;
			}
			StandardDetector.monitorUpdate(monitor, row / (1.0 * height));
			for (int col = 0; col < width; col++) {
				// Pixel centres (+0.5) are sampled, so each output pixel takes the value under its
				// middle and not under a corner.
				transform.transform(new Point2D.Double(col + 0.5, row + 0.5), world);
				for (DEM dem : dems) {
					Point2D.Double local = world;
					// Only DEMs in another CRS pay for a coordinate transform, once per pixel; the
					// CRS names are compared without case.
					if (!targetCRS.equalsIgnoreCase(dem.getCRS())) {
						Coord3dDouble c = CRSTransform.transformCoordinate(new Coord2dDouble(world.x, world.y), targetCRS, dem.getCRS());
						local = new Point2D.Double(c.getX(), c.getY());
					}
					dem.worldToPixels.transform(local, pixel);
					// floor rather than a plain cast keeps a position such as -0.3 at -1, outside
					// the raster, instead of rounding it into column 0.
					int x = (int)Math.floor(pixel.x);
					int y = (int)Math.floor(pixel.y);
					if (x < 0 || y < 0 || x >= dem.rasterWidth || y >= dem.rasterHeight) {
						continue;
					}
					double value = dem.rasterSamples[y * dem.rasterWidth + x];
					if (value != dem.invalidValue) {
						data[row * width + col] = value;
						// The first DEM with a valid sample wins, so the order of fileNames sets
						// the priority where DEMs overlap.
						break;
					}
				}
			}
		}
		StandardDetector.monitorFinishTask(monitor);

		if (fillGaps) {
			Message.print(MODULE, "Filling raster gaps.");
			TIN.fillGaps(5, data, width, height, invalidValue);
		}
		RasterImage raster = RasterImage.createImage(data, width, height, invalidValue, transform);
		RasterImage.writeImage(raster, targetFileName);
		// The CRS is recorded on the written file, so the file must exist before this call.
		DataSetCRS.setResourceCRS(targetFileName, targetCRS);
		Message.print(MODULE, "Written raster to '" + targetFileName + "'");
		return true;
	}
}
