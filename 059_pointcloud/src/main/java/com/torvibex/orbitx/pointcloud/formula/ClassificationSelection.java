package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

/**
 * This attribute formula checks that the point classification is a given value.
 */
public final class
    ClassificationSelection
    extends AttributeFormula
{
    /**
     * Classification value a point must equal exactly to yield TRUE.
     */
    private int classValue;
    private PointCloudReaderMR reader;
    private PointAttribute classAttribute;
    /**
     * Index of the classification in the points' own attribute array, not the reader's list; -1
     * means not yet looked up in this pass.
     */
    private int attributeIndex;




    /**
     * Creates an attribute formula that checks that the point classification has a given value.
     */
    public
        ClassificationSelection(int classValue)
    {
        this.classValue = classValue;
    }


    /**
     * Returns FALSE as the formula always returns a boolean.
     */
    @Override
    public final AttributeValue
        getDefaultAttributeValue()
    {
        // FALSE is also what points skipped by isDefaultBlock or isDefaultTile end up with, so it
        // has to mean "not selected".
        return FALSE;
    }


    /**
     * Initializes the formula for the named reader.
     */
    @Override
    public final void
        prepareFor(PointCloudReaderMR reader, int detailLevel)
        throws Exception
    {
        this.reader = reader;

        // A source without the classification attribute fails the whole pass rather than selecting
        // nothing.
        int index = PointAttribute.indexOfName(reader.getPointAttributes(), StandardAttributes.CLASSIFICATION.getName());
        if (index < 0)
        {
            throw new RuntimeException
                ("ClassificationSelection : Pointcloud "+reader+" does not have the '"+
                 StandardAttributes.CLASSIFICATION.getName()+"' attribute");
        }
        classAttribute = reader.getPointAttributes()[index];
        // Reset so the point-side index is looked up again from the first point of each pass.
        attributeIndex = -1;
    }


    /**
     * The formula does not require geometry.
     */
    @Override
    public final boolean
        needsGeometry()
    {
        return false;
    }

    /**
     * The formula requires the classification attribute.
     */
    @Override
    public final boolean
        needsAttribute(int index, PointAttribute attribute)
    {
        // Matches by name ignoring case, so only the classification attribute is requested.
        return attribute.getName().equalsIgnoreCase(StandardAttributes.CLASSIFICATION.getName());
    }


    /**
     * Returns true if we know that all the points in the indicated block are filtered out.
     *
     * @return Whether we know that the value is the default value over the entire block.
     */
    @Override
    public final boolean
        isDefaultBlock(BlockIndex blockIndex)
        throws Exception
    {
        // If the default value is our search value, then we cannot skip the block either
        if (this.classValue != classAttribute.getDefaultValue().getInt1())
        {
            // The range test is inclusive: with a block min of 2 and max of 6, a value of 9 or 1
            // skips the block, while 2 through 6 cannot.
            AttributeValue min = new AttributeValue(), max = new AttributeValue();
            reader.getBlockMinMaxAttributeValue(blockIndex, this.classAttribute, min, max);
            int minValue = min.getInt1(), maxValue = max.getInt1();
            if (maxValue < classValue) return true;
            if (minValue > classValue) return true;
        }
        return false;
    }


    /**
     * Returns true if we know that all the points in the indicated tile are filtered out.
     */
    @Override
    public final boolean
        isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
        throws Exception
    {
        // If the default value is our search value, then we cannot skip the tile either
        if (this.classValue != classAttribute.getDefaultValue().getInt1())
        {
            // Same test per tile; only tileIndex is used to read the range.
            AttributeValue min = new AttributeValue(), max = new AttributeValue();
            reader.getTileMinMaxAttributeValue(tileIndex, this.classAttribute, min, max);
            double minValue = min.getInt1(), maxValue = max.getInt1();
            if (maxValue < this.classValue) return true;
            if (minValue > this.classValue) return true;
        }

        return false;
    }


    /**
     * Returns the boolean value indicating if the point's classification matches the desired value.
     *
     * <p>
     * The given point is filled with the needed values (see the needsXxx parameters) and belongs to a tile whose bounds
     * are given.
     * The methods fills the <code>value</code> parameter with the boolean value.
     */
    @Override
    public final void
        getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value)
        throws Exception
    {
        int classification;
        // Looked up once per pass, on the first point evaluated.
        if (attributeIndex < 0) attributeIndex =
            PointAttribute.indexOfName(point.getAttributes(), StandardAttributes.CLASSIFICATION.getName());

        classification = point.getAttributeValue(this.attributeIndex).getInt1();

        value.setBoolean(classification == this.classValue);
    }








    /**
     * Creates an OPC file with a boolean attribute set to true if the corresponding point in another OPC file has
     * the a classification matching the desired value.
     */
    public static void
        createSelectionFile(
            String sourceFilename, int classification, String targetFilename, ProgressMonitor monitor)
        throws
            Exception
    {
        Message.print("ClassificationSelection", "Selection classification "+classification);
        Message.print("ClassificationSelection", "Source file '"+sourceFilename+"'");
        Message.print("ClassificationSelection", "Target file '"+targetFilename+"'");

        // An existing target file is released before OPCFile.createSelectionFile writes it.
        if (FileSystem.fileExists(targetFilename)) FileMonitor.releaseFile(targetFilename);

        ClassificationSelection formula = new ClassificationSelection(classification);
        // The new attribute is named after the class, e.g. "Classification2" for class 2, with
        // FALSE as its default, matching getDefaultAttributeValue.
        OPCFile.createSelectionFile(
           sourceFilename, targetFilename,
           new PointAttribute("Classification"+classification, "Classification selection", 1, AttributeValue.FALSE),
           formula, monitor);
    }


    /**
     * Command line entry point: selects the points of the "file" argument whose classification is the
     * "classification" argument.
     */
    public static void
        main(String[] args)
    {
        try
        {
            Arguments arguments = new Arguments(args);

            Start.init(args);

            String classStr = arguments.getValue("classification");
            String sourceFilename = arguments.getValue("file");
            // The target sits beside the source, with its extension replaced by "class", the class
            // string and ".ops".
            String targetFilename =
                FileSystem.replaceExtension(sourceFilename, "class"+classStr+".ops");

            // A missing or non-numeric classification makes parseInt throw, which ends the run
            // through the catch with exit code 1.
            ClassificationSelection.createSelectionFile(sourceFilename, Integer.parseInt(classStr), targetFilename, null);


            Start.exit(0);
            return;
        }
        catch (Exception e)
        {
            Message.printError("ClassificationSelection", e, "Error");
            Start.exit(1);
            return;
        }
    }



}
