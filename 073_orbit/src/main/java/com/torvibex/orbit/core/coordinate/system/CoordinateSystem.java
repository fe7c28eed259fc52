package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/**
 * A coordinate system gives meaning to coordinates in a coordinate reference system.
 * <p/>
 */

public final class CoordinateSystem {
    private int type;            // coordinate system type
    private int code;            // coordinate system code
    private Axis[] axes;         // axes of the reference system

    private Axis xAxis;          // for projected coordinates: easting or northing
    private Axis yAxis;          // for projected coordinates: northing or easting
    private Axis zAxis;          // for projected coordinates: third axis, if any
    private Unit xUnit;          // null for metre, else the axis unit
    private Unit yUnit;          // null for metre, else the axis unit
    private Unit zUnit;          // null for metre, else the axis unit

    /**
     * These coordinate systems are swapped from the
     * normal easting northing order, so clients that do not
     * understand axis order might want to flip them back
     */
    public static boolean isSwappedEN(int code) {
        // Only these four codes return true. The answer depends on the code alone, never on the
        // axes' abbreviations or orders.
        if (code == 1029) {
            return true;
        }
        if (code == 4498) {
            return true;
        }
        if (code == 4500) {
            return true;
        }
        if (code == 4532) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for the construction of coordinate system
     * objects. Returns null if the coordinate system is an
     * identity system.
     */
    public static CoordinateSystem create(int type, int code, Axis[]
            axes) {
        CoordinateSystem system;
        // The constructor logs only non-identity systems, so a dropped system leaves no log line.
        // A null result means no axis swap or unit conversion is needed.
        if ((system = new CoordinateSystem(type, code, axes)).isIdentity()) {
            return null;
        }
        return system;
    }


    /**
     * Creates a coordinate system; the static "create" method
     * additionally drops identity systems.
     */
    public CoordinateSystem(int type, int code, Axis[] axes) {
        this.type = type;
        this.code = code;
        this.axes = axes;

        // Only type 6 fills the axis and unit fields. For any other type they stay null, so the
        // system is an identity and create returns null. Type 6 needs at least two axes, or the
        // indexing below throws.
        if (type == 6) {
            CoordinateSystem system = this;
            String abbreviation = this.axes[0].getAbbreviation();
            String abbreviation1 = system.axes[1].getAbbreviation();
            // Abbreviations match ignoring case, so "x"/"y" counts as X/Y.
            boolean xy = Strings.equalsIgnoreCase(abbreviation, "X") &&
                    Strings.equalsIgnoreCase(abbreviation1, "Y");
            boolean en = Strings.equalsIgnoreCase(abbreviation, "E") &&
                    Strings.equalsIgnoreCase(abbreviation1, "N");
            boolean enXY = Strings.equalsIgnoreCase(abbreviation,
                    "E(X)") && Strings.equalsIgnoreCase(abbreviation1,
                    "N(Y)");
            boolean mp = Strings.equalsIgnoreCase(abbreviation, "M") &&
                    Strings.equalsIgnoreCase(abbreviation1, "P");
            boolean yx = Strings.equalsIgnoreCase(abbreviation, "Y") &&
                    Strings.equalsIgnoreCase(abbreviation1, "X");
            boolean ne = Strings.equalsIgnoreCase(abbreviation, "N") &&
                    Strings.equalsIgnoreCase(abbreviation1, "E");
            // X/Y, E/N, E(X)/N(Y) and M/P keep array order. Y/X and N/E swap, so the second array
            // entry becomes the x axis. Any other pair keeps array order and only warns.
            if (xy || en || enXY || mp) {
                system.xAxis = system.axes[0];
                system.yAxis = system.axes[1];
            } else if (yx || ne) {
                system.xAxis = system.axes[1];
                system.yAxis = system.axes[0];
            } else {
                system.xAxis = system.axes[0];
                system.yAxis = system.axes[1];
                Message.printWarning("CoordinateSystem",
                        "Invalid projected axis '" + abbreviation + "','" +
                                abbreviation1 + "'");
            }
            if (system.axes.length >= 3) {
                system.zAxis = system.axes[2];
            }
            // Unit code 9001 looks up no Unit. A null unit means the ordinate is used unscaled.
            if (system.xAxis != null && system.xAxis.getUnitCode() !=
                    9001) {
                system.xUnit = CRSFactory.getUnit(system.xAxis.getUnitCode());
            }
            if (system.yAxis != null && system.yAxis.getUnitCode() !=
                    9001) {
                system.yUnit = CRSFactory.getUnit(system.yAxis.getUnitCode());
            }
            if (system.zAxis != null && system.zAxis.getUnitCode() !=
                    9001) {
                system.zUnit = CRSFactory.getUnit(system.zAxis.getUnitCode());
            }
        }
        if (!isIdentity()) {
            Message.print("CoordinateSystem",
                    "Created coordinate system " + this.code);
            if (xAxis != null) {
                Message.print("CoordinateSystem",
                        "X axis '" + xAxis.getAbbreviation() + "'/'" +
                                xAxis.getAxisName() + "' (" + xAxis.getOrder() + ")");
            }
            if (yAxis != null) {
                Message.print("CoordinateSystem",
                        "Y axis '" + yAxis.getAbbreviation() + "'/'" +
                                yAxis.getAxisName() + "' (" + yAxis.getOrder() + ")");
            }
            if (zAxis != null) {
                Message.print("CoordinateSystem",
                        "Z axis '" + zAxis.getAbbreviation() + "'/'" +
                                zAxis.getAxisName() + "' (" + zAxis.getOrder() + ")");
            }
            if (xUnit != null) {
                Message.print("CoordinateSystem",
                        "X unit '" + xUnit.getName() + "'");
            }
            if (yUnit != null) {
                Message.print("CoordinateSystem",
                        "Y unit '" + yUnit.getName() + "'");
            }
            if (this.zUnit != null) {
                Message.print("CoordinateSystem",
                        "Z unit '" + this.zUnit.getName() + "'");
            }
        }
    }


    /**
     * Returns the type of this coordinate system
     */
    public final int getType() {
        return type;
    }


    /**
     * Returns the code of this coordinate system
     */
    public final int getCode() {
        return code;
    }


    /**
     * Returns the axes of this coordinate reference system
     */
    public final Axis[] getAxes() {
        // The stored array itself is returned, so changing its entries changes what
        // standardToLocal picks.
        return axes;
    }


    /**
     * A coordinate system is an identity system if its axes are
     * in standard order and all of its units are the standard unit,
     * so no conversion is needed.
     */
    public final boolean isIdentity() {
        // Orders are 1-based positions: x at 1, y at 2, z at 3. A missing axis counts as in place.
        if (xAxis != null && xAxis.getOrder() != 1) {
            return false;
        }
        if (yAxis != null && yAxis.getOrder() != 2) {
            return false;
        }
        if (zAxis != null && zAxis.getOrder() != 3) {
            return false;
        }
        if (xUnit != null) {
            return false;
        }
        if (yUnit != null) {
            return false;
        }
        return zUnit == null;
    }


    /**
     * Returns the axis used as x (easting) axis; null for
     * non-projected coordinate systems
     */
    public final Axis getXAxis() {
        return xAxis;
    }


    /**
     * Returns the axis used as y (northing) axis; null for
     * non-projected coordinate systems
     */
    public final Axis getYAxis() {
        return yAxis;
    }


    /**
     * Return the third axis of a projected coordinate
     * system, or null if there is none.
     */
    public final Axis getZAxis() {
        return zAxis;
    }


    /**
     * Returns any linear unit used for the data in the x axis
     */
    public final Unit getXUnit() {
        return xUnit;
    }


    /**
     * Returns any linear unit used for the data in the y axis
     */
    public final Unit getYUnit() {
        return yUnit;
    }


    /**
     * Returns any linear unit used for the data in the z axis
     */
    public final Unit getZUnit() {
        return zUnit;
    }


    // Reads the ordinate at the axis' order, or at the given index if there is no axis.
    private static double getOrdinate(Coordinate coordinate, Axis axis, int index) {
        // An axis order outside 1 to 3 reads as 0.0.
        if (axis != null) {
            index = axis.getOrder();
        }
        if (index == 1) {
            return coordinate.getX();
        }
        if (index == 2) {
            return coordinate.getY();
        }
        if (index == 3) {
            return coordinate.getZ();
        }
        return 0.0;
    }


    public final void localToStandard(Coordinate local, Coordinate standard) {
        // Ordinates are read by axis order, then scaled. For example, if xAxis has order 2, local
        // (10, 20, 5) gives standard x = 20 before xUnit applies. All three are read before any is
        // written, so local and standard may be the same object.
        double x = getOrdinate(local, xAxis, 1);
        if (xUnit != null) {
            x = xUnit.toStandard(x);
        }
        double y = getOrdinate(local, yAxis, 2);
        if (yUnit != null) {
            y = yUnit.toStandard(y);
        }
        // Z is always written. With no z axis it is the local Z, unscaled.
        double z = getOrdinate(local, zAxis, 3);
        if (zUnit != null) {
            z = zUnit.toStandard(z);
        }
        standard.setX(x);
        standard.setY(y);
        standard.setZ(z);
    }

    // Picks the standard ordinate that belongs to the given local axis.
    private double pickOrdinate(double x, double y, double z, Axis axis, int index) {
        // Axes are matched by reference, checked x, then y, then z. An axis that is none of them
        // falls back to the given index.
        if (axis == this.xAxis) {
            index = 1;
        } else if (axis == yAxis) {
            index = 2;
        } else if (axis == zAxis) {
            index = 3;
        }
        if (index == 1) {
            return x;
        }
        if (index == 2) {
            return y;
        }
        if (index == 3) {
            return z;
        }
        return 0.0;
    }


    public final void standardToLocal(Coordinate standard, Coordinate local) {
        // Units are applied first. Then each array position takes the ordinate of the axis stored
        // there. For example, with N/E swapped, axes[0] is yAxis, so local X receives standard y.
        // All values are read before any write, so both arguments may be the same object. Requires
        // axes to be non-null with at least two entries.
        double x = standard.getX();
        if (xUnit != null) {
            x = xUnit.fromStandard(x);
        }
        double y = standard.getY();
        if (yUnit != null) {
            y = yUnit.fromStandard(y);
        }
        double z = standard.getZ();
        if (zUnit != null) {
            z = zUnit.fromStandard(z);
        }
        local.setX(pickOrdinate(x, y, z, axes[0], 1));
        local.setY(pickOrdinate(x, y, z, axes[1], 2));
        // With fewer than three axes, the local Z is left as it was.
        if (axes.length >= 3) {
            local.setZ(pickOrdinate(x, y, z, axes[2], 3));
        }
    }
}
