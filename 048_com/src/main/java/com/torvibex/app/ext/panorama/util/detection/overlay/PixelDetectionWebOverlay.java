/*
 * Provides a render layer for a map viewer that draws detected rectangles, with optional labels,
 * over a photo. Its inputs come from a settings map rather than from live viewer objects.
 * getSettings builds that map, and the constructor reads the photo file name from it, loads the
 * detection objects once and asks the viewer to repaint. prepareToRender fills a reused
 * RenderRequest with the view. render2D converts the objects' image pixels to viewer positions
 * through the stored projection and dimension, then outlines each rectangle via
 * PixelDetectionOverlay.drawViewerPolygon.
 */
package com.torvibex.app.ext.panorama.util.detection.overlay;

import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

public final class PixelDetectionWebOverlay extends ViewLayer {

    private MapViewer mapViewer;
    /**
     * Settings map from getSettings. Booleans and the color are held as strings; the projection
     * and dimension are held as objects and cast back in render2D.
     */
    private TreeMap<String, Object> settings;
    /**
     * Loaded only in the constructor and never reloaded by render2D, so a reload flag raised later
     * is not seen by this instance.
     */
    private PixelDetectionObject[] pixelObjects;

    /**
     * A single request is reused for every frame; prepareToRender overwrites its view and object
     * blocks.
     */
    private RenderRequest renderRequest;

    public PixelDetectionWebOverlay(MapViewer mapViewer, TreeMap<String, Object> settings) {
        this.mapViewer = mapViewer;
        this.settings = settings;

        this.renderRequest = new RenderRequest();

        // Without a photo_filename the constructor returns before loading and before the repaint,
        // leaving pixelObjects null so render2D draws nothing.
        Object originPhotoFilenameObj = this.settings.get("photo_filename");
        if(originPhotoFilenameObj == null)
            return;

        String originPhotoFilename = (String)originPhotoFilenameObj;

        // A pending reload flag for the file is consumed here; pixelObjects is still null in a new
        // instance, so the load below runs whenever a file name is given.
        boolean reloadPixelObjects = ImagePixelUtils.reloadPixelObjects(originPhotoFilename);
        if(reloadPixelObjects) {
            this.pixelObjects = null;
            ImagePixelUtils.removeReloadPixelObjects(originPhotoFilename);
        }

        if(this.pixelObjects == null)
            this.pixelObjects = ImagePixelUtils.getPixelObjectsToRender(originPhotoFilename);

        this.mapViewer.repaint(true);
    }

    /**
     * Booleans are stored as text such as "true" so render2D can read them with
     * Numbers.getBoolean. A null overlayColor is left out, and render2D then parses the text
     * "null" with orange as the fallback.
     */
    public static TreeMap<String, Object> getSettings(boolean showImagePixels,
                                                      String photoFilename, PhotoProjection photoProjection, Dimension photoDimension,
                                                      Color overlayColor, boolean showTags) {
        TreeMap<String, Object> settings = new TreeMap<>();
        settings.put("show_image_pixels", "" + showImagePixels);

        settings.put("photo_filename", photoFilename);
        settings.put("photo_projection", photoProjection);
        settings.put("photo_dimension", photoDimension);

        if(overlayColor != null)
            settings.put("overlay_color", Colors.toString(overlayColor));

        settings.put("show_tags", "" + showTags);

        return settings;
    }

    @Override
    public final void render2D(Graphics2D g, ViewRenderManager manager, RenderRequest renderRequest) {
        if(!this.isVisible())
            return;

        if(this.settings == null)
            return;
        if(!renderRequest.view.hasSystemArea())
            return;

        // Concatenating with an empty string turns a missing key into the text "null", which is
        // read with false as the default.
        boolean showPixels = Numbers.getBoolean("" + settings.get("show_image_pixels"), false);
        if(!showPixels)
            return;

        Object photoProjectionObj = settings.get("photo_projection");
        if(photoProjectionObj == null)
            return;
        PhotoProjection photoProjection = (PhotoProjection) photoProjectionObj;

        Object photoDimensionObj = settings.get("photo_dimension");
        if(photoDimensionObj == null)
            return;
        Dimension photoDimension = (Dimension) photoDimensionObj;

        if(this.pixelObjects == null)
            return;

        Message.print("PixelDetectionWebOverlay", "Draw pixel objects = " + this.pixelObjects.length);

        // Viewer positions are recomputed each frame from the request's current view projection.
        ViewProjection viewProjection = renderRequest.view.getProjection();
        // transform image pixel points to viewer points
        ImagePixelUtils.makePixelObjectsReadyToRender(viewProjection, photoProjection, photoDimension, this.pixelObjects);

        Color g2dColor = g.getColor();
        Stroke g2dStroke = g.getStroke();
        Composite g2dComposite = g.getComposite();

        // A missing or unparsable color falls back to orange.
        Color overlayColor = Colors.parseColor("" + settings.get("overlay_color"), Color.ORANGE);
        g.setColor(overlayColor);
        g.setStroke(new BasicStroke(1.5f));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        boolean showTags = Numbers.getBoolean("" + settings.get("show_tags"), false);

        // iterate pixel objects
        for(int i = 0; i < this.pixelObjects.length; i++) {
            // pixel object
            PixelDetectionObject pixelObject = this.pixelObjects[i];

            // 1. pixel rectangles
            PixelDetectionRectangle[] pixelRectangles = pixelObject.getPixelRectangles();
            // Only rectangles are drawn in this layer, with Roboto as the tag font; the points,
            // lines and areas of each object are not drawn.
            for(int ix = 0; ix < pixelRectangles.length; ix++) {
                PixelDetectionRectangle pixelRectangle = pixelRectangles[ix];
                PixelDetectionOverlay.drawViewerPolygon(g, pixelRectangle, overlayColor, true, showTags);
            }
        }

        g.setColor(g2dColor);
        g.setStroke(g2dStroke);
        g.setComposite(g2dComposite);
    }

    /**
     * This layer reports no resource name, content type or data bounds.
     */
    @Override
    public String getResourceName() {
        return null;
    }

    @Override
    public DataContentType getDataContentType() {
        return null;
    }

    @Override
    public CRSSpatialBounds getDataBounds() {
        return null;
    }

    @Override
    public void doGarbageCollect(ViewRenderManager manager) {
    }

    /**
     * Points the shared request at this frame's view and gives it a fresh empty block list, so the
     * returned request carries the view that render2D reads and no geometry blocks.
     */
    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics g, ViewRenderManager manager, ViewDefinition viewDef, Transform3D parentST) {
        // initialize render request
        this.renderRequest.view = viewDef;

        this.renderRequest.objectBlocks = new ArrayList<>();

        return this.renderRequest;
    }
}
