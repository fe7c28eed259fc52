/*
 * Renders a Viewer's scene into off-screen BufferedImages for snapshots, at a scaled screen
 * resolution, a fixed aspect ratio or an explicit pixel size. Each public image method copies the
 * display projection's origin, CRS, pan, tilt, roll and light direction. It swaps in a raster
 * rebuilt by createRaster for the target size and hands the result to renderView for the mono base
 * image. Overlays are then painted onto that image through one Graphics2D, sharing one parameter
 * map whose STATIC flag the overlay helpers rewrite before each overlay call. The snapshot getters
 * forward to the create methods, fixing quality at 1 or the size at 800 by 800 where they fix one.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.BasicViewComponent;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

/**
 * Functions to create snapshots of Viewers.
 */
public final class SnapshotAction {

    /**
     * Not instantiable; every member is static.
     */
    private SnapshotAction() {
    }

    /**
     * Single colour rendering of the viewer with the given ViewProjection.
     * Does not render overlays.
     */
    public static BufferedImage renderView(Viewer viewer, ViewProjection viewProjection) {
        try {
            // The viewer's own render definition, requested at the target size, supplies only the
            // background fill, background colour and view clip, while camera geometry comes from
            // viewProjection through viewDefinition2.
            ViewDefinition viewDefinition = viewer.getRenderViewDefinition(viewProjection.getWidth(), viewProjection.getHeight());
            ViewDefinition viewDefinition2 = ViewDefinition.createFromProjection(viewProjection);
            viewDefinition2.setFillBackground(viewDefinition.getFillBackground());
            viewDefinition2.setBackground(viewDefinition.getBackground());
            viewDefinition2.setViewClip(viewDefinition.getViewClip());
            DisplayBufferMono displayBufferMono = BasicViewComponent.renderMono(viewer, viewDefinition2, false);
            BufferedImage bufferedImage = displayBufferMono.getViewBuffer().getColorBuffer().getImageRGB();
            return bufferedImage;
        } catch (Exception e) {
            // Any failure while building definitions or rendering is rethrown unchecked with its
            // cause, so callers never receive a partial image from here.
            throw new RuntimeException("SnapshotAction : Error while getting snapshot", e);
        }
    }

    /**
     * Draws every overlay in array order with STATIC set to TRUE in the shared map; an overlay
     * that throws is logged and the loop continues with the next one.
     */
    private static void renderStaticOverlays(Graphics2D g2d, AffineTransform origTransform, TreeMap<String, Object> resFinal, ViewDefinition vRendDef, I_ViewportOverlay[] overlays) {
        for (I_ViewportOverlay vso : overlays) {
            // Restores the captured base transform so a transform left behind by the previous
            // overlay does not shift this one.
            g2d.setTransform(origTransform);
            try {
                resFinal.put("STATIC", Boolean.TRUE);
                vso.renderViewportOverlay(g2d, vRendDef, resFinal);
            } catch (Exception e) {
                Message.printError("SnapshotAction", e, "Error while rendering overlay");
            }
        }
    }

    /**
     * Draws only overlays whose simple class name is exactly MeasureOverlay, AnnotationOverlay or
     * ViewInfoOverlay, so any other dynamic overlay, including a subclass with another name, is
     * skipped without a message.
     */
    private static void renderDynamicOverlays(Graphics2D g2d, AffineTransform origTransform, TreeMap<String, Object> resFinal, ViewDefinition vRendDef, I_ViewportOverlay[] overlays) {
        for (I_ViewportOverlay vso : overlays) {
            String overlayClassName = vso.getClass().getSimpleName();
            try {
                if (overlayClassName.equals("MeasureOverlay") || overlayClassName.equals("AnnotationOverlay")
                        || overlayClassName.equals("ViewInfoOverlay")) {
                    g2d.setTransform(origTransform);
                    // Overwrites the TRUE left by the static passes, since the same map is reused
                    // across passes.
                    resFinal.put("STATIC", Boolean.FALSE);
                    vso.renderViewportOverlay(g2d, vRendDef, resFinal);
                }
            } catch (Exception e) {
                Message.printError("SnapshotAction", e, "Error while rendering dynamic overlays");
            }
        }
    }

    /**
     * Builds a w by h raster of the same kind as the display raster, scaled so the image covers
     * the same view extent; for any other raster type it logs an error and returns null.
     */
    private static ViewRaster createRaster(Viewer viewer, final int w, final int h) {
        ViewRaster rst;
        ViewProjection viewProjection = viewer.getViewComponent().getDisplayViewProjection();
        if (viewProjection.getRaster() instanceof ViewRasterPerspective) {
            ViewRasterPerspective raster = (ViewRasterPerspective) viewProjection.getRaster();
            if (viewer.hasFixedProjection()) {
                // TODO check not sure this is correct but looks ok for now
                double newPixPort = raster.getWidth() * raster.getPixelSize() / w;
                OPoint3D origViewOnImage = OPoint3D.create();
                // Maps the old raster's centre pixel to view coordinates; the principal point
                // passed below is placed so that this view point lands at the centre of the new
                // image.
                raster.pixelToView(0.5 * raster.getWidth(), 0.5 * raster.getHeight(), OPoint3D.create(), origViewOnImage);
                rst = new ViewRasterPerspective(
                        raster.getFocal(),
                        w, h,
                        0.5 * w - origViewOnImage.getX() / newPixPort,
                        0.5 * h + origViewOnImage.getY() / newPixPort,
                        newPixPort);
            } else {
                // Without a fixed projection the pixel size is derived from the viewer's field of
                // view at the new width instead of from the old raster.
                double pixelSize = Viewer.getPixelSize(w, viewer.getViewFOV());
                rst = ViewRasterPerspective.create(raster.getFocal(), w, h, pixelSize);
            }
        } else if (viewProjection.getRaster() instanceof ViewRasterParallel) {
            ViewRasterParallel raster = (ViewRasterParallel) viewProjection.getRaster();
            double newPixPort = raster.getWidth() * raster.getPixelSize() / w;
            // Scales the origin in proportion to the size change: originX 400 on an 800 wide
            // raster with w = 1600 gives 800.
            double dxView = raster.getOriginX() / raster.getWidth() * w;
            double dyView = raster.getOriginY() / raster.getHeight() * h;
            rst = new ViewRasterParallel(w, h, dxView, dyView, newPixPort);
        } else {
            Message.printError("SnapshotAction", "Unable to create snapshot for view raster " + viewProjection.getRaster().getClass().getName());
            rst = null;
        }
        return rst;
    }

    /**
     * Render the Viewer and (optionally) overlays to a BufferedImage
     * with the same ViewProjection as the viewer.
     *
     * @param quality multiplication factor with screen resolution
     */
    public static BufferedImage createImage(Viewer viewer, int quality, boolean withOverlays) {
        // Rejects zero or negative quality before any rendering; there is no upper bound, and the
        // pixel count grows with the square of quality.
        if (quality <= 0) {
            throw new IllegalArgumentException("SnapshotAction : Invalid quality " + quality);
        }
        ViewProjection viewProjection = viewer.getViewComponent().getDisplayViewProjection();
        // For example, quality 2 on a 640 by 480 display requests a 1280 by 960 raster.
        ViewRaster viewRaster = createRaster(viewer, quality * viewProjection.getWidth(), quality * viewProjection.getHeight());
        ViewProjection viewProjection2 = new ViewProjection(
                viewProjection.getOrigin(), viewProjection.getCRS(),
                viewProjection.getPan(), viewProjection.getTilt(), viewProjection.getRoll(),
                viewRaster);
        // Light direction is not a constructor argument, so it is copied separately.
        viewProjection2.setLightDirection(viewProjection.getLightDirection());
        BufferedImage resBufImg2 = renderView(viewer, viewProjection2);
        if (withOverlays) {
            // VIEWER and ForPrint are handed to overlays through this map; STATIC is left for the
            // overlay helpers to set.
            TreeMap<String, Object> parameters = new TreeMap<String, Object>();
            parameters.put("VIEWER", viewer.getViewComponent());
            parameters.put("ForPrint", Boolean.TRUE);

            Graphics2D g2d = resBufImg2.createGraphics();
            g2d.translate(0, 0);
            // Captured once so that each overlay starts from the image's base transform.
            AffineTransform origTransform = g2d.getTransform();
            ViewDefinition vRendDef = ViewDefinition.createFromProjection(viewProjection2);

            // Passes run in this order, general overlays, then static view overlays, then the
            // dynamic ones, so later passes paint over earlier ones.
            renderStaticOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getOverlays());
            renderStaticOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getStaticViewOverlays());
            renderDynamicOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getDynamicViewOverlays());
            // Disposed only after all passes, since every pass draws through this one context.
            g2d.dispose();
        }
        return resBufImg2;
    }

    /**
     * Render the Viewer and overlays to a BufferedImage
     * with the same ViewProjection as the viewer.
     *
     * @param quality multiplication factor with screen resolution
     */
    public static BufferedImage createImage(Viewer viewer, int quality) {
        return createImage(viewer, quality, true);
    }

    /**
     * Render view image in a fixed aspect ratio : width 'quality' times the viewer display width
     *
     * @param aspectRatio : image height will be the image width divided by aspectRatio
     * @param quality multiplication factor with screen resolution
     */
    public static BufferedImage createFixedAspectImage(Viewer viewer, float aspectRatio, int quality) {
        if (quality <= 0) {
            throw new IllegalArgumentException("SnapshotAction : Invalid quality " + quality);
        }
        ViewProjection origViewProjection = viewer.getViewComponent().getDisplayViewProjection();
        int newWidth = origViewProjection.getWidth() * quality;
        // Height follows from the width: 640 at quality 2 is 1280 wide, and aspect 1.5 gives
        // round(853.33) = 853 rows.
        int newHeight = Math.round(newWidth / aspectRatio);
        ViewRaster vRst = createRaster(viewer, newWidth, newHeight);
        ViewProjection realViewProjection = new ViewProjection(
                origViewProjection.getOrigin(), origViewProjection.getCRS(),
                origViewProjection.getPan(), origViewProjection.getTilt(), origViewProjection.getRoll(),
                vRst);
        realViewProjection.setLightDirection(origViewProjection.getLightDirection());
        BufferedImage resBufImg2 = renderView(viewer, realViewProjection);

        TreeMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("VIEWER", viewer.getViewComponent());
        // This FALSE is replaced by TRUE in the first overlay pass and set back to FALSE by the
        // dynamic pass.
        parameters.put("STATIC", Boolean.FALSE);
        parameters.put("ForPrint", Boolean.TRUE);

        Graphics2D g2d = resBufImg2.createGraphics();
        g2d.translate(0, 0);
        AffineTransform origTransform = g2d.getTransform();
        ViewDefinition vRendDef = ViewDefinition.createFromProjection(realViewProjection);

        // This variant draws the general overlays and the dynamic ones only.
        renderStaticOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getOverlays());
        renderDynamicOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getDynamicViewOverlays());
        g2d.dispose();
        return resBufImg2;
    }

    /**
     * Render the Viewer and (optionally) overlays to a BufferedImage
     * of the given dimension, with the orientation of the viewer.
     *
     * @param width image width in pixels
     * @param height image height in pixels
     */
    public static BufferedImage createDimensionImage(Viewer viewer, int width, int height, boolean withOverlays, boolean ignoreVisibleCheck) {
        ViewProjection origViewProjection = viewer.getViewComponent().getDisplayViewProjection();
        // No size check is done here; width and height go straight into createRaster.
        ViewRaster vRst = createRaster(viewer, width, height);
        ViewProjection realViewProjection = new ViewProjection(
                origViewProjection.getOrigin(), origViewProjection.getCRS(),
                origViewProjection.getPan(), origViewProjection.getTilt(), origViewProjection.getRoll(),
                vRst);
        realViewProjection.setLightDirection(origViewProjection.getLightDirection());
        BufferedImage resBufImg2 = renderView(viewer, realViewProjection);
        if (withOverlays) {
            TreeMap<String, Object> parameters = new TreeMap<String, Object>();
            parameters.put("VIEWER", viewer.getViewComponent());
            parameters.put("STATIC", Boolean.FALSE);
            parameters.put("ForPrint", Boolean.TRUE);
            // The key is added only when requested, so otherwise it is absent rather than FALSE.
            if (ignoreVisibleCheck) {
                parameters.put("IgnoreVisibleCheck", Boolean.TRUE);
            }
            Dimension chartDimension = new Dimension(width, height);
            // Gives overlays the requested output size in pixels.
            parameters.put("DIMENSION", chartDimension);

            Graphics2D g2d = resBufImg2.createGraphics();
            g2d.translate(0, 0);
            AffineTransform origTransform = g2d.getTransform();
            ViewDefinition vRendDef = ViewDefinition.createFromProjection(realViewProjection);

            renderStaticOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getOverlays());
            renderStaticOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getStaticViewOverlays());
            renderDynamicOverlays(g2d, origTransform, parameters, vRendDef, viewer.getViewComponent().getDynamicViewOverlays());
            g2d.dispose();
        }
        return resBufImg2;
    }

    public static BufferedImage createFixedImage(Viewer viewer, boolean withOverlays, boolean ignoreVisibleCheck) {
        // Always a square 800 by 800 image.
        return createDimensionImage(viewer, 800, 800, withOverlays, ignoreVisibleCheck);
    }

    /**
     * Render the Viewer and overlays to a BufferedImage
     * with the same ViewProjection as the viewer.
     */
    public static BufferedImage getSnapshot(Viewer viewer) {
        // Quality 1 keeps the display's own pixel size, with overlays drawn.
        return createImage(viewer, 1);
    }

    /**
     * Render the Viewer and overlays to a BufferedImage with a fixed aspect ratio.
     */
    public static BufferedImage getFixedAspectSnapshot(Viewer viewer, float aspectRatio) {
        return createFixedAspectImage(viewer, aspectRatio, 1);
    }

    public static BufferedImage getFixedSnapshot(Viewer viewer, boolean withOverlays, boolean ignoreVisibleCheck) {
        return createFixedImage(viewer, withOverlays, ignoreVisibleCheck);
    }

    public static BufferedImage getDimensionSnapshot(Viewer viewer, int width, int height, boolean withOverlays, boolean ignoreVisibleCheck) {
        return createDimensionImage(viewer, width, height, withOverlays, ignoreVisibleCheck);
    }

    /**
     * Returns the viewer pan, minus orientationCorrection only when the flag is set: pan 90 with
     * correction 10 gives 80.
     */
    public static double getSnapshotPan(Viewer viewer, boolean subtractOrientationCorrection, double orientationCorrection) {
        double pan = viewer.getViewPan();
        if (subtractOrientationCorrection) {
            pan -= orientationCorrection;
        }
        return pan;
    }
}
