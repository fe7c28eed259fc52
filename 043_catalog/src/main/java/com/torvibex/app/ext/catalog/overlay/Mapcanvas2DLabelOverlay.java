/*
 * Registers itself with the desktop viewport both as an overlay and as a mouse-motion listener
 * when constructed. Mouse moves store the latest pointer position, which each render reads. A
 * render draws the names of all overlay objects whose cached pixel area contains the pointer,
 * stacking them upward from the pointer on white boxes in colors chosen by MapcanvasOverlayUtil.
 */
package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportPropertiesUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draw overlay labels on the Map2D canvas.
 */
public final class Mapcanvas2DLabelOverlay implements I_ViewportOverlay, MouseMotionListener {

    private ControlCenter controlCenter;
    /**
     * Written by mouseMoved and read during rendering; null until the first move, which suppresses
     * all labels.
     */
    private Point mousePoint;
    
    /**
     * Create a new overlay for the Map2D viewport.
     * @param controlCenter The control center.
     */
    public Mapcanvas2DLabelOverlay(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        I_ViewportComponent viewport = this.controlCenter.getDesktop().getViewportComponent();
        viewport.addOverlay(this);
        // Listening on the viewport's component gives pointer positions in its own pixel space,
        // matching the cached rectangles.
        viewport.getComponent().addMouseMotionListener(this);
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition currentView, TreeMap<String, Object> properties) {
        // Nothing is drawn without a system area and a CRS, since both coordinate conversions
        // below need them.
        if (!currentView.hasSystemArea() || (currentView.getCRS() == null)) {
            return;
        }

        boolean haveAttribute = ViewportPropertiesUtil.hiddenOnMap2D(properties);
        if (haveAttribute) {
            return;
        }
        if (!controlCenter.showingNameLabels()) {
            return;
        }
        
        if (mousePoint == null) {
            return;
        }
        
        ArrayList<MapOverlayObject> overlayList = controlCenter.getOverlayObjects();
        if (overlayList.size() == 0) {
            return;
        }
        
        Point2D mousePoint2 = new Point2D.Double(mousePoint.getX(), mousePoint.getY());
        ArrayList<MapOverlayObject> overlayList2 = new ArrayList<MapOverlayObject>();
        for (int i=0; i<overlayList.size(); i++) {
            MapOverlayObject overlayObj = overlayList.get(i);
            // The cast holds because mousePoint2 was created as a Point2D.Double.
            boolean inside = overlayObj.insideArea((Point2D.Double)mousePoint2);
            if (inside) {
                // Inside the area.
                overlayList2.add(overlayObj);
            }
        }

        // Convert from view window coordinates to map coordinates.
        for (int i=0; i<overlayList2.size(); i++) {
            // Transform mouse position in system coordinates.
            AffineTransform transf = currentView.getWorkSet().getRenderToSystemTransform();
            Point2D.Double point2 = new Point2D.Double();
            // The pointer goes from render pixels to system coordinates, through a CRS coordinate
            // in the view's CRS, and back to render pixels to anchor the label.
            transf.transform((Point2D.Double) mousePoint2, point2);
            Coord2dDouble coord2d = new Coord2dDouble(point2.x, point2.y);
            CRSCoordinate mouseCrsCoord = new CRSCoordinate(currentView.getCRS(), coord2d);
            
            MapOverlayObject overlayObj2 = overlayList2.get(i);
            boolean selectedOverlay = controlCenter.isSelectedOverlayObject(overlayObj2);
            // Transform the mouse coordinate to the view's coordinate system.
            CRSCoordinate crsCoord = mouseCrsCoord.transformTo(currentView.getCRS());
            Coordinate coord = crsCoord.getCoordinate();

            String name = overlayObj2.getName();
            // The context is used only to measure the name's width and height for the background
            // box.
            FontRenderContext ren = new FontRenderContext(null, false, false);
            Rectangle2D rect = g2.getFont().getStringBounds(name, ren);
            int strwidth = (int)rect.getWidth();
            int strheight = (int)rect.getHeight();
            
            Point2D.Double newPoint = new Point2D.Double();
            newPoint.setLocation(coord.getX(), coord.getY());
            AffineTransform transf2 = currentView.getWorkSet().getSystemToRenderTransform();
            transf2.transform(newPoint, newPoint);
            int x = (int)newPoint.getX();
            int y = (int)newPoint.getY();
            
            int tick = i;
            // Each hit is lifted by one text height per earlier hit; with 15-pixel text the third
            // name (i = 2) sits 30 pixels above the first.
            int plusY = strheight*tick;

            g2.setColor(Color.white);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            // The opaque white box runs 10 pixels wider than the text and starts 12 pixels above
            // the baseline so it sits behind the glyphs.
            g2.fillRect(x, y-plusY-12, strwidth+10, strheight);
            
            Color strColor = MapcanvasOverlayUtil.getColor(controlCenter, overlayObj2, selectedOverlay);
            
            g2.setColor(strColor);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            // Text is drawn at 80 percent opacity, inset 5 pixels from the box's left edge.
            g2.drawString(name, (x+5), y-plusY);
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        mousePoint = e.getPoint();
    }
   
}
