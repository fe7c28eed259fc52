package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.image.buffer.BufferImage;

import java.awt.Component;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * A I_ViewportComponent implementation for LayoutComponent.
 */
final class LayoutViewportComponent implements I_ViewportComponent {
    /**
     * Viewport view of the layout page display; there is no real viewport behind it.
     */
    private LayoutComponent layoutComponent;
    /**
     * Overlays are only stored here, in insertion order; this class draws none of them.
     */
    private ArrayList<I_ViewportOverlay> overlays;

    /**
     * Construct a new LayoutViewportComponent.
     *
     * @param layoutComponent layout component
     */
    LayoutViewportComponent(LayoutComponent layoutComponent) {
        this.layoutComponent = layoutComponent;
        this.overlays = new ArrayList<I_ViewportOverlay>();
    }

    /**
     * Get the layout component containing the viewport.
     *
     * @return layout component
     */
    final LayoutComponent getLayoutComponent() {
        return layoutComponent;
    }

    /**
     * Get the component.
     *
     * @return Component
     */
    @Override
    public final Component getComponent() {
        return layoutComponent.getPageDisplay().getRenderer();
    }

    /**
     * Get the I_Viewport that this target is part of. <br>
     * The print layout component has no viewport, so this is always null.
     *
     * @return I_Viewport
     */
    @Override
    public final I_Viewport getViewport() {
        return null;
    }

    /**
     * Set the I_Viewport that this I_ViewportTarget is part of.
     *
     * @param viewport Viewport
     */
    @Override
    public final void setViewport(I_Viewport viewport) {
        // Always throws, matching getViewport, which always returns null.
        throw new RuntimeException("LayoutViewportComponent : The print layout component has no viewport");
    }

    /**
     * Get the ViewDefinition for this target.
     *
     * @return ViewDefinition
     */
    @Override
    public final ViewDefinition getViewDefinition() {
        JComponent component;
        double systemRate;

        component = layoutComponent.getPageDisplay().getRenderer();

        // Built fresh on every call from the page display's current size, so it follows resizing.
        ViewDefinition viewDefinition = new ViewDefinition(
                                                    component.getWidth(),
                                                    component.getHeight(),
                                                    100,
                                                    1.0);
        Point2D.Double origin;
        origin = layoutComponent.getPageDisplay().getCenter();
        // Only the horizontal scale of the page transform is read; rotation is passed as zero.
        systemRate = layoutComponent.getPageDisplay().getPageTransform().getScaleX();
        viewDefinition.setPointSystemArea(origin.x,
                                          origin.y,
                                          systemRate,
                                          0.0);
        return viewDefinition;
    }

    /**
     * A rendering was requested.
     *
     * <p>This method should be called by the viewport whenever
     * it wishes to signal that an update to the display is required.
     */
    @Override
    public final void render() {
        getComponent().repaint();
    }

    /**
     * A rendering was requested.
     *
     * <p>This method should be called by the viewport whenever
     * it wishes to signal that an update to the display is required.
     *
     * @param noop NOP
     */
    @Override
    public final void render(boolean noop) {
        // The flag is ignored; both overloads just repaint the page display.
        render();
    }

    /**
     * Get the buffer containing the target viewport image.
     *
     * @return BufferImage
     */
    @Override
    public final BufferImage getBuffer() {
        // There is no image buffer; callers get null from both buffer getters.
        return null;
    }

    /**
     * Get the BufferedImage buffer containing the target viewport image.
     *
     * @return BufferedImage
     */
    @Override
    public final BufferedImage getImageBuffer() {
        return null;
    }

    /**
     * Get the transform to convert points from the I_Viewport
     * to the Component.
     *
     * @return AffineTransform
     */
    @Override
    public final AffineTransform getViewportToComponentTransform() {
        // Identity, so viewport and component coordinates coincide; a new instance is returned on
        // each call.
        return new AffineTransform();
    }

    /**
     * Get the transform to convert points from the Component
     * to the I_Viewport.
     *
     * @return AffineTransform
     */
    @Override
    public final AffineTransform getComponentToViewportTransform() {
        return new AffineTransform();
    }

    /**
     * Convert a viewport point to a system coordinate.
     *
     * A local viewport point is in g2d coordinates local to the parent Component of this
     * Viewport.
     *
     * @param pixel pixel coordinate
     *
     * @return system coordinate
     */
    @Override
    public final Point2D.Double componentToSystem(Point2D.Double pixel) {
        // Each conversion rebuilds the view definition, so the result follows the current size,
        // origin and scale.
        return (Point2D.Double)getViewDefinition(
        ).getWorkSet(
        ).getRenderToSystemTransform(
        ).transform(pixel,null);
    }

    /**
     * Convert from a system coordinate to a local viewport point.
     *
     * A local viewport point is in g2d coordinates local to the parent Component of this
     * I_ViewportComponent.
     *
     * @param system system point
     *
     * @return pixel coordinate
     */
    @Override
    public final Point2D.Double systemToComponent(Point2D.Double system) {
        return (Point2D.Double)getViewDefinition(
        ).getWorkSet(
        ).getSystemToRenderTransform(
        ).transform(system,null);
    }

    /**
     * Get a reference to the properties of all ViewportOverlays controlling this viewport.
     *
     * @return TreeMap
     */
    @Override
    public final TreeMap<String,Object> getOverlayProperties() {
        // No overlay properties or hotspots are kept; callers get null.
        return null;
    }

    /**
     * Get the DisplayHotspotList for this target.
     *
     * <p>The hotspots are elements that may be clicked with the mouse to perform
     * certain actions.
     *
     * @return DisplayHotspotList
     */
    @Override
    public final DisplayHotspotList getViewOverlayHotspotList() {
        return null;
    }

    /**
     * Add a new ViewportOverlay to the Viewport.
     *
     * @param overlay overlay to add to the Viewport
     */
    @Override
    public final void addOverlay(I_ViewportOverlay overlay) {
        // Duplicates are allowed; removeOverlay takes out only the first matching entry.
        overlays.add(overlay);
    }

    /**
     * Remove a ViewportOverlay from the Viewport.
     *
     * @param overlay overlay to remove from the Viewport
     */
    @Override
    public final void removeOverlay(I_ViewportOverlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * Get an array containing all the ViewportOverlay objects associated
     * with the viewport, in the order in which they were added.
     *
     * @return I_ViewportOverlay[]
     */
    @Override
    public final I_ViewportOverlay[] getOverlays() {
        // Returns a new array, so later adds or removes do not change it.
        return overlays.toArray(new I_ViewportOverlay[]{});
    }

    /**
     * Get the function manager.
     *
     * @return ViewportFunctionManager
     */
    @Override
    public final ViewportFunctionManager getFunctionManager() {
        // The manager comes from the layout function group; setFunctionManager ignores its
        // argument.
        return layoutComponent.getPrintLayoutFunctionGroup(
        ).getManager();
    }

    /**
     * Set the function manager.
     *
     * @param functionManager ViewportFunctionManager
     */
    @Override
    public final void setFunctionManager(ViewportFunctionManager functionManager) {
    }

    /**
     * Set the temporary image. Ignored by the layout component.
     *
     * @param temporary BufferedImage
     */
    @Override
    public final void setTemporaryImage(BufferedImage temporary) {
    }
}
