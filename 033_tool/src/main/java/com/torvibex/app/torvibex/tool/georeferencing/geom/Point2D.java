/*
 * Represents a 2D point that can also act as a running average of repeated measurements. Each
 * Point2D keeps x and y, a name, a datum tag, a measurement count and a list of measured points
 * (refs). addMeasurement folds a new measurement into the mean and appends it to refs, and
 * returnErrorVector and toString read the spread of refs around that mean. z and m are not stored,
 * and the data-object property hooks expose no properties. Static helpers cover vector math such
 * as rotation, difference, midpoint, distance and rescaling.
 */
package com.torvibex.app.torvibex.tool.georeferencing.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.printf.PrintfFormat;

import java.util.ArrayList;

public class Point2D extends com.torvibex.orbit.core.coordinate.Coordinate {

    /**
     * Shared zero-length array handed to every property definition list that
     * getPropertyDefinitions builds.
     */
    private static final DataPropertyDefinition[] emptyDefinitions = new DataPropertyDefinition[0];

    private double x;
    private double y;
    private String name = "";
    /**
     * Number of measurements behind x and y. It starts at 0 here, but setCount never stores a
     * value below 1, and the coordinate constructors set it to 1.
     */
    private int count = 0;
    /**
     * Holds measurements folded in through addMeasurement, or a list supplied through setRefs;
     * averageMeasurements, returnErrorVector and the measured-string helpers read it.
     */
    private ArrayList<Point2D> refs = new ArrayList<Point2D>();
    /**
     * Replaced only through setTiePoints; toString shows its size plus one, and equals compares it
     * element by element.
     */
    private ArrayList<Point2D> tiePoints = new ArrayList<Point2D>();
    public static final String DATUM_SCANS = "scans";
    public static final String DATUM_CAMERA = "camera";
    /**
     * addMeasurement accepts a point only when its datum string equals this one, so this default
     * applies unless a constructor or setDatum changes it.
     */
    private String datum = DATUM_SCANS;

    /**
     * Point name
     * @return 
     */
    public String getName() {
        return name;
    }

    /**
     * Point name
     * @param name 
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves x and y at 0, count at 0, the name empty and the datum as scans.
     */
    public Point2D() {
    }

    public Point2D(String datum) {
        this.setDatum(datum);
    }

    public Point2D(double x, double y, String name) {
        this.setX(x);
        this.setY(y);
        this.setName(name);
        // A point built from a single coordinate counts as one measurement, but refs stays empty
        // until addMeasurement adds to it.
        this.setCount(1);
    }

    public Point2D(double x, double y, String name, String datum) {
        this.setX(x);
        this.setY(y);
        this.setName(name);
        this.setCount(1);
        this.setDatum(datum);
    }

    public Point2D(Coordinate c) {
        this.setX(c.getX());
        this.setY(c.getY());
        this.setCount(1);
    }

    public Point2D(Coordinate c, String datum) {
        this.setX(c.getX());
        this.setY(c.getY());
        this.setCount(1);
        this.setDatum(datum);
    }

    public Point2D(double x, double y) {
        this.setX(x);
        this.setY(y);
        this.setCount(1);
    }

    /**
     * Copies through addMeasurement starting from count 0: the first fold gives x = (0*0 + px)/1 =
     * px and count 1, and the source point becomes the only entry in refs. If the source has x or
     * y equal to 0, nothing is copied and x, y and count stay 0.
     */
    public Point2D(Point2D point) {
        this.setDatum(point.getDatum());
        this.addMeasurement(point);
        this.setName(point.getName());
    }

    public Point2D(Point2D point, String datum) {
        // The datum is set before the fold, so when it differs from the source's datum,
        // addMeasurement only prints a message and the new point keeps x and y at 0.
        this.setDatum(datum);
        this.addMeasurement(point);
        this.setName(point.getName());
    }

    public Point2D(Point2D point, String name, String datum) {
        this.setDatum(datum);
        this.addMeasurement(point);
        this.setName(name);
    }

    public DataPropertyDefinitionList getPropertyDefinitions() {
        // No properties are exposed, so the two value accessors below always throw
        // PropertyNotFoundException.
        return new DataPropertyDefinitionList(0, emptyDefinitions, null, null);
    }

    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertySetter) throws PropertyNotFoundException {
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public Point2D(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the x ordinate.
     *
     * @return x ordinate.
     */
    @Override
    public double getX() {
        return x;
    }

    /**
     * Sets the x ordinate.
     *
     * @param x x ordinate.
     */
    @Override
    public void setX(double x) {
        this.x = x;
    }

    /**
     * Returns the y ordinate.
     *
     * @return y ordinate.
     */
    @Override
    public double getY() {
        return y;
    }

    /**
     * Sets the y ordinate.
     *
     * @param y y ordinate.
     */
    @Override
    public void setY(double y) {
        this.y = y;
    }


    /**
     * Returns the z ordinate.
     *
     * @return z ordinate.
     */
    @Override
    public double getZ() {
        // z is not stored: getZ always returns 0 and setZ ignores its argument, so isEqual3D and
        // isNear3D compare the other coordinate's z against 0.
        return 0;
    }

    /**
     * Sets the z ordinate.
     *
     * @param z z ordinate.
     */
    public void setZ(double z) {
    }

    /**
     * Returns the m (measured) ordinate.
     *
     * @return m ordinate.
     */
    public double getM() {
        // m is not stored either: getM returns 0 and setM ignores its argument.
        return 0;
    }

    /**
     * Sets the m (measured) ordinate.
     *
     * @param m m ordinate.
     */
    public void setM(double m) {
    }

    /**
     *  Returns the list of writable component names.
     *
     * @return list of component names.
     */
    public String[] getComponentNames() {
        return new String[]{"X", "Y"};
    }

    /**
     * Returns the double value at the named component. Valid component names are "X" and "Y".
     *
     * @param componentName component name.
     * @return component value. Returns null if not supported.
     */
    public Double getComponent(String componentName) {
        // Names match without regard to case, so "x" and "X" both work; the double is boxed on
        // return.
        if (componentName.equalsIgnoreCase("X")) {
            return x;
        } else if (componentName.equalsIgnoreCase("Y")) {
            return y;
        } else {
            return null;
        }
    }

    /**
     * Sets the double value at the named component. Valid component names are "X" and "Y".
     *
     * @param componentName component name.
     * @param component component value
     * @throws IllegalArgumentException if the component name is not valid
     */
    public void setComponent(String componentName, Double component) {
        if (componentName.equalsIgnoreCase("X")) {
            // A null component throws NullPointerException from doubleValue before any field
            // changes.
            x = component.doubleValue();
        } else if (componentName.equalsIgnoreCase("Y")) {
            y = component.doubleValue();
        } else {
            throw new IllegalArgumentException("Point2D : Unknown component name '" + componentName + "'");
        }
    }


    /**
     * Returns true if provided geometry is equal to this one.
     * @param coordinate
     * @return
     */
    public boolean isEqual(Coordinate coordinate) {
        // Only another Point2D can match, and only on exact x and y; name, datum and count are
        // ignored.
        if (coordinate instanceof Point2D) {
            Point2D p = (Point2D) coordinate;
            if (p.x == x && p.y == y) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Returns true if provided geometry is equal to this one (2D).
     * @param coordinate
     * @return
     */
    @Override
    public boolean isEqual2D(Coordinate coordinate) {
        // Accepts any Coordinate and compares x and y exactly, with no tolerance.
        if ((coordinate.getX() == this.getX()) && (coordinate.getY() == this.getY())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if provided geometry is equal to this one (3D).
     * @param coordinate
     * @return
     */
    public boolean isEqual3D(Coordinate coordinate) {
        if ((coordinate.getX() == this.getX()) && (coordinate.getY() == this.getY()) && (coordinate.getZ() == this.getZ())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNear2D(Coordinate coordinate, double distance) {
        // Tests each axis separately, so the tolerance region is a square, not a circle. With
        // distance 1, a point offset by (0.9, 0.9) counts as near even though its Euclidean
        // distance is about 1.27.
        if ((Math.abs(coordinate.getX() - this.getX()) <= distance) && (Math.abs(coordinate.getY() - this.getY()) <= distance)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNear3D(Coordinate coordinate, double distance) {
        if ((Math.abs(coordinate.getX() - this.getX()) <= distance) && (Math.abs(coordinate.getY() - this.getY()) <= distance) && (Math.abs(coordinate.getZ()
                - this.getZ()) <= distance)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of this coordinate.
     *
     * @return a copy of the coordinate.
     */
    @Override
    public Coordinate copy() {

        // Only x and y carry over; the copy has an empty name, count 0, the scans datum and empty
        // refs and tiePoints.
        Point2D newCoordinate = new Point2D();
        newCoordinate.x = x;
        newCoordinate.y = y;
        return newCoordinate;

    }

    /**
     * Copies x and y into a 2D Point2D.Double.
     */
    public void copyTo(java.awt.geom.Point2D.Double point) {
        point.x = x;
        point.y = y;
    }

    /**
     * Copies x and y into a 2D Point2D.Float.
     */
    public void copyTo(java.awt.geom.Point2D.Float point) {
        // The narrowing cast to float keeps about seven significant digits.
        point.x = (float) x;
        point.y = (float) y;
    }

    public long getByteSize() {
        long length = 0;

        // The estimate counts the object header, the two doubles, the name string and the int
        // count; refs, tiePoints and datum are not added.
        length += MemoryUse.getObjectSize();
        // double x and y
        length += 2 * 8;
        length += MemoryUse.getByteSize(name);
        length += 4;

        return length;
    }

    /**
     * Takes a Point2D, so it overloads Object.equals rather than overriding it, and calls through
     * an Object reference, as in hash-based collections, do not reach it. Two points match only
     * when name, datum, count, x, y and both lists agree. The lists are compared element by
     * element with this same method, so nested refs are compared recursively.
     */
    public boolean equals(Point2D point) {
        boolean referencesEqual = true;
        if (refs != null && point.getRefs() != null) {
            if (refs.size() == point.getRefs().size()) {
                for (int i = 0; i < refs.size(); i++) {
                    if (!refs.get(i).equals(point.getRefs().get(i))) {
                        referencesEqual = false;
                        break;
                    }
                }
            }
            else {
                referencesEqual = false;
            }
        }
        else {
            // Exactly one side null counts as a mismatch; both null counts as equal.
            if (refs != null || point.getRefs() != null) {
                referencesEqual = false;
            }
        }
        boolean tiePointsEqual = true;
        if (tiePoints != null && point.getTiePoints() != null) {
            if (tiePoints.size() == point.getTiePoints().size()) {
                for (int i = 0; i < tiePoints.size(); i++) {
                    if (!tiePoints.get(i).equals(point.getTiePoints().get(i))) {
                        tiePointsEqual = false;
                        break;
                    }
                }
            }
            else {
                tiePointsEqual = false;
            }
        }
        else {
            if (tiePoints != null || point.getTiePoints() != null) {
                tiePointsEqual = false;
            }
        }

        if (this.name.equals(point.getName()) && this.datum.equals(point.getDatum()) && this.count == point.getCount() && this.getX() == point.getX() && this.getY() == point.getY() && referencesEqual && tiePointsEqual) {
            return true;
        }
        else {
            return false;
        }
    }

    public void addMeasurement(Point2D point) {
        if (datum.equals(point.getDatum())) {
            // A measurement with x or y exactly 0 is skipped silently, leaving count and refs
            // unchanged.
            if (point.getX() != 0 && point.getY() != 0) {
                // Incremental mean: with count 2 and x 15, a new x of 30 gives (15*2 + 30)/3 = 20,
                // and then count becomes 3.
                this.setX((this.getX() * this.getCount() + point.getX()) / (this.getCount() + 1));
                this.setY((this.getY() * this.getCount() + point.getY()) / (this.getCount() + 1));
                this.setCount(this.getCount() + 1);
                this.getRefs().add(point);
            }
        }
        else {
            Message.print("Point2D",
                    "[addMeasurement] It is impossible to add a point (expressed in " + point.getDatum() + "), to a list (expressed in " + datum + ").");
        }
    }

    /**
     * Recomputes the mean from refs alone with the same running formula, ignoring the current x, y
     * and count; count itself is left as it was. With empty refs the point ends at (0, 0).
     */
    public void averageMeasurements() {
        this.setX(0);
        this.setY(0);
        for (int i = 0; i < getRefs().size(); i++) {
            Point2D p2d = getRefs().get(i);
            this.setX((this.getX() * i + p2d.getX()) / (i + 1));
            this.setY((this.getY() * i + p2d.getY()) / (i + 1));
        }
        Message.print("Point2D", "Averaged point " + this);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Zero or negative counts are stored as 1, so the stored count is never below 1 after this
        // runs.
        if (count <= 0) {
            count = 1;
        }
        this.count = count;
    }

    public ArrayList<Point2D> getRefs() {
        return refs;
    }

    public void setRefs(ArrayList<Point2D> refs) {
        this.refs = refs;
        // The count follows the list size, so an empty list yields count 1.
        this.setCount(refs.size());
    }

    @Override
    public String toString() {
        String out = "";
        String sdx = "";
        String sdy = "";
        String count = "";
        String totalCount = "";
        String tiePointsCount = "";

        PrintfFormat sName = new PrintfFormat("%10s: ");
        out = sName.sprintf(this.getName());

        PrintfFormat sX = new PrintfFormat("  %9.3f  ");
        out = out + sX.sprintf(this.getX());

        PrintfFormat sY = new PrintfFormat("  %9.3f ");
        out = out + sY.sprintf(this.getY());

        // The spread shown is the sample standard deviation (divided by count - 1) of the refs
        // around the current mean, as returnErrorVector gives it.
        if (this.count > 1) {
            // The spread and count columns appear only when the point has more than one
            // measurement.
            Point2D error = returnErrorVector();
            sX = new PrintfFormat("  %9.3f  ");
            sdx = sX.sprintf(error.getX());

            sY = new PrintfFormat("  %9.3f ");
            sdy = sY.sprintf(error.getY());

            PrintfFormat sc = new PrintfFormat("  (%2i) ");
            count = sc.sprintf(this.count);
        } else {

            // 32 spaces: the width of the two 9.3f spread fields (13 and 12) plus the count field
            // (7), so single-measurement lines keep their columns aligned.
            totalCount = "                                ";
        }
        if (this.tiePoints.size() > 0) {
            PrintfFormat stpc = new PrintfFormat("  (%2i) ");
            // Shows the number of tie points plus one.
            tiePointsCount = stpc.sprintf(this.tiePoints.size() + 1);
        }

        return out + sdx + sdy + count + totalCount + tiePointsCount;

    }

    /**
     * Sample standard deviation of refs around the current x and y, with count - 1 rather than
     * refs.size() - 1 as the divisor. With refs at x 10 and 20, mean 15 and count 2, sumX2 = 25 +
     * 25 = 50 and sqrt(50 / 1) is about 7.07. It returns (0, 0) when count is 1 or less.
     */
    public Point2D returnErrorVector() {
        double sumX2 = 0;
        double sumY2 = 0;

        if (this.count > 1) {
            for (int i = 0; i < this.refs.size(); i++) {
                sumX2 += (this.getX() - this.refs.get(i).getX()) * (this.getX() - this.refs.get(i).getX());
                sumY2 += (this.getY() - this.refs.get(i).getY()) * (this.getY() - this.refs.get(i).getY());
            }
            sumX2 = Math.sqrt(sumX2 / (this.count - 1));
            sumY2 = Math.sqrt(sumY2 / (this.count - 1));
        }
        return new Point2D(sumX2, sumY2, "");
    }

    public double length() {
        return Math.sqrt(this.getX() * this.getX() + this.getY() * this.getY());
    }

    /**
     * Scales the point in place as a vector to length targetLen, so (3, 4) with targetLen 10
     * becomes (6, 8). A point at the origin has length 0 and its coordinates become NaN.
     */
    public static void correctLength(Point2D pt, double targetLen) {
        double px = pt.getX();
        double py = pt.getY();
        double len = pt.length();
        pt.setX(px * targetLen / len);
        pt.setY(py * targetLen / len);
    }

    /**
     * Same as correctLength with targetLen 1, in place: (3, 4) becomes (0.6, 0.8).
     */
    public static void normalize(Point2D pt) {
        double px = pt.getX();
        double py = pt.getY();
        double len = pt.length();
        pt.setX(px / len);
        pt.setY(py / len);
    }

    public ArrayList<Point2D> getTiePoints() {
        return tiePoints;
    }

    public void setTiePoints(ArrayList<Point2D> tiePoints) {
        this.tiePoints = tiePoints;
    }

    /**
     * Translates in place; count and refs are not touched.
     */
    public void update(double deltaX, double deltaY) {
        this.setX(this.getX() + deltaX);
        this.setY(this.getY() + deltaY);
    }

    public void update(Point2D point) {
        this.setX(this.getX() + point.getX());
        this.setY(this.getY() + point.getY());
    }

    /**
     * Rotates (x, y) about (xc, yc) by teta radians into a new point. With y pointing up, a
     * positive teta turns clockwise: (1, 0) about the origin by π/2 gives about (0, -1).
     */
    public static Point2D rotate(double x, double y, double xc, double yc, double teta) {
        Point2D point = new Point2D();
        double cosTeta = Math.cos(teta);
        double sinTeta = Math.sin(teta);
        point.setX(cosTeta * (x - xc) + sinTeta * (y - yc) + xc);
        point.setY(-sinTeta * (x - xc) + cosTeta * (y - yc) + yc);
        return point;
    }

    /**
     * Returns b minus a, the vector from a to b: a (1, 1) and b (4, 5) give (3, 4).
     */
    public static Point2D subtract(Point2D a, Point2D b) {
        Point2D point = new Point2D();
        point.setX(b.getX() - a.getX());
        point.setY(b.getY() - a.getY());
        return point;
    }

    public static Point2D middle(Point2D pt1, Point2D pt2) {
        Point2D point = new Point2D();
        point.setX((pt1.getX() + pt2.getX()) / 2);
        point.setY((pt1.getY() + pt2.getY()) / 2);
        return point;
    }

    /**
     * Euclidean distance: (0, 0) to (3, 4) gives 5.
     */
    public static double distance(Point2D a, Point2D b){
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        return Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * Comma-joined x values of refs in order, with the trailing comma trimmed; an empty string
     * when refs is empty.
     */
    public String makeMeasuredXString(){
        String s = new String();
        for(int i = 0; i < this.getRefs().size(); i++){
            s += this.getRefs().get(i).getX() + ",";
        }
        if (s.length() > 0){
            s = s.substring(0, s.length()-1);
        }
        return s;
    }

    /**
     * Same as makeMeasuredXString, for the y values.
     */
    public String makeMeasuredYString(){
        String s = new String();
        for(int i = 0; i < this.getRefs().size(); i++){
            s += this.getRefs().get(i).getY() + ",";
        }
        if (s.length() > 0){
            s = s.substring(0, s.length()-1);
        }
        return s;
    }

    /**
     * @return the datum
     */
    public String getDatum() {
        return datum;
    }

    /**
     * @param datum the datum to set
     */
    public void setDatum(String datum) {
        this.datum = datum;
    }
}
