/*
 * Fills a float attribute for testing: each point with index 0 to 9999 gets 1000 plus half its
 * index, and every other point keeps the attribute's default value. The command-line entry reads
 * an OPC file path, builds a float attribute with default 0, and passes it with this formula to
 * OPCFile.createAttributeFile, which writes the output next to the input.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/**
 * Attribute formula for test purpose
 */
public final class FloatTest extends AttributeFormula
{

    public FloatTest(PointAttribute pa)
    {
	// Only the attribute's default value is kept. It is reported as the default and also copied
	// into each result before the index test.
	defaultValue = pa.getDefaultValue();
    }

    public final AttributeValue getDefaultAttributeValue() { return defaultValue; }

    public final void prepareFor(PointCloudReaderMR reader, int level) throws Exception { }

    public final boolean needsGeometry() { return false; }

    public final boolean isDefaultBlock(BlockIndex block) throws Exception { return false; }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception { return false; }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue result)
      throws Exception
    {
	// Example: index 4 gives 1000 + 2 = 1002.0, while index 10000 or a negative index leaves the
	// copied default.
	defaultValue.copyTo(result);
	if (point.getIndex() >= 0 && point.getIndex() < 10000)
	    result.setFloat4((float) (1000. + .5 * point.getIndex()));
    }

    private AttributeValue defaultValue;

    // For testing

    public static void main(String[] args)
    {
	try
	{
	    Arguments cmdLine = new Arguments(args);
            Start.init(args);

	    String f;
	    // Exit code 2 means the file argument names no existing file, 0 is success and 1 is any
	    // exception.
	    if (!FileSystem.exists(f = cmdLine.getValue("file", "")))
	    {
		Message.print("FloatTest", "OPC file '" + f + "' not found");
		Start.exit(2);
	    }

	    String outFile = FileSystem.replaceExtension(f, ".test.opa");

	    PointAttribute pa =
	      new PointAttribute("test", "test", 6, new AttributeValue(0.f));

	    OPCFile.createAttributeFile(f, outFile, pa, new FloatTest(pa), null);

	    Message.print("FloatTest", "Done");

	    Start.exit(0);
	}
	catch (Exception e) { Message.printError("FloatTest", e, "Error"); Start.exit(1); }
    }

}
