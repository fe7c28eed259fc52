/*
 * Draws photo footprints over the viewport and picks the current photo pair from the view origin.
 * Each render splits the control panel's photos into those whose footprint contains the origin and
 * those that don't. Among the containing ones, the first is the one whose center lies closest to
 * the origin. The second is the containing photo closest to the first's center, taken only from
 * those whose pan against the first passes the near-margin test. Non-containing footprints are
 * drawn faint, the pair is drawn bold, and the pair is then handed back to the control panel. The
 * constructor registers the overlay, so building it is enough to start rendering.
 */
package com.torvibex.app.ext.softcopy.overlay;

import com.torvibex.app.ext.softcopy.control.ControlPanel;
import com.torvibex.app.ext.softcopy.manager.SoftCopyManager;
import com.torvibex.app.ext.softcopy.model.SoftCopyObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.TreeMap;

public final class SoftCopyOverlay implements I_ViewportOverlay {
    //========================================================================================
    //     MEMBRES
    //========================================================================================
    private ControlPanel controlPanel;
    //========================================================================================
    //     CONSTRUCTEUR
    //========================================================================================
    public SoftCopyOverlay(ControlPanel controlPanel) {
        // Données
        this.controlPanel = controlPanel;
        // Ajouter l'overlay
        controlPanel.getDesktop().getViewportComponent().addOverlay(this);
    }
    //========================================================================================
    //     OVERLAY
    //========================================================================================
    //-------------------------------------------------------------------------------------------
    private final static void drawArea(AffineTransform systemToRenderTransform, String crs, SoftCopyObject soco, Graphics2D g) {
        // getArea works in the view CRS, while drawing needs render coordinates.
        SPath path = soco.getArea(crs);
        // A copy is transformed so the path from getArea is left in system coordinates.
        SPath renderPath = path.copy(true);
        renderPath.transformAffine(systemToRenderTransform);
        g.draw(renderPath);
    }
    //-------------------------------------------------------------------------------------------
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition visibleView, TreeMap<String, Object> parameters) {
        // With no system area there is no origin to test, so nothing is drawn and the photo pair
        // is not updated.
        if (!visibleView.hasSystemArea())
            return;
        // IMAGES SPÉCIALES
        ArrayList<SoftCopyObject> images = controlPanel.getSoftCopyObjects();
        // An empty list also returns before setPhotoPair, so the pair set on an earlier render
        // stays in place.
        if (images.size() == 0)
            return;
        //
        Stroke initialStroke = g.getStroke();
        Composite initialComposite = g.getComposite();
        RenderingHints initialRenderingHints = g.getRenderingHints();
        Color initialColor = g.getColor();
        // ANTI-ALIASING ACTIF
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            // MV
            AffineTransform systemToRenderTransform = visibleView.getWorkSet().getSystemToRenderTransform();
            String crs = visibleView.getCRS();
            Coord2dDouble origin = visibleView.getOrigin();
            // liste à l'écran
            ArrayList<SoftCopyObject> inside = new ArrayList<SoftCopyObject>();
            ArrayList<SoftCopyObject> outside = new ArrayList<SoftCopyObject>();
            // trouver les objets à l'écran
            int size = images.size();
            for (int i = 0; i < size; i++) {
                SoftCopyObject soco = images.get(i);
                SPath path = soco.getArea(crs);
                // The origin is tested in the view CRS, the same CRS the footprint was reprojected
                // into.
                if (path.contains(origin.getX(), origin.getY())) {
                    inside.add(soco);
                } else
                    outside.add(soco);
            }
            // le plus près
            CRSCoordinate originCrsCoor = new CRSCoordinate(crs, origin);
            SoftCopyObject nearest = null;
            // Only read once nearest is set. The strict comparison keeps the earliest of equal
            // distances, so distances 5, 3, 3 select the second photo.
            double nearestDistance = 0;
            int insideSize = inside.size();
            for (int i = 0; i < insideSize; i++) {
                SoftCopyObject candidat = inside.get(i);
                double distance = candidat.getDistance(originCrsCoor);
                if (nearest == null) {
                    nearest = candidat;
                    nearestDistance = distance;
                } else if (distance < nearestDistance) {
                    nearest = candidat;
                    nearestDistance = distance;
                }
            }
            // les autres près dans le pan
            double nearPanDistance = controlPanel.getNearMargin();
            ArrayList<SoftCopyObject> nearNearest = new ArrayList<SoftCopyObject>();
            ArrayList<SoftCopyObject> others = new ArrayList<SoftCopyObject>();
            // Without a containing photo both lists stay empty, and nearest2 stays null.
            if (nearest != null) {
                OPoint3D planeNearest = nearest.getCenterPoint3D(crs);
                for (int i = 0; i < insideSize; i++) {
                    SoftCopyObject candidat = inside.get(i);
                    // Photos are compared by id, so any entry with the same id as the nearest one
                    // is left out, not just the object itself.
                    if (!nearest.samePhotoId(candidat.getPhotoId())) {
                        // Pan is taken between the 3D centers, relative to the panel's reference
                        // pan, and isNear judges it against the panel's margin.
                        double pan = SoftCopyManager.getPan(planeNearest, candidat.getCenterPoint3D(crs), controlPanel.getReferencePan());
                        if (SoftCopyManager.isNear(pan, nearPanDistance))
                            nearNearest.add(candidat);
                        else
                            others.add(candidat);
                    }
                }
            }
            // le deuxième sur le pan
            SoftCopyObject nearest2 = null;
            if (nearest != null) {
                // The second photo is ranked by its distance to the first photo's center, not to
                // the origin.
                CRSCoordinate center1 = nearest.getCenterCoordinate(crs);
                double nearestDistance2 = 0;
                int nearNearestSize = nearNearest.size();
                for (int i = 0; i < nearNearestSize; i++) {
                    SoftCopyObject candidat = nearNearest.get(i);
                    double distance2 = candidat.getDistance(center1);
                    if (nearest2 == null) {
                        nearest2 = candidat;
                        nearestDistance2 = distance2;
                    } else if (distance2 < nearestDistance2) {
                        nearest2 = candidat;
                        nearestDistance2 = distance2;
                    }
                }
            }
            // autres à l'écran
            g.setStroke(new BasicStroke(1f));
            g.setColor(Color.BLUE);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
            int outsideSize = outside.size();
            for (int i = 0; i < outsideSize; i++)
                drawArea(systemToRenderTransform, crs, outside.get(i), g);
            // photos remarquables
            g.setStroke(new BasicStroke(2f));
            g.setColor(Color.BLUE);
            // The pair is drawn two pixels wide and fully opaque, after the faint outlines, so it
            // paints over them.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
            if (nearest != null)
                drawArea(systemToRenderTransform, crs, nearest, g);
            if (nearest2 != null)
                drawArea(systemToRenderTransform, crs, nearest2, g);
            // changer la paire de photo currente
            controlPanel.setPhotoPair(nearest, nearest2);
        } finally {
            // Remettre l'état initial active
            g.setStroke(initialStroke);
            g.setComposite(initialComposite);
            // Replacing the whole hint map also undoes the antialiasing turned on above.
            g.setRenderingHints(initialRenderingHints);
            g.setColor(initialColor);
        }
    }
    //========================================================================================
}
