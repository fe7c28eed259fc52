/*
 * Writes one attribute's data as separate files beside a base path and tracks the value ranges
 * stored with it. Calls must follow this order: initValues; then, for each level, openStreams; for
 * each block, resetTileRange, writePoints once per tile and finishBlock; then finishLevel and
 * collectParts. Each tile's minimum and maximum fold into its block's, each block's into its
 * level's, and level 0's become the file range written to the definition file. Values equal to the
 * attribute default stay out of every range, and an empty range is written as the default itself.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

final class EmbeddedAttributeWriter {
    private String basePath;
    private PointAttribute attribute;
    private int attributeIndex;
    private AttributeValue fileMinValue;
    private AttributeValue fileMaxValue;
    private AttributeValue levelMinValue;
    private AttributeValue levelMaxValue;
    private AttributeValue blockMinValue;
    private AttributeValue blockMaxValue;
    private AttributeValue tileMinValue;
    private AttributeValue tileMaxValue;
    private BufferedOutputStream pointStream;
    private BufferedOutputStream tileStream;
    private BufferedOutputStream blockStream;

    EmbeddedAttributeWriter(String filePath, PointAttribute attr, int index) {
        basePath = filePath;
        attribute = attr;
        attributeIndex = index;
    }

    /**
     * Decides whether a value counts toward a range. Every value counts when the default is empty,
     * and a value equal to the default under its own type does not. Types not listed here always
     * count.
     */
    static boolean isValueChanged(AttributeValue value, AttributeValue defaultValue) {
        if (defaultValue.isEmpty()) {
            return true;
        } else if (value.getType() == PointAttributeType.TYPE_INT1) {
            if (value.getInt1() != defaultValue.getInt1()) {
                return true;
            } else {
                return false;
            }
        } else if (value.getType() == PointAttributeType.TYPE_INT2) {
            if (value.getInt2() != defaultValue.getInt2()) {
                return true;
            } else {
                return false;
            }
        } else if (value.getType() == PointAttributeType.TYPE_INT4) {
            if (value.getInt4() != defaultValue.getInt4()) {
                return true;
            } else {
                return false;
            }
        } else if (value.getType() == PointAttributeType.TYPE_INT8) {
            // The 8-byte integers are compared through Numbers.compareLong, and only a nonzero
            // result counts as a change.
            if (Numbers.compareLong(value.getInt8(), defaultValue.getInt8()) != 0) {
                return true;
            } else {
                return false;
            }
        } else if (value.getType() == PointAttributeType.TYPE_FLOAT4) {
            if (value.getFloat4() != defaultValue.getFloat4()) {
                return true;
            } else {
                return false;
            }
        } else if (value.getType() == PointAttributeType.TYPE_FLOAT8) {
            if (value.getFloat8() != defaultValue.getFloat8()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before openStreams and the write methods, which all use these range objects; the
     * file range starts cleared.
     */
    final void initValues() throws Exception {
        fileMinValue = new AttributeValue();
        fileMaxValue = new AttributeValue();
        levelMinValue = new AttributeValue();
        levelMaxValue = new AttributeValue();
        blockMinValue = new AttributeValue();
        blockMaxValue = new AttributeValue();
        tileMinValue = new AttributeValue();
        tileMaxValue = new AttributeValue();
        fileMinValue.clear();
        fileMaxValue.clear();
    }

    final void openStreams(int level) throws Exception {
        // Output files are named "<basePath>.<level>.attribute.<index>.<kind>", each behind a 64
        // KiB buffer; collectParts later finds them under the same names.
        pointStream = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".attribute." + attributeIndex + ".pointdata"), 65536);
        tileStream = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".attribute." + attributeIndex + ".tiledata"), 65536);
        blockStream = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".attribute." + attributeIndex + ".blockdata"), 65536);
        // Every level starts with an empty range, so levels never mix their minimum and maximum.
        levelMinValue.clear();
        levelMaxValue.clear();
    }

    /**
     * Starts a new block: clears the block range that writePoints widens and finishBlock writes
     * out.
     */
    final void resetTileRange() throws Exception {
        blockMinValue.clear();
        blockMaxValue.clear();
    }

    /**
     * Writes the first count points' values in list order to the point stream, then one min/max
     * pair for them to the tile stream. The reader locates that pair by tile number.
     */
    final void writePoints(ArrayList<CloudPoint> points, int count) throws Exception {
        tileMinValue.clear();
        tileMaxValue.clear();
        CloudPoint p = null;
        AttributeValue value = null;
        for (int i = 0; i < count; i++) {
            p = points.get(i);
            value = p.getAttributeValue(attributeIndex);
            AttributeValue.writeToStream(pointStream, attribute, value);
            // track min and max values
            if (isValueChanged(value, attribute.getDefaultValue())) {
                tileMinValue.doMinimum(value);
                tileMaxValue.doMaximum(value);
            }
        }
        // write min and max values to tile stream
        if (tileMinValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(tileMinValue);
        } else {
            blockMinValue.doMinimum(tileMinValue);
        }
        if (tileMaxValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(tileMaxValue);
        } else {
            blockMaxValue.doMaximum(tileMaxValue);
        }
        // Throws when the written range would be inverted, for example after a default fill that
        // lies outside a real bound.
        if (tileMaxValue.isSmaller(tileMinValue)) {
            throw new RuntimeException("EmbeddedAttributeWriter : Invalid tile value range " + tileMinValue + "->" + tileMaxValue);
        }
        AttributeValue.writeToStream(tileStream, attribute, tileMinValue);
        AttributeValue.writeToStream(tileStream, attribute, tileMaxValue);
    }

    /**
     * Writes the current block's min/max pair with the same default fill and check as a tile, and
     * folds a non-empty range into the level range.
     */
    final void finishBlock() throws Exception {
        // write min and max values to block stream
        if (blockMinValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(blockMinValue);
        } else {
            levelMinValue.doMinimum(blockMinValue);
        }
        if (blockMaxValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(blockMaxValue);
        } else {
            levelMaxValue.doMaximum(blockMaxValue);
        }
        if (blockMaxValue.isSmaller(blockMinValue)) {
            throw new RuntimeException("EmbeddedAttributeWriter : Invalid block value range " + blockMinValue + "->" + blockMaxValue);
        }
        AttributeValue.writeToStream(blockStream, attribute, blockMinValue);
        AttributeValue.writeToStream(blockStream, attribute, blockMaxValue);
    }

    /**
     * Field order must match EmbeddedAttributeReader.readDefinition: name, description, type code,
     * then default, minimum and maximum.
     */
    static void writeDefinition(OutputStream os, PointAttribute attr, AttributeValue minValue, AttributeValue maxValue) throws Exception {
        EndianWriter.LITTLE.writeStreamChars(os, attr.getName());
        EndianWriter.LITTLE.writeStreamChars(os, attr.getDescription());
        EndianWriter.LITTLE.writeStreamInt(os, attr.getType());
        AttributeValue.writeToStream(os, attr, attr.getDefaultValue());
        AttributeValue.writeToStream(os, attr, minValue);
        AttributeValue.writeToStream(os, attr, maxValue);
    }

    final void finishLevel(int level) throws Exception {
        // Streams are closed first so the files are complete before collectParts reads their
        // lengths.
        pointStream.close();
        tileStream.close();
        blockStream.close();
        // get min and max level values
        if (levelMinValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(levelMinValue);
        }
        if (levelMaxValue.isEmpty()) {
            attribute.getDefaultValue().copyTo(levelMaxValue);
        }
        // Only level 0's range becomes the file range; ranges of the other levels are discarded
        // after their streams close.
        if (level == 0) {
            levelMinValue.copyTo(fileMinValue);
            levelMaxValue.copyTo(fileMaxValue);
        }
        // for level 0, create attribute definition file with min/max values
        if (level == 0) {
            // Only level 0 writes the definition file; no separate definition file is written for
            // any other level.
            BufferedOutputStream os = new BufferedOutputStream(FileSystem.openOutputStream(basePath + ".attribute." + attributeIndex + ".definition"), 1024);
            writeDefinition(os, attribute, fileMinValue, fileMaxValue);
            os.close();
        }
    }

    /**
     * Adds the level's three data files as container parts, named without the base path, each with
     * its current file length. At level 0 the definition file is added too.
     */
    final void collectParts(int level, ArrayList<ContainerFilePart> parts) {
        String ppart = level + ".attribute." + attributeIndex + ".pointdata";
        String tpart = level + ".attribute." + attributeIndex + ".tiledata";
        String bpart = level + ".attribute." + attributeIndex + ".blockdata";
        parts.add(ContainerFilePart.create(ppart, new FileAccess(basePath + "." + ppart, FileSystem.getFileLength(basePath + "." + ppart))));
        parts.add(ContainerFilePart.create(tpart, new FileAccess(basePath + "." + tpart, FileSystem.getFileLength(basePath + "." + tpart))));
        parts.add(ContainerFilePart.create(bpart, new FileAccess(basePath + "." + bpart, FileSystem.getFileLength(basePath + "." + bpart))));
        if (level == 0) {
            String part = "attribute." + attributeIndex + ".definition";
            parts.add(ContainerFilePart.create(part, new FileAccess(basePath + "." + part, FileSystem.getFileLength(basePath + "." + part))));
        }
    }
}
