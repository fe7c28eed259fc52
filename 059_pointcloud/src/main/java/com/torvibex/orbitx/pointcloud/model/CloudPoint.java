/*
 * Holds one point of a cloud: its position, packed color, intensity, weight, selection flag and
 * optional normal, plus two parallel arrays in which attributes[i] describes the value stored in
 * attributeValues[i]. Points are built either by create for plain geometry or by
 * createWithAttributes for an attribute layout. setAttributes replaces both arrays together after
 * checking that they match. copyTo and copy duplicate a point: the value array passes through
 * AttributeValue.copyValues, while the attribute array and the normal are handed over by
 * reference. The distance helpers and coordinate conversions read only x, y and z.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A single point in a point cloud. The attribute values are managed here.
 */
public class CloudPoint {
    private long index;
    private double x;
    private double y;
    private double z;
    /**
     * Color as a packed int; print renders it through Colors.intToString.
     */
    private int color;
    private int intensity;
    private int weight;
    private boolean selected;
    private OPoint3D normal;
    /**
     * Parallel to attributeValues: both are null together or have the same length, which
     * createWithAttributes builds and setAttributes enforces.
     */
    private PointAttribute[] attributes;
    private AttributeValue[] attributeValues;

    /**
     * Leaves weight at 0, selected false, normal null and both attribute arrays null, so
     * getAttributeCount returns 0 for such a point.
     */
    public static CloudPoint create(long inIndex, double inX, double inY, double inZ, int inColor, int inIntensity) {
        CloudPoint point = new CloudPoint();
        point.index = inIndex;
        point.x = inX;
        point.y = inY;
        point.z = inZ;
        point.color = inColor;
        point.intensity = inIntensity;
        return point;
    }

    /**
     * Coordinates and other fields keep their constructor defaults. Each attribute gets its own
     * empty AttributeValue, so a layout of 3 attributes yields 3 distinct value objects. With a
     * null layout both arrays stay null.
     */
    public static CloudPoint createWithAttributes(PointAttribute[] inAttributes) {
        CloudPoint point = new CloudPoint();
        point.attributes = inAttributes;
        if (inAttributes != null) {
            point.attributeValues = new AttributeValue[inAttributes.length];
            for (int i = 0; i < inAttributes.length; i++)
                point.attributeValues[i] = new AttributeValue();
        }
        return point;
    }

    // constructor

    public CloudPoint() {
        index = 0;
        x = 0;
        y = 0;
        z = 0;
        color = 0;
        intensity = 0;
        weight = 0;
        selected = false;
        normal = null;
        attributes = null;
        attributeValues = null;
    }

    // clear

    public void clear() {
        // Resets only the per-point fields and keeps attributes and attributeValues, so a cleared
        // point still has its attribute layout and current values.
        index = 0;
        x = 0;
        y = 0;
        z = 0;
        color = 0;
        intensity = 0;
        weight = 0;
        selected = false;
        normal = null;
    }

    // getters and setters

    public long getIndex() {
        return index;
    }

    public void setIndex(long inIndex) {
        index = inIndex;
    }

    public double getX() {
        return x;
    }

    public void setX(double inX) {
        x = inX;
    }

    public double getY() {
        return y;
    }

    public void setY(double inY) {
        y = inY;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double inZ) {
        z = inZ;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int inColor) {
        color = inColor;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int inIntensity) {
        intensity = inIntensity;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int inWeight) {
        weight = inWeight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean inSelected) {
        selected = inSelected;
    }

    public OPoint3D getNormal() {
        return normal;
    }

    public void setNormal(OPoint3D inNormal) {
        normal = inNormal;
    }

    // getters and setters - attributes

    public PointAttribute[] getAttributes() {
        return attributes;
    }

    /**
     * Returns 0 for a point without an attribute layout, so callers can loop up to this count
     * without a null check.
     */
    public int getAttributeCount() {
        if (attributes == null)
            return 0;
        else
            return attributes.length;
    }

    /**
     * No bounds or null check: index must be below getAttributeCount, otherwise the array access
     * throws.
     */
    public PointAttribute getAttribute(int index) {
        return attributes[index];
    }

    public AttributeValue[] getAttributeValues() {
        return attributeValues;
    }

    public AttributeValue getAttributeValue(int index) {
        return attributeValues[index];
    }


    /**
     * Finds the slot of the named attribute in the layout and returns the value in the same slot;
     * a negative slot from PointAttribute.indexOfName yields null rather than an exception.
     */
    public AttributeValue getNamedAttributeValue(String name) {
        int index = PointAttribute.indexOfName(attributes, name);
        if (index < 0)
            return null;
        else
            return attributeValues[index];
    }

    public void setAttributes(PointAttribute[] inAttributes, AttributeValue[] inValues) {
        // Both arrays must have equal length, otherwise a RuntimeException carrying both counts is
        // thrown before any field changes.
        if (inAttributes.length != inValues.length)
            throw new RuntimeException("CloudPoint : Attribute count " + inAttributes.length + " does not match value count " + inValues.length);
        for (int i = 0; i < inAttributes.length; i++) {
            // A null value is accepted in any slot, and a non-null value must report the same type
            // as its attribute; for example, two attributes with one value null and the other of
            // matching type pass.
            if (inValues[i] != null && inAttributes[i].getType() != inValues[i].getType())
                throw new RuntimeException("CloudPoint : Attribute type " + inAttributes[i] + " does not match value " + inValues[i]);
        }
        // Fields are assigned only after every check has passed, so a rejected call leaves the
        // previous layout and values in place.
        attributes = inAttributes;
        attributeValues = inValues;
    }


    // copying

    public void copyTo(CloudPoint outPoint) {
        outPoint.index = index;
        outPoint.x = x;
        outPoint.y = y;
        outPoint.z = z;
        outPoint.color = color;
        outPoint.intensity = intensity;
        outPoint.weight = weight;
        outPoint.selected = selected;
        // The normal is the same OPoint3D object in both points, so changing it in place affects
        // both.
        outPoint.normal = normal;
        outPoint.attributes = attributes; // -- WARNING : attribute objects are shared!
        outPoint.attributeValues = AttributeValue.copyValues(attributeValues);
    }

    public CloudPoint copy() {
        CloudPoint point = new CloudPoint();
        copyTo(point);
        return point;
    }

    // distance

    public double getDistance(CloudPoint inPoint) {
        // Euclidean distance in the points' own units; for example, (0,0,0) to (3,4,0) gives
        // sqrt(9+16) = 5.
        double dx = inPoint.x - x;
        double dy = inPoint.y - y;
        double dz = inPoint.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Same sum without the square root, 25 in the example above; it orders points the same way as
     * getDistance, so comparisons against a squared threshold can skip the root.
     */
    public double getSquareDistance(CloudPoint inPoint) {
        double dx = inPoint.x - x;
        double dy = inPoint.y - y;
        double dz = inPoint.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // get coordinates

    public OPoint3D getOPoint3D() {
        // Both conversions build new objects from the current coordinates, so later setX, setY or
        // setZ calls do not change them.
        return new OPoint3D(x, y, z, false);
    }

    public Coord3dDouble getCoordinate() {
        return new Coord3dDouble(x, y, z);
    }

    // compute sums 

    public static int getTotalWeight(ArrayList<CloudPoint> points) {
        // Sums the weights in an int, so a total beyond Integer.MAX_VALUE wraps around; an empty
        // list gives 0.
        int totalWeight = 0;
        for (CloudPoint point : points) totalWeight += point.getWeight();
        return totalWeight;
    }

    // output

    public void print() {
        Message.print("CloudPoint", "Index: " + index);
        Message.print("CloudPoint", "Position: " + x + "," + y + "," + z);
        Message.print("CloudPoint", "Color: " + Colors.intToString(color));
        Message.print("CloudPoint", "Intensity: " + intensity);
        Message.print("CloudPoint", "Weight: " + weight);
        Message.print("CloudPoint", "Selected? " + selected);
        // Each value is read at the same index as its attribute, relying on the two arrays having
        // equal length.
        if (attributes != null)
            for (int i = 0; i < attributes.length; i++)
                Message.print("CloudPoint", "Attribute '" + attributes[i].getName() + "': " + attributeValues[i]);
    }

}
