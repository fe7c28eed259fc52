/*
 * Plugs the mesh layers into the GL driver factory: register adds this driver, and acceptsFile and
 * createView both test a resource name against the drape, height and texture mesh checks in that
 * order. createView wraps a new layer of the first matching kind in a view, so a name matched by
 * several checks is handled by the earliest one.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

public final class MeshDriver implements DriverGL, Extension
{
    public MeshDriver()
    {
    }

    public final String getDescription()
    {
        return "Mesh driver for opening resources";
    }

    public final void register() throws Exception
    {
        DriverFactoryGL.addDriver(this);
    }

    /**
     * Does nothing, so the driver is not removed from the factory.
     */
    public final void unregister() throws Exception
    {
    }

    /**
     * Must test the same checks as createView; a name accepted here but matched by none there
     * would get a null view.
     */
    public final boolean acceptsFile(String resourceName)
    {
        if (DrapeMeshLayer.isDrapeMeshResource(resourceName))
        {
            return true;
        }
        if (HeightLayer.isHeightMeshResource(resourceName))
        {
            return true;
        }
        if (TextureMeshLayer.isTextureMeshResource(resourceName))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no check matches. Each layer is built with null as its second argument.
     */
    public final DataSetViewGL createView(DataSetGL dataSet,IMapViewer mapViewer) throws Exception
    {
        if (DrapeMeshLayer.isDrapeMeshResource(dataSet.getFileName()))
        {
            return DataSetViewGL.wrapLayer(dataSet,mapViewer,new DrapeMeshLayer(dataSet.getFileName(),
                null));
        }
        if (HeightLayer.isHeightMeshResource(dataSet.getFileName()))
        {
            return DataSetViewGL.wrapLayer(dataSet,mapViewer,new HeightLayer(dataSet.getFileName(),
                null));
        }
        if (TextureMeshLayer.isTextureMeshResource(dataSet.getFileName()))
        {
            return DataSetViewGL.wrapLayer(dataSet,mapViewer,new TextureMeshLayer(dataSet.getFileName(),
                null));
        }
        return null;
    }
}
