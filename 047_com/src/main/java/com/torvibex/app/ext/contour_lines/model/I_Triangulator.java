/*
 * Triangulation contract with two entry points: a plain point set with optional duplicate removal,
 * and a constrained one taking break lines, parameters and a limiting area. Both return a
 * Triangulator.Result.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.tool.spatial.area.OArea;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Properties;

public interface I_Triangulator {

    String getName();

    Triangulator.Result triangulate(ArrayList<OPoint3D> points,
	    boolean removeDoubles, DefaultProgressMonitor monitor);

    Triangulator.Result triangulate(ArrayList<OPoint3D> points,
	    ArrayList<OLine3D> breakLines, Properties parameters,
	    ProgressMonitor monitor, OArea limitingBox);
}
