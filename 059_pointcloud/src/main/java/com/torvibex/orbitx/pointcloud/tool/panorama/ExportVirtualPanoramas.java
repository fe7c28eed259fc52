/*
 * Renders equirectangular panoramas from a run's point cloud at each photo position in the run's
 * locations dataset, then writes them as image files along with a tab-separated list of names and
 * positions. createVirtualPanoramas loads the locations dataset and builds one local metric render
 * CRS from the first position. It opens the point cloud reader once and calls renderPanorama for
 * every position. renderPanorama reads only the tiles near the anchor, projects each point by
 * azimuth and elevation, and keeps the nearest point per pixel in a depth buffer. main runs the
 * whole process for the run path given as the "file" argument.
 */
package com.torvibex.orbitx.pointcloud.tool.panorama;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;

/**
 * Create panoramas from point cloud data and photo positions
 *
 */
public final class ExportVirtualPanoramas
{
  /**
   * Not used
   */
  private ExportVirtualPanoramas()
  {
  }

  /**
   * Render a panorama from the given point cloud reader
   * @param aReader point cloud reader
   * @param aCloudCRS point cloud CRS
   * @param anAnchorPosition panorama anchor position
   * @param aPhotoCRS position CRS
   * @param aRenderCRS panorama rendering CRS
   * @param aMaximumWidth panorama width, not used (the width is fixed)
   * @param aMaxRadius read radius, not used (the radius is fixed)
   * @return rendered panorama
   * @throws Exception in case of error
   */
  private static BufferedImage renderPanorama(final PointCloudReader aReader, final String aCloudCRS,
    final Coordinate anAnchorPosition, final String aPhotoCRS, final String aRenderCRS, final int aMaximumWidth,
    final double aMaxRadius) throws Exception
  {
    Transform3D cloudTransform;
    OPoint3D absolutePosition;
    Coordinate cloudCenter;
    int canvasWidth;
    int canvasHeight;
    BufferedImage bufferedImage;
    double[] distances;
    long pointCount;
    CloudPointList pointList;
    SpatialBounds readBounds;
    OPoint3D workPoint;
    ReadRequest readRequest;
    int collisionCount;
    int gapCount;
    int pointIndex;
    int xOrigin;
    int yOrigin;
    int xMaximum;
    int yMaximum;

    Coordinate renderCenter;
    double renderRadius;
    TileIndex[] tileList;

    // The anchor is first converted to the cloud CRS so it can serve as the absolute origin of the
    // cloud-to-render transform; cloudCenter is then reassigned in render CRS, and all deltas
    // below are measured from that render-CRS value.
    cloudCenter = CRSTransform.transformCoordinate(anAnchorPosition, aPhotoCRS, aCloudCRS);
    absolutePosition = OPoint3D.fromCoordinateI(cloudCenter);

    cloudTransform = CRSTransform.createTransform3D(aCloudCRS, absolutePosition, aRenderCRS);

    workPoint = OPoint3D.create();

    cloudCenter = CRSTransform.transformCoordinate(anAnchorPosition, aPhotoCRS, aRenderCRS);

    Message.print("ExportVirtualPanoramas", "RENDER CENTER IS " + cloudCenter + " IN CRS " + aRenderCRS);

    renderCenter = cloudCenter;
    renderRadius = 50.0;
    // The read box extends renderRadius (50) in every axis around the centre, so it is a 100-unit
    // cube in render-CRS units.
    readBounds = SpatialBounds.fromCoordinate(renderCenter, renderRadius, renderRadius, renderRadius);

    xOrigin = 0;
    yOrigin = 0;
    // A 4800 x 2400 canvas keeps a 2:1 ratio, so 360 degrees of azimuth and 180 degrees of
    // elevation both get 13.33 pixels per degree.
    xMaximum = 4800;
    yMaximum = 2400;

    canvasWidth = xMaximum - xOrigin;
    canvasHeight = yMaximum - yOrigin;

    bufferedImage = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);

    // Every pixel starts opaque black, so pixels that no point reaches stay black in the output.
    for (int y = 0; y < 2400; y++)
    {
      for (int x = 0; x < 4800; x++)
      {
        bufferedImage.setRGB(x, y, 0xff000000);
      }
    }

    // Depth buffer with one entry per pixel, indexed row-major as x + y * canvasWidth; -1 marks an
    // empty pixel, because real distances are never negative.
    distances = new double[canvasWidth * canvasHeight];

    for (int index = 0; index < canvasWidth * canvasHeight; index++)
    {
      distances[index] = -1.0;
    }

    Message.print("ExportVirtualPanoramas", "Drawing points");

    pointCount = 0;
    collisionCount = 0;

    readRequest = ReadRequest.create(true, false, false, 0);

    // The list is reused for every tile and cleared before each read, so each point is processed
    // exactly once.
    pointList = new CloudPointList(null);

    // The bounds are expressed in render CRS, so both CRS names are passed to let the reader
    // select the cloud tiles that intersect the box.
    tileList = aReader.getTileIndexesBox3D(aCloudCRS, aRenderCRS, readBounds, 0.0);

    for (TileIndex readTile : tileList)
    {
      int pointX;
      int pointY;

      pointList.clear();

      aReader.readTilePoints(readTile, readRequest, pointList);

      for (CloudPoint readPoint : pointList.getList())
      {
        pointCount++;

        workPoint.setX(readPoint.getX());
        workPoint.setY(readPoint.getY());
        workPoint.setZ(readPoint.getZ());

        // Transforms in place from cloud CRS to render CRS, so the deltas below are in render
        // units.
        cloudTransform.transform(workPoint, workPoint);

        double deltaX = workPoint.getX() - cloudCenter.getX();
        double deltaY = workPoint.getY() - cloudCenter.getY();
        double deltaZ = workPoint.getZ() - cloudCenter.getZ();

        // Equirectangular projection: azimuth to x, elevation to y
        pointX = (canvasWidth / 2) + (int) Math.round((canvasWidth / 2.0) * Math.atan2(deltaX, deltaY) / Math.PI);
        // atan2(deltaX, deltaY) measures azimuth from +Y toward +X. For example, deltaX=10 and
        // deltaY=0 gives pi/2, so pointX = 2400 + 1200 = 3600. A point due -Y gives pi and maps to
        // 4800, which this clamp pulls back to 4799.
        if (pointX < xOrigin) pointX = xOrigin;
        else if (pointX >= xMaximum) pointX = xMaximum - 1;

        // Elevation lies in [-pi/2, pi/2] and is scaled to +/-1200, then subtracted so that up is
        // at the top. A point 45 degrees up lands at row 600, straight up at row 0, and straight
        // down at row 2400, which is clamped to 2399.
        pointY = (canvasHeight / 2) - (int) Math.round(((canvasHeight / 2.0) * Math.atan2(deltaZ, Math.sqrt(deltaX * deltaX + deltaY * deltaY)) / (Math.PI / 2.0)));
        if (pointY < yOrigin) pointY = yOrigin;
        else if (pointY >= yMaximum) pointY = yMaximum - 1;

        double newDistance;
        double oldDistance;

        pointIndex = (pointX) + pointY * canvasWidth;

        // This is the full 3D distance, so depth ordering uses true range rather than horizontal
        // distance alone.
        newDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

        oldDistance = distances[pointIndex];

        // A collision is counted whenever a pixel already holds a point, whether or not the new
        // point replaces it.
        if (oldDistance != -1.0)
        {
          collisionCount++;
        }

        // Keep the point closest to the panorama center
        if (oldDistance == -1.0 || newDistance < oldDistance)
        {
          distances[pointIndex] = newDistance;

          // The point colour is written as the pixel's packed int value; the distance is updated
          // first so later points compare against this one.
          bufferedImage.setRGB(pointX, pointY, readPoint.getColor());
        }
      }
    }

    Message.print("ExportVirtualPanoramas", "Drawn " + pointCount + " points");
    Message.print("ExportVirtualPanoramas", "Found " + collisionCount + " collisions");

    // Gaps are pixels that no point reached; they keep the black fill.
    gapCount = 0;
    for (int index = 0; index < canvasWidth * canvasHeight; index++)
    {
      if (distances[index] == -1.0) gapCount++;
    }

    Message.print("ExportVirtualPanoramas", "Found " + gapCount + " remaining gaps for " + (canvasWidth * canvasHeight) + " pixels");

    return bufferedImage;
  }

  /**
   * Create a panorama for each position of the given run, for which a point cloud is available.
   * <p>
   * Panorama images are saved in the vpanorama folder next to the locations dataset with photo position name + ".omi"
   * <br>
   * Panorama names and positions are saved in a virtual_panoramas.csv file next to the locations dataset.
   * </p>
   * @param aRunPath run resource path
   * @param aMonitor progress monitor, may be null
   * @return true if any panorama has been created
   * @throws Exception in case of error
   */
  public static boolean createVirtualPanoramas(final String aRunPath, final ProgressMonitor aMonitor) throws Exception
  {
    String photoCRS;
    MemoryDataSet dataSet;
    String dataSetPath;
    String pointCloudPath;
    Model model;
    BufferedWriter writer;
    String panoramaCRS;
    int objectCount;
    String panoramaPath;
    PointCloudReader pointCloudReader;
    String pointCloudCRS;
    BufferedImage panorama;
    String panoramaName;
    File directory;

    Message.print("ExportVirtualPanoramas", "Creating virtual panoramas for run '" + aRunPath + "'");

    dataSetPath = FileSystem.getSiblingFile(aRunPath, "panorama1/locations.ovt");

    dataSet = MemoryDataSet.loadFile(dataSetPath);
    model = dataSet.getFirstModel();

    // The render CRS is a local metric plane anchored at the first coordinate of object 0, so the
    // model must hold at least one object. All panoramas of the run share this one plane.
    panoramaCRS = LocalGeoGraphicPlane.createMetricCRS(photoCRS = DataSetCRS.getResourceCRS(dataSetPath), model.getObject(0).getSpatialObject().listCoordinates()[0]);

    pointCloudPath = FileSystem.getSiblingFile(aRunPath, "pointcloud/point_cloud.opc");
    // One reader serves every panorama of the run and is closed after the loop.
    pointCloudReader = StandardReaders.getReader(pointCloudPath);
    pointCloudCRS = DataSetCRS.getResourceCRS(pointCloudPath);

    Message.print("ExportVirtualPanoramas", "Photo positions CRS is '" + photoCRS + "'");
    Message.print("ExportVirtualPanoramas", "Panorama render CRS is '" + panoramaCRS + "'");
    Message.print("ExportVirtualPanoramas", "Pointcloud CRS is '" + pointCloudCRS + "'");

    directory = new File(FileSystem.getSiblingFile(dataSetPath, "vpanorama"));

    // The vpanorama folder must exist before ImageWriteManager writes the .omi files into it.
    if (!directory.exists()) directory.mkdirs();

    // The listing file is derived from the dataset path; its columns are tab-separated, and each
    // position gets one row in loop order.
    panoramaPath = FileSystem.replaceExtension(dataSetPath, "virtual_panoramas.csv");

    writer = new BufferedWriter(new TrackedFileWriter(panoramaPath), 16 * 1024);
    writer.write("Name\tX\tY\tZ\tPan\tTilt\tRoll");
    writer.newLine();

    boolean hasCreatedAny = false;

    objectCount = model.getObjectCount();

    Message.print("ExportVirtualPanoramas", "Found " + objectCount + " photo positions");

    // The task runs from 0 to objectCount, and positions are reported as objectIndex + 1, so the
    // last position reaches objectCount.
    if (aMonitor != null) aMonitor.newTask("Creating panoramas", 0.0, objectCount);

    for (int objectIndex = 0; objectIndex < objectCount; objectIndex++)
    {
      SpatialInformationObject photoFeature;
      Coordinate photoCoordinate;
      String photoName;

      // Cancellation is checked before each position. Breaking out keeps the images and rows
      // already written, and the writer is still closed below.
      if (aMonitor != null && aMonitor.shouldCancel())
      {
        Message.printWarning("ExportVirtualPanoramas", "Creating panoramas cancelled by user");
        break;
      }

      if (aMonitor != null) aMonitor.positionWithMessage(objectIndex + 1, "Creating panoramas " + (objectIndex + 1) + "/" + objectCount);

      photoFeature = model.getObject(objectIndex);
      photoCoordinate = photoFeature.getSpatialObject().listCoordinates()[0];

      // A missing photo id attribute becomes an empty string, and the next step replaces it with
      // the index; for example, object 7 without an id is written as 7.omi.
      if ((photoName = (String) photoFeature.getNamedAttributeValue(dataSet, model.getDefinition(), "Attributes", PhotoAttributes.PHOTO_ID.getName())) == null) photoName = "";

      // If photo name is not defined, use the position index

      if (photoName.length() == 0) photoName = "" + objectIndex;

      Message.print("ExportVirtualPanoramas", "Creating panorama '" + photoName + "'");

      //
      // Create panorama from point cloud and position
      //

      panorama = renderPanorama(pointCloudReader, pointCloudCRS, photoCoordinate, photoCRS, panoramaCRS, 4800, 50.0);

      // Panoramas with the same photo name map to the same path, so a later one overwrites an
      // earlier one.
      panoramaPath = FileSystem.getSiblingFile(dataSetPath, "vpanorama/" + photoName + ".omi");

      panoramaName = FileSystem.getName(panoramaPath, true);

      Message.print("ExportVirtualPanoramas", "Writing panorama file '" + panoramaPath + "'");

      ImageWriteManager.write(panoramaPath, panorama);

      //
      // Save panorama name and actual position
      //

      OPoint3D actualOrientation = new OPoint3D(0, 0, 0, false);

      // Pan, tilt and roll are always written as 0. X, Y and Z are the position in the photo CRS,
      // not in the render CRS.
      writer.write(panoramaName + "\t" + photoCoordinate.getX() + "\t" + photoCoordinate.getY() + "\t" + photoCoordinate.getZ() + "\t" + actualOrientation.getX() + "\t" + actualOrientation.getY() + "\t" + actualOrientation.getZ());
      writer.newLine();

      // This stays false only if the model has no objects or cancellation happens before the first
      // panorama.
      hasCreatedAny = true;
    }

    pointCloudReader.close();
    writer.close();

    return hasCreatedAny;
  }

  /**
   * Create virtual panoramas from a run resource path
   * @param args command line arguments
   */
  public static void main(final String[] args)
  {
    try
    {
      Arguments arguments;
      String runPath;

      arguments = new Arguments(args);

      Start.init(args);

      // The "file" argument is the run resource path. With a null monitor there is no progress
      // reporting and no cancellation.
      runPath = arguments.getValue("file");

      createVirtualPanoramas(runPath, null);

      Start.exit(0);
    }
    catch (Exception anyException)
    {
      // Any failure is reported and the process exits with status 1; success exits with 0 above.
      Message.printError("ExportVirtualPanoramas", anyException, "Error");
      Start.exit(1);
    }
  }
}
