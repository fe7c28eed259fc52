/*
 * Maps the nine label direction names to rotation angles in radians, with Top positions positive,
 * Bottom positions negative and Center-Left at PI. getAngle first compares references and then
 * falls back to a case-insensitive text match, so names that differ only in case get the same
 * angle.
 */
package com.torvibex.orbit.core.render.style;

/**
 <p>
 A set of text label directions and their rotation angles.
 </p>
 */
public final class Directions
{

    
    /**
     * Each constant is a string literal, so every use of a constant shares one String object,
     * which the == checks in getAngle rely on.
     */
    public static final String TOP_LEFT = "Top-Left";
    public static final String TOP_CENTER = "Top-Center";
    public static final String TOP_RIGHT = "Top-Right";
    public static final String CENTER_LEFT = "Center-Left";
    public static final String CENTER_CENTER = "Center-Center";
    public static final String CENTER_RIGHT = "Center-Right";
    public static final String BOTTOM_LEFT = "Bottom-Left";
    public static final String BOTTOM_CENTER = "Bottom-Center";
    public static final String BOTTOM_RIGHT = "Bottom-Right";
    
    /**
     * An array of all directions declared in this class.
     */
    public static Object[] DIRECTIONS = new Object[] {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        CENTER_LEFT, CENTER_CENTER, CENTER_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    };
    
    
    
    /**
     * Returns the rotation angle for the specified direction.
     * Returns 0.0 if the specified direction is unknown.
     * 
     * @param direction One of the constants declared in {@link Directions}
     * representing a label direction.
     * 
     * @return The rotation angle in radians.
     */
    public static double getAngle(String direction)
    {
        // The == checks match only that identical String object, such as these constants or equal
        // literals; a string built at runtime falls through to the case-insensitive branch.
        if(direction == TOP_LEFT)
        {
            return 3.0 * Math.PI / 4.0;
        }
        else if(direction == TOP_CENTER)
        {
            return Math.PI / 2.0;
        }
        else if(direction == TOP_RIGHT)
        {
            return Math.PI / 4.0;
        }
        else if(direction == CENTER_LEFT)
        {
            return Math.PI;
        }
        else if(direction == CENTER_CENTER)
        {
            // Center-Center has no direction of its own and gets the same angle as Center-Right.
            return 0.0;
        }
        else if(direction == CENTER_RIGHT)
        {
            return 0.0;
        }
        else if(direction == BOTTOM_LEFT)
        {
            return -3.0 * Math.PI / 4.0;
        }
        else if(direction == BOTTOM_CENTER)
        {
            return -Math.PI / 2.0;
        }
        else if(direction == BOTTOM_RIGHT)
        {
            return -Math.PI / 4.0;
        } 
        else // Fall back to a slower case-insensitive comparison
        {
            // Example: "top-right" fails every == check, then matches TOP_RIGHT here ignoring case
            // and yields PI / 4. A null direction matches none of the checks above and throws
            // NullPointerException on this call.
            if(direction.equalsIgnoreCase(TOP_LEFT))
            {
                return 3.0 * Math.PI / 4.0;
            }
            else if(direction.equalsIgnoreCase(TOP_CENTER))
            {
                return Math.PI / 2.0;
            }
            else if(direction.equalsIgnoreCase(TOP_RIGHT))
            {
                return Math.PI / 4.0;
            }
            else if(direction.equalsIgnoreCase(CENTER_LEFT))
            {
                return Math.PI;
            }
            else if(direction.equalsIgnoreCase(CENTER_CENTER))
            {
                return 0.0;
            }
            else if(direction.equalsIgnoreCase(CENTER_RIGHT))
            {
                return 0.0;
            }
            else if(direction.equalsIgnoreCase(BOTTOM_LEFT))
            {
                return -3.0 * Math.PI / 4.0;
            }
            else if(direction.equalsIgnoreCase(BOTTOM_CENTER))
            {
                return -Math.PI / 2.0;
            }
            else if(direction.equalsIgnoreCase(BOTTOM_RIGHT))
            {
                return -Math.PI / 4.0;
            }

            // Any unrecognised name ends here with angle 0.0, the same as Center-Right.
            return 0.0;
        }
    }
    
    
    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private Directions()
    {
    }
    
}
