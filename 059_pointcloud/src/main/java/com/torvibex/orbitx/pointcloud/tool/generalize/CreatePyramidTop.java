package com.torvibex.orbitx.pointcloud.tool.generalize;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedModel;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.GroupProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProviderMR;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Script to create a pyramid top
 *
 */
public final class CreatePyramidTop
{
  /**
   * Find the point cloud level which has a cell size as close as possible to the given size
   * @param aReader reader for a point cloud file, not null
   * @param aCRSScale multiplier which converts point cloud coordinates to the same units used for cell size values
   * @param aCellSize cell size to reach
   * @return level index
   * @throws Exception in case of error
   */
  private static int findClosestLevelIndex(final PointCloudReaderMR aReader, final double aCRSScale, final double aCellSize) throws Exception
  {
    // Level 0 is the starting candidate, so a reader with a single level always yields index 0.
    // Levels are compared by their X cell size only.
    int closestIndex = 0;
    double scale = aCRSScale * aReader.getLevelTileGrid(0).getCellSizeX();
    double closestDifference = Math.abs(scale - aCellSize);

    int levelIndex;

    for (levelIndex = 1; levelIndex < aReader.getLevelCount(); levelIndex++)
    {
      double nextDifference;

      scale = aCRSScale * aReader.getLevelTileGrid(levelIndex).getCellSizeX();
      nextDifference = Math.abs(scale - aCellSize);

      // A strict comparison means that on equal differences the lower level index is kept.
      if (nextDifference < closestDifference)
      {
        closestIndex = levelIndex;
        closestDifference = nextDifference;
      }
    }

    return closestIndex;
  }

  /**
   * Returns the list of full path run file names from the given run list
   * @param aRunListPath path of a file containing four lines per run, the third of which is the resource identifier
   * @param aRunsFolder folder containing all runs
   * @return list of full path run file names
   * @throws Exception in case of error
   */
  private static ArrayList<String> loadRunFiles(final String aRunListPath, final String aRunsFolder) throws Exception
  {
    ArrayList<String> runList;
    ArrayList<String> runLines;
    int lineIndex;
    ArrayList<String> runFiles;

    Message.print("CreatePyramidTop", "Loading run list '" + aRunListPath + "'");

    runList = new ArrayList<String>();
    runLines = FileSystem.readWholeTextFile(aRunListPath);
    lineIndex = 0;

    // Each run takes four lines, only the third one (resource identifier) is used
    do
    {
      // The do-while reads one block before checking the size, so an empty file throws
      // IndexOutOfBoundsException. So does a line count that is not a multiple of four. Lines one,
      // two and four of each block are read and discarded.
      runLines.get(lineIndex++);
      runLines.get(lineIndex++);
      runList.add(runLines.get(lineIndex++));
      runLines.get(lineIndex++);
    }
    while (lineIndex < runLines.size());

    Message.print("CreatePyramidTop", "Found " + runList.size() + " runs");

    // Sorting by identifier makes the returned file order independent of the order in the list
    // file.
    Collections.sort(runList);

    Message.print("CreatePyramidTop", "Finding run files");

    runFiles = new ArrayList<String>();

    ArrayList<String> runsNotFound = new ArrayList<String>();

    for (String runId : runList)
    {
      String runPath;

      // Two layouts are tried in turn, res-<id> and then res-<id>/data, and the first that exists
      // wins. A run found in neither is only reported and skipped, not treated as an error.
      if (FileSystem.exists(runPath = MoMaNames.getOmrFilePath(aRunsFolder + "/res-" + runId)))
      {
        runFiles.add(runPath);
      }
      else if (FileSystem.exists(runPath = MoMaNames.getOmrFilePath(aRunsFolder + "/res-" + runId + "/data")))
      {
        runFiles.add(runPath);
      }
      else
      {
        Message.print("CreatePyramidTop", "Resource " + runId + " run file not found");
        runsNotFound.add(runId);
      }
    }

    Message.print("CreatePyramidTop", "Found " + runFiles.size() + " of " + runList.size() + " run files");
    Message.print("CreatePyramidTop", "Runs not found: " + runsNotFound.size());

    for (String notFound : runsNotFound)
    {
      Message.print("CreatePyramidTop", "Run not found: " + notFound);
    }

    return runFiles;
  }

  /**
   * Create a virtual point cloud for which each run is converted to a given level in the source file
   * and make a pyramid on its top level with the given block size
   *
   * @param aRunListPath path of a file containing four lines per run, the third of which is the resource identifier
   * @param aRunsFolder folder containing all runs
   * @param aTargetFile target point cloud file name
   * @param aBlockSize target file tile size
   * @throws Exception in case of error
   */
  private static void buildPointCloudPyramid(final String aRunListPath, final String aRunsFolder,
    final String aTargetFile, final double aBlockSize) throws Exception
  {
    ArrayList<String> runFiles;
    ArrayList<StandardProviderMR> fileReaders;
    PointCloudProvider[] runProviders;
    GroupProvider provider;
    double crsScale = 1;
    String crs = null;
    ArrayList<String> pointCloudsNotFound;
    long pointCount;
    Properties properties;

    // A zero or negative size is rejected before any run file is read.
    if (aBlockSize <= 0.0) throw new IllegalArgumentException("CreatePyramidTop : Invalid target tile size " + aBlockSize);

    runFiles = loadRunFiles(aRunListPath, aRunsFolder);

    fileReaders = new ArrayList<StandardProviderMR>();
    pointCloudsNotFound = new ArrayList<String>();
    pointCount = 0;

    for (String runPath : runFiles)
    {
      String pointCloudPath;

      if (!FileSystem.exists(pointCloudPath = FileSystem.getSiblingFile(runPath, "pointcloud/point_cloud.opc")))
      {
        pointCloudsNotFound.add(pointCloudPath);
      }
      else
      {
        PointCloudReaderMR runReader;
        int sourceLevelIndex;
        long levelPointCount;

        // The CRS and scale come from the first point cloud found only. They are then used for
        // every other run and for the target file.
        if (crs == null)
        {
          crs = DataSetCRS.getResourceCRS(pointCloudPath);

          // For geographic coordinates, cell sizes in degrees are turned into approximate metres
          // at about 111111.1 m per degree (10,000,000 m / 90°). For example, a 0.0001° cell
          // compares as about 11.1 against the block size.
          if (CRS.getCRS(crs).isGeoGraphic()) crsScale = 111111.11111111111;
        }

        runReader = OPCFile.createReader(pointCloudPath, null);

        for (int levelIndex = 0; levelIndex < runReader.getLevelCount(); levelIndex++)
        {
          Message.print("CreatePyramidTop", "Level " + levelIndex +
            " grid size " + crsScale * runReader.getLevelTileGrid(levelIndex).getCellSizeX() + ", points " + runReader.getLevelPointCount(levelIndex));
        }

        // The level is chosen separately for each run, so runs with different level grids can
        // contribute different level indexes.
        sourceLevelIndex = findClosestLevelIndex(runReader, crsScale, aBlockSize);
        levelPointCount = runReader.getLevelPointCount(sourceLevelIndex);
        pointCount += levelPointCount;

        Message.print("CreatePyramidTop", "Source level " + sourceLevelIndex + ", " + levelPointCount + " points (run " + fileReaders.size() + ")");

        // The readers must stay open until writeFile has consumed the group provider. They are
        // closed only after the write.
        fileReaders.add(new StandardProviderMR(runReader, true, sourceLevelIndex, ReadRequest.READ_ALL));
      }
    }

    Message.print("CreatePyramidTop", "Total source point count is " + pointCount);

    Message.print("CreatePyramidTop", "Pointcloud files not found: " + pointCloudsNotFound.size());

    for (String toNotFound : pointCloudsNotFound)
    {
      Message.print("CreatePyramidTop", "Pointcloud file not found in run: " + toNotFound);
    }


    // Merge all runs into virtual point cloud

    runProviders = fileReaders.toArray(new PointCloudProvider[0]);
    provider = new GroupProvider(runProviders, false);

    // Insert level to the desired cell size and build pyramid to top

    properties = new Properties();
    // The block size is passed as its decimal string form, e.g. 25.0 becomes "25.0".
    properties.setProperty("block.size", "" + aBlockSize);

    properties.setProperty("density.filter.threshold", "1");

    // Colour, intensity and GPS time are not written to the target file.
    properties.setProperty("write.attribute." + StandardAttributes.COLOR.getName(), "false");
    properties.setProperty("write.attribute." + StandardAttributes.INTENSITY.getName(), "false");
    properties.setProperty("write.attribute." + StandardAttributes.GPS_TIME.getName(), "false");

    OPCFile.writeFile(aTargetFile, crs, provider, properties, null);

    // This runs only after writeFile returns, because the group provider reads from these readers
    // while the target is written.
    for (StandardProviderMR runProvider : fileReaders)
    {
      runProvider.close();
    }
  }

  /**
   * Merge the panorama location datasets of all runs into the target dataset
   * @param aRunListPath path of a file containing four lines per run, the third of which is the resource identifier
   * @param aRunsFolder folder containing all runs
   * @param aTargetFile target dataset file name
   * @throws Exception in case of error
   */
  private static void buildPanoramaDataSet(final String aRunListPath, final String aRunsFolder,
    final String aTargetFile) throws Exception
  {
    ArrayList<String> runFiles;
    ArrayList<String> locationsNotFound;
    ArrayList<MemoryDataSet> fileDataSets;
    MemoryDataSet runDataSet;
    long pointCount;
    DataSet[] runDataSets;
    long[] runModelIds;
    MergedModel mergedModel;
    MergedDataSet mergedDataSet;
    StatusList status;
    I_OrbitClient client;
    I_DataSet dataSet;

    // The run list is read and resolved again here, independently of buildPointCloudPyramid.
    runFiles = loadRunFiles(aRunListPath, aRunsFolder);

    pointCount = 0;

    fileDataSets = new ArrayList<MemoryDataSet>();
    locationsNotFound = new ArrayList<String>();

    for (String runPath : runFiles)
    {
      String locationsPath;

      // A run without a locations dataset is only reported and left out of the merge.
      if (!FileSystem.exists(locationsPath = FileSystem.getSiblingFile(runPath, "panorama1/locations.ovt")))
      {
        locationsNotFound.add(locationsPath);
      }
      else
      {
        runDataSet = MemoryDataSet.loadFile(locationsPath);
        fileDataSets.add(runDataSet);

        pointCount += runDataSet.getObjectCount();

        Message.print("CreatePyramidTop", "Source file " +  locationsPath + ", " + runDataSet.getObjectCount() + " points," + pointCount + " total (run " + fileDataSets.size() + ")");
      }
    }

    Message.print("CreatePyramidTop", "Files not found: " + locationsNotFound.size());

    for (String toNotFound : locationsNotFound)
    {
      Message.print("CreatePyramidTop", "File not found in run: " + toNotFound);
    }

    // Merge all datasets into virtual dataset

    runDataSets = new DataSet[fileDataSets.size()];

    for (int dataSetIndex = 0; dataSetIndex < fileDataSets.size(); dataSetIndex++)
    {
      runDataSets[dataSetIndex] = fileDataSets.get(dataSetIndex);
    }

    runModelIds = new long[fileDataSets.size()];

    for (int dataSetIndex = 0; dataSetIndex < fileDataSets.size(); dataSetIndex++)
    {
      // Only the first model of each run dataset takes part in the merge. The arrays are
      // index-aligned with runDataSets.
      runModelIds[dataSetIndex] = fileDataSets.get(dataSetIndex).getFirstModel().getId();
    }

    // The merged result is a single model with id 1 that spans all run datasets.
    mergedModel = new MergedModel(1L, runDataSets, runModelIds);

    mergedDataSet = new MergedDataSet(new DataSetDescription(aTargetFile), DataSetPermissions.FULL, new MergedModel[] {mergedModel}, null);

    Message.print("CreatePyramidTop", "Saving target dataset '" + aTargetFile + "'");

    status = new StatusList();

    client = OrbitClientFactory.create();
    client.open();

    // The target is opened through a client and its content is replaced by the merged dataset.
    dataSet = client.openDataSet(aTargetFile);

    ((DataSet) dataSet).setContent(mergedDataSet, false, status);

    client.close();

    Message.print("CreatePyramidTop", "Saved target dataset");
  }

  /**
   * Create a pyramid top
   * @param args command line arguments
   */
  public static void main(final String[] args)
  {
    try
    {
      Arguments arguments;
      String runListFilePath;
      String runsFolder;
      String targetFile;
      String blockSizeString;

      arguments = new Arguments(args);

      Start.init(arguments);

      runListFilePath = arguments.getValue("runList");
      runsFolder = arguments.getValue("sourceDir");
      targetFile = arguments.getValue("targetFile");
      blockSizeString = arguments.getValue("blockSize");

      // The target extension selects the operation. blockSize is parsed only for .opc, and a parse
      // failure ends in exit code 1. Any other extension does nothing and still exits with 0.
      if (targetFile.endsWith(".opc")) buildPointCloudPyramid(runListFilePath, runsFolder, targetFile, Double.parseDouble(blockSizeString));
      else if (targetFile.endsWith(".ovt") || targetFile.endsWith(".ovf")) buildPanoramaDataSet(runListFilePath, runsFolder, targetFile);

      Start.exit(0);
    }
    catch (Exception anyException)
    {
      // Every exception from either build ends here with exit code 1.
      Message.printError("CreatePyramidTop", anyException, "Error");
      Start.exit(1);
    }
  }
}
