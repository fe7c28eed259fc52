/*
 * Opens an ExternalAttributeReader on the given file name and passes its attribute, value range,
 * level and point counts, and single-value reads through to the caller. The constructor prints the
 * file name, attribute and range through Message.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.message.Message;

public final class ExternalAttributeFile {
    private ExternalAttributeReader reader;

    public ExternalAttributeFile(String fileName) throws Exception {
        reader = new ExternalAttributeReader(fileName);
        Message.print("ExternalAttributeFile", "Attribute file '" + fileName + "'");
        Message.print("ExternalAttributeFile", "Attribute: " + getAttribute());
        Message.print("ExternalAttributeFile", "Min value: " + getMinimumValue());
        Message.print("ExternalAttributeFile", "Max value: " + getMaximumValue());
    }

    public final void close() {
        reader.close();
    }

    public final PointAttribute getAttribute() {
        return reader.getAttribute();
    }

    public final AttributeValue getMinimumValue() {
        return reader.getValue();
    }

    public final AttributeValue getMaximumValue() {
        return reader.getDefaultValue();
    }

    public final int getLevelCount() {
        return reader.getLevelCount();
    }

    public final long getPointCount(int level) {
        return reader.getPointCount(level);
    }

    /**
     * Each call returns a new AttributeValue, filled by the reader at the given level and point
     * index using the reader's own cursor.
     */
    public final AttributeValue readPointValue(int level, long pointIndex) throws Exception {
        AttributeValue av = new AttributeValue();
        reader.readValue(level, pointIndex, av, reader.getCursor());
        return av;
    }
}
