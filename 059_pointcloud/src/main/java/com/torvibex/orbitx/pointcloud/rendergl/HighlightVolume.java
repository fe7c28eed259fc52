package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

import java.awt.Color;

/**
 * Highlight volume shown in the point cloud view, held as a radius between two end points.
 * Instances are only made through createCylinder.
 */
public final class HighlightVolume
{
    /** Type of volume for no volume */
    public static final int TYPE_NONE = 0;
    /** Type of volume for cylinder */
    public static final int TYPE_CYLINDER = 1;

    /** Identifier */
    private int id;
    /** Volume color */
    private Color color;
    /** Volume type */
    private int type;
    /** Volume label */
    private String label;
    /** Volume radius */
    private double radius;
    /** Volume end point 0 */
    private CRSCoordinate point0;
    /** Volume end point 1 */
    private CRSCoordinate point1;
    /** Does the volume have an obstruction */
    private boolean obstruction;


    /**
     * Create the highlight volume
     * @param id Identifier
     * @param color Volume color
     * @param type Volume type
     */
    private HighlightVolume(int id, Color color, int type)
    {
        this.id = id;
        this.color = color;
        this.type = TYPE_CYLINDER;
        this.radius = 0;
        this.point0 = null;
        this.point1 = null;
        this.obstruction = false;
        // The label starts empty rather than null.
        this.label = "";
    }


    /**
     * Get the identifier
     * @return Identifier
     */
    public final int getId()
    {
        return id;
    }


    /**
     * Get the color
     * @return Color
     */
    public final Color getColor()
    {
        return color;
    }


    /**
     * Set the color
     * @param color Color
     */
    public final void setColor(Color color)
    {
        this.color = color;
    }


    /**
     * Get the type
     * @return Type
     */
    public final int getType()
    {
        return type;
    }


    /**
     * Get the radius
     * @return Radius
     */
    public final double getRadius()
    {
        return radius;
    }


    /**
     * Set the radius
     * @param radius Radius
     */
    public final void setRadius(double radius)
    {
        // The radius is stored as given and is not checked.
        this.radius = radius;
    }


    /**
     * Get the point 0
     * @return Point 0
     */
    public final CRSCoordinate getPoint0()
    {
        return point0;
    }


    /**
     * Set the point 0
     * @param coordinate Coordinate
     */
    public final void setPoint0(CRSCoordinate coordinate)
    {
        // The end points start as null and are stored as given, without a copy.
        this.point0 = coordinate;
    }


    /**
     * Get the point 1
     * @return Point 1
     */
    public final CRSCoordinate getPoint1()
    {
        return point1;
    }


    /**
     * Set the point 1
     * @param coordinate Coordinate
     */
    public final void setPoint1(CRSCoordinate coordinate)
    {
        this.point1 = coordinate;
    }


    /**
     * Has obstruction
     * @return TRUE if has an obstruction
     */
    public final boolean hasObstruction()
    {
        return obstruction;
    }


    /**
     * Set has obstruction
     * @param obstruction Obstruction flag
     */
    public final void setHasObstruction(boolean obstruction)
    {
        this.obstruction = obstruction;
    }


    /**
     * Get the label
     * @return Label
     */
    public final String getLabel()
    {
        return label;
    }


    /**
     * Set the label
     * @param label Label
     */
    public final void setLabel(String label)
    {
        this.label = label;
    }


    /**
     * Builds a cylinder volume between two end points with the given radius. No values are
     * checked: the points may be null and the radius may be zero or negative.
     */
    public static HighlightVolume createCylinder(int id, Color color, double radius, CRSCoordinate point0,
        CRSCoordinate point1)
    {
        HighlightVolume volume = new HighlightVolume(id,color,TYPE_CYLINDER);
        volume.radius = radius;
        volume.point0 = point0;
        volume.point1 = point1;
        return volume;
    }
}
