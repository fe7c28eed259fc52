/*
 * Draws a preview of a set of objects, zoomed to fit them. The constructor changes each object
 * into view coordinates through the viewport's TransformManager, rewraps it, and gathers the
 * bounds of all of them. At paint time, a temporary ViewDefinition is fitted to those bounds
 * inside the component, reusing the source viewport's background color and render resolution. Each
 * object is then rendered on its own, as a one-object model in a DataSetUnit that uses its
 * dataset's legend.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * ObjectView component
 */
final class ObjectViewComponent extends JComponent {
    // Datasets and models
    private ObjectList objectList;                // Object list
    /**
     * These are the wrappers in view coordinates, not the wrappers that were passed in; they are
     * set once and used at every paint.
     */
    private ObjectWrapper[] wrappers;                // Objects
    private SpatialBounds bounds;                // Spatial bounds

    /**
     * Create a new object view component
     *
     * @param objectList  Object list
     * @param objectSelection Objects
     */
    ObjectViewComponent(ObjectList objectList, ObjectWrapper[] objectSelection) throws Exception {
        // Set the background color
        setBackground(Color.white);
        // Because the component is opaque, paintComponent fills the background itself.
        setOpaque(true);

        // Get the transformer to convert spatial objects to view objects
        TransformManager transformManager = objectList.getViewportComponent().getFunctionManager().getTransformManager();

        // The array keeps the length and order of the selection. Each entry keeps the dataset and
        // model definition but holds the transformed spatial object.
        ObjectWrapper[] viewWrappers = new ObjectWrapper[objectSelection.length];
        for (int pos = 0; pos < objectSelection.length; pos++) {
            ObjectWrapper objectWrapper = objectSelection[pos];
            SpatialInformationObject spatialObject = transformManager.getViewObject(objectWrapper);
            viewWrappers[pos] = new ObjectWrapper(objectWrapper.getDataSet(), objectWrapper.getModelDefinition(), spatialObject);
        }

        this.objectList = objectList;
        this.wrappers = viewWrappers;

        // Compute the bounds
        bounds = new SpatialBounds();
        // The bounds are the union of the extents of all view objects; paint draws nothing when
        // they are not valid.
        for (int pos = 0; pos < wrappers.length; pos++) {
            bounds.add(wrappers[pos].getObject().getSpatialObjectBounds());
        }
    }

    /**
     * Paint the component
     *
     * @param awtGraphics AWT Graphics
     */
    @Override
    public final void paintComponent(Graphics awtGraphics) {
        // Get the insets of the component
        Insets insets = getInsets();
        // The drawable area leaves out the insets. For example, a 200x100 component with insets of
        // 5 on every side gives 190x90.
        int deviceSizeX = getWidth() - insets.left - insets.right;
        int deviceSizeY = getHeight() - insets.top - insets.bottom;
        // With no room, painting stops before the background is filled.
        if ((deviceSizeX <= 0) || (deviceSizeY <= 0)) {
            return;
        }

        // Clear the background
        if (isOpaque()) {
            // The viewport's own background is used when it has one; otherwise the white set in
            // the constructor is used.
            Color color = objectList.getViewportComponent().getViewport().getViewDefinition().getBackground();
            if (color == null) {
                color = getBackground();
            }
            awtGraphics.setColor(color);
            awtGraphics.fillRect(insets.left, insets.top, deviceSizeX, deviceSizeY);
        }

        // Check the valid state of the bounds
        if (!bounds.isValid()) {
            return;
        }

        // Configure a new view definition that corresponds to the bounds of the object
        double centerX = 0.5 * (bounds.getMinX() + bounds.getMaxX());
        // The view is centered on the middle of the bounds.
        double centerY = 0.5 * (bounds.getMinY() + bounds.getMaxY());
        double renderResolution = objectList.getViewportComponent().getViewport().getViewDefinition().getRenderResolution();
        // The device size comes from this component, but the render resolution comes from the
        // source viewport.
        ViewDefinition objectViewDefinition = new ViewDefinition(deviceSizeX, deviceSizeY, 0, renderResolution);

        boolean renderAsPoint = false;
        // When the objects have no extent on either axis (for example a single point), the area is
        // set around the center point instead of as a box. The size is the smaller device side
        // divided by the render resolution, then divided by 1.5. For example, 190x90 at resolution
        // 2 gives 45, and 30 is passed in.
        if ((bounds.getSizeX() == 0)  && (bounds.getSizeY() == 0)) {
            renderAsPoint = true;
            double symbolSize = Math.min(deviceSizeX, deviceSizeY) / objectViewDefinition.getRenderResolution();
            objectViewDefinition.setPointSystemArea(centerX, centerY, symbolSize / 1.5, 0);
        } else {
            // 0.75 of the full size is used as the half-width around the center, so the box is 1.5
            // times the bounds. For example, bounds from 0 to 100 become -25 to 125.
            double sizeX = 0.75 * bounds.getSizeX();
            double sizeY = 0.75 * bounds.getSizeY();
            // A flat extent gets one tenth of the other axis. For example, a vertical line of
            // height 40 gives sizeY 30 and sizeX 3, so the box never has zero width or height.
            if (sizeX == 0) {
                sizeX = 0.1 * sizeY;
            }
            if (sizeY == 0) {
                sizeY = 0.1 * sizeX;
            }

            double systemMinX = centerX - sizeX;
            double systemMinY = centerY - sizeY;
            double systemMaxX = centerX + sizeX;
            double systemMaxY = centerY + sizeY;
            objectViewDefinition.setBoxSystemArea(systemMinX, systemMinY, systemMaxX, systemMaxY, 0);
        }

        // Set the Graphics2D handle
        Graphics2D graphics2D = (Graphics2D) awtGraphics;

        // Graphics2D.getTransform returns a copy, so the translation by the insets changes only
        // this local transform until setTransform is called.
        AffineTransform deviceTransform = graphics2D.getTransform();
        deviceTransform.concatenate(new AffineTransform(1, 0, 0, 1, insets.left, insets.top));

        // The caller's transform is saved here and restored after all objects are drawn.
        AffineTransform oldTransform = graphics2D.getTransform();
        graphics2D.setTransform(deviceTransform);
        objectViewDefinition.setDeviceTransform(deviceTransform);

        for (int pos = 0; pos < wrappers.length; pos++) {
            // Each object has its own try block, so one object that fails is logged and the rest
            // are still drawn.
            try {
                // Create a new datasetunit with the legend of the dataset
                ObjectWrapper wrapper = wrappers[pos];
                I_DataSet dataSet = wrapper.getDataSet();
                String dataSetName = dataSet.getDataSetName();
                Legend legend = dataSet.getLegend();

                ModifierSet modifierSet = null;
                // For point views only, modifiers taken from a fresh PointRenderer's parameters
                // set Symbol.Size to 1 (SCALED, SYSTEM) and Symbol.PixelResolution to 0. Objects
                // with an extent get a null modifier set.
                if (renderAsPoint) {
                    ParameterManager parameterManager = (new PointRenderer()).getParameterManager();
                    modifierSet = new ModifierSet();
                    modifierSet.add(Modifier.createDoubleModifier(parameterManager, "Symbol.Size",
                            "SCALED", "SYSTEM", 1));
                    modifierSet.add(Modifier.createIntModifier(parameterManager, "Symbol.PixelResolution", 0));
                }
                ModelDefinition modelDef = wrapper.getModelDefinition();
                // The object is placed alone in a new model, so the render draws just this object,
                // using its dataset's legend.
                Model model = Model.create(modelDef);
                model.addObject(wrapper.getObject(), true);
                DataSetUnit dataSetUnit = new DataSetUnit(dataSetName, new Model[]{model}, legend);

                // Create a new dataset layers
                LayerList layerList = new LayerList();

                // Create a new modellayer
                ModelLayer layer = new ModelLayer(dataSetName, modelDef.getId(), null, modifierSet, null);
                layerList.add(layer);

                // Draw the model
                RenderManager manager = RenderManager.createForView(objectViewDefinition);
                manager.render(dataSetUnit, layerList, new ViewGraphics(graphics2D));

            } catch (Exception e) {
                Message.printError(ObjectViewComponent.class.getSimpleName(), e, "Error while rendering spatial information object");
            }
        }

        graphics2D.setTransform(oldTransform);

        // The busy cursor is cleared only when painting gets this far; the early returns for no
        // room or invalid bounds skip it.
        CursorManager.clearBusyCursor();
    }
}
