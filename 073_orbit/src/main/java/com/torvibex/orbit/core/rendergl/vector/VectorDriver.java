/*
 * Lets the GL layer system open vector resources. register adds this driver to DriverFactoryGL,
 * and acceptsFile and createView both decide by VectorDataSet.isVectorResource, so the set of file
 * endings lives in one place. createView opens the resource read-only through a data set factory
 * loaded by class name, then builds a view with one VectorLayer per vector data model. One
 * configuration map is shared by openResource and every layer it creates.
 */
package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.dataset.factory.ADataSetFactory;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

import java.util.TreeMap;

/**
 * Driver to visualize vector layers.
 */
public final class VectorDriver implements DriverGL, Extension {

    public final String getDescription() {
        return "Vector driver for opening resources";
    }

    public final void register() throws Exception {
        // Adds this instance to the driver factory; unregister below does nothing, so the driver
        // stays registered.
        DriverFactoryGL.addDriver(this);
    }

    public final void unregister() throws Exception {
    }

    @Override
    public final boolean acceptsFile(String filename) {
        // Matching uses String.endsWith, so it is case-sensitive: "roads.ovt" is accepted but
        // "roads.OVT" is not.
        if (VectorDataSet.isVectorResource(filename))
            return true;
        return false;
    }

    @Override
    public final DataSetViewGL createView(DataSetGL dataSet, IMapViewer viewer) throws Exception {
        // Files that are not vector resources get null instead of a view.
        if (VectorDataSet.isVectorResource(dataSet.getFileName())) {
            // The factory class is looked up by name on each call; if it cannot be found or
            // created, the exception leaves createView.
            ADataSetFactory dataSetFactory = (ADataSetFactory) Class.forName("com.torvibex.orbitx.publisher.dataset.DataSetFactory").newInstance();
            // The map starts empty, so openResource reads the data set, descriptor, legend and
            // symbol library from the files rather than from configuration entries.
            TreeMap<String,Object> configuration = new TreeMap<>();
            VectorDataSet vectorDataSet = VectorDataSet.openResource(dataSet.getFileName(), true, dataSetFactory, configuration);
            DataSetViewGL view = new DataSetViewGL(dataSet,viewer);
            for (VectorDataModel model : vectorDataSet.getModels()) {
                VectorLayer vectorLayer = new VectorLayer(model, null, configuration);
                view.addLayer(vectorLayer);
            }
            return view;
        }
        return null;
    }
}
