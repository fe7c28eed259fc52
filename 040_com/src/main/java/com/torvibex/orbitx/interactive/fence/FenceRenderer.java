/*
 * Paints the fence as a viewport overlay on top of the map view. The constructor builds a
 * one-layer list that names the fence dataset. Each repaint returns early when the view has no
 * system area, the fence has no geometry, or the function group is closed. It can then dim the
 * view around the fence with a translucent fill in the background color. If the fence is visible,
 * it enables the functions and renders a fresh data set unit through a RenderManager that uses the
 * graphics' current transform.
 */
package com.torvibex.orbitx.interactive.fence;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.TreeMap;

public final class FenceRenderer implements I_ViewportOverlay {

    private FenceFunctionGroup functionGroup;
    private LayerList layers;

    public FenceRenderer(FenceFunctionGroup functionGroup) {
        this.functionGroup = functionGroup;
        FenceDataSet dataSet = this.functionGroup.getDataSet();
        DataSetUnit unit = dataSet.createDataSetUnit();
        layers = new LayerList();
        // The layer refers to the unit only by name, and every unit from createDataSetUnit is
        // named "FenceDataSet", so this list also matches the units created on each repaint.
        layers.add(new DataSetLayer(unit.getDataSetName()));
    }

    public final void renderViewportOverlay( Graphics2D g,
            ViewDefinition definition, TreeMap parameters ) {
        FenceDataSet fenceDataSet = functionGroup.getDataSet();

        if (!definition.hasSystemArea()) {
            return;
        }
        // hasObjects creates object 0 if the dataset is still empty.
        if (!fenceDataSet.hasObjects()) {
            return;
        }
        if ( functionGroup.isClosed() ) {
            return;
        }

        if ( functionGroup.isFenceOutsideHidden() ) {
            FenceDataSet fDS = fenceDataSet;
            SpatialPath spath = (SpatialPath)fDS.getObject( 0 ).getSpatialObject();
            SPath path = spath.getPath();
            // Works on a copy so that moving it into render coordinates leaves the stored fence
            // path untouched.
            SPath areaPath = path.copy(true);
            areaPath.transformAffine( definition.getWorkSet().getSystemToRenderTransform() );

            // A rectangle covering the whole view in render coordinates, from (0,0) to (viewWidth,
            // viewHeight).
            SPath viewRect = new SPath( CoordinateModel.CM_2D );
            viewRect.moveTo(new Coord2dDouble(0.0,0.0));
            viewRect.lineTo(new Coord2dDouble(definition.getViewWidth(),0.0));
            viewRect.lineTo(new Coord2dDouble(definition.getViewWidth(),
                                                definition.getViewHeight()));
            viewRect.lineTo(new Coord2dDouble(0.0,definition.getViewHeight()));
            viewRect.close();

            // The fence parts are added as further subpaths of the rectangle so one fill covers
            // the view around them; which areas stay unfilled depends on the winding rule of the
            // resulting shape.
            for ( int i=0;i<areaPath.getPartCount();i++ ) {
                viewRect.addPart(areaPath.getPart(i));
            }

            Color backgroundColor = definition.getBackground();
            if (backgroundColor == null) {
                backgroundColor = Color.white;
            }
            Color c = backgroundColor;
            // Transparency is scaled from 0..1 to an alpha of 0..255, so 0.5 gives (int)127.5 =
            // 127; values outside 0..1 make the Color constructor throw IllegalArgumentException.
            g.setPaint( new Color(c.getRed(), c.getGreen(), c.getBlue(),
                (int) ( functionGroup.getFenceOutsideTransparency() *255.0)));
            g.fill(viewRect);
        }


        // The dimming above is applied even when the fence itself is hidden; only the outline
        // rendering is skipped.
        if ( !functionGroup.isFenceVisible() ) {
            return;
        }

        try {
            functionGroup.setEnabledFunctions();

            DataSetUnit unit = fenceDataSet.createDataSetUnit();
            AffineTransform transform = g.getTransform();
            // The device transform is set on the definition before the render manager is created
            // from it.
            definition.setDeviceTransform(g.getTransform());
            RenderManager renderManager = RenderManager.createForView(definition);
            renderManager.render(unit, layers, new ViewGraphics(g));
            g.setTransform(transform);
        } catch (Exception e) {
            // Rendering failures are logged, and the fence outline is skipped for this repaint.
            Message.printError("FenceRenderer", e, "Error while rendering the fence dataset");
        }
    }
}
