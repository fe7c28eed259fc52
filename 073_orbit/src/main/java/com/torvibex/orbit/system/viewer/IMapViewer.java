package com.torvibex.orbit.system.viewer;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.geomodel.TextureModel;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.TouchController;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Interface of a 3D map viewer window.
 *
 */
public interface IMapViewer
{

    /**
     * Get the viewer ID.
     *
     * @return The view ID.
     */
    public abstract String getViewerId();

    /**
     * Set the view ID.
     *
     * @param id The view ID.
     */
    public abstract void setViewerId(String id);

    /**
     * Get the name of the view.
     *
     * @return The name.
     */
    public abstract String getName();

    /**
     * Set the name of the view.
     *
     * @param name The name.
     */
    public abstract void setName(String name);

    /**
     * Get the value of a property.
     *
     * @param name Property name.
     *
     * @return The property value.
     */
    public abstract Object getProperty(String name);

    /**
     * Set the value of a property.
     *
     * @param name Property name.
     * @param value Property value, or null to completely remove the property.
     */
    public abstract void setProperty(String name,Object value);

    /**
     * Check if the 3D view is a reference view.
     *
     * @return True or false.
     */
    public abstract boolean isReference();

    /**
     * Set if the 3D view is a reference view.
     * Changing the reference attribute will reset the settings of a reference
     * view.
     *
     * @param flag True or false.
     */
    public abstract void setReference(boolean flag);

    /**
     * Get the view background.
     *
     * @return The color.
     */
    public abstract Color getViewBackground();

    /**
     * Set the view background.
     *
     * @param color The color.
     */
    public abstract void setViewBackground(Color color);

    /**
     * Get the DPI of the screen.
     *
     * @return The DPI.
     */
    public abstract double getScreenDPI();

    /**
     * Set the DPI of the screen.
     *
     * @param dpi The DPI.
     */
    public abstract void setScreenDPI(double dpi);

    /**
     * Get the rendering mode.
     *
     * @return GL1 or GL2.
     */
    public abstract String getRenderMode();

    /**
     * Set the rendering mode.
     *
     * @param mode GL1 or GL2.
     */
    public abstract void setRenderMode(String mode);

    /**
     * Get the direction of light.
     *
     * @return The direction of light.
     */
    public abstract OPoint3D getLightDirection();

    /**
     * Set the direction of light.
     *
     * @param direction The direction of light.
     */
    public abstract void setLightDirection(OPoint3D direction);

    /**
     * Get the radius of spatial data fetching.
     *
     * @return The radius.
     */
    public abstract double getViewFetchRadius();

    /**
     * Set the radius of spatial data fetching.
     *
     * @param radius The radius.
     */
    public abstract void setViewFetchRadius(double radius);

    /**
     * Get the origin of spatial data fetching.
     *
     * @return The origin.
     */
    public abstract OPoint3D getFetchOrigin();

    /**
     * Set the origin of spatial data fetching.
     *
     * @param origin The origin.
     */
    public abstract void setFetchOrigin(OPoint3D origin);

    /**
     * Get the floating mark of a reference view.
     *
     * @return Coordinate or null.
     */
    public abstract OPoint3D getFloatingMark();

    /**
     * Set the floating mark of a reference view.
     *
     * @param position Coordinate or null.
     */
    public abstract void setFloatingMark(OPoint3D position);

    /**
     * Get the visibility of the floating mark.
     *
     * @return True or false.
     */
    public abstract boolean isFloatingMarkVisible();

    /**
     * Set the visibility of the floating mark.
     *
     * @param flag True or false.
     */
    public abstract void setFloatingMarkVisible(boolean flag);

    /**
     * Get the ground height defining where
     * the view is located and pointing to.
     * 
     * @return Height or null.
     */
    public abstract Double getGroundHeight();

    /**
     * Set the ground height defining where
     * the view is located and pointing to.
     *
     * @param height Height or null.
     */
    public abstract void setGroundHeight(Double height);

    /**
     * Set the view position and viewing angles.
     *
     * @param crsDefinition CRS definition, e.g. "wgs84".
     * @param position Position, expressed in meters in the CRS.
     * @param pan Pan angle, horizontal angle (around Z axis).
     * @param tilt Tilt angle, vertical angle (north=0, down=180).
     * @param roll Roll angle, angle around the viewing direction.
     * @param fov Field of view.
     * @param isDirection Is not a rotation but a direction indication.
     */
    public abstract void setViewPositionAndAngles(
            String crsDefinition,OPoint3D position,
            double pan,double tilt,double roll,
            double fov,boolean isDirection);

    /**
     * Get the view CRS definition.
     *
     * @return CRS, e.g. "wgs84" or "mil20(n)".
     */
    public abstract String getViewCRS();

    /**
     * Get the view position in the view CRS.
     *
     * @return A vertex or null.
     */
    public abstract OPoint3D getViewPosition();

    /**
     * Check if the view has a position in the view CRS.
     *
     * @return True or false.
     */
    public abstract boolean hasViewPosition();

    /**
     * Get the view pan.
     *
     * @return Pan, in radians.
     */
    public abstract double getViewPan();

    /**
     * Get the view tilt.
     *
     * @return Tilt, in radians.
     */
    public abstract double getViewTilt();

    /**
     * Get the view roll.
     *
     * @return Roll, in radians.
     */
    public abstract double getViewRoll();

    /**
     * Get the view field of view.
     *
     * @return FOV, in radians.
     */
    public abstract double getViewFOV();

    /**
     * Get the pixel size at the view raster center.
     * 
     * @return Pixel size.
     */
    public abstract double getViewRasterPixelSize();

    /**
     * Check if the 3D view is treated as stereo.
     *
     * @return True if stereo.
     */
    public abstract boolean isStereo();

    /**
     * Set if the 3D view is treated as stereo.
     *
     * @param flag True if stereo.
     */
    public abstract void setStereo(boolean flag);

    /**
     * Config the viewer for a fixed position
     * and fixed angles.
     */
    public abstract void setFixedPosition();

    /**
     * Config the viewer for a fixed projection.
     *
     * @param viewPPLU X pixel size.
     * @param viewCenter Raster center, in pixel units.
     */
    public abstract void setFixedProjection(
            double viewPPLU,Point viewCenter);

    /**
     * Get the global elevation model of the view.
     *
     * @return Elevation model or null.
     */
    public abstract TextureModel getGlobalElevationModel();
    
    /**
     * Set the global elevation model of the view.
     *
     * @param surface Elevation model.
     */
    public abstract void setGlobalElevationModel(
            TextureModel surface);
    
    /**
     * Get the view projection used to display the view.
     *
     * During rendering, it is usually different from
     * the projection that is requested by the
     * decorator. This method returns the projection
     * actually used for display.
     *
     * It must not be modified.
     *
     * @param width Width of the viewer panel.
     * @param height Height of the viewer panel.
     *
     * @return The view projection.
     */
    public abstract ViewProjection getRenderViewProjection(
            int width,int height);

    /**
     * Get the current view definition used for display.
     *
     * @param width Width of display raster.
     * @param height Height of display raster.
     *
     * @return A view definition.
     */
    public abstract ViewDefinition getRenderViewDefinition(int width,int height);

    /**
     * Get the layer list.
     * @return The layer list.
     */
    public abstract ViewLayerList getViewLayerList();

    /**
     * Set the view layer list.
     * Automatically triggers a view refresh.
     *
     * @param layerList New layer list.
     */
    public abstract void setViewLayerList(ViewLayerList layerList);

    /**
     * Get the bounding box of map data.
     *
     * @return Coordinate list.
     * Null if no bounding box.
     */
    public abstract ArrayList<CRSSpatialBounds> getLayerDataBounds();

    /**
     * Get the view mouse controller.
     *
     * @return A view mouse controller.
     */
    public abstract MouseController getMouseController();

    /**
     * Get the view touch controller.
     *
     * @return A view touch controller.
     */
    public abstract TouchController getTouchController();
    
    /**
     * Get the view renderer.
     *
     * @return A renderer.
     */
    public abstract ViewRenderManager getViewRenderManager();

    /**
     * Repaint the view.
     * Used in single-rendering mode.
     *
     * @param requestFatPaint Request a costly and full-quality repaint.
     */
    public abstract void repaint(boolean requestFatPaint);

    /**
     * Get the view definition currently displayed.
     * A view definition specifies the evolving state of
     * the view, e.g. the currently rendered view projection.
     *
     * It must not be modified.
     *
     * @return A view definition.
     */
    public abstract ViewDefinition getDisplayViewDefinition();

    /**
     * Get the view projection currently displayed.
     *
     * It must not be modified.
     * 
     * @return A view projection.
     */
    public abstract ViewProjection getDisplayViewProjection();
}
