/*
 * Declares a named triangulator with two overloads returning Triangulator.Result: one takes
 * points, interruption lines, properties, a progress monitor and a clipping area, the other takes
 * points, a clip flag and a monitor.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.tool.spatial.area.OArea;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Properties;

public interface I_Triangulator {

	Triangulator.Result triangulate(ArrayList<OPoint3D> positions,
			ArrayList<OLine3D> interruptions, Properties params,
			ProgressMonitor progressTracker, OArea clipingGeometry);

	String getName();

	Triangulator.Result triangulate(ArrayList<OPoint3D> positions,
			boolean clipTriangles, ProgressMonitor progressTracker);
}
