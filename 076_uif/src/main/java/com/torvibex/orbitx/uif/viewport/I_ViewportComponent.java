package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.image.buffer.BufferImage;

import java.awt.Component;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

/**
 * Interface for the viewport component. Provides access to the functions that
 * must be supported by the instance using a viewport function.
 */
public interface I_ViewportComponent {

    /**
     * Returns the ViewportComponent java.awt.Component implementation.
     *
     * @return Component.
     */
    public Component getComponent();

    /**
     * Returns the referenced I_Viewport instance.
     *
     * @return Viewport.
     */
    public I_Viewport getViewport();

    /**
     * Sets the referenced I_Viewport instance.
     *
     * @param viewport Viewport.
     */
    public void setViewport(I_Viewport viewport);

    /**
     * Returns the referenced ViewportFunctionManager.
     *
     * @return ViewportFunctionManager.
     */
    public ViewportFunctionManager getFunctionManager();

    /**
     * Sets the referenced ViewportFunctionManager.
     *
     * @param manager ViewportFunctionManager instance.
     */
    public void setFunctionManager(ViewportFunctionManager manager);

    /**
     * Returns the ViewDefinition instance.
     *
     * @return ViewDefinition.
     */
    public ViewDefinition getViewDefinition();

    /**
     * Performs the viewport render operation.
     */
    public void render();

    /**
     * Performs the viewport render operation.
     *
     * @param forceRedraw whether the component is redrawn even when its viewport has not changed.
     */
    public void render(final boolean forceRedraw);

    /**
     * Returns the content BufferImage associated with this viewport.
     *
     * @return BufferImage.
     */
    public BufferImage getBuffer();

    /**
     * Returns the current image buffer.
     *
     * @return BufferedImage instance.
     */
    public BufferedImage getImageBuffer();

    /**
     * Returns the transform from viewport “real” coordinates to graphical
     * component coordinates.
     *
     * @return AffineTransform instance.
     */
    public AffineTransform getViewportToComponentTransform();

    /**
     * Returns the transform from graphical component coordinates to viewport
     * “real” coordinates.
     *
     * @return AffineTransform instance.
     */
    public AffineTransform getComponentToViewportTransform();

    /**
     * Transforms the graphic component coordinates into viewport coordinates.
     *
     * @param componentPoint source (graphical component) point.
     *
     * @return viewport point.
     */
    public Point2D.Double componentToSystem(
            final Point2D.Double componentPoint);

    /**
     * Transforms the viewport coordinates into graphic component coordinates.
     *
     * @param systemPoint source (viewport) point.
     *
     * @return graphical component point.
     */
    public Point2D.Double systemToComponent(
            final Point2D.Double systemPoint);

    /**
     * Returns a collection of property names mapped to their associated values.
     *
     * @return property collection.
     */
    public TreeMap<String, Object> getOverlayProperties();

    /**
     * Returns the list of hotspots that are currently displayed on top of this
     * viewport.
     *
     * @return DisplayHotspotList instance.
     */
    public DisplayHotspotList getViewOverlayHotspotList();

    /**
     * Adds the specified overlay.
     *
     * @param overlay I_ViewportOverlay instance.
     */
    public void addOverlay(I_ViewportOverlay overlay);

    /**
     * Removes the specified overlay.
     *
     * @param overlay I_ViewportOverlay instance.
     */
    public void removeOverlay(I_ViewportOverlay overlay);

    /**
     * Returns the current list of overlays.
     *
     * @return I_ViewportOverlay[] array.
     */
    public I_ViewportOverlay[] getOverlays();

    /**
     * Sets the temporary replacement / overlay image.
     *
     * @param sourceImage BufferedImage instance.
     */
    public void setTemporaryImage(BufferedImage sourceImage);
    
}
