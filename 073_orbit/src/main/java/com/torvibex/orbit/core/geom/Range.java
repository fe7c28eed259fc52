package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;

/**
 * Holds the min and max of added values. The range stays invalid until the first add, and while
 * valid every add keeps min <= max.
 */
public final class Range {

    // ------------------------------------------------------------------------
    // PRIVATE MEMBERS
    
    // Member variable : The max and min of the range
    private double min;
    private double max;
    
    // Member variable : true when the max and min are valid values
    private boolean valid;
    
    
    // ------------------------------------------------------------------------
    // CONSTRUCTOR

    // Default constructor
    public Range() {
        clear();
    }

    
    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    
    // Clears the range contents
    public final void clear() {
        // min and max are zeroed, but the getters still throw until the next add.
        valid = false;
        min = 0;
        max = 0;
    }
    
    // Conditional check
    public final boolean isValid() { return valid;}
    
    // Returns the range minimum value
    public final double getMin() {
        if (!valid) throw new RuntimeException("Range : This range does not have a minimum");
        return min;
    }
    
    // Returns the range minimum value if valid or the given value if not
    public final double checkMin(double otherMin) {
        // Lets callers supply a fallback instead of catching the exception from getMin.
        if (valid) return min;
        else return otherMin;
    }
    
    // Returns the range maximum value
    public final double getMax() {
        if (!valid) throw new RuntimeException("Range : This range does not have a maximum");
        return max;        
    }
    
    // Returns the range maximum value if valid or the given value if not
    public final double checkMax(double otherMax) {
        if (valid) return max;
        else return otherMax;
    }
    
    // Scales the range min by a value
    public final Range scaleMin(double scale) {
        // The range is not reordered, so a negative scale can leave min above max.
        if (valid) min = min * scale;
        return this;
    }
    
    // Scales the range max by a value
    public final Range scaleMax(double scale) {
        if (valid) max = max * scale;
        return this;
    }
    
    // Sets the min of the range
    public final Range setMin(double min) {
        // Does not set valid. On an invalid range the value is ignored by getMin and replaced by
        // the next add, and it is not checked against max.
        this.min = min;
        return this;
    }

    // Sets the max of the range
    public final Range setMax(double max) {
        this.max = max;
        return this;
    }
    
    // Moves the range min
    public final Range moveMin(double length) {
        if (valid) min = min + length;
        return this;
    }
    
    // Moves the range max
    public final Range moveMax(double length) {
        if (valid) max = max + length;
        return this;
    }
    
    // Add a new value to the range
    public final void add(double d) {
        // If range has no valid values
        if (!valid) {
            // The first value becomes both ends, so a single value gives a zero-width range.
            min = d;
            max = d;
            valid = true;
            return;
        }
        // We check the min and max
        if (d < min) min = d;
        if (d > max) max = d;
    }
    
    // Add a range to this range (if the range is constructed
    // from a bounds, this is equivalent to add the bounds max
    // and mins)
    public final void addRange(Range rng) {
        if (rng == null) return;
        // Null or invalid ranges add nothing.
        if (rng.isValid()) {
            add(rng.getMin());
            add(rng.getMax());
        }
    }
    
    // Returns true if the double value is in range
    public final boolean contains(double d) {
        // Inclusive at both ends; an invalid range contains nothing.
        if ((!valid)||(d < min)||(d > max)) return false;
        return true;
    }
    
    // Returns a value in the range between 0 and 1 depending
    // at what percentage of the range is the given value
    public final double getInterpolation(double d) {
        // Zero width returns 0 to avoid dividing by zero. Results are not clamped: min 10, max 20,
        // d 25 gives 1.5.
        if ((!valid)||(min == max)) return 0;
        return (d-min)/(max-min);
    }
    
    // Returns an interpolated value given an intepolation value (0 to 1)
    public final double getInterpolatedValue(double p) {
        if (!valid) return 0;
        // Inverse of getInterpolation: min 10, max 20, p 0.25 gives 12.5. An invalid range gives
        // 0.
        return min + p * (max-min);
    }
    
    
    // ------------------------------------------------------------------------
    // STATIC PUBLIC METHODS
    
    // Direct factory method
    public static Range create(double min,double max) {
        Range range = new Range();
        // Argument order does not matter; create(5,2) gives min 2, max 5.
        range.add(min);
        range.add(max);
        return range;
    }
    
    // Creates a range from the bounds min and max distances to a point
    public static Range getDistanceRange(OBounds3D bnds,OPoint3D pnt) {
        Range rng = new Range();
        // Invalid bounds give an invalid range, not an exception.
        if (!bnds.isValid()) return rng;
        rng.add(bnds.getClosestDistance(pnt));
        rng.add(bnds.getFurthestDistance(pnt));        
        return rng;
    }
    
    // Creates a range from the near and far plane distances for a bounds (in world coords)
    public static Range getNearFarRange(OBounds3D bnds,ViewProjection projection) {
        Range rng = new Range();
        if (!bnds.isValid()) return rng;
        OPoint3D pnt = OPoint3D.create();
        // pnt is reused and transformed in place; the range collects the view-space Z of the 8
        // corners.
        for (int i=0;i<8;i++) {
            bnds.getCorner(i,pnt);
            projection.worldToView(pnt,pnt);
            rng.add(pnt.getZ());
        }
        // If the origin of the view is in the bounds the near offset is 0
        if (bnds.contains(projection.getOrigin()))
            rng.add(0);
        return rng;
    }    

    // Create a near far range taking into account the curved objects mode (see ViewDefinition)
    public static Range getNearFarRangeZ(OBounds3D bnds,int curvedMode,double curvedHeight,ViewDefinition viewDefinition) {
        Range rng = new Range();
        if (!bnds.isValid()) return rng;
        OPoint3D pnt = OPoint3D.create();
        for (int i=0;i<8;i++) {
            bnds.getCorner(i,pnt);
            // Mode 1 raises each corner by curvedHeight, mode 2 replaces its Z with the default Z,
            // and mode 3 uses the default Z plus curvedHeight. Other values leave Z as it is.
            if (curvedMode == 1)
                pnt.setZ(pnt.getZ() + curvedHeight);
            if (curvedMode == 2)
                pnt.setZ(viewDefinition.getDefaultZ());
            if (curvedMode == 3)
                pnt.setZ(viewDefinition.getDefaultZ() + curvedHeight);
            viewDefinition.getProjection().worldToView(pnt, pnt);
            rng.add(pnt.getZ());
        }
        // If the origin of the view is in the bounds the near offset is 0
        if (bnds.contains(viewDefinition.getProjection().getOrigin()))
            rng.add(0);
        return rng;
    }
    
    @Override
    public final String toString() {
        if (valid) return "[Range:min="+min+",max="+max+"]";
        else return "[Range:invalid]";
    }
    
}
