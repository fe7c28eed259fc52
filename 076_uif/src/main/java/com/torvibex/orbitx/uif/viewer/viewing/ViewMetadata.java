/*
 * Holds what is known about one view: its name and component, the toggle button that selects it in
 * the metadata dialog, an updated flag, and a set of optional values stored as strings. The values
 * cover view mode, resource, CRS, position, orientation, photo fields and slice fields. A null
 * value means absent, and ViewMetadataManager lists a row only for values that are not null.
 * clear() returns every value to null and the flag to false, but keeps the name, component and
 * button, so one instance can be reused for the same view.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import java.awt.Component;

import javax.swing.JToggleButton;

public class ViewMetadata
{
    private String     name;
    private Component  viewComponent;

    /**
     * Replaced with a new button each time ViewMetadataManager rebuilds its toggle row. The
     * manager matches it by reference to find this metadata. clear() does not reset it.
     */
    private JToggleButton selectButton;

    /**
     * Set only through setUpdated; clear() sets it back to false.
     */
    private boolean    updated;
    /**
     * Each value is already a display string; callers do any formatting before storing it.
     */
    private String     viewMode;
    private String     resourceName;
    private String     crs;
    private String     x;
    private String     y;
    private String     z;
    private String     pan;
    private String     tilt;
    private String     fov;
    private String     orbitPhotoId;
    /**
     * ViewMetadataManager shows camera width and height as one combined resolution row, and only
     * when both are non-null; if either is missing, neither appears.
     */
    private String     orbitCameraWidth;
    private String     orbitCameraHeight;
    private String     orbitTimestamp;
    private String     sliceMode;
    private String     sliceWidth;
    private String     sliceHeight;
    private String     sliceThickness;

    public ViewMetadata(String viewName, Component viewComponent)
    {
        this.name = viewName;
        this.viewComponent = viewComponent;

        // Name and component are assigned before clear(), which leaves them alone, so a new
        // instance starts with every value null and updated false.
        clear();
    }

    public String getName()
    {
        return name;
    }

    public Component getViewComponent()
    {
        return viewComponent;
    }

    public void setToggleButton(JToggleButton button)
    {
        this.selectButton = button;
    }

    public JToggleButton getToggleButton()
    {
        return selectButton;
    }

    /**
     * Resets only the metadata values and the flag. Identity fields and the toggle button stay, so
     * the view keeps its place and button in the dialog while its data is refilled.
     */
    public void clear()
    {
        updated = false;
        viewMode = null;
        resourceName = null;
        crs = null;
        x = null;
        y = null;
        z = null;
        pan = null;
        tilt = null;
        fov = null;
        orbitPhotoId = null;
        orbitCameraWidth = null;
        orbitCameraHeight = null;
        orbitTimestamp = null;
        sliceMode = null;
        sliceWidth = null;
        sliceHeight = null;
        sliceThickness = null;
    }

    public void setUpdated(boolean updated)
    {
        this.updated = updated;
    }

    public boolean isUpdated()
    {
        return updated;
    }

    public void setViewMode(String viewMode)
    {
        this.viewMode = viewMode;
    }

    public String getViewMode()
    {
        return viewMode;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setCRS(String crs)
    {
        this.crs = crs;
    }

    public String getCRS()
    {
        return crs;
    }

    public void setX(String x)
    {
        this.x = x;
    }

    public String getX()
    {
        return x;
    }

    public void setY(String y)
    {
        this.y = y;
    }

    public String getY()
    {
        return y;
    }

    public void setZ(String z)
    {
        this.z = z;
    }

    public String getZ()
    {
        return z;
    }

    public void setPan(String pan)
    {
        this.pan = pan;
    }

    public String getPan()
    {
        return pan;
    }

    public void setTilt(String tilt)
    {
        this.tilt = tilt;
    }

    public String getTilt()
    {
        return tilt;
    }

    public void setFov(String fov)
    {
        this.fov = fov;
    }

    public String getFov()
    {
        return fov;
    }

    public void setOrbitPhotoId(String photoId)
    {
        this.orbitPhotoId = photoId;
    }

    public String getOrbitPhotoId()
    {
        return orbitPhotoId;
    }

    public void setOrbitCameraWidth(String width)
    {
        this.orbitCameraWidth = width;
    }

    public String getOrbitCameraWidth()
    {
        return orbitCameraWidth;
    }

    public void setOrbitCameraHeight(String height)
    {
        this.orbitCameraHeight = height;
    }

    public String getOrbitCameraHeight()
    {
        return orbitCameraHeight;
    }

    public void setOrbitTimestamp(String timestamp)
    {
        this.orbitTimestamp = timestamp;
    }

    public String getOrbitTimestamp()
    {
        return orbitTimestamp;
    }

    public void setSliceMode(String sliceMode)
    {
        this.sliceMode = sliceMode;
    }

    public String getSliceMode()
    {
        return sliceMode;
    }

    public void setSliceWidth(String sliceWidth)
    {
        this.sliceWidth = sliceWidth;
    }

    public String getSliceWidth()
    {
        return sliceWidth;
    }

    public void setSliceHeight(String sliceHeight)
    {
        this.sliceHeight = sliceHeight;
    }

    public String getSliceHeight()
    {
        return sliceHeight;
    }

    public void setSliceThickness(String thickness)
    {
        this.sliceThickness = thickness;
    }

    public String getSliceThickness()
    {
        return sliceThickness;
    }
}
