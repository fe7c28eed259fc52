/*
 * Map layer that draws the project's envelope as a 3-pixel outline, with the project's resource
 * name centred inside it, in the 2D pass only. prepareToRender just attaches the current view to
 * one RenderRequest held for the layer's lifetime. render2D reads that view's projection to
 * reproject the envelope, and render3D draws nothing. Transparency and optional scale limits set
 * through the setters decide the outline's alpha and whether anything is drawn.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Fonts;
import com.torvibex.tool.awt.GraphicsWebCanvas2D;
import com.torvibex.tool.awt.WebCanvas2DUtil;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class EnvelopeLayer extends ViewLayer {

    public static final String NAME = "Envelope";

    private MobileProject project;
    private MobileResourceView resourceView;
    private MapViewer mapViewer;
    /**
     * A single request instance whose view is overwritten every frame. Its objectBlocks list is
     * created empty and nothing here adds to it.
     */
    private RenderRequest renderRequest;
    /**
     * Zero means fully opaque; render2D maps this value to the outline alpha.
     */
    private double transparency;
    /**
     * Null means the envelope is drawn at every scale.
     */
    private ScaleRange scaleLimits;


    public EnvelopeLayer ( MobileResourceView resourceView, MapViewer mapViewer ) {
        this.mapViewer = mapViewer;
        this.resourceView = resourceView;
        this.project = resourceView.getProject();
        this.renderRequest = new RenderRequest();
        this.renderRequest.objectBlocks = new ArrayList<>();
        this.transparency = 0.0;

    }

    public boolean hasTransparency() {
        return this.transparency > 0.0;
    }

    public void setTransparency ( double transparency ) {
        this.transparency = transparency;
    }

    public void doGarbageCollect ( ViewRenderManager viewRenderManager ) {}

    @Override
    public CRSSpatialBounds getDataBounds () {
        // No data bounds are reported for this layer.
        return null;
    }

    public DataContentType getDataContentType () {
        return DataContentTypes.VECTOR_AREA;
    }

    @Override
    public String getResourceName () {
        return this.project.getLocation() + "/envelope";
    }

    public RenderRequest prepareToRender (
            FrameDefinition frameDefinition,
            GLGraphics glGraphics,
            ViewRenderManager viewRenderManager,
            ViewDefinition viewDefinition,
            Transform3D geoToLocal
    ) {

        // Only the view is refreshed; the other arguments are not used.
        this.renderRequest.view = viewDefinition;
        return this.renderRequest;
    }

    public void render3D (
            GLGraphics glGraphics,
            ViewRenderManager viewRenderManager,
            RenderRequest renderRequest
    ) {
    }

    public void render2D (
            Graphics2D g2d,
            ViewRenderManager viewRenderManager,
            RenderRequest renderRequest
    ) {
        if (!this.isVisible()) {
            return;
        }

        // get the view projection
        ViewProjection viewProjection = renderRequest.view.getProjection();
        // Without a CRS the envelope cannot be reprojected, so nothing is drawn.
        if (viewProjection.getCRS() == null) {
            return;
        }

        // Render the project envelope in the map window
        CRSSpatialBounds crsMapBounds = this.project.getEnvelope().transformTo(viewProjection.getCRS());
        // The transformed bounds are turned into a 2D rectangle path, then projected into screen
        // space. Drawing happens only if projection yields a path.
        SPath sPath = crsMapBounds.getBounds().getPath2D();
        SPath objectPath = ObjectProjection.projectPath(sPath, null, viewProjection, false);
        if (objectPath != null) {
            Rectangle2D objectBounds = objectPath.getBounds2D();
            // Check object scale limits
            if (this.scaleLimits == null || this.scaleLimits.isVisible(ViewDefinition.createFromProjection(viewProjection))) {
                // Render object geometry
                java.awt.Color lineColor = Colors.adjustAlpha(this.project.getResourceColor(), (int)Math.round(255.0*(1.0-this.transparency)));
                BasicStroke lineStroke = new BasicStroke(3F);
                g2d.setColor(lineColor);
                g2d.setStroke(lineStroke);
                g2d.draw(objectPath);

                // Render object name
                String name = this.project.getResource().name;
                Font font = new Font("Arial", Font.PLAIN, 12);
                FontRenderContext frc = new FontRenderContext(null, false, false);
                Rectangle2D bounds = Fonts.getStringBounds(name, font, frc, g2d);
                // The text width is used to centre the name horizontally. For bounds centred at x
                // = 200 and a width of 60, the name starts at x = 170, with its baseline on the
                // vertical centre.
                double delta = bounds.getWidth();

                java.awt.Color textColor = java.awt.Color.WHITE;
                g2d.setColor(textColor);
                g2d.setFont(font);
                GraphicsWebCanvas2D webCanvas2D = new GraphicsWebCanvas2D(g2d);
                // When the graphics can act as a web canvas, the name gets a black blur shadow.
                // The blur is reset to zero afterwards, so later drawing on the same canvas is
                // unaffected. Otherwise the name is drawn plainly at rounded integer coordinates.
                if (webCanvas2D.isAvailable()) {
                    webCanvas2D.setShadowBlur(4F);
                    webCanvas2D.setShadowOffset(0F, 0F);
                    webCanvas2D.setShadowColor(WebCanvas2DUtil.getColorRGB(java.awt.Color.BLACK));
                    webCanvas2D.drawString(name, (float)(objectBounds.getCenterX()-delta/2), (float)objectBounds.getCenterY());
                    webCanvas2D.setShadowBlur(0F);
                } else {
                    g2d.drawString(name, Math.round(objectBounds.getCenterX()-delta/2), Math.round(objectBounds.getCenterY()));
                }
            }
        }
    }

    public ScaleRange getScaleLimits() {
        return this.scaleLimits;
    }

    public void setScaleLimits(ScaleRange scaleLimits) {
        this.scaleLimits = scaleLimits;
    }
}
