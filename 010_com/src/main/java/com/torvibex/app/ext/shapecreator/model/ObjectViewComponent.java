/*
 * Draws a small preview of a set of objects scaled to fit the component, optionally rotated to
 * follow a direction line and overlaid with direction arrows and anchor points. The constructor
 * converts only the main wrappers to view space through the viewport's TransformManager and
 * accumulates their bounding box once. paintComponent rebuilds a ViewDefinition on every paint,
 * centered on that box with a margin. It then renders the main objects, the direction and the
 * overlay in that order, building a fresh Model, DataSetUnit and LayerList for each RenderManager
 * call. A rendering error is logged through Message and ends the remaining drawing for that paint;
 * the graphics transform is restored and the busy cursor cleared either way.
 */
package com.torvibex.app.ext.shapecreator.model;

import com.torvibex.app.ext.shapecreator.overlay.ShapeMap2DOverlay;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.Angles;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public class ObjectViewComponent extends JComponent {
    private ObjectList objectList;
    /**
     * View-space copies built in the constructor, not the caller's wrappers.
     */
    private ObjectWrapper[] wrappers;
    /**
     * May be null; otherwise its object is cast to SpatialLine, and its first two coordinates set
     * the view orientation.
     */
    private ObjectWrapper directionWrapper;
    /**
     * Rendered as given, without view conversion, and all styled with the first wrapper's data set
     * and model definition; null or empty draws nothing.
     */
    private ObjectWrapper[] overlayWrappers;
    /**
     * Union of the view-space bounds of the main wrappers only, so the direction line and the
     * overlay can fall outside the fitted area.
     */
    private SpatialBounds bounds;

    public ObjectViewComponent(ObjectList objectList, ObjectWrapper[] wrappers,
                               ObjectWrapper directionWrapper,
                               ObjectWrapper[] overlayWrappers) throws Exception {
        //Initialize the component
        this.setBackground(Color.white);
        this.setOpaque(true);

        //Convert the geometries
        TransformManager transformManager = objectList.getViewportComponent().
            getFunctionManager().getTransformManager();
        // Each new wrapper keeps the original data set and model definition but holds the object
        // returned by getViewObject.
        ObjectWrapper[] viewWrappers = new ObjectWrapper[wrappers.length];
        for (int i=0; i < wrappers.length; i++) {
            SpatialInformationObject viewObject = transformManager.
                getViewObject(wrappers[i]);
            viewWrappers[i] = new ObjectWrapper(wrappers[i].getDataSet(),
                wrappers[i].getModelDefinition(), viewObject);
        }

        this.objectList = objectList;
        this.wrappers = viewWrappers;
        this.directionWrapper = directionWrapper;
        this.overlayWrappers = overlayWrappers;

        //Calculate the bounding box for all the geometries
        bounds = new SpatialBounds();
        // With no wrappers the bounds stay as newly constructed, and paintComponent draws only the
        // background when bounds.isValid() is false.
        for (int i=0; i < this.wrappers.length; i++) {
            SpatialInformationObject obj = this.wrappers[i].getObject();

            bounds.add(obj.getSpatialObjectBounds());
        }
    }

    /**
     * Puts every overlay object into a single model so that one render call draws them all. The
     * model uses the name, legend and model definition of the first wrapper, and each object
     * appears as a 7-point circle in the anchor-point color.
     */
    private static void renderWrappers(Graphics2D g2d, ViewDefinition viewDef,
                                       ObjectWrapper[] wrappers) throws Exception {
        if(wrappers == null || wrappers.length == 0){
            return;
        }

        ObjectWrapper firstWrapper = wrappers[0];
        I_DataSet dataSet = firstWrapper.getDataSet();
        String dataSetName = dataSet.getDataSetName();
        Legend legend = dataSet.getLegend();

        //Configure the rendering style
        PointRenderer pr = new PointRenderer();
        // The renderer is created only to obtain its parameter manager, which resolves the string
        // parameter keys used by the modifiers.
        ParameterManager pm = pr.getParameterManager();

        ModifierSet ms = new ModifierSet();
        ms.add(Modifier.createStringModifier(pm, "Symbol.Library",
                SymbolStyle._LIBRARY.getDefaultString()));
        ms.add(Modifier.createIntModifier(pm, "Symbol.Visibility", 1));
        ms.add(Modifier.createStringModifier(pm, "Symbol.Name", "circle_full"));
        ms.add(Modifier.createColorModifier(pm, "Symbol.OutlineColor",
                ShapeMap2DOverlay.COLOR_ANCHORPOINT));
        ms.add(Modifier.createColorModifier(pm, "Symbol.FillColor",
                ShapeMap2DOverlay.COLOR_ANCHORPOINT));
        ms.add(Modifier.createDoubleModifier(pm, "Symbol.Size",
                "UNSCALED", "POINT", 7));

        ModelDefinition md = firstWrapper.getModelDefinition();
        Model model = Model.create(md);
        for(int i = 0; i < wrappers.length; ++i){
            ObjectWrapper currWrapper = wrappers[i];
            SpatialInformationObject currObject = currWrapper.getObject();
            model.addObject(currObject, true);
        }
        DataSetUnit unit = new DataSetUnit(dataSetName,
                new Model[] {model}, legend);

        LayerList layerList = new LayerList();
        layerList.add(new ModelLayer(dataSetName,
                md.getId(), null, ms, null));

        //Render
        RenderManager rm = RenderManager.createForView(viewDef);
        rm.render(unit, layerList, new ViewGraphics(g2d));
    }

    /**
     * Paints the background over the inner area, then fits the view to the bounds and draws. The
     * work is skipped when the inner area has no size and stops after the fill when the bounds are
     * invalid.
     */
    public void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);

        if (width <= 0 || height <= 0) {
            return;
        }
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(insets.left, insets.top, width, height);
        }

        if (!bounds.isValid()) {
            return;
        }

        // The center of the box; both fitting branches below center the view on this point.
        double xc = 0.5 * (bounds.getMinX() + bounds.getMaxX());
        double yc = 0.5 * (bounds.getMinY() + bounds.getMaxY());

        // Takes the render resolution of the main viewport so that symbol sizes in the preview
        // match the map.
        double renderResolution = objectList.getViewportComponent()
            .getViewport().getViewDefinition().getRenderResolution();
        ViewDefinition viewDef = new ViewDefinition(width, height, 0,
            renderResolution);

        // Adjust with a margin
        double hw;
        double hh;

        boolean isPoint = false;
        // A single point has no extent to fit. Its half-width comes from the component size
        // instead: a 300x200 area at resolution 100 gives hw = 200/100 = 2, and the area is set
        // with 2/1.5 ≈ 1.33 around the point.
        if (bounds.getSizeX() == 0.0 && bounds.getSizeY() == 0.0) {
            hw = Math.min(width, height) / viewDef.getRenderResolution();
            viewDef.setPointSystemArea(xc, yc, hw / 1.5, 0.0);

            isPoint = true;
        } else {
            // The half-extents are 0.75 of the full sizes, so the box spans 1.5 times the bounds.
            // Bounds 10 wide and 4 tall centered at (5,2) give a box from -2.5 to 12.5 in x and
            // from -1 to 5 in y.
            hw = bounds.getSizeX() * 0.75;
            hh = bounds.getSizeY() * 0.75;
            if (hw == 0.0) {
                hw = hh * 0.1;
            }
            if (hh == 0.0) {
                hh = hw * 0.1;
            }
            viewDef.setBoxSystemArea(xc - hw, yc - hh, xc + hw, yc + hh, 0.0);
        }

        //Get the Graphics2D object
        Graphics2D g2d = (Graphics2D)g;

        //Translate the origin
        AffineTransform transform = g2d.getTransform();
        // Appends a shift by the left and top insets, so drawing starts at the inner corner;
        // getTransform returns a copy, so g2d is unchanged until setTransform.
        transform.concatenate(new AffineTransform(1, 0, 0, 1,
            insets.left, insets.top));

        //Set the transform to the Graphics2D object and to the ViewDefinition
        AffineTransform origTransform = g2d.getTransform();
        g2d.setTransform(transform);
        // The view definition gets the same device transform so that the renderer maps coordinates
        // to the shifted origin.
        viewDef.setDeviceTransform(transform);

        //Set the direction of the view
        if (this.directionWrapper != null) {
            //Calculate the direction line
            SpatialLine line = (SpatialLine)this.directionWrapper.
                getObject().getSpatialObject();
            OPoint3D p1 = OPoint3D.fromCoordinate(
                line.getPath().getCoordinate(0), true);
            OPoint3D p2 = OPoint3D.fromCoordinate(
                line.getPath().getCoordinate(1), true);
            OLine3D direction = OLine3D.fromPoints(p1, p2);

            // The pan angle of the line's direction comes back in degrees and is converted to
            // radians, so the preview turns to match that direction.
            double angle = ViewProjection.getPanAngle(direction.getDirection());
            viewDef.setOrientation(Angles.degToRad(angle));
        }

        try {

            //Render the wrapper
            for (int i=0; i < wrappers.length; i++) {
                ObjectWrapper wrapper = wrappers[i];
                ViewDefinition wrapperViewDef = viewDef;
                Graphics2D wrapperG2d = g2d;
                I_DataSet dataSet = wrapper.getDataSet();
                String dataSetName = dataSet.getDataSetName();
                SpatialInformationObject object = wrapper.getObject();
                Legend legend = dataSet.getLegend();

                ModifierSet ms = null;

                // A lone point gets a symbol sized as 1.0 in scaled system units with a pixel
                // resolution of 0; other geometry passes a null modifier set to its layer.
                if (isPoint) {
                    //Configure the rendering style
                    PointRenderer pr = new PointRenderer();
                    ParameterManager pm = pr.getParameterManager();

                    ms = new ModifierSet();
                    ms.add(Modifier.createDoubleModifier(pm, "Symbol.Size",
                        "SCALED", "SYSTEM", 1.0));
                    ms.add(Modifier.createIntModifier(pm,"Symbol.PixelResolution",
                        0));
                }

                ModelDefinition md = wrapper.getModelDefinition();
                Model model = Model.create(md);
                model.addObject(object, true);
                DataSetUnit unit = new DataSetUnit(dataSetName,
                    new Model[] {model}, legend);

                LayerList layerList = new LayerList();
                layerList.add(new ModelLayer(dataSetName, md.getId(),
                    null, ms, null));

                RenderManager manager = RenderManager
                    .createForView(wrapperViewDef);
                manager.render(unit, layerList, new ViewGraphics(wrapperG2d));
            }

            //Render the direction
            if(directionWrapper != null){
                ObjectWrapper wrapper = directionWrapper;
                ViewDefinition wrapperViewDef = viewDef;
                Graphics2D wrapperG2d = g2d;
                I_DataSet dataSet = wrapper.getDataSet();
                String dataSetName = dataSet.getDataSetName();
                SpatialInformationObject object = wrapper.getObject();
                Legend legend = dataSet.getLegend();

                //Configure the rendering style
                PathRenderer pr = new PathRenderer();
                ParameterManager pm = pr.getParameterManager();

                ModifierSet ms = new ModifierSet();
                ms.add(Modifier.createColorModifier(pm, "Outline.Color",
                    ShapeMap2DOverlay.COLOR_DIRECTION));
                ms.add(Modifier.createDoubleModifier(pm, "Outline.Width",
                    "UNSCALED",
                    "MM", 0.5));
                ms.add(Modifier.createIntModifier(pm,
                    "SymbolRepetition.Visibility", 1));
                ms.add(Modifier.createIntModifier(pm,
                    "SymbolRepetition.Type",
                    6));
                ms.add(Modifier.createStringModifier(pm, "Symbol.Library",
                    SymbolStyle._LIBRARY.getDefaultString()));
                ms.add(Modifier.createIntModifier(pm, "Symbol.Visibility", 1));
                ms.add(Modifier.createStringModifier(pm, "Symbol.Name",
                    "arrow_in_full"));
                ms.add(Modifier.createColorModifier(pm, "Symbol.OutlineColor",
                    ShapeMap2DOverlay.COLOR_DIRECTION));
                ms.add(Modifier.createColorModifier(pm, "Symbol.FillColor",
                    ShapeMap2DOverlay.COLOR_DIRECTION));
                ms.add(Modifier.createDoubleModifier(pm, "Symbol.Size",
                    "UNSCALED", "POINT", 14));

                ModelDefinition md = wrapper.getModelDefinition();
                Model model = Model.create(md);
                model.addObject(object, true);
                DataSetUnit unit = new DataSetUnit(dataSetName,
                    new Model[] {model}, legend);

                LayerList layerList = new LayerList();
                layerList.add(new ModelLayer(dataSetName, md.getId(),
                    null, ms, null));

                RenderManager manager = RenderManager
                    .createForView(wrapperViewDef);
                manager.render(unit, layerList, new ViewGraphics(wrapperG2d));
            }

            // The overlay is drawn last so its anchor points sit on top of the objects and the
            // direction.
            renderWrappers(g2d, viewDef, overlayWrappers);

        } catch (Exception e) {
            Message.printError("ObjectViewComponent", e,
                "Error while rendering spatial information object");
        }

        // Restores the transform saved before the shift, so later Swing painting with this
        // Graphics is not offset by the insets.
        g2d.setTransform(origTransform);
        CursorManager.clearBusyCursor();
    }
}
