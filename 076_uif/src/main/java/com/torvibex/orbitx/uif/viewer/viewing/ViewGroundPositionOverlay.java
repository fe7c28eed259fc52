package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Marks the cursor, synchronize and focus positions with small crosses. Each cross takes its color
 * from a ViewingManager constant.
 */
public final class ViewGroundPositionOverlay implements I_ViewportOverlay {
    
    private ViewingManager viewingManager;
    
    // We store the Component of the ViewSystem
    // which has created this overlay instance.
    
    private Component viewComponent;
    
    public ViewGroundPositionOverlay(ViewingManager viewingManager, Component viewComponent) {
        
        //  We set the reference to the ViewingManager from which
        // we will obtain the cursor, synchronize & focus coordinates.
        
        this.viewingManager = viewingManager;
        
        this.viewComponent = viewComponent;
        
    }
    
    
    /**
     * Draws a plus sign with 4-pixel arms on each side. A centre of (100, 50) spans x 96..104 and
     * y 46..54. The second moveTo keeps the two arms unconnected.
     */
    private static void drawCross(Graphics2D g2d, double x, double y) {
        SPath path = new SPath(CoordinateModel.CM_2D);
        path.moveTo(new Coord2dDouble(x - 4, y));
        path.lineTo(new Coord2dDouble(x + 4, y));
        path.moveTo(new Coord2dDouble(x, y - 4));
        path.lineTo(new Coord2dDouble(x, y + 4));
        g2d.draw(path);
    }
    
    /**
     * Used for 2D views. It maps the coordinate through the work set's system-to-render affine
     * transform and ignores any Z value.
     */
    private static void drawSystemCoordinate(Graphics2D g2d, ViewDefinition viewDefinition,
                                             Coordinate coord) {
        
        Point2D.Double point = new Point2D.Double(coord.getX(), coord.getY());
        AffineTransform ctx = viewDefinition.getWorkSet().getSystemToRenderTransform();
        Point2D.Double cursorPixel = new Point2D.Double();
        ctx.transform(point, cursorPixel);
        
        drawCross(g2d, cursorPixel.getX(), cursorPixel.getY());
        
    }
    
    /**
     * Used for 3D views. Points that worldToPixel rejects are skipped without notice.
     */
    private static void drawProjectedCoordinate(Graphics2D g2d, ViewDefinition viewDefinition,
                                                Coordinate coord) {
        
        OPoint3D op3dRenderPixel = OPoint3D.create();
        OPoint3D world = OPoint3D.fromCoordinate(coord, false);
        ViewProjection vp = viewDefinition.getProjection();
        boolean g = vp.worldToPixel(world, op3dRenderPixel);
        if (g) {
            drawCross(g2d, op3dRenderPixel.getX(), op3dRenderPixel.getY());
        }
        
    }
    
    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition viewDefinition,
                                            TreeMap<String, Object> properties) {
        
        //  We verify if the system area is defined. If it isn't
        // defined, then the transformation between viewport
        // coordinates and reference coordinates is not defined, and
        // we cannot draw anything.
        
        if (!viewDefinition.hasSystemArea()) {
            return;
        }
        
        //  We get the CRS from the view definition. If it isn't specified,
        // then we cannot draw anything.
        
        String crs = viewDefinition.getCRS();
        if (crs == null)
            return;
        
        //  We get the old rendering hints and the old composite, ensure
        // that old rendering hints are set to RenderingHints.VALUE_ANTIALIAS_ON
        // and that old composite refer a AlphaComposite instance
        // during all the function and set it back to the Graphics2D
        // instance in the end of the method. For that usage, we use
        // a finally clause.
        
        RenderingHints oldRenderingHints = g2d.getRenderingHints();
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();
        
        // Antialiasing, an opaque composite and the 2-pixel stroke are set once for all three
        // markers. Only the color changes between markers.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        g2d.setStroke(new BasicStroke(2.0f));
        
        try {
            
            //  We get the cursor position. For a cursor which is in
            // a view different from the current view, we draw a cross
            // to show its position included in the current view.
            
            Component activeViewComponent = viewingManager.getActiveViewComponent();
            // The components are compared by reference. The cursor cross is drawn only in views
            // whose component is not the active one.
            boolean activeView = false;
            if (viewComponent == activeViewComponent)
                activeView = true;
            if (!activeView) {
                Coord3dDouble coord3dCursor = viewingManager.getCursorPosition(crs);
                if (coord3dCursor != null) {
                    g2d.setColor(ViewingManager.CURSOR_COLOR);
                    if (viewDefinition.is2D()) {
                        drawSystemCoordinate(g2d, viewDefinition, coord3dCursor);
                    } else {
                        drawProjectedCoordinate(g2d, viewDefinition, coord3dCursor);
                    }
                }
            }
            
            //  We draw the view synchronize position if there is any.
            
            Coord3dDouble coord3dSynchronize = viewingManager.getSynchronizePosition(crs);
            // The synchronize and focus markers are drawn in every view, including the active one.
            // They are drawn in order: cursor, synchronize, focus. A later cross paints over an
            // earlier one at the same pixel.
            if (coord3dSynchronize != null) {
                g2d.setColor(ViewingManager.SYNCHRONIZE_COLOR);
                if (viewDefinition.is2D()) {
                    drawSystemCoordinate(g2d, viewDefinition, coord3dSynchronize);
                } else {
                    drawProjectedCoordinate(g2d, viewDefinition, coord3dSynchronize);
                }
            }
            
            //  We draw the view focus position if it has been
            // defined.
            
            Coordinate coordFocus = viewingManager.getFocusPosition(crs);
            if (coordFocus != null) {
                g2d.setColor(ViewingManager.FOCUS_COLOR);
                if (viewDefinition.is2D()) {
                    drawSystemCoordinate(g2d, viewDefinition, coordFocus);
                } else {
                    drawProjectedCoordinate(g2d, viewDefinition, coordFocus);
                }
            }
            
        } finally {
            
            //  We put back the old rendering hints and the old composite
            // and terminates the method. This instruction is placed in
            // a finally clause to ensure that it is executed when you
            // are trying to exit the method. In this way, the graphics
            // rendering hints and composite is reset back to its old state.
            
            g2d.setRenderingHints(oldRenderingHints);
            // Stroke and color are restored as well, because every marker changes both.
            g2d.setComposite(oldComposite);
            g2d.setStroke(oldStroke);
            g2d.setColor(oldColor);
            
        }
        
    }

}
