/*
 * Draws the fly-through over the map view when the manager allows it: a translucent route line
 * through the waypoints, small translucent dots at the interpolated frame positions, and opaque
 * numbered discs at the waypoints. renderViewportOverlay reads the manager's lists on each call
 * and draws them in that order, so the waypoints end up on top. Each helper saves and restores the
 * Graphics2D state it changes, and the render method restores the rendering hints it changes.
 */
package com.torvibex.app.ext.moviemaker.manager;

import com.torvibex.app.ext.moviemaker.model.Viewpoint;
import com.torvibex.app.ext.moviemaker.model.Waypoint;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

public final class MovieMakerOverlay implements I_ViewportOverlay {

    private MovieMakerManager manager;
    private Color routeColor;
    private Color waypointColor;
    private Color labelColor;
    private Color viewpointColor;

    public MovieMakerOverlay(MovieMakerManager manager) {
        this.manager = manager;
        routeColor = Color.MAGENTA.brighter();
        waypointColor = Color.MAGENTA.darker();
        routeColor = new Color(0xC103C1);
        waypointColor = new Color(0x800080);
        labelColor = Color.YELLOW;
        viewpointColor = Color.WHITE;
    }

    /**
     * Draws each waypoint as an opaque 12-pixel disc with its 1-based list number in bold to its
     * upper right. A waypoint projected to pixel (100, 50) gets a disc spanning 94 to 106 on each
     * axis and its label at (107, 43). Points that do not project to the screen are skipped, but
     * the others keep their list numbers.
     */
    private void drawWaypoints(Graphics2D g2, ViewProjection vp, ArrayList<Waypoint> waypoints) {
        Composite cz = g2.getComposite();
        Color cc = g2.getColor();
        Font cf = g2.getFont();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        // One point is reused as the projection output for every waypoint.
        OPoint3D pp = OPoint3D.create();
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint wp = waypoints.get(i);
            //no screen projection
            if (!vp.worldToPixel(wp.getPosition(vp.getCRS()), pp)) {
                continue;
            }
            g2.setColor(waypointColor);
            int x = (int) pp.getX();
            int y = (int) pp.getY();
            int d = 6;
            int sz = 2 * d;
            g2.fillOval(x - d, y - d, sz, sz);
            //draw the label 
            g2.setColor(labelColor);
            String txt = "" + (i + 1);
            g2.setFont(new Font("Dialog", Font.BOLD, 14));
            g2.drawString(txt, x + d + 1, y - d - 1);
        }
        g2.setComposite(cz);
        g2.setColor(cc);
        g2.setFont(cf);
    }

    /**
     * Frame positions are drawn as 6-pixel white dots at 40% opacity, beneath the waypoint discs
     * that are drawn after them.
     */
    private void drawViewpoints(Graphics2D g2, ViewProjection vp, ArrayList<Viewpoint> viewpoints) {
        Composite cz = g2.getComposite();
        Color cc = g2.getColor();
        g2.setColor(viewpointColor);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        OPoint3D pp = OPoint3D.create();
        for (Viewpoint viewpoint : viewpoints) {
            //no screen projection
            if (!vp.worldToPixel(viewpoint.getPosition(vp.getCRS()), pp)) {
                continue;
            }
            int x = (int) pp.getX();
            int y = (int) pp.getY();
            int d = 3;
            int sz = 2 * d;
            g2.fillOval(x - d, y - d, sz, sz);
        }
        g2.setComposite(cz);
        g2.setColor(cc);
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition view, TreeMap<String, Object> parameters) {
        // Nothing is drawn when the overlay is switched off, while a fly-through plays, or when
        // the viewer is missing or not free moving; isFreeMoving returns false when there is no
        // viewer.
        if (!manager.showFlythroughOverlay()) {
            return;
        }
        //no visual while playing
        if (manager.isFlythroughPlaying()) {
            return;
        }
        //no visual at all :)
        if (!manager.isFreeMoving()) {
            return;
        }
        //set some antialias rendering
        RenderingHints rh = g2.getRenderingHints();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ViewProjection vp = view.getProjection();
        // A route needs at least two points. The waypoints are joined in list order as a 3D line
        // in the view's CRS and then projected to device space. A null projection skips only the
        // route, and the dots are still drawn.
        if (manager.sizeWaypoints() >= 2) {
            //we have enough waypoints to draw a route
            SPart part = new SPart(CoordinateModel.CM_3D);
            //append all the waypoints
            ArrayList<Waypoint> waypoints = manager.getWaypointList();
            for (Waypoint wp : waypoints) {
                //always update our crs position with the actual crs
                OPoint3D pos = wp.getPosition(vp.getCRS());
                part.lineTo(part.getCoordinateModel().convert(pos.getCoordinate()));
            }
            //compose the geographic path
            SPath gp = SPath.fromPart(part);
            //project it to screen device
            SPath dp = ObjectProjection.projectPath(gp, null, vp, false);
            if (dp != null) {
                //save the graphics state before drawing the route
                Stroke cz = g2.getStroke();
                Composite cs = g2.getComposite();
                Color cc = g2.getColor();
                // The route uses a 7-pixel stroke at 40% opacity, and the stroke, composite and
                // colour are restored right after drawing it.
                g2.setStroke(new BasicStroke(7.0f));
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
                g2.setColor(routeColor);
                g2.draw(dp);
                g2.setStroke(cz);
                g2.setComposite(cs);
                g2.setColor(cc);
            }
        }
        //draw all viewpoints
        this.drawViewpoints(g2, view.getProjection(), manager.getFramePositionList());
        //draw all waypoints
        this.drawWaypoints(g2, view.getProjection(), manager.getWaypointList());
        g2.setRenderingHints(rh);
    }
}
