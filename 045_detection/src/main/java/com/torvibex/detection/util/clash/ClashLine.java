package com.torvibex.detection.util.clash;

import com.torvibex.orbit.core.geom.OLine3D;

/**
 * This class contains a line with his CRS and attributes.
 */
public final class ClashLine {
    private OLine3D line;
    private String crs;
    private boolean hasRoll;
    private double roll1;
    private double roll2;

    /**
     * Constructor with roll 1 and 2.
     *
     * @param line Line.
     * @param crs  Coordinate Reference System.
     * @param roll1 Roll 1
     * @param roll2 Roll 2
     */
    public ClashLine(OLine3D line, String crs, double roll1, double roll2) {
        this.line = line;
        this.crs = crs;
        // Every roll constructor sets hasRoll to true, even when the roll values given are zero.
        this.hasRoll = true;
        this.roll1 = roll1;
        this.roll2 = roll2;
    }

    /**
     * Constructor without roll 1 and 2.
     *
     * @param line Line.
     * @param crs  Coordinate Reference System.
     */
    public ClashLine(OLine3D line, String crs) {
        this.line = line;
        this.crs = crs;
        // Without roll, both values are zero placeholders. A real zero roll looks the same, so
        // callers must check hasRoll() before trusting getRoll1 or getRoll2.
        this.hasRoll = false;
        this.roll1 = 0;
        this.roll2 = 0;
    }

    /**
     * Constructor with only one Roll for 1 and 2.
     *
     * @param line Line.
     * @param crs  Coordinate Reference System.
     * @param roll Roll 1 and 2.
     */
    public ClashLine(OLine3D line, String crs, double roll) {
        // A single roll is copied to both ends, and hasRoll is set to true.
        this(line, crs, roll, roll);
    }

    /**
     * Get the line.
     *
     * @return Line.
     */
    public final OLine3D getLine() {
        return this.line;
    }

    /**
     * Get Coordinate Reference System.
     *
     * @return Coordinate Reference System.
     */
    public final String getCRS() {
        return this.crs;
    }

    /**
     * Check if the line has roll.
     *
     * @return True if the line has roll, False otherwise.
     */
    public final boolean hasRoll() {
        return this.hasRoll;
    }

    /**
     * Get the value of roll 1 of the "from" point.
     *
     * @return Value of roll 1.
     */
    public final double getRoll1() {
        return this.roll1;
    }

    /**
     * Get the value of roll 2 of the "to" point.
     *
     * @return Value of roll 2.
     */
    public final double getRoll2() {
        return this.roll2;
    }
}
