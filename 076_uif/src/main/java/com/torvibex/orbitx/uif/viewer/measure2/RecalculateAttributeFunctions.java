package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunction;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.List;

/**
 * Recalculates the measure attribute functions of all spatial objects of a data set
 * using the coordinate reference system of the data set and saves the result to a new file.
 */
public final class RecalculateAttributeFunctions
{
    /**
     * Only getName() of these instances is used here: each name is compared case-insensitively
     * against the function name of an attribute expression. A new MeasureAttributeFunction is
     * recalculated only once it has a field here and a matching branch in recalculateObject.
     */
    private final static MeasureAttributeFunction slopeFunction = new MeasureAttributeFunction(61);
    private final static MeasureAttributeFunction slantFunction = new MeasureAttributeFunction(62);
    private final static MeasureAttributeFunction spanFunction = new MeasureAttributeFunction(65);
    private final static MeasureAttributeFunction distanceXYZFunction = new MeasureAttributeFunction(31);
    private final static MeasureAttributeFunction distanceXYFunction = new MeasureAttributeFunction(32);
    private final static MeasureAttributeFunction distanceXFunction = new MeasureAttributeFunction(33);
    private final static MeasureAttributeFunction distanceYFunction = new MeasureAttributeFunction(34);
    private final static MeasureAttributeFunction distanceZFunction = new MeasureAttributeFunction(35);
    private final static MeasureAttributeFunction lengthXYZFunction = new MeasureAttributeFunction(41);
    private final static MeasureAttributeFunction lengthXYFunction = new MeasureAttributeFunction(42);
    private final static MeasureAttributeFunction lengthZFunction = new MeasureAttributeFunction(43);
    private final static MeasureAttributeFunction curveDistanceFunction = new MeasureAttributeFunction(63);
    private final static MeasureAttributeFunction firstAreaFunction = new MeasureAttributeFunction(51);
    private final static MeasureAttributeFunction secondAreaFunction = new MeasureAttributeFunction(52);

    private RecalculateAttributeFunctions()
    {
    }

    /**
     * Recomputes, in the data set's CRS, every attribute of one object whose definition is a
     * zero-argument call to a known measure function, and writes the result into the object.
     * Objects without a spatial object are left unchanged.
     */
    private static void recalculateObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception
    {
        // The coordinate reference system of the data set
        String dataSetCRS = dataSet.getDataSetDescription().getCRS();
        // We can only recalculate spatial objects with underlying drawable object
        if (object.getSpatialObject() == null) return;
        // Both geometries stay null when the spatial object has no path. Lines feed the distance,
        // length, slope, slant and span functions, and areas feed the two area functions.
        SpatialLine spatialLine = null;
        if (object.getSpatialObject().getPath() != null)
        {
            spatialLine = new SpatialLine(object.getSpatialObject().getPath());
        }
        SpatialArea spatialArea = null;
        if (object.getSpatialObject().getPath() != null)
        {
            spatialArea = new SpatialArea(object.getSpatialObject().getPath());
        }
        Message.print("RecalculateAttributeFunctions", "Processing object " + modelDefinition.getId() + ":" + object.getObjectId() + " (" + dataSetCRS + ")");
        // Check every attribute of this spatial object, because we have to find out
        // if an attribute is using an attribute function
        int attributeSetCount = modelDefinition.getAttributeSetCount();
        for (int attributeSetIndex = 0; attributeSetIndex < attributeSetCount; attributeSetIndex++)
        {
            AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(attributeSetIndex);
            int attributeCount = attributeSetDefinition.size();
            for (int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++)
            {
                AttributeDefinition attributeDefinition = attributeSetDefinition.get(attributeIndex);
                // Get the parsed expression
                Expression parsedExpression = attributeDefinition.getParsedExpression();
                // If no expression is defined, continue
                if (parsedExpression == null) continue;
                // If the expression has any arguments continue
                if (parsedExpression.getArguments().length > 0) continue;
                // Get the name of the expression (this is the function name)
                String functionName = parsedExpression.getFunction().getName();
                if (functionName == null) continue;
                // Now that we know the function name we must check for every available MeasureAttributeFunction
                // if the name is the same
                // Don't forget to add a new entry within this function if a new MeasureAttributeFunction
                // has been added
                // The result of the function
                Object result = null;
                // Distance XYZ
                if (functionName.equalsIgnoreCase(distanceXYZFunction.getName()))
                {
                    // The branches are plain ifs rather than else-ifs. If two function names could
                    // match, the later branch's result would win.
                    result = DrawUtil.getDistanceXYZ(dataSetCRS, spatialLine);
                }
                // Distance XY
                if (functionName.equalsIgnoreCase(distanceXYFunction.getName()))
                {
                    result = DrawUtil.getDistanceXY(dataSetCRS, spatialLine);
                }
                // Distance X
                if (functionName.equalsIgnoreCase(distanceXFunction.getName()))
                {
                    result = DrawUtil.getDistanceX(dataSetCRS, spatialLine);
                }
                // Distance Y
                if (functionName.equalsIgnoreCase(distanceYFunction.getName()))
                {
                    result = DrawUtil.getDistanceY(dataSetCRS, spatialLine);
                }
                // Distance Z
                if (functionName.equalsIgnoreCase(distanceZFunction.getName()))
                {
                    result = DrawUtil.getDistanceZ(dataSetCRS, spatialLine);
                }
                // Length XYZ
                if (functionName.equalsIgnoreCase(lengthXYZFunction.getName()))
                {
                    // Unlike the distance functions, the length and area functions also receive
                    // MeasureManager.INTERN_CRS.
                    result = DrawUtil.getLengthXYZ(dataSetCRS, spatialLine, MeasureManager.INTERN_CRS);
                }
                // Length XY
                if (functionName.equalsIgnoreCase(lengthXYFunction.getName()))
                {
                    result = DrawUtil.getLengthXY(dataSetCRS, spatialLine, MeasureManager.INTERN_CRS);
                }
                // Length Z
                if (functionName.equalsIgnoreCase(lengthZFunction.getName()))
                {
                    result = DrawUtil.getLengthZ(dataSetCRS, spatialLine, MeasureManager.INTERN_CRS);
                }
                // Curve distance
                if (functionName.equalsIgnoreCase(curveDistanceFunction.getName()))
                {
                    result = DrawUtil.calculateDistanceOfCurve(dataSetCRS, spatialLine);
                }
                // Slope
                if (functionName.equalsIgnoreCase(slopeFunction.getName()))
                {
                    result = DrawUtil.getSlope(dataSetCRS, spatialLine);
                }
                // Slant
                if (functionName.equalsIgnoreCase(slantFunction.getName()))
                {
                    result = DrawUtil.getSlant(dataSetCRS, spatialLine);
                }
                // Span
                if (functionName.equalsIgnoreCase(spanFunction.getName()))
                {
                    result = DrawUtil.calculateSpan(dataSetCRS, spatialLine);
                }
                // First calculated area
                if (functionName.equalsIgnoreCase(firstAreaFunction.getName()))
                {
                    // calculateAreas returns an array. The first-area function stores element 0
                    // and the second-area function stores element 1.
                    result = DrawUtil.calculateAreas(dataSetCRS, spatialArea, MeasureManager.INTERN_CRS)[0];
                }
                // Second calculated area
                if (functionName.equalsIgnoreCase(secondAreaFunction.getName()))
                {
                    result = DrawUtil.calculateAreas(dataSetCRS, spatialArea, MeasureManager.INTERN_CRS)[1];
                }
                // Now we can change the value of the attribute
                if (result != null)
                {
                    // If the result is not directly type compatible we have to convert it to the correct type
                    if (!attributeDefinition.isTypeCompatible(result))
                    {
                        // The result is converted to the attribute's declared type only when it is
                        // not already compatible, so setObject receives a value of that type.
                        result = AttributeValue.convert(result, attributeDefinition.getType(), null);
                    }
                    // There are maybe more than one attribute set but for every attribute set the attribute index
                    // is exactly the same
                    // For every attribute set, we have to find the attribute set that's using the attribute
                    // definition of attributeSetDefinition and change it's value
                    int objectSetSize = object.getAttributeSetCount();
                    // An object may hold several attribute sets. Only those whose set definition
                    // id matches this definition are changed. attributeIndex is reused as the
                    // index into each such set, so the set's layout must follow the definition's
                    // attribute order.
                    for (int objectSetIndex = 0; objectSetIndex < objectSetSize; objectSetIndex++)
                    {
                        AttributeSet objectSet = object.getAttributeSetAt(objectSetIndex);
                        // Check if the attribute set is using the attribute set definition we want to change an attribute for
                        if (objectSet.getSetDefinitionId() == attributeSetDefinition.getId())
                        {
                            // The old value is read before overwriting, only for the log line.
                            Object oldValue = objectSet.getRawObject(attributeIndex);
                            objectSet.setObject(attributeSetDefinition, attributeIndex, result);
                            Message.print("RecalculateAttributeFunctions", "Changing attribute '" + attributeDefinition.getName() + "' from '" + oldValue + "' to '" + result + "'");
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point
     */
    public static void main(String[] args)
    {
        try
        {
            // Get arguments
            Arguments arguments = new Arguments(args);
            // Trimming makes a blank or whitespace-only value count as missing.
            String sourceFile = arguments.getValue("sourceFile", "").trim();
            // These argument checks run before Start.init, so they exit through System.exit. Exit
            // code 2 means no source, 3 means the source does not exist, and 4 means no target.
            // The source is checked first, so a missing source gives 3 even if the target is also
            // missing.
            if (sourceFile.length() == 0)
            {
                // Print message that we need the source file
                System.out.println("Missing argument 'sourceFile'");
                // Exit the application
                System.exit(2);
            }
            if (!FileSystem.exists(sourceFile))
            {
                // Print message that we need a valid source file
                System.out.println("Source file '" + sourceFile + "' not found");
                // Exit the application
                System.exit(3);
            }
            String targetFile = arguments.getValue("targetFile", "").trim();
            if (targetFile.length() == 0)
            {
                // Print message that we need the target file
                System.out.println("Missing argument 'targetFile'");
                // Exit the application
                System.exit(4);
            }
            // Initialize the start class (needed for exiting)
            Start.init(arguments);
            // Load the source file
            MemoryDataSet dataSet = MemoryDataSet.loadFile(sourceFile);
            // Get all models
            Model[] models = dataSet.getModels();
            for (Model model : models)
            {
                // Unchecked cast through the raw List type. No element is checked here, so a
                // non-SpatialInformationObject would raise ClassCastException in the loop below.
                List<SpatialInformationObject> objects = (List<SpatialInformationObject>) (List) model.listObjects();
                for (SpatialInformationObject object : objects)
                {
                    recalculateObject(dataSet, model.getDefinition(), object);
                }
            }
            // Save the data set
            dataSet.saveFile(targetFile, false, false);
            // Exit without error
            Start.exit(0);
        }
        catch (Exception e)
        {
            // Any exception while loading, recalculating or saving ends with exit code 1. When it
            // happens before saveFile, no target file is written.
            Message.printError("RecalculateAttributeFunctions", e, "Error recalculating attribute functions");
            // Exit with error
            Start.exit(1);
        }
    }
}
