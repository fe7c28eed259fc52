package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * Draw a list of data sets on top of another view component
 */
public final class DataSetOverlay
        implements I_ViewportOverlay {

    /**
     * The underlying data sets
     */
    private I_DataSet[] dataSets;

    /**
     * Create an overlay with the given data sets
     */
    public DataSetOverlay(I_DataSet[] dataSets)
    {
        this.dataSets = dataSets;
    }

    /**
     * Get the data sets
     */
    public final I_DataSet[] getDataSets()
    {
        return dataSets;
    }

    /**
     * Set the data sets
     */
    public final void setDataSets(I_DataSet[] dataSets)
    {
        // The new array is used from the next overlay render on.
        this.dataSets = dataSets;
    }

    /**
     * Overlay the data set
     */
    public static void renderDataSet(Graphics2D g, I_DataSet dataSet, ViewDefinition view) throws Exception
    {
        // Create a layer list with a single layer representing this data set
        LayerList layers = new LayerList();
        // A single layer named after the dataset, so only this dataset is drawn.
        layers.add(new DataSetLayer(dataSet.getDataSetName()));

        // Create a render manager for the view and draw
        RenderManager renderManager = RenderManager.createForView(view);
        // A new render manager is built from the view on every call.
        renderManager.render(StandardGroup.create(dataSet), layers, new ViewGraphics(g));
    }

    /**
     * Draw the overlay
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap parameters)
    {
        // The device transform must be read from g before g is switched to system coordinates.
        // Otherwise the view would record the system-to-device transform. Errors are logged, not
        // thrown, and an error stops the remaining datasets for this paint.
        try
        {
            // We need a system rectangle
            if (!view.hasSystemArea())
                return;

            // Change the device transform in the view
            view.setDeviceTransform(g.getTransform());

            // Set the transform to draw in system coordinates
            g.setTransform(view.getWorkSet().getSystemToDeviceTransform());

            // For each dataset
            for (int i = 0; i < dataSets.length; i++)
                renderDataSet(g, dataSets[i], view);
        }
        catch (Exception e)
        {
            Message.printError("DataSetOverlay", e, "Error while rendering the dataset overlay");
        }
    }
}
