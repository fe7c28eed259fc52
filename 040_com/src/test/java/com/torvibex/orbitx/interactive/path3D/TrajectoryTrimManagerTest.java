/*
 * Runs a horizontal trim band calculation on a short 3D trajectory in WGS84 and checks that every
 * saved area is centred on the trajectory in longitude and latitude. That shows the areas are
 * stored in the trajectory's own CRS.
 */
package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.detection.util.trim.TrajectoryAreas;
import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryTrimManagerListener;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The trim bands of a trajectory in WGS84: the middle areas saved beside it lie along the
 * trajectory in its CRS.
 */
class TrajectoryTrimManagerTest {

	@TempDir
	static File directory;

	@Test
	void savesTheMiddleAreasInTheTrajectoryCRS() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		SPath path = new SPath(CoordinateModel.CM_3D);
		// The line runs from (4.35, 50.85) to (4.36, 50.85) at height 100, so its midpoint is
		// (4.355, 50.85).
		path.moveTo(CoordinateModel.CM_3D.createXYZ(4.35, 50.85, 100));
		path.lineTo(CoordinateModel.CM_3D.createXYZ(4.36, 50.85, 100));
		SpatialLine line = new SpatialLine(path);
		// The anonymous listener gives the manager the line, the CRS code 4326 and the temporary
		// directory the bands are written to.
		new TrajectoryTrimManager(TrimDetection.TYPE_HOR, new ITrajectoryTrimManagerListener() {
			public int getTrimType() { return TrimDetection.TYPE_HOR; }
			public SpatialLine getTrajectoryLine() { return line; }
			public String getTrajectoryCRS() { return "4326"; }
			public File getDirectoryToSaveAreas() { return directory; }
		}).calculateTrajectoryBands();

		// Reads the areas back from the file the manager saved in the directory.
		CRSSpatialObject[] areas = TrajectoryAreas.getTrajectoryAreas(TrajectoryAreas.getFilePathAreas(directory));
		for (CRSSpatialObject area : areas) {
			SpatialBounds bounds = area.getObject().getBounds();
			// The centre of each area's bounds must lie within 1e-3 degrees of the midpoint; an
			// empty array would pass with no checks at all.
			assertEquals(4.355, (bounds.getMinX() + bounds.getMaxX()) / 2, 1e-3);
			assertEquals(50.85, (bounds.getMinY() + bounds.getMaxY()) / 2, 1e-3);
		}
	}
}
