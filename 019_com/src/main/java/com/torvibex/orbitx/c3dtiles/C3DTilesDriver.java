package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

/**
 * Driver for tileset files. register() adds it to DriverFactoryGL, which then offers it every file
 * that C3DTilesLayer.canOpen accepts.
 */
public final class C3DTilesDriver implements DriverGL, Extension {

    public final String getDescription() {

        return "Cesium 3D Tiles driver for opening resources";
    }

    public final void register() throws Exception {

        DriverFactoryGL.addDriver(this);

    }

    public final void unregister() throws Exception {

        // DOLATER Remove driver
    }

    public final boolean acceptsFile(String file) {

        // check the file name

        if (C3DTilesLayer.canOpen(file)) {

            return true;
        }

        return false;
    }

    public final DataSetViewGL createView(DataSetGL dataSet, IMapViewer mapViewer) throws Exception {

        // open the layer

        String file = dataSet.getFileName();

        if (C3DTilesLayer.canOpen(file)) {

            // canOpen is checked again here, so a data set whose file name is not accepted gets null
            // instead of a view.
            DataSetViewGL view = DataSetViewGL.wrapLayer(dataSet, mapViewer, new C3DTilesLayer(file, mapViewer.getViewRenderManager()));

            return view;
        }

        // error

        return null;
    }

}
