/*
 * Draws the blur regions of the photo viewer's spatial viewer as rectangles over the displayed
 * image: each is outlined at full opacity and filled at 20% opacity. Stroke width, colour and
 * resize handles depend on whether a region is being edited, is the single selected region, or
 * belongs to a selection of more than one. renderViewportOverlay reads the regions and the
 * selection and edit state from the control center's blurring manager, keyed by the spatial
 * viewer, and hands each region to drawRegion with the height of the displayed image. The new
 * region is drawn last, so it sits on top. Composite, rendering hints and stroke are saved before
 * drawing and put back in a finally block, so later painting on the same Graphics2D sees them
 * unchanged.
 */
package com.torvibex.app.ext.blurring.overlay;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Viewport overlay that draws the blur regions of the spatial viewer on the image,
 * highlighting the selected, edited and new blur regions.
 * For more details concerning a I_ViewportOverlay, consult
 * {@link com.torvibex.orbit.system.client.I_ViewportOverlay}
 */
public final class BlurImageOverlay implements I_ViewportOverlay {
    private IPhotoViewer photoViewer;
    private Viewer spatialViewer;
    private ControlCenter controlCenter;

    /**
     * Constructor of the BlurImageOverlay.
     *
     * @param controlCenter : the General Control center.
     * @param photoViewer   the photo viewer
     */
    public BlurImageOverlay(ControlCenter controlCenter, IPhotoViewer photoViewer) {
        this.controlCenter = controlCenter;
        this.photoViewer = photoViewer;
        // Resolved once here, so every render queries the blurring manager with the spatial viewer
        // the photo viewer returned at construction time.
        spatialViewer = this.photoViewer.getSpatialViewer();
    }

    /**
     * Render on screen a blur region.
     *
     * @param g        : graphics on which the blur region is drawn.
     * @param viewDef  ViewDefinition.
     * @param point          the blur region to draw.
     * @param color          : the color drawn.
     * @param image          vertex image.
     * @param imageHeight    : height of the image.
     * @param resizeControls : true to draw resize controls, false otherwise.
     */
    private static void drawRegion(Graphics2D g,
                                   ViewDefinition viewDef,
                                   BlurRegion point,
                                   Color color,
                                   Image image,
                                   int imageHeight,
                                   boolean resizeControls) {
        // The rectangle is derived from the view and the image height; when getImageRectangle
        // yields null, the region is skipped and nothing, not even a handle, is drawn.
        Rectangle rect = point.getImageRectangle(viewDef, imageHeight);
        if (rect == null) {
            return;
        }

        g.setColor(color);
        // The outline is drawn opaque first, then the same rectangle is filled at 0.2 alpha, so
        // the image stays visible through the region while its border stays crisp.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        g.draw(rect);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        g.fill(rect);

        if (resizeControls) {
            // Negative half-size offsets centre the handle image on a corner: a 10x10 image gives
            // -5, so a corner at (100,50) draws the image from (95,45).
            int imgXoff = -image.getWidth(null) / 2;
            int imgYoff = -image.getHeight(null) / 2;
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            // Handles sit only on the top-left (min) and bottom-right (max) corners.
            g.drawImage(image, (int) rect.getMinX() + imgXoff, (int) rect.getMinY() + imgYoff, null);
            g.drawImage(image, (int) rect.getMaxX() + imgXoff, (int) rect.getMaxY() + imgYoff, null);
        }
    }

    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition viewDef, TreeMap<String, Object> extParams) {
        // Views without a system area get no overlay, and nothing in the graphics state is
        // touched.
        if (!viewDef.hasSystemArea()) {
            return;
        }

        ViewDefinition viewDefinition = viewDef;
        Graphics2D graphics = g;

        // Captured before antialiasing is switched on, so the finally block can restore the
        // caller's exact state.
        Composite oComp = graphics.getComposite();
        RenderingHints oHint = graphics.getRenderingHints();
        Stroke oStroke = graphics.getStroke();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {

            // Returning inside the try still runs the finally block, which undoes the antialiasing
            // hint set just above.
            if (!controlCenter.isExtensionVisibleInSideBar()) {
                return;
            }
            Image controlPointImage = ControlCenter.getImageVertex();

            // Get the bounds of the displayed image
            SpatialBounds area = photoViewer.getImageViewer().getSpatialBounds();
            if (area == null)
                return;
            // The height is truncated to int and passed to every drawRegion call for the
            // image-rectangle mapping.
            int imageHeight = (int) area.getSizeY();

            // The projection comes from the spatial viewer's display view, not from the viewDef of
            // this render call.
            ViewProjection viewDefProj = spatialViewer.getViewComponent().getDisplayViewProjection();

            ArrayList<BlurRegion> pointList = controlCenter.getBlurringManager().getBlurRegions(spatialViewer, viewDefProj);
            // A null list draws nothing at all, including the new region, which is only checked
            // inside this branch.
            if (pointList != null) {
                BlurRegion selectedBlurRegion = controlCenter.getBlurringManager().getSelectedBlurRegion(spatialViewer);
                ArrayList<BlurRegion> selectedBlurRegions = controlCenter.getBlurringManager().getSelectedBlurRegions(spatialViewer);
                BlurRegion editedBlurRegion = controlCenter.getBlurringManager().getEditBlurRegion(spatialViewer);
                for (int i = 0; i < pointList.size(); i++) {
                    BlurRegion blurRegion = pointList.get(i);

                    // The edited region wins over every selection style and is drawn from the
                    // editedBlurRegion object rather than the list entry, with handles.
                    if (editedBlurRegion != null && BlurringManager.sameBlurRegions(editedBlurRegion, blurRegion)) {
                        graphics.setStroke(new BasicStroke(2));
                        drawRegion(graphics, viewDefinition, editedBlurRegion, controlCenter.getActiveObjectColor(), controlPointImage, imageHeight, true);
                    } else {
                        BasicStroke stroke;
                        Color color;
                        boolean drawResizeHandles = false;
                        // Without a single selected region every other region keeps its own colour
                        // and a thin stroke, even when the multi-selection list has entries.
                        if (selectedBlurRegion == null) {
                            stroke = new BasicStroke(1);
                            color = blurRegion.getColor();
                        } else if (BlurringManager.sameBlurRegions(selectedBlurRegion, blurRegion)) {
                            stroke = new BasicStroke(2);
                            color = controlCenter.getActiveObjectColor();
                            drawResizeHandles = true;
                        } else {
                            // The multi-selection is only highlighted when it holds more than one
                            // region; members get the object colour and a 2-pixel stroke but no
                            // handles.
                            if (selectedBlurRegions.size() > 1) {
                                stroke = new BasicStroke(1);
                                color = blurRegion.getColor();
                                for (int j = 0; j < selectedBlurRegions.size(); j++) {
                                    BlurRegion aSelectedBlurRegion = selectedBlurRegions.get(j);
                                    if (BlurringManager.sameBlurRegions(aSelectedBlurRegion, blurRegion)) {
                                        stroke = new BasicStroke(2);
                                        color = controlCenter.getObjectColor();
                                        break;
                                    }
                                }
                            } else {
                                stroke = new BasicStroke(1);
                                color = blurRegion.getColor();
                            }
                        }
                        graphics.setStroke(stroke);
                        drawRegion(graphics, viewDefinition, blurRegion, color, controlPointImage, imageHeight, drawResizeHandles);
                    }
                }

                // Drawn after the loop so it overlays existing regions; no handles are shown while
                // it is being created.
                BlurRegion newBlurRegion = controlCenter.getBlurringManager().getNewBlurRegion(spatialViewer);
                if (newBlurRegion != null) {
                    graphics.setStroke(new BasicStroke(2));
                    drawRegion(graphics, viewDefinition, newBlurRegion, controlCenter.getActiveObjectColor(), controlPointImage, imageHeight, false);
                }
            }
        } catch (Exception e) {
            // Any exception aborts the rest of this frame's drawing and is logged; the finally
            // block still restores the graphics state.
            Message.printError("BlurImageOverlay", e, "Error while render blur-overlay.");
        } finally {
            graphics.setComposite(oComp);
            graphics.setRenderingHints(oHint);
            graphics.setStroke(oStroke);
        }
    }
}
