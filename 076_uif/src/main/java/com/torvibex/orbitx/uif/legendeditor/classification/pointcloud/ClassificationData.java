/*
 * Immutable value for one row of the point cloud classification table, holding every column
 * already formatted as text so the table can show it without conversion; values are stored as
 * given, with no parsing or null checks.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.pointcloud;

/**
 * One row of the point cloud classification table: class code, label, color and point count, all
 * held as text.
 */
public final class ClassificationData {
    private final String className;
    private final String label;
    private final String color;
    /**
     * Text form of the count; nothing here parses or validates it.
     */
    private final String pointCount;

    /**
     * Create a row.
     * @param className class code
     * @param label class label
     * @param color color as text (Colors.toString)
     * @param pointCount number of points
     */
    public ClassificationData(String className, String label, String color, String pointCount) {
        this.className = className;
        this.label = label;
        this.color = color;
        this.pointCount = pointCount;
    }

    public final String getClassName() {
        return className;
    }

    public final String getLabel() {
        return label;
    }

    public final String getColor() {
        return color;
    }

    public final String getPointCount() {
        return pointCount;
    }
}
