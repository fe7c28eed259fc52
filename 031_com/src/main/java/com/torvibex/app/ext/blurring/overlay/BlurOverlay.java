/*
 * Draws the blur regions of whichever viewer the render call passes under the "VIEWER" key, using
 * the polygon each region already holds in viewer coordinates. Each polygon is outlined at full
 * opacity and filled at 20% opacity. Styles follow the same order of precedence: the edited region
 * first, then the single selected region with handles, then members of a selection of more than
 * one. Renders flagged as static are skipped. The projection is taken from the view definition of
 * the current call. Composite, hints and stroke are saved before drawing and restored in a finally
 * block.
 */
package com.torvibex.app.ext.blurring.overlay;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Viewport overlay that draws the blur regions of a viewer,
 * highlighting the selected, edited and new blur regions.
 * For more details concerning a I_ViewportOverlay, consult
 * {@link com.torvibex.orbit.system.client.I_ViewportOverlay}
 */
public final class BlurOverlay implements I_ViewportOverlay {
    private ControlCenter controlCenter;

    /**
     * Constructor of the BlurOverlay.
     *
     * @param controlCenter : the General Control center.
     */
    public BlurOverlay(ControlCenter controlCenter) {

        this.controlCenter = controlCenter;
    }

    /**
     * Render on screen a blur region.
     *
     * @param g        : graphics on which the polygon is drawn.
     * @param polygon        polygon to draw
     * @param color          : the color drawn.
     * @param image          vertex image.
     * @param resizeControls : true to draw resize controls, false otherwise.
     */
    private static void drawPolygon(Graphics2D g,
                                    Polygon polygon,
                                    Color color,
                                    Image image,
                                    boolean resizeControls) {

        // Regions whose viewer polygon is null are skipped, which also covers an edited or new
        // region that has no polygon yet.
        if (polygon == null) {
            return;
        }
        g.setColor(color);
        // The opaque outline comes first; the 0.2-alpha fill then tints the inside without hiding
        // the content below.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        g.draw(polygon);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        g.fill(polygon);

        if (resizeControls) {
            // Half the handle image's size, negated, centres the image on a vertex: a 10x10 image
            // is offset by -5 on each axis.
            int imgXoff = -image.getWidth(null) / 2;
            int imgYoff = -image.getHeight(null) / 2;
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            // Handles go on the first and third stored vertices; when the four corners are stored
            // in order, these are diagonally opposite.
            g.drawImage(image, polygon.xpoints[0] + imgXoff, polygon.ypoints[0] + imgYoff, null);
            g.drawImage(image, polygon.xpoints[2] + imgXoff, polygon.ypoints[2] + imgYoff, null);

        }
    }

    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition viewDef, TreeMap<String, Object> extParams) {
        // The viewer component comes from the render parameters; without it there is no viewer to
        // look up regions for, so nothing is drawn.
        ViewerComponent viewerComponent = (ViewerComponent) extParams.get("VIEWER");
        if (viewerComponent == null) {
            return;
        }

        // A missing "STATIC" entry counts as false; only non-static renders draw regions.
        Boolean isStatic = (Boolean) extParams.get("STATIC");
        if (isStatic == null) {
            isStatic = Boolean.FALSE;
        }
        if (!isStatic) {
            // Unlike the image overlay, the projection is taken from this call's view definition.
            ViewProjection viewDefProj = viewDef.getProjection();
            ViewerComponent viewComponent = viewerComponent;
            Graphics2D graphics = g;

            Composite oComp = graphics.getComposite();
            RenderingHints oHint = graphics.getRenderingHints();
            Stroke oStroke = graphics.getStroke();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            try {
                // Returning here still runs the finally block, which undoes the antialiasing hint.
                if (!controlCenter.isExtensionVisibleInSideBar()) {
                    return;
                }

                Image controlPointImage = ControlCenter.getImageVertex();

                Viewer viewer = viewComponent.getViewer();
                // The viewer obtained from the component is the key for every blurring-manager
                // lookup in this render.
                ArrayList<BlurRegion> pointList = controlCenter.getBlurringManager().getBlurRegions(viewer, viewDefProj);
                if (pointList != null) {
                    BlurRegion selectedBlurRegion = controlCenter.getBlurringManager().getSelectedBlurRegion(viewer);
                    ArrayList<BlurRegion> selectedBlurRegions = controlCenter.getBlurringManager().getSelectedBlurRegions(viewer);

                    BlurRegion editedBlurRegion = controlCenter.getBlurringManager().getEditBlurRegion(viewer);
                    for (int i = 0; i < pointList.size(); i++) {
                        BlurRegion blurRegion = pointList.get(i);

                        // The edited region overrides all selection styles and is drawn from the
                        // editedBlurRegion's own polygon, with handles.
                        if (editedBlurRegion != null && BlurringManager.sameBlurRegions(editedBlurRegion, blurRegion)) {
                            graphics.setStroke(new BasicStroke(2));
                            Color color = controlCenter.getActiveObjectColor();
                            drawPolygon(graphics, editedBlurRegion.getViewerPolygon(), color, controlPointImage, true);
                        } else {
                            Polygon polygon = blurRegion.getViewerPolygon();
                            // A missing polygon skips the region before any style is chosen or the
                            // stroke is changed.
                            if (polygon != null) {
                                BasicStroke stroke;
                                Color color;
                                boolean drawResizeHandles = false;
                                // With no single selection every region is drawn thin in its own
                                // colour, whatever the multi-selection list holds.
                                if (selectedBlurRegion == null) {

                                    stroke = new BasicStroke(1);
                                    color = blurRegion.getColor();
                                } else if (BlurringManager.sameBlurRegions(selectedBlurRegion, blurRegion)) {

                                    stroke = new BasicStroke(2);
                                    color = controlCenter.getActiveObjectColor();
                                    drawResizeHandles = true;
                                } else if (selectedBlurRegions.size() > 1) {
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
                                graphics.setStroke(stroke);
                                drawPolygon(graphics, polygon, color, controlPointImage, drawResizeHandles);
                            }
                        }
                    }

                    // Drawn after every listed region so it appears on top, without handles; it is
                    // only checked when the region list is non-null.
                    BlurRegion newBlurRegion = controlCenter.getBlurringManager().getNewBlurRegion(viewer);
                    if (newBlurRegion != null) {
                        graphics.setStroke(new BasicStroke(2));
                        Color color = controlCenter.getActiveObjectColor();
                        drawPolygon(graphics, newBlurRegion.getViewerPolygon(), color, controlPointImage, false);
                    }
                }
            } catch (Exception e) {
                // Any exception stops this frame's drawing and is logged; the graphics state is
                // still restored in the finally block.
                Message.printError("BlurOverlay", e, "Error while render blur-overlay.");
            } finally {
                graphics.setComposite(oComp);
                graphics.setRenderingHints(oHint);
                graphics.setStroke(oStroke);
            }
        }
    }
}
