package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

/**
 * This class opens pointcloud datasets.
 */
public final class PointCloudDriver implements DriverGL, Extension {
	@Override
	public final String getDescription() { return "Pointcloud driver for opening resources"; }

	@Override
	public final void register() throws Exception {
		// Add the pointcloud driver to the global factory
		DriverFactoryGL.addDriver(this);
	}

	@Override
	public final void unregister() throws Exception { /* Do nothing */ }

	@Override
	public final boolean acceptsFile(String fileName) {
		// The match is a case-sensitive suffix test. A null name throws NullPointerException.
		if(fileName.endsWith(".opc")) return true;
		return false;
	}

	@Override
	public final DataSetViewGL createView(DataSetGL dataSet, IMapViewer viewer) throws Exception {
		// Check if this is a point cloud
		String fileName = dataSet.getFileName();
		if(fileName.endsWith(".opc")) {
			// Open the file, reusing the data model of the dataset if present
			PointCloudDataModel model;
			// Views of the same dataset share one data model, so the file is opened once. Any
			// model already set is assumed to be a PointCloudDataModel.
			if((model = (PointCloudDataModel) dataSet.getDataModel()) == null) {
				dataSet.setDataModel(model = new PointCloudDataModel(dataSet.getFileName()));
			}

			// Create an OpenGL layer with this resource
			PointCloudLayer layer = new PointCloudLayer(model);
			return DataSetViewGL.wrapLayer(dataSet, viewer, layer);
		} else {
			// Files not ending in ".opc" get no view.
			return null;
		}
	}
}
