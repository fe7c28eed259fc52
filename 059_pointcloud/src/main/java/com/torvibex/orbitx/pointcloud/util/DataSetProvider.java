/*
 * Turns the objects of an OVT dataset into a stream of cloud points. It uses only the first model
 * definition and its attribute set 0. The constructor resolves optional color and intensity
 * attribute indexes, then calls rewind to open a ModelIterator. nextPoint and skipPoints share
 * modelIterator, currentBlock and blockPosition: both fetch a new block when the current one is
 * used up, and both return at end of data. Each object gives one point, taking x, y and z from its
 * first coordinate. close releases the iterator and the dataset and logs how many points were
 * read.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.awt.Color;

/**
 * A {@link PointCloudProvider provider} that reads a dataSet file
 * formatted dataset (OVT type) as a sequence
 * of {@link CloudPoint cloud points}.
 *
 */

public final class DataSetProvider implements PointCloudProvider {

    /** The dataSet. */

    private DataSet dataSet;

    /** The model definition to use. */

    private ModelDefinition modelDefinition;

    /** The attribute set definition to use. */

    private AttributeSetDefinition attributeSetDefinition;

    /** The index of the (optional) color attribute, or -1 if not used. */

    private int colorIndex;

    /** The index of the (optional) intensity attribute, or -1 if not used. */

    private int intensityIndex;

    /** The current model iterator. */

    private ModelIterator modelIterator;

    /** The current model block. */

    private Model currentBlock;

    /** The current block position. */

    private int blockPosition;

    /** The number of read points. */

    private int pointsRead;

    /**
     * Default constructor.
     * @param fileName the dataSet file name to read.
     * @param colorAttribute the color attribute name or null.
     * @param intensityAttribute the intensity attribute name or null.
     * @throws Exception if an error occurs.
     */

    public DataSetProvider(String fileName, String colorAttribute, String intensityAttribute) throws Exception {

        Message.print("DataSetProvider", "Opening cloudpoint dataset '" + fileName + "'");

        dataSet = new OVTDataSet(fileName);

        // Any other model definitions, and any other attribute sets, are never read.
        modelDefinition = dataSet.getModelDefinitions()[0];

        Message.print("DataSetProvider", "Model is " + modelDefinition.getId());

        attributeSetDefinition = modelDefinition.getAttributeSet(0);

        Message.print("DataSetProvider", "Attributes are " + attributeSetDefinition);

        // Both indexes start at -1, so a null attribute name leaves that attribute unused.
        // hasPointData and nextPoint use an attribute only when its index is 0 or more.
        colorIndex = - 1;
        intensityIndex = -1;

        if (colorAttribute != null) {
            colorIndex = attributeSetDefinition.indexOf(colorAttribute);
        }

        if (intensityAttribute != null) {
            intensityIndex = attributeSetDefinition.indexOf(intensityAttribute);
        }

        Message.print("DataSetProvider", "Color attribute at index " + colorIndex);
        Message.print("DataSetProvider", "Intensity attribute at index " + intensityIndex);

        // rewind opens the first iterator; without it, nextPoint and skipPoints would find
        // modelIterator null.
        rewind();

    }

    /**
     * Default constructor.
     * @param fileName the dataSet file name to read.
     * @throws Exception if an error occurs.
     */

    public DataSetProvider(String fileName) throws Exception {
        // The defaults take color from an attribute named "RGB" and intensity from one named "I".
        this(fileName, "RGB", "I");
    }

    @Override
    public final void rewind() throws Exception {

        // On the constructor's call, modelIterator is still null, so nothing is closed. A failure
        // to close is only logged, so the iterator is still reopened below.
        if (modelIterator != null) {

            try {
                modelIterator.close();
            } catch (Exception e) {
                Message.printError("DataSetProvider", e, "Error while closing model");
            }

        }

        // Clearing currentBlock makes the next read fetch the first block of the new iterator.
        modelIterator = dataSet.getModel(modelDefinition.getId(), null, true, true, null);
        currentBlock = null;
        blockPosition = 0;
    }

    @Override
    public final PointCloudReader hasReader() {
        // No tile reader backs this provider, so callers that need tile indexes cannot use it.
        return null;
    }

    @Override

    public final PointAttribute[] getPointAttributes() throws Exception {
        // Returns null instead of an attribute array; only hasPointData reports color and
        // intensity.
        return null;
    }

    @Override
    public final boolean hasPointData(String attrName) throws Exception {

        // Names are matched ignoring case. Color and intensity are true only when their index was
        // found; every other name gives false.
        if (attrName.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {
            if (colorIndex >= 0) {
                return true;
            }
            return false;
        }

        if (attrName.equalsIgnoreCase(StandardAttributes.INTENSITY.getName())) {
            if (intensityIndex >= 0) {
                return true;
            }
            return false;
        }

        return false;

    }

    @Override
    public final long getPointCountEstimate() throws Exception {
        // nextPoint makes exactly one point per object, so the model object count is also the
        // point count.
        return dataSet.getModelObjectCount(modelDefinition.getId());
    }

    /**
     * Moves blockPosition forward without building points. Example: with count 5 and 3 objects
     * left in the block, it skips 3 (count becomes 2), then loads a block of 10 and skips 2,
     * returning 5. If no block follows the first 3, it returns 5 - 2 = 3. pointsRead is not
     * changed here, and a count of 0 or less returns 0.
     */
    @Override
    public final long skipPoints(long count) throws Exception {

        int skip;
        long requested = count;

        while (count > 0) {

            if (currentBlock == null || blockPosition >= currentBlock.getObjectCount()) {

                currentBlock = modelIterator.nextBlock();
                blockPosition = 0;
                if (currentBlock == null) {
                    return requested - count;
                }

            }

            skip = currentBlock.getObjectCount() - blockPosition;
            // skip is clamped to the remaining count, so the cast only runs when count is below an
            // int value. An empty block gives skip 0, and the loop then fetches the next block.
            if (skip > count) {
                skip = (int) count;
            }

            blockPosition += skip;
            count -= skip;

            if (count <= 0) {
                return requested - count;
            }
        }

        return 0;
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {

        // The loop keeps fetching until a block has an object left or the iterator returns null,
        // so empty blocks are passed over.
        while (true) {

            if (currentBlock == null || blockPosition >= currentBlock.getObjectCount()) {

                currentBlock = modelIterator.nextBlock();
                blockPosition = 0;
                if (currentBlock == null) {
                    break;
                }

                // the new block may be empty, check it again
                continue;
            }

            break;
        }

        if (currentBlock == null) {
            return null;
        }

        SpatialInformationObject object = currentBlock.getObject(blockPosition);
        // The spatial object must be a SpatialPoint, or the cast throws. Only coordinate 0 is
        // used.
        SpatialPoint point = (SpatialPoint) object.getSpatialObject();
        Coordinate coordinate = point.getCoordinate(0);

        String color;
        int pointColor = 0;

        AttributeSet attributeSet = object.getAttributeSetAt(0);
        if (colorIndex >= 0) {
            color = attributeSet.getStringAt(object, attributeSetDefinition, attributeSetDefinition.get(colorIndex), colorIndex, null);
            // A null color string leaves the color at 0. Otherwise the packed ARGB value of the
            // parsed color is used, with black if parsing falls back.
            if (color != null) {
                pointColor = Colors.parseColor(color, Color.BLACK).getRGB();
            }
        }

        int intensity = 0;
        if (intensityIndex >= 0) {
            // Intensity is read as a 4-byte integer, with 0 as the default value.
            intensity = attributeSet.getInt4At(object, attributeSetDefinition, attributeSetDefinition.get(intensityIndex), intensityIndex, 0);
        }

        // The position moves only after the object has been read. pointsRead counts only the
        // points nextPoint returns, and close reports that count.
        blockPosition++;
        pointsRead++;

        // The object id becomes the point id.
        return CloudPoint.create(object.getObjectId(), coordinate.getX(), coordinate.getY(), coordinate.getZ(), pointColor, intensity);

    }

    @Override
    public final void close() {

        // Each close has its own try block, so the dataset is still closed if closing the iterator
        // fails. Errors are logged, not thrown.
        try {
            modelIterator.close();
        } catch (Exception e) {
            Message.printError("DataSetProvider", e, "Error while closing model");
        }

        try {
            dataSet.close();
        } catch (Exception e) {
            Message.printError("DataSetProvider", e, "Error while closing model");
        }

        currentBlock = null;

        Message.print("DataSetProvider", "Read " + pointsRead + " cloud points");

    }

}
