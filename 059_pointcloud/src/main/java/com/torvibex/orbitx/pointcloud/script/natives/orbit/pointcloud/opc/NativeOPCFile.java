package com.torvibex.orbitx.pointcloud.script.natives.orbit.pointcloud.opc;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.spatial.transform.DataSetTransform;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.TransformationProvider;
import com.torvibex.orbitx.pointcloud.util.TransformationTool;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.Properties;

/**
 * Native functions for 'Orbit.PointCloud' library.
 * This implements the 'Orbit.PointCloud.OPC.OPCFile' class.
 */

public final class NativeOPCFile implements NativeFunctionClass
  {
  /**
   * acceptsClass requires the script class name to match this exactly.
   */
  public static final String CLASSNAME = "Orbit.PointCloud.OPC.OPCFile";

  /**
   * Declaration of 'writeFile': writes the combined point cloud of the
   * source files to an OPC file, optionally transforming from the source
   * CRS to the 'targetCRS' given in the write options.
   */
  private static final FunctionDeclaration WRITE_FILE_SIGNATURE = FunctionDeclaration.parse(
    "function static Void writeFile(String fileName,List<String> sourceFileNames,String sourceCRS,String writeOptions)");

  /**
   * Declaration of 'transformFile': writes a transformed version of a
   * point cloud file, using the transformation read from a file.
   */
  private static final FunctionDeclaration TRANSFORM_FILE_SIGNATURE = FunctionDeclaration.parse(
    "function static Void transformFile(String sourceFileName,String targetFileName,String transformFileName,String writeOptions)");

  /**
   * Declaration of 'getFilePointCount': gets the number of points in a
   * point cloud file (0 if the file does not exist).
   */
  private static final FunctionDeclaration GET_POINT_COUNT_SIGNATURE = FunctionDeclaration.parse(
    "function static Int64 getFilePointCount(String fileName)");

  /**
   * Call for 'writeFile' function.
   */
  private static final FunctionCall writeFileCall = new FunctionCall()
    {
    /**
     * Call the 'writeFile' function.
     * 
     * @param processor  Script processor.
     * @param object     Object (unused).
     * @param arguments  Arguments for function calls.
     * @return  Always<code>ObjectVoid.INSTANCE</code>.
     */
    public ObjectModel callFunction(final InstructionProcessor processor,
                                    final ObjectModel object,
                                    final ObjectModel[] arguments)
      {
      ObjectModel argument;
      ObjectString outputFileName, sourceCRSName;
      ObjectString writeOptions;
      ObjectList pointCloudFileNames;
      String[] fileNames;
      PointCloudProvider provider;
      Properties properties;
      String sourceCRS, targetCRS;
      CRSTransform coordinateTransformation;
      
      // get arguments
      argument = arguments[0];
      // The casts are outside the try block, so an argument of the wrong type throws to the caller
      // instead of being reported.
      outputFileName = (ObjectString)argument;
      argument = arguments[1];
      pointCloudFileNames = (ObjectList)argument;
      argument = arguments[2];
      // A source CRS that is not a string is treated as no source CRS.
      sourceCRSName = argument instanceof ObjectString ? (ObjectString)argument : null;
      argument = arguments[3];
      writeOptions = (ObjectString)argument;
      
      // do the job
      try
        {
        // The options use the form "key=value;key=value". Only ignoreErrors and targetCRS are read
        // here, and all properties are passed on to OPCFile.writeFile.
        properties = Arguments.getProperties(writeOptions.get(), ";", "=");
        // Any value other than "true" (case-insensitive) counts as false.
        boolean ignoreErrors = properties.getProperty("ignoreErrors", "false").equalsIgnoreCase("true");
        fileNames = pointCloudFileNames.getAllStrings();
        provider = StandardProvider.createGroup(fileNames, 
                                                ReadRequest.getGeometryAndAttributes(),
                                                ignoreErrors);
        
        // support blank source or target CRS
        sourceCRS = sourceCRSName != null ? sourceCRSName.get() : null;
        // An empty CRS string counts as absent, just like a missing one.
        if (sourceCRS != null && sourceCRS.length() == 0) sourceCRS = null;
        targetCRS = null;
        if (properties != null) targetCRS = properties.getProperty("targetCRS");
        if (targetCRS != null && targetCRS.length() == 0) targetCRS = null;
        
        // Points are reprojected only when both CRSs are given. Otherwise they are written
        // unchanged, tagged with the source CRS, which may be null.
        if (targetCRS != null && sourceCRS != null)
          {
          // build on-the fly transformation, and a transformation filter
          coordinateTransformation = new CRSTransform(sourceCRS, targetCRS);
          provider = new TransformationProvider(provider, coordinateTransformation);
          // After wrapping, the points are in the target CRS, so the file is written with that
          // CRS.
          sourceCRS = targetCRS;
          
          // associate the target CRS with the output file
          DataSetCRS.setResourceCRS(outputFileName.get(), targetCRS);
          }
        
        // write from the source provider to the OPC file
        OPCFile.writeFile(outputFileName.get(), sourceCRS, provider, properties, null);
        // Closes the outermost provider, which is the transformation wrapper when one was added.
        provider.close();
        }
      catch (Exception e)
        {
        // Errors are printed and swallowed; the script gets Void whether or not the write
        // succeeded.
        Message.printError("NativeOPCFile", e, "Error");
        }
      return ObjectVoid.INSTANCE;
      }
    };

  /**
   * Call for 'transformFile' function.
   */
  private static final FunctionCall transformFileCall = new FunctionCall()
    {
    /**
     * Call the 'transformFile' function.
     * 
     * @param processor  Script processor.
     * @param object     Object (unused).
     * @param arguments  Arguments for function calls.
     * @return  Always<code>ObjectVoid.INSTANCE</code>.
     */
    public ObjectModel callFunction(final InstructionProcessor processor,
                                    final ObjectModel object,
                                    final ObjectModel[] arguments)
      {
      ObjectModel argument;
      ObjectString sourceFileName, targetFileName, writeOptions;
      ObjectString coordinateTransformationFileName;
      CoordinateTransform coordinateTransformation;
      Properties properties;
      
      // get arguments
      argument = arguments[0];
      sourceFileName = (ObjectString)argument;
      argument = arguments[1];
      targetFileName = (ObjectString)argument;
      argument = arguments[2];
      coordinateTransformationFileName = (ObjectString)argument;
      argument = arguments[3];
      writeOptions = (ObjectString)argument;
      
      // do the job
      try
        {
        // The transformation file is read before the options are parsed, so a bad transformation
        // file stops the call before anything is written.
        coordinateTransformation = DataSetTransform.readTransformationFile(coordinateTransformationFileName.get());
        properties = Arguments.getProperties(writeOptions.get(), ";", "=");
        TransformationTool.transform(sourceFileName.get(), targetFileName.get(),
                                     coordinateTransformation, properties, null);
        }
      catch (Exception e)
        {
        // Failures are printed only; the script still receives Void.
        Message.printError("NativeOPCFile", e, "Error");
        }
      return ObjectVoid.INSTANCE;
      }
    };

  /**
   * Call for 'getFilePointCount' function.
   */
  private static final FunctionCall getPointCountCall = new FunctionCall()
    {
    /**
     * Call the 'getFilePointCount' function.
     * 
     * @param processor  Script processor.
     * @param object     Object (unused).
     * @param arguments  Arguments for function calls.
     * @return  The point count as an 'Int64' object.
     */
    public ObjectModel callFunction(final InstructionProcessor processor,
                                    final ObjectModel object,
                                    final ObjectModel[] arguments)
      {
      ObjectModel argument;
      ObjectString pointCloudFileName;
      PointCloudReader reader;
      long pointCount;
      
      // get arguments
      argument = arguments[0];
      pointCloudFileName = (ObjectString)argument;
      
      // do the job
      try
        {
        // A missing file gives 0 without an error message.
        if (!new File(pointCloudFileName.get()).exists()) 
          return new ObjectInt64(0L);
        reader = StandardReaders.getReader(pointCloudFileName.get());
        pointCount = reader.getPointCount();
        reader.close();
        return new ObjectInt64(pointCount);
        }
      catch (Exception e)
        {
        Message.printError("NativeOPCFile", e, "Error");
        }
      // A read failure also gives 0, so a script cannot tell it apart from an empty or missing
      // file.
      return new ObjectInt64(0L);
      }
    };


  public final boolean acceptsClass(ClassDeclaration classDeclaration)
    {
    // accept 'Orbit.PointCloud.OPC.OPCFile'
    return classDeclaration.getClassName().equals(CLASSNAME);
    }

  public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration,
                                              FunctionSignature signature)
    {
    if (WRITE_FILE_SIGNATURE.accepts(signature))
      {
      return writeFileCall;
      }

    if (TRANSFORM_FILE_SIGNATURE.accepts(signature))
      {
      return transformFileCall;
      }

    if (GET_POINT_COUNT_SIGNATURE.accepts(signature))
      {
      return getPointCountCall;
      }

    // An unknown signature fails when the function is looked up, not when it is called.
    throw new RuntimeException(
      "NativeOPCFile : Cannot find function '" + signature.asString() +
      " in native class " + CLASSNAME);
    }
  }
