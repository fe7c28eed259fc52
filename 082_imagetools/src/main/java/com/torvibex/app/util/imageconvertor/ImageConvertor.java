/*
 * Opens the source through DatabaseAsImage, so a plain image and an .oid database take the same
 * path. It picks a georeference, moves it to another CRS when asked, writes the target through
 * ImageWriteManager and adds a world file when the format needs one. The private transform method
 * rebuilds the affine transform from three corners pushed through the CRS transform.
 */
package com.torvibex.app.util.imageconvertor;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.tool.image.database.DatabaseAsImage;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.AffineTransform;
import java.util.Properties;

/**
 * Converts an image, or an image database (.oid), to another image file. The write properties
 * choose the format; "SourceCRS" and "TargetCRS" move the georeference from one CRS to the other.
 */
public final class ImageConvertor {

	/**
	 * Convert the source image to the target file.
	 *
	 * @param source source image or OID file
	 * @param target target image file
	 * @param properties write properties (may be null)
	 * @param monitor progress monitor (may be null)
	 * @return null on success, otherwise the failed write status
	 */
	public static WriteStatus convertImage(String source, String target, Properties properties,
			ProgressMonitor monitor) throws Exception {
		Message.print("ImageConvertor", "Converting '" + source + "' to '" + target + "'");
		// The caller's properties are copied, so the transform set below goes into the copy and
		// the caller's object is left unchanged.
		Properties writeProperties = new Properties();
		if (properties != null) {
			writeProperties.putAll(properties);
		}
		StandardImage image = new DatabaseAsImage(source);
		try {
			// A transform given in the write properties wins over the image's own georeference.
			AffineTransform geoTransform = ImageWriteManager.getTransform(writeProperties);
			if (geoTransform == null) {
				geoTransform = image.getGeoTransform();
			}
			String sourceCRS = writeProperties.getProperty("SourceCRS");
			String targetCRS = writeProperties.getProperty("TargetCRS");
			// Reprojection runs only when both CRS names are given and differ; otherwise the
			// transform passes through unchanged.
			if (geoTransform != null && sourceCRS != null && targetCRS != null && !sourceCRS.equals(targetCRS)) {
				geoTransform = transform(geoTransform, image.getWidth(), image.getHeight(), sourceCRS, targetCRS);
			}
			if (geoTransform != null) {
				ImageWriteManager.setTransform(writeProperties, geoTransform);
			}
			WriteStatus status = ImageWriteManager.write(target, image, writeProperties, monitor);
			// A null status and a status with error code 0 both count as success.
			if (status != null && status.getErrorCode() != 0) {
				return status;
			}
			// Formats without an internal georeference get a world file.
			String extension = Files.getExtension(target).toLowerCase();
			if (geoTransform != null && !extension.equals("omi") && !extension.equals("oif")) {
				GeoreferenceFile.write(target, geoTransform);
			}
			return null;
		} finally {
			// The image is closed on every exit, including the early error return and exceptions.
			image.close(true);
		}
	}

	/**
	 * The affine transform in the target CRS that maps the image corners (top left, top right,
	 * bottom left) to their transformed positions.
	 */
	private static AffineTransform transform(AffineTransform geoTransform, int width, int height,
			String sourceCRS, String targetCRS) throws Exception {
		CRSTransform crsTransform = new CRSTransform(sourceCRS, targetCRS);
		// Three corners as x,y pairs: top left (0,0), top right (width,0) and bottom left
		// (0,height), mapped to world coordinates in one call.
		double[] pixels = { 0, 0, width, 0, 0, height };
		double[] world = new double[6];
		geoTransform.transform(pixels, 0, world, 0, 3);
		double[] moved = new double[6];
		for (int i = 0; i < 3; i++) {
			Coordinate c = crsTransform.transform(new Coord3dDouble(world[2 * i], world[2 * i + 1], 0.0));
			moved[2 * i] = c.getX();
			moved[2 * i + 1] = c.getY();
		}
		// Each column comes from the difference between two moved corners over the image size.
		// With width 100, moved corners top left (1000,2000) and top right (1100,2000) give dx 1.0
		// and dyx 0. A bottom left of (1000,1900) with height 100 gives dxy 0 and dy -1. The
		// bottom right corner is not fitted, so a non-linear CRS change is only approximated.
		double dx = (moved[2] - moved[0]) / width;
		double dyx = (moved[3] - moved[1]) / width;
		double dxy = (moved[4] - moved[0]) / height;
		double dy = (moved[5] - moved[1]) / height;
		return new AffineTransform(dx, dyx, dxy, dy, moved[0], moved[1]);
	}

	private ImageConvertor() {
	}
}
