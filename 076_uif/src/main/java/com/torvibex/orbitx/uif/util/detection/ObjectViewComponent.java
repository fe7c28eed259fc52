package com.torvibex.orbitx.uif.util.detection;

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
 * Different from the standard viewport, this frame allows to
 * display an individualized view of the given objects.
 *
 */

public class ObjectViewComponent extends JComponent {

    // Parent list
    private ObjectList objectList;

    // The wrappers of the displayed objects, in the viewport CRS
    private ObjectWrapper[] wrappers;

    // Geometric extension of the frame
    private SpatialBounds bounds;

    /**
     * Creates a new object view frame around the given objects.
     *
     * @param objectList The parent list.
     * @param wrappers   The object wrapper array to be displayed.
     */
    public ObjectViewComponent(ObjectList objectList, ObjectWrapper[] wrappers) throws Exception {
        // Set default style
        setBackground(Color.white);
        // Opacity makes paintComponent clear the background before drawing.
        setOpaque(true);

        // Convert all input objects from the original CRS to the
        // current viewport CRS as they will be displayed.
        TransformManager tm = objectList.getViewportComponent()
                .getFunctionManager().getTransformManager();

        // Objects are converted into the viewport CRS once, here, into a new array. The caller's
        // array is not kept.
        ObjectWrapper[] ntArray = new ObjectWrapper[wrappers.length];
        for (int i = 0; i < wrappers.length; i++) {
            SpatialInformationObject sio =
                    tm.getViewObject(wrappers[i]);
            ntArray[i] = new ObjectWrapper(
                    wrappers[i].getDataSet(),
                    wrappers[i].getModelDefinition(), sio);
        }

        // Finish initialization
        this.objectList = objectList;
        // This assignment happens only after every conversion has succeeded. An exception from the
        // transform manager aborts construction.
        this.wrappers = ntArray;

        // Determine geometry of the mapping frame and zoom factor
        bounds = new SpatialBounds();
        // The bounds are the union of all the objects and set the area the view is framed on.
        for (int i = 0; i < this.wrappers.length; i++) {
            // Get bounds
            bounds.add(this.wrappers[i].getObject().getSpatialObjectBounds());
        }
    }

    /**
     * Overrides paintComponent() in order to draw information within the frame.
     *
     * @param g Graphics.
     */
    @Override
    public void paintComponent(Graphics g) {
        // Determine drawing bounds
        Insets insets = getInsets();
        // Insets are excluded from the drawing area. For example, a width of 200 with 10-pixel
        // left and right insets gives w = 180.
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;

        // Do not attempt to draw if the drawing area is not valid
        if (w <= 0 || h <= 0) {
            // A zero or negative size happens before layout, and nothing is drawn.
            return;
        }

        // Clear the draw region, if the contents is opaque
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(insets.left, insets.top, w, h);
        }

        // If there is no valid bounds, do nothing
        if (!bounds.isValid()) {
            // With no valid bounds only the cleared background is shown.
            return;
        }

        // Now determine how to scale the spatial objects
        // to fit on screen
        double xCenter = 0.5 * (bounds.getMinX() + bounds.getMaxX());
        double yCenter = 0.5 * (bounds.getMinY() + bounds.getMaxY());

        // Determine device parameters
        double scrRes = objectList.getViewportComponent()
                .getViewport().getViewDefinition().getRenderResolution();

        // Configure the view definition from the given bounds and frame size
        ViewDefinition viewDef = new ViewDefinition(w, h, 0, scrRes);
        boolean drawPoint = false;
        // Zero-size bounds mean a single point or points that coincide, which cannot be framed by
        // a box. For example, min(300, 200) = 200 at resolution 2 gives sSize 100, which is passed
        // as about 66.7.
        if (bounds.getSizeX() == 0 && bounds.getSizeY() == 0) {
            // Determine what shape size to use for drawing
            double sSize = Math.min(w, h) / viewDef.getRenderResolution();

            // This is a point, so we need to make sure it fits right
            viewDef.setPointSystemArea(xCenter, yCenter, sSize / 1.5, 0);
            drawPoint = true;
        } else {
            // Calculate the frame size, adjusting for non-valid
            // cases as required
            double fsdX = 0.75 * bounds.getSizeX();
            double fsdY = 0.75 * bounds.getSizeY();
            // When one dimension is zero, the other half-extent is scaled by 0.1. For example, a
            // width of 100 and height of 0 gives half-extents of 75 and 7.5. Both can no longer be
            // zero here.
            if (fsdX == 0) {
                fsdX = fsdY * 0.1;
            }
            if (fsdY == 0) {
                fsdY = fsdX * 0.1;
            }

            // Now create the view for the given frame size
            viewDef.setBoxSystemArea(xCenter - fsdX, yCenter - fsdY, xCenter + fsdX, yCenter + fsdY, 0);
        }

        // Cast Graphics to Graphics2D and translate it to the
        // draw coordinates
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform tAt = g2d.getTransform();
        // The inset shift is concatenated onto the existing transform so any transform from the
        // parent is kept. getTransform returns a copy, so outTrf still holds the original for
        // restoring later.
        tAt.concatenate(new AffineTransform(1, 0, 0, 1, insets.left, insets.top));
        AffineTransform outTrf = g2d.getTransform();
        g2d.setTransform(tAt);
        // The view definition gets the same transform, so rendering lands inside the insets.
        viewDef.setDeviceTransform(tAt);

        // Now process each object
        for (int i = 0; i < wrappers.length; i++) {
            // Each object has its own try block, so one that fails to render is logged and the
            // rest are still drawn.
            try {
                // Get next object
                ObjectWrapper objw = wrappers[i];

                // Draw the object
                String dsName = objw.getDataSet().getDataSetName();
                SpatialInformationObject sio = objw.getObject();
                I_DataSet ds = objw.getDataSet();
                Legend legend = ds.getLegend();

                // Create the point symbol modifiers, if required
                ModifierSet ms = null;
                // Point modifiers are used only for zero-size bounds, where the normal symbol
                // sizing would not fit the single-point frame.
                if (drawPoint) {
                    PointRenderer r = new PointRenderer();
                    ParameterManager pm = r.getParameterManager();
                    ms = new ModifierSet();
                    ms.add(Modifier.createDoubleModifier(pm,
                            "Symbol.Size", "SCALED", "SYSTEM", 1.0));
                    ms.add(Modifier.createIntModifier(pm,
                            "Symbol.PixelResolution", 0));
                }

                // Create individual data set units and add them
                // to a RenderManager for this view definition
                ModelDefinition md = objw.getModelDefinition();
                // Each object gets its own model and data set unit and is rendered in array order.
                // Later objects therefore paint over earlier ones.
                Model objModel = Model.create(md);
                objModel.addObject(sio, true);
                DataSetUnit dsUnit = new DataSetUnit(dsName, new Model[]{objModel}, legend);

                // Create the layer list with all layers to be displayed
                LayerList layerList = new LayerList();
                ModelLayer ml = new ModelLayer(dsName, md.getId(), null, ms, null);
                layerList.add(ml);

                // Do the rendering
                RenderManager rm = RenderManager.createForView(viewDef);
                ViewGraphics dEnv = new ViewGraphics(g2d);
                rm.render(dsUnit, layerList, dEnv);
            } catch (Exception e) {
                Message.printError("ObjectViewComponent", e, "Error while rendering spatial information object");
            }
        }

        // Revert modifications on the Graphics2D
        g2d.setTransform(outTrf);

        // Remove any busy holds from the cursor and restore normal pointer
        CursorManager.clearBusyCursor();
    }
}
