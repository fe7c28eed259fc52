/*
 * Builds the path of a run's dtm directory and its DEM file, and finds ground positions on a
 * DEMDataType in two ways: by looking up the DEM height below a map position, or by casting the
 * ray of a view pixel onto the DEM. Both lookups return null when the DEM is not loaded or the
 * position or ray falls outside it. The path builders only join names and never check that the
 * files exist.
 */
package com.torvibex.app.ext.mapping.util.dem;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.orbitx.dem.datatype.DEMDataType;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.mutable.MDouble;

import java.io.File;

/**
 * The DEM (dtm) of a mapping run: its files and the ground positions it gives.
 */
public final class DemUtils {

	private DemUtils() {
	}

	/**
	 * @return The dtm directory of a run directory.
	 */
	public static File getDtmDirectory(File runDirectory) {
		return new File(runDirectory, MoMaNames.DIRECTORY_DTM);
	}

	/**
	 * @return The DEM file of a dtm directory.
	 */
	public static File getDtmFile(File dtmDirectory) {
		return new File(dtmDirectory, MoMaNames.DTM_FILENAME_DEM);
	}

	/**
	 * Ground position below a map position.
	 * @param demDataType DEM.
	 * @param position Position (its height is not used).
	 * @return The position at the height of the DEM, in the CRS of the position, or null outside
	 *         the DEM.
	 */
	public static CRSCoordinate getDemIntersection(DEMDataType demDataType, CRSCoordinate position) {
		DEM dem = demDataType.getDEM();
		if (dem == null || position == null) {
			return null;
		}
		// The MDouble is an out-parameter that getHeightValue fills; its boolean result tells
		// whether the position lies on the DEM.
		MDouble height = new MDouble(0.0);
		if (!dem.getHeightValue(position, height, true)) {
			return null;
		}
		Coordinate c = position.getCoordinate();
		// Keeps the X and Y of the input and replaces only the height, so the result stays in the
		// CRS of the position.
		return new CRSCoordinate(position.getCRS(), new Coord3dDouble(c.getX(), c.getY(), height.get()));
	}

	/**
	 * Ground position seen at a pixel of a view: where the ray of the pixel meets the DEM.
	 * @return The position in the CRS of the view, or null if the ray misses the DEM.
	 */
	public static CRSCoordinate getDemIntersection(DEMDataType demDataType, MapViewer view, int pixelX, int pixelY) {
		DEM dem = demDataType.getDEM();
		ViewProjection projection = view.getDisplayViewProjection();
		if (dem == null || projection == null) {
			return null;
		}
		OLine3D ray = OLine3D.create();
		// pixelToWorld fills the ray through the pixel in the CRS of the projection, which is also
		// the CRS given to the ray intersection and to the result.
		projection.pixelToWorld(pixelX, pixelY, ray);
		OPoint3D intersection = dem.getRayIntersection(projection.getCRS(), ray);
		if (intersection == null) {
			return null;
		}
		return new CRSCoordinate(projection.getCRS(), intersection.getCoordinate());
	}
}
