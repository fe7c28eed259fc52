package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Colors;
import com.torvibex.tool.Strings;

import java.awt.Color;

/**
 * Defines the parameters used to perform a clipping management of a point cloud.
 */
public final class PointCloudSelectionParameters {

    public static final Color DEFAULT_SELECT_COLOR = Color.CYAN;
    public static final Color DEFAULT_OUTSIDE_COLOR = Color.LIGHT_GRAY;

    public static final String SELECT_HIGHLIGHT = "SelectHighlight";
    public static final String SELECT_NORMAL = "SelectNormal";
    public static final String SELECT_HIDDEN = "SelectHidden";

    public static final String OUTSIDE_NORMAL = "OutsideNormal";
    public static final String OUTSIDE_DIMMED = "OutsideDimmed";
    public static final String OUTSIDE_HIDDEN = "OutsideHidden";

    /**
     * Selection codes are in the 10s and outside codes in the 20s, so the two sets never overlap.
     */
    public static final int TYPE_SELECT_HIGHLIGHT = 11;
    public static final int TYPE_SELECT_NORMAL = 12;
    public static final int TYPE_SELECT_HIDDEN = 13;

    public static final int TYPE_OUTSIDE_NORMAL = 21;
    public static final int TYPE_OUTSIDE_DIMMED = 22;
    public static final int TYPE_OUTSIDE_HIDDEN = 23;

    private String attributeName;
    private String selectionMethod;
    private String outsideMethod;
    private String selectionColor;
    private String outsideColor;

    /**
     * Derived from the method strings in the constructor; every visibility and color check uses
     * these codes, not the strings.
     */
    private int selectionType;
    private int outsideType;
    private int selectionColorRGB;
    private int outsideColorRGB;

    /**
     * Constructor
     *
     * @param attributeName The name of the attribute to use
     * @param selectionMethod The methods to call to show a point is selected
     * @param outsideMethod The methods to call to show a point is outside
     * @param selectionColor The color to highlight the selection (RGB, named)
     * @param outsideColor The color to highlight points outside selection
     *   InvertVisibility : Shows the outside only, hides the inside
     */
    public PointCloudSelectionParameters(String attributeName, String selectionMethod, String outsideMethod, String selectionColor, String outsideColor) {
        this.attributeName = attributeName;
        this.selectionMethod = selectionMethod;
        this.outsideMethod = outsideMethod;
        this.selectionColor = selectionColor;
        this.outsideColor = outsideColor;

        //Convert "legacy" methods
        if (Strings.equalsIgnoreCase(this.selectionMethod, "ChangeColor")) {
            this.selectionMethod = SELECT_HIGHLIGHT;
            this.outsideMethod = OUTSIDE_NORMAL;
        }
        if (Strings.equalsIgnoreCase(this.selectionMethod, "ChangeVisibility")) {
            this.selectionMethod = SELECT_NORMAL;
            this.outsideMethod = OUTSIDE_HIDDEN;
        }
        if (Strings.equalsIgnoreCase(this.selectionMethod, "InvertVisibility")) {
            this.selectionMethod = SELECT_HIDDEN;
            this.outsideMethod = OUTSIDE_NORMAL;
        }

        //Default types
        this.selectionType = TYPE_SELECT_HIGHLIGHT;
        this.outsideType = TYPE_OUTSIDE_NORMAL;

        //Get the real types
        if (this.selectionMethod != null) {
            if (Strings.equalsIgnoreCase(this.selectionMethod, SELECT_HIGHLIGHT)) this.selectionType = TYPE_SELECT_HIGHLIGHT;
            else if (Strings.equalsIgnoreCase(this.selectionMethod, SELECT_NORMAL)) this.selectionType = TYPE_SELECT_NORMAL;
            else if (Strings.equalsIgnoreCase(this.selectionMethod, SELECT_HIDDEN)) this.selectionType = TYPE_SELECT_HIDDEN;
        }

        if (this.outsideMethod != null) {
            if (Strings.equalsIgnoreCase(this.outsideMethod, OUTSIDE_NORMAL)) this.outsideType = TYPE_OUTSIDE_NORMAL;
            else if (Strings.equalsIgnoreCase(this.outsideMethod, OUTSIDE_DIMMED)) this.outsideType = TYPE_OUTSIDE_DIMMED;
            else if (Strings.equalsIgnoreCase(this.outsideMethod, OUTSIDE_HIDDEN)) this.outsideType = TYPE_OUTSIDE_HIDDEN;
        }

        // The second argument is the fallback color. The original color strings are kept for the
        // getters and toString.
        this.selectionColorRGB = Colors.parseColor(selectionColor, DEFAULT_SELECT_COLOR).getRGB();
        this.outsideColorRGB = Colors.parseColor(outsideColor, DEFAULT_OUTSIDE_COLOR).getRGB();
    }

    /**
     * Constructor
     *
     * @param attributeName The attribute to use
     */
    public PointCloudSelectionParameters(String attributeName) {
        // Shows selected points unchanged and hides the rest, so changesVisibility is true and
        // changesColor is false.
        this(attributeName, SELECT_NORMAL, OUTSIDE_HIDDEN, null, null);
    }

    public final String getAttributeName() { return this.attributeName; }

    public final String getSelectionMethod() { return this.selectionMethod; }

    public final String getOutsideMethod() { return this.outsideMethod; }

    public final int getSelectionType() { return this.selectionType; }

    public final int getOutsideType() { return this.outsideType; }

    public final String getSelectionColor() { return this.selectionColor; }

    public final int getSelectionColorRGB() { return this.selectionColorRGB; }

    public final String getOutsideColor() { return this.outsideColor; }

    public final int getOutsideColorRGB() { return this.outsideColorRGB; }

    /**
     * Indicates if the point cloud parameters change the visibility of some points
     * @return true/false
     */
    public final boolean changesVisibility() {
        // Only the two hidden codes remove points.
        if (this.selectionType == TYPE_SELECT_HIDDEN) return true;
        if (this.outsideType == TYPE_OUTSIDE_HIDDEN) return true;
        return false;
    }

    /**
     * Indicates if the point cloud parameters change some colors of the points
     * @return true/false
     */
    public final boolean changesColor() {
        // Must match the cases in which getColorRGB returns a new color.
        if (this.selectionType == TYPE_SELECT_HIGHLIGHT) return true;
        if (this.outsideType == TYPE_OUTSIDE_DIMMED) return true;
        return false;
    }

    /**
     * Checks if a point is visible for its selection parameters
     *
     * @param inside true if the point is inside the selection area
     * @param selectionType The type of selection parameters
     * @param outsideType The type of outside parameters
     * @return true if the point is visible
     */
    public static boolean isPointVisible(boolean inside, int selectionType, int outsideType) {
        // Works on the type codes alone, without an instance.
        if (inside) {
            if (selectionType != TYPE_SELECT_HIDDEN) return true;
            return false;
        } else {
            if (outsideType != TYPE_OUTSIDE_HIDDEN) return true;
            return false;
        }
    }

    /**
     * Checks if the point is visible or not using the selection parameters
     * @param inside true if the point is inside the selection
     * @return true if the point visible according to its type
     */
    public final boolean isVisible(boolean inside) { return PointCloudSelectionParameters.isPointVisible(inside, this.selectionType, this.outsideType); }

    /**
     * Gets the final RGB color of a point using the insideness criteria
     *
     * @param inside true if the point belongs to the selection
     * @param pointColor The point color to modulate
     * @return The color to use depending on various criteria of the selection
     */
    public final int getColorRGB(boolean inside, int pointColor) {
        if (inside) {
            // Only highlighted selected points and dimmed outside points get a new color; every
            // other case returns the point color unchanged.
            if (this.selectionType == TYPE_SELECT_HIGHLIGHT) return Colors.modulateBrightness(this.selectionColorRGB, pointColor, 0.25, 1.0, 0.30);
            return pointColor;
        } else {
            if (this.outsideType == TYPE_OUTSIDE_DIMMED) return Colors.modulateBrightness(this.outsideColorRGB, pointColor, 0.0, 1.0, 0.0);
            return pointColor;
        }
    }

    /**
     * Gets a string debug representation of the parameters
     * @return The string representation
     */
    @Override
    public final String toString() {
        return "[PointCloudSelectionParameters:selectionMethod=" + this.selectionMethod + ",outsideMethod=" + this.outsideMethod +
                ",selectionColor=" + this.selectionColor + ",outsideColor=" + this.outsideColor + ",attribute=" + this.attributeName + "]";
    }


}
