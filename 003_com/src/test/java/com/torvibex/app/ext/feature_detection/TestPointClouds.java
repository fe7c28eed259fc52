/*
 * Writes test points as a LAS file with colour and intensity, converts it to an OPC file beside
 * it, and records CRS 31370 for the OPC path. That path is returned for opening as a data set.
 */
package com.torvibex.app.ext.feature_detection;

import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;

import java.io.File;
import java.util.List;

/**
 * The point clouds that the feature detection tests run on: points with colour and intensity in
 * EPSG:31370, written as LAS and converted to OPC.
 */
public class TestPointClouds {

	/**
	 * Writes the points as &lt;name&gt;.opc in the directory and returns its path.
	 */
	public static String write(File directory, String name, List<CloudPoint> points) throws Exception {
		// Both files take the given name, so two calls with one name in one directory write to the
		// same paths.
		String las = new File(directory, name + ".las").getPath();
		String opc = new File(directory, name + ".opc").getPath();
		LASWriter.writeFile(las, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points), null, null);
		// Reads the LAS file just written, so it must come after writeFile.
		LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		// Its CRS in the resource descriptor, where the program keeps the CRS of a data set
		DataSetCRS.setResourceCRS(opc, "31370");
		return opc;
	}
}
