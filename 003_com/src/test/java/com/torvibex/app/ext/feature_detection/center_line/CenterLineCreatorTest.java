package com.torvibex.app.ext.feature_detection.center_line;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The center line between two parallel lines 2 m apart, drawn with a vertex every 0.4 m, so that
 * no single segment is as long as the default 1 m step between center line points.
 */
class CenterLineCreatorTest {

	@TempDir
	static File directory;

	/**
	 * Eleven vertices from x 150000 to 150004 at a height of 10 m, 0.4 m apart, all at the given
	 * y.
	 */
	private static SpatialLine line(double y) {
		Coord3dDouble[] coordinates = new Coord3dDouble[11];
		for (int i = 0; i <= 10; i++) {
			coordinates[i] = new Coord3dDouble(150000 + 0.4 * i, y, 10.0);
		}
		return new SpatialLine(SPath.fromPart(SPart.fromCoordinates(coordinates, false)));
	}

	@Test
	void createsTheCenterLineOfDenselyDrawnLines() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		FeatureDetector detector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_CENTERLINE, "semi_automated");
		// The data sets argument is null, and the two lines stand where other detectors take an
		// area.
		ArrayList<DetectedFeature> lines = detector.detectFeatures(DetectorManager.FEATURETYPE_CENTERLINE, "semi_automated", null,
			new SpatialLine[] { line(170000), line(170002) }, "31370", new HashMap<String, Object>(), null, null);

		assertEquals(1, lines.size());
		SpatialBounds bounds = lines.get(0).getObject().getSpatialObjectBounds();
		// The expected line spans x 150001 to 150004, 3 m of the 4 m input.
		assertEquals(150001.0, bounds.getMinX(), 0.01);
		assertEquals(150004.0, bounds.getMaxX(), 0.01);
		// Min and max y are both 170001, midway between 170000 and 170002, so the line is straight
		// and centred.
		assertEquals(170001.0, bounds.getMinY(), 0.01);
		assertEquals(170001.0, bounds.getMaxY(), 0.01);
	}
}
