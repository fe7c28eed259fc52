/*
 * Shows the photo pixel column and row under the mouse in a small dark box near the lower right of
 * the spatial view. On each render it casts a line from the mouse pixel through the display view
 * projection and maps that line's first point to a pixel of the panorama photo's projection. The
 * result is kept in a field, so when the mouse is off the photo the last found pixel stays on
 * screen. The box's width and its distance above the bottom edge come from the lower-right box
 * dimension in the shared render parameters.
 */
package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

/**
 * This class displays the photo pixel position under the mouse in a box
 * at the lower right of the viewer.
 */
public final class ParameterDynamicOverlay
        implements I_ViewportOverlay
{
    /** Reference to parent project viewer */
    private PanoramaViewer panoramaViewer;

    /** Reference to spatial viewer */
    private PhotoSpatialViewer photoSpatialViewer;

    /** Rendering parameters */
    private ParameterOverlay.RenderParameters renderParameters;

    /** Pixel position at mouse */
    private BufferPixelPosition pixelPosition;

    /**
     * Create a ParameterDynamicOverlay overlay
     * @param projectViewer         Project viewer
     * @param spatialViewer         Spatial viewer
     * @param renderParameters      Rendering parameters
     */
    public ParameterDynamicOverlay(PanoramaViewer projectViewer,
                                   PhotoSpatialViewer spatialViewer,
                                   ParameterOverlay.RenderParameters
                                                        renderParameters)
    {
        // Rendering reads renderParameters and photoSpatialViewer on every call, and
        // panoramaViewer only when printing, so these must be non-null for rendering to work.
        this.panoramaViewer = projectViewer;
        this.photoSpatialViewer = spatialViewer;
        this.renderParameters = renderParameters;
    }

    /**
     * Render the overlay
     * @param g2d               The graphics context
     * @param viewDefinition    The view definition
     * @param attributes        Attributes for the draw operation
     */
    public void renderViewportOverlay(Graphics2D g2d,
                                      ViewDefinition viewDefinition,
                                      TreeMap<String, Object> attributes)
    {
        if (!renderParameters.isVisible())
            return;

        // If rendering for print snapshot, only include this overlay if
        // the project viewer is visible on the snapshot.
        Boolean isForPrint =
                (Boolean) attributes.get("ForPrint");
        // A missing "ForPrint" attribute counts as a normal screen render; the null test comes
        // before unboxing.
        if (isForPrint != null && isForPrint)
        {
            if (!panoramaViewer.isVisibleOnSnapshot(attributes))
                return;
        }

        // Get reference dimension to render on
        final Dimension renderDimension =
                renderParameters.getDimensionLowerRightBox();
        // Both the box width and its vertical offset come from this dimension, so without it there
        // is nothing to lay out.
        if (renderDimension == null)
            return;

        final Viewer spatialViewer =
                photoSpatialViewer.getSpatialViewer();
        final Component component =
                spatialViewer.getViewComponent().getComponent();
        Dimension viewDimension =
                (Dimension) attributes.get("DIMENSION");
        // When the caller gives no "DIMENSION" attribute, the live component size is used instead.
        if (viewDimension == null)
            viewDimension = new Dimension(component.getWidth(),
                                          component.getHeight());

        // Get photo data
        final PanoramaPhotoData photoData = photoSpatialViewer.getPhotoData();
        // With no current photo there is no pixel to report, so nothing is drawn, not even an
        // empty box.
        if (photoData == null || photoData.getPhoto() == null)
            return;

        final Point mousePosition =
                spatialViewer.getMouseController().getPosition();
        if (mousePosition != null)
        {
            final PhotoImage panoImage = photoSpatialViewer.getPanoImage();
            if (panoImage != null)
            {
                final PhotoProjection panoProjection =
                        panoImage.getProjection();
                final OLine3D pixelLine = OLine3D.create();
                final ViewProjection viewProjection =
                        spatialViewer.getViewComponent().getDisplayViewProjection();
                // Fills pixelLine with a world-space line through the mouse pixel; its first point
                // is then looked up in the photo projection.
                viewProjection.pixelToWorld(
                        mousePosition.getX(), mousePosition.getY(),
                        pixelLine);

                final BufferPixelPosition bufferPixelPosition =
                        BufferPixelPosition.create();
                boolean found = panoProjection.getPixelPositionWorld(
                        pixelLine.getPoint1(),
                        bufferPixelPosition, true
                );
                // The stored position is replaced only on a hit, so a miss keeps the previous
                // pixel. Both labels stay empty only until the first hit.
                if (found)
                {
                    this.pixelPosition = bufferPixelPosition;
                }
            }
        }

        // Enable anti-aliasing if available
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Get the current composite
        final Composite oldComposite = g2d.getComposite();

        // Get text
        final AffineTransform fontRenderContextTransform = null;
        // Uses an identity transform with no fractional metrics and no anti-aliasing; this context
        // is used only to measure label heights.
        final boolean fontRenderContextMetricsFractional = false;
        final boolean fontRenderContextAntiAliased = false;
        final FontRenderContext fontRenderContext =
                new FontRenderContext(fontRenderContextTransform,
                        fontRenderContextMetricsFractional,
                        fontRenderContextAntiAliased);

        // When no pixel has been found yet, an empty value goes through rightAlign in place of the
        // number.
        final String label1Text =
                "Pixel X:" +
                        (this.pixelPosition != null ?
                                ParameterOverlay.rightAlign(
                                        "" + this.pixelPosition.ix) :
                                ParameterOverlay.rightAlign(""));

        final Rectangle2D label1Bounds =
            renderParameters.getLabelFont()
                    .getStringBounds(label1Text, fontRenderContext);

        final String label2Text =
                "Pixel Y:" +
                        (this.pixelPosition != null ?
                                ParameterOverlay.rightAlign(
                                        this.pixelPosition.iy + "") :
                                ParameterOverlay.rightAlign(""));

        final Rectangle2D label2Bounds =
            renderParameters.getLabelFont()
                    .getStringBounds(label2Text, fontRenderContext);

        final int rectangleWidth = renderDimension.width;
        final int text1Height = (int) label1Bounds.getHeight();
        final int text2Height = (int) label2Bounds.getHeight();
        // The box is exactly as tall as the two text lines; the border is not added to the height.
        final int rectangleHeight = text1Height + text2Height;
        final int border = 3;
        final int vOffset = renderDimension.height;
        final int viewWidth = viewDimension.width;
        final int viewHeight = viewDimension.height;
        // Example: with a 800x600 view, a 200x40 reference box and 15-pixel text heights, the box
        // spans x 600..800 and y 530..560. The baselines fall at 542 and 557, so both lines sit
        // inside the box above the lower-right box.
        final int rectangleX = viewWidth - rectangleWidth;
        final int rectangleY = viewHeight - rectangleHeight - vOffset;
        final int labelY = viewHeight - text2Height - border - vOffset;
        final int labelY2 = viewHeight - border - vOffset;

        // Fill a rectangle at the bottom right of the view above the
        // lower right box.
        g2d.setComposite(renderParameters.getLabelComposite());
        // The label composite applies only to the background fill; the previous composite is
        // restored before the text is drawn, so the text is not blended the same way.
        g2d.setColor(Color.BLACK);
        g2d.fillRect(rectangleX, rectangleY, rectangleWidth, rectangleHeight);

        // Draw text
        g2d.setComposite(oldComposite);
        g2d.setColor(renderParameters.getLabelColor());
        g2d.setFont(renderParameters.getLabelFont());

        // Both labels are inset by the border from the box's left edge.
        g2d.drawString(label1Text,
                rectangleX + border,
                labelY);

        g2d.drawString(label2Text,
                rectangleX + border,
                labelY2);
    }
}
