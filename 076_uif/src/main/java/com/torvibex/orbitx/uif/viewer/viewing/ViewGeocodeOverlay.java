package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Draws the viewing manager's geocode point as an image and its bounds as a red 2-pixel outline,
 * in both 2D and 3D views.
 */
public final class ViewGeocodeOverlay implements I_ViewportOverlay {
    
    private ViewingManager viewingManager;
    private Image image;
    
    
    public ViewGeocodeOverlay(ViewingManager viewingManager) {
        
        //  We set the reference to the ViewingManager from which
        // we will obtain the geocode.

        this.viewingManager = viewingManager;
        
        //  We get the image to draw the geocode coordinate.

        image = Resources.getImage("vertex_handler_gray.png");
        
    }
    
    
    /**
     * The position and the bounds are both requested in the view's CRS so they line up with what
     * the view shows. Either one can be present without the other.
     */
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
        if (crs == null) {
            return;
        }

        //  We get the old composite, ensure this old composite refer a
        // AlphaComposite instance during all the function and set it back
        // to the Graphics2D instance in the end of the method. For that
        // usage, we use a finally clause.

        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

        try {

            //  We get the geocode and we draw it. First, we verify if the
            // geocode exists and we draw the geocode coordinate & region.
            // Here, a difference is added between the 2D and 3D views. For
            // 2D views, we draws the coordinates having the system
            // coordinates as reference. For the 3D views, they are draw
            // having the pixel coordinates as the reference.

            Coordinate geocodeCoordinate = viewingManager.getGeocodePosition(crs);
            if (geocodeCoordinate != null) {

                // In 2D views the work set's affine transform maps system coordinates to pixels.
                // The image's top-left corner is placed at the truncated pixel, so the image is
                // not centred on the point.
                if (viewDefinition.is2D()) {
                    Image geocodeImage = image;
                    Point2D.Double point = new Point2D.Double(geocodeCoordinate.getX(), geocodeCoordinate.getY());
                    AffineTransform ctx = viewDefinition.getWorkSet().getSystemToRenderTransform();
                    Point2D.Double cursorPixel = new Point2D.Double();
                    ctx.transform(point, cursorPixel);
                    g2d.drawImage(geocodeImage, (int) cursorPixel.getX(), (int) cursorPixel.getY(), null);
                } else {

                    Image geocodeImage = image;
                    // In 3D views the point goes through the view projection. When worldToPixel
                    // returns false the point has no pixel and the image is skipped without
                    // notice.
                    OPoint3D op3dGeocodePixel = OPoint3D.create();
                    OPoint3D geocodeWorld = OPoint3D.fromCoordinate(geocodeCoordinate, false);
                    ViewProjection vp = viewDefinition.getProjection();
                    boolean g = vp.worldToPixel(geocodeWorld, op3dGeocodePixel);
                    if (g) {
                        g2d.drawImage(geocodeImage, (int) op3dGeocodePixel.getX(), (int) op3dGeocodePixel.getY(), null);
                    }
                }
            }

            //  Then, we treat the geocode region, whose bounds are
            // obtained from the ViewingManager.

            SpatialBounds geocodeBounds = viewingManager.getGeocodeBounds(crs);
            // A missing bounds object or a missing path skips only the region. The point above has
            // already been drawn.
            if (geocodeBounds != null) {
                SPath gsp = geocodeBounds.getPath2D();
                if (gsp != null) {
                    
                    if (viewDefinition.is2D()) {

                        SPath curGsp = gsp;
                        // Color, composite and stroke are saved and restored here because the
                        // finally block restores only the composite.
                        Color curColor = g2d.getColor();
                        Composite curComposite = g2d.getComposite();
                        Stroke curStroke = g2d.getStroke();
                        g2d.setColor(Color.RED);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        g2d.setStroke(new BasicStroke(2.0f));
                        AffineTransform ctx = viewDefinition.getWorkSet().getSystemToRenderTransform();

                        // The affine transform is applied to the result of copy(true), not to gsp
                        // itself.
                        SPath pathWithoutInfo = curGsp.copy(true);
                        pathWithoutInfo.transformAffine(ctx);
                        g2d.draw(pathWithoutInfo);

                        g2d.setColor(curColor);
                        g2d.setComposite(curComposite);
                        g2d.setStroke(curStroke);
                        
                    } else {
                        
                        SPath curGsp = gsp;
                        Color curColor = g2d.getColor();
                        Composite curComposite = g2d.getComposite();
                        Stroke curStroke = g2d.getStroke();
                        g2d.setColor(Color.RED);
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        g2d.setStroke(new BasicStroke(2.0f));
                        // In 3D the bounds are wrapped as a SpatialArea and projected through the
                        // view projection, because 3D views are drawn in pixel coordinates.
                        SpatialArea geocodeArea = new SpatialArea(curGsp);
                        g2d.draw(ObjectProjection.projectSpatialObject(geocodeArea, null, viewDefinition.getProjection()).getPath());
                        g2d.setColor(curColor);
                        g2d.setComposite(curComposite);
                        g2d.setStroke(curStroke);
                        
                    }
                }
            }
        } finally {

            //  We put back the old composite and terminates the method.
            // This instruction is placed in a finally clause to ensure that it is
            // executed when you are trying to exit the method. In this way, the graphics
            // composite is reset back to its old state.

            g2d.setComposite(oldComposite);
        }

    }    


}
