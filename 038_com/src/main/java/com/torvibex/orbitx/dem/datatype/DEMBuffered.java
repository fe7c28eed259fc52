package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.tile.TileDataReader;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.Resources;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Properties;

//==============================================================================
/**
* DEM with buffered height samples.
*/
final class DEMBuffered extends DEM {

   /**
   * The height sample buffer.
   */
   private double[] samples;

   /**
   * Multiresolution levels of the DEM.
   */
   private DEMBuffered[] multiResolution;

   /**
   * Constructor.
   * @param samples The height samples.
   * @param width The buffer width.
   * @param height The buffer height.
   * @param validMin The minimum valid height.
   * @param validMax The maximum valid height.
   * @param min The minimum height value
   * @param max The maximum height value.
   * @param invalidSample The invalid sample value.
   * @param groundHeight The ground height.
   * @param crs The CRS of this DEM.
   * @param geoTransform The geo transform.
   */
   public DEMBuffered(double[] samples, int width, int height, Double validMin, Double validMax,
     double min, double max, float invalidSample, double groundHeight, String crs, AffineTransform geoTransform) {
      super(width, height, validMin, validMax, min, max, invalidSample, groundHeight, crs, geoTransform);
      // Only the first width*height entries are used, read row by row; a longer array is accepted,
      // a shorter one would be indexed past its end.
      if (samples.length<width*height) {
         throw new RuntimeException("DEMBuffered : Invalid DEM buffer size " + samples.length +
           " for (" + width + "x" + height + ")");
      }
      this.samples = samples;
      multiResolution = null;
   }

   //---------------------------------------------------------------------------
   // DEM methods
   //---------------------------------------------------------------------------

   /**
   * Close this DEM.
   */
   @Override
   public final void close() {
   }

   /**
   * Get the height sample value at a raster position.
   * @param column The column.
   * @param row The row.
   * @return The height sample at (column,row).
   */
   public final double getRasterHeightValue(int column, int row) {
      // Row-major index, column fastest. There is no range check here, so callers must keep
      // 0<=column<width and 0<=row<height.
      return samples[(row*width + column)];
   }

   /**
   * Get the height at a CRS coordinate.
   * @param coordinate The CRS coordinate.
   * @param value The height.
   * @param biLinearInterpolation True to perform bi-linear interpolation.
   * @return True for success.
   */
   @Override
   public final boolean getHeightValue(CRSCoordinate coordinate, MDouble value, boolean biLinearInterpolation) {
      if (coordinate==null) {
         return false;
      }
      if (crs==null) {
         return false;
      }

      // Transform coordinate to CRS of this DEM
      if (!crs.equals(coordinate.getCRS())) {
         coordinate = coordinate.transformTo(crs);
      }

      // Transform the geo position to the raster position of the DEM
      Point2D.Double rasterPosition = new Point2D.Double(coordinate.getCoordinate().getX(), coordinate.getCoordinate().getY());
      // AffineTransform allows the same point as source and destination, so the geo position is
      // turned into a raster position in place.
      geoTransformInverse.transform(rasterPosition, rasterPosition);

      // Get the (column,row) raster position
      // and check range
      int column = Numbers.doubleToInt(rasterPosition.x);
      int row = Numbers.doubleToInt(rasterPosition.y);
      // The upper limits are width-1 and height-1, not width and height, because the interpolation
      // also reads column+1 and row+1.
      if (column<0 || row<0 || column>=width-1 || row>=height-1) {
         return false;
      }

      // Use bi-linear interpolation
      double px = rasterPosition.x - column;
      double py = rasterPosition.y - row;
      double qx = 1.0-px;
      double qy = 1.0-py;
      double y0;
      // Any corner equal to the invalid sample fails the whole lookup, so no-data values never mix
      // into the result.
      if ((y0 = getRasterHeightValue(column  , row  ))==invalidSample) {
         return false;
      }
      double y1;
      if ((y1 = getRasterHeightValue(column+1, row  ))==invalidSample) {
         return false;
      }
      double y2;
      if ((y2 = getRasterHeightValue(column+1, row+1))==invalidSample) {
         return false;
      }
      double y3;
      if ((y3 = getRasterHeightValue(column  , row+1))==invalidSample) {
         return false;
      }
      double y = qx*qy*y0 + px*qy*y1 + px*py*y2 + qx*py*y3;

      // The height value must be valid
      if (!isValidHeight(y)) {
         return false;
      }
      value.set(y);
      return true;
   }

   /**
   * Compute and return the intersection of this DEM with a ray.
   * @param crs The CRS of the ray.
   * @param ray The ray.
   * @param biLinearInterpolation True to use bi-linear interpolation.
   * @return The intersection point ;or null if there is no intersection.
   */
   @Override
   public final OPoint3D getRayIntersectionPoint(String crs, OLine3D ray, boolean biLinearInterpolation) {
      // Auxiliary coordinates (created once for performance reasons)
      Coord3dDouble dc  = new Coord3dDouble(0,0,0);
      Coord3dDouble cc0 = new Coord3dDouble(0,0,0);

      // Create CRS transformation
      final CRSTransform crsTransform = new CRSTransform(crs, getCRS());
      OPoint3D ip0 = OPoint3D.create();
      OPoint3D ip1 = OPoint3D.create();
      transformToRaster(crsTransform, getInverseGeoTransform(), ray.getPoint0(), ip0, dc, cc0);
      transformToRaster(crsTransform, getInverseGeoTransform(), ray.getPoint1(), ip1, dc, cc0);
      OLine3D dem = new OLine3D(ip0, ip1, false);

      // Compute the intersection between the line and the multiresolution DEM
      OPoint3D ip = OPoint3D.create();
      // Uses the levels stored by setMultiResolution. A DEMBuffered built directly by the
      // constructor has none until they are set; readBufferedFile always sets them.
      DEMIntersection demIntersection = new DEMIntersection(getMultiResolution(), 1.0);
      if (!demIntersection.intersect(dem, ip)) {
         return null;
      }

      // Transform point from raster coordinates to CRS of ray
      final CRSTransform rayTransform = new CRSTransform(getCRS(), crs);
      AffineTransform rasterToGeo = getGeoTransform();
      // The raster-to-geo affine is applied by hand to x and y only. Z is a height and passes
      // through unchanged before the CRS transform.
      double gx = rasterToGeo.getScaleX()*ip.getX() + rasterToGeo.getShearX()*ip.getY() + rasterToGeo.getTranslateX();
      double gy = rasterToGeo.getShearY()*ip.getX() + rasterToGeo.getScaleY()*ip.getY() + rasterToGeo.getTranslateY();
      double gz = ip.getZ();
      dc.setX(gx);
      dc.setY(gy);
      dc.setZ(gz);
      rayTransform.transformTo(dc, cc0);
      ip.setX(cc0.getX());
      ip.setY(cc0.getY());
      ip.setZ(cc0.getZ());
      return ip;
   }

   /**
   * <p>
   * Compute the 3D local bounds of a cell (column,row) of the height raster.
   * The bounds is expressed in the DEM raster coordinates
   * and the Z axis of the constructed bounds is scaled of the passed factor.
   * </p>
   * <p>
   * A factor of 1 indicates that the computed cell bounds is not scaled.
   * The scaling factor is used to observe the terrain surface with a scaled vertical axis
   * resulting in vertical exaggeration.
   * The scaling is done with respect to the ground height of this DEM.
   * </p>
   * @param level The level.
   * @param column The column.
   * @param row The row.
   * @param bounds The resulting bounds of this cell in the DEM raster coordinate space.
   * @param scale The scaling factor (1 turns off scaling).
   * @return True if the bounds is valid ;false to exclude the bounds from processing.
   */
   final boolean computeCellBounds(int level, int column, int row, OBounds3D bounds, double scale) {
      // Clear the bounds
      bounds.clear();

      // Compute the height of the passed cell
      double height = samples[(row*width + column)];

      // Check that the height value is valid
      if (!isValidHeight(height)) {
         return false;
      }

      // Scale the height value as raw height
      if (scale!=1.0) {
         // Exaggerates about the ground height. For example groundHeight 100, height 150 and scale
         // 2 give 200, and a sample at the ground height stays put.
         height = (groundHeight + scale*(height - groundHeight));
      }

      // Define the bounds in the raster coordinate system of the terrain

      int offset = 1<<level;
      bounds.addXYZ(       offset*column,        offset*row, groundHeight);
      bounds.addXYZ(offset*(column + 1), offset*(row + 1), height);
      return true;
   }

   /**
   * Get the multiresolution levels of this DEM.
   * @return The multiresolution levels.
   */
   public final DEMBuffered[] getMultiResolution() {
      return multiResolution;
   }

   /**
   * Set the multiresolution levels of this DEM.
   * @param multiResolution The multiresolution levels.
   */
   final void setMultiResolution(DEMBuffered[] multiResolution) {
      this.multiResolution = multiResolution;
   }

   /**
   * Create a coarser level from this DEM.
   * The resulting DEM is half the size of this one.
   * If the size of this DEM is (1x1), null is returned.
   * If the size of this DEM is (2x2), then a DEM with size (1x1) is returned.
   * @return The coarser DEM;or null if further up-level is not possible.
   */
   private DEMBuffered createCoarserLevel() {
      // The input dem must have a size greater than (1x1)
      if (width==1 && height==1) { // done
         return null;
      }

      // Compute size and geo-transform of the coarser DEM
      int coarserWidth = Numbers.divInt(width + 1, 2);
      int coarserHeight = Numbers.divInt(height + 1, 2);
      double[] coarserSamples = new double[coarserWidth*coarserHeight];

      // Collapse height samples into coarser DEM
      // At the end of the width or height of this DEM the
      // region of the coarser DEM might not be equally covered
      // In that case, only the sub-pixels inside this DEM are considered.
      int index = 0;
      for (int y = 0; y<coarserHeight; y++) {
         for (int x = 0; x<coarserWidth; x++) {
            double sampleValue = 0.0;
            boolean valid = false;

            // Take the highest valid height of the four sub-pixels of the coarser DEM
            // If there are less than 4 valid descendants, an invalid height is not selected unless
            // all the considered descendants are invalid.
            int xx = x<<1;
            int yy = y<<1;
            if (isInsideRaster(xx, yy)) {
               double z = getRasterHeightValue(xx, yy);
               if (isValidHeight(z)) {
                  sampleValue = z;
                  valid = true;
               }
            }
            if (isInsideRaster(xx + 1, yy)) {
               double z = getRasterHeightValue(xx + 1, yy);
               if (isValidHeight(z) && (!valid || z>sampleValue)) {
                  sampleValue = z;
                  valid = true;
               }
            }
            if (isInsideRaster(xx, yy + 1)) {
               double z = getRasterHeightValue(xx, yy + 1);
               if (isValidHeight(z) && (!valid || z>sampleValue)) {
                  sampleValue = z;
                  valid = true;
               }
            }
            if (isInsideRaster(xx + 1, yy + 1)) {
               double z = getRasterHeightValue(xx + 1, yy + 1);
               if (isValidHeight(z) && (!valid || z>sampleValue)) {
                  sampleValue = z;
                  valid = true;
               }
            }

            // If no valid descendant has been found, the invalid height is selected
            if (!valid) {
               // (xx,yy) is always inside this raster, since x<coarserWidth implies 2x<=width-1.
               // It is used so that an all-invalid block keeps an invalid value.
               sampleValue = getRasterHeightValue(xx, yy);
            }
            coarserSamples[index++] = sampleValue;
         }
      }

      // Create the coarser DEM
      AffineTransform coarserTransform = Transforms.copy(geoTransform);
      // scale() concatenates on the right, so one coarse pixel maps to 2x2 fine pixels while pixel
      // (0,0) keeps the same geo origin.
      coarserTransform.scale(2f, 2f);
      return new DEMBuffered(coarserSamples, coarserWidth, coarserHeight,
        validMin, validMax,
        min, max,
        invalidSample,
        groundHeight,
        crs,
        coarserTransform);
   }

   /**
   * Create the DEM multi-resolution levels.
   * The level [0] of the resulting array is this DEM.
   * @return The DEM multi-resolution levels (highest to lowest resolution).
   */
   final DEMBuffered[] createMultiResolutionLevels() {
      ArrayList<DEMBuffered> list = new ArrayList<DEMBuffered>();
      // Level [0] is this DEM itself, not a copy.
      list.add(this);
      Message.print("DEMBuffered", "Creating multi-resolution levels for (" + getRasterWidth() + "," + getRasterHeight() + ")");
      // Ends because every coarser level is smaller until 1x1 returns null. For example 2000x2000
      // yields 12 levels: 2000, 1000, 500, ..., 4, 2, 1.
      for (DEMBuffered dem;;) {
         dem = list.get(list.size() - 1).createCoarserLevel();
         if (dem!=null) {
            Message.print("DEMBuffered",
               "Added multi-resolution level " + list.size() + " (" + dem.getRasterWidth() + "," + dem.getRasterHeight() + ")");
            list.add(dem);
         } else {
            break;
         }
      }
      Message.print("DEMBuffered", "Created " + list.size() + " multi-resolution levels");
      DEMBuffered[] result = list.toArray(new DEMBuffered[0]);
      return result;
   }

   //---------------------------------------------------------------------------
   // Utility methods
   //---------------------------------------------------------------------------

   /**
   * Get a buffered DEM from file.
   * @param fileName The DEM configuration file.
   * @param clipArea A clipping area.
   * @return The buffered DEM ;or null if the configuration is missing or the clip area does not intersect the DEM.
   * @throws Exception if an error occurs.
   */
   public static DEMBuffered readBufferedFile(String fileName, CRSSpatialBounds clipArea) throws Exception {
      // Load the DEM configuration properties from 'fileName'
      // The properties give the name of the file containing the height raster and its geo transform
      Properties properties = Resources.getPropertiesAsync(fileName).waitFor();
      if (properties==null) {
         return null;
      }

      // Get lower and upper bound of the height samples
      // for the DEM to be valid
      String string;
      // An absent or blank bound stays null and means no limit on that side.
      Double validMin = Strings.getLength(string = Strings.trim(properties.getProperty("height.value.min", ""))) ==0 ? null : Double.valueOf(string);
      Double validMax = Strings.getLength(string = Strings.trim(properties.getProperty("height.value.max", ""))) == 0 ? null : Double.valueOf(string);

      // Get the height sample value to replace
      // an invalid height
      Double invalidSample = Strings.getLength(string = Strings.trim(properties.getProperty("missing.samplevalue", ""))) == 0 ? null : Double.valueOf(string);

      // The ground height is defined by the DEM configuration file.
      // If the ground height is not defined in the configuration file,
      // it is computed as the minimum valid height sample
      double groundHeight = 0;
      if (Strings.getLength(string = Strings.trim(properties.getProperty("height.ground", ""))) == 0) {
         // Placeholder only. When height.ground is blank it is replaced after the raster is read
         // by the lowest valid sample.
         groundHeight = 0;
      } else {
         groundHeight = Double.parseDouble(string);
      }

      // Get the raster file name and CRS
      String crs = Strings.trim(properties.getProperty("crs", ""));
      String demFileName = Strings.trim(properties.getProperty("height.raster.file", ""));

      // Open the DEM raster
      String demPath = FileSystem.getParentFile(fileName) + "/" + demFileName;
      TiledImageSet dem = TiledImageFactory.getImageReader(demPath).openFileAsync(demPath).waitFor();
      TiledImage tiledImage = dem.getTiledImage(0);

      // Load the geo-transform either from the high resolution DEM georeference or from the tiled image
      AffineTransform geoTransform = GeoreferenceFile.readAsync(demPath).waitFor();
      if (geoTransform==null) {
         geoTransform = tiledImage.getGeoTransform();
      }

      // Get the DEM area to read
      Message.print("DEMBuffered", "Opened height raster file '" + demPath + "' (" + tiledImage.getWidth() + "x" + tiledImage.getHeight() + ")");
      Message.print("DEMBuffered", "Georeference is " + geoTransform + " (crs " + crs + ")");
      Rectangle pixelArea = new Rectangle(0, 0, tiledImage.getWidth(), tiledImage.getHeight());
      if (clipArea!=null) {
         SpatialBounds bounds = clipArea.transformTo(crs).getBounds();
         AffineTransform inverseGeoTransform = geoTransform.createInverse();
         Point2D.Double p0 = new Point2D.Double(bounds.getMinX(), bounds.getMinY());
         inverseGeoTransform.transform(p0, p0);
         Point2D.Double p1 = new Point2D.Double(bounds.getMaxX(), bounds.getMaxY());
         inverseGeoTransform.transform(p1, p1);
         // The corners are sorted with min and max because the raster Y axis usually runs opposite
         // to the geo Y axis. Floor and ceil keep partially covered pixels.
         int x0 = (int) Math.floor(Math.min(p0.x, p1.x));
         int y0 = (int) Math.floor(Math.min(p0.y, p1.y));
         int x1 = (int) Math.ceil (Math.max(p0.x, p1.x));
         int y1 = (int) Math.ceil (Math.max(p0.y, p1.y));
         Rectangle rect = new Rectangle(x0, y0, x1 - x0, y1 - y0);
         // The clip is limited to the raster extent. An empty result means nothing to read, so
         // null is returned.
         pixelArea = pixelArea.intersection(rect);
         Message.print("DEMBuffered", "The clip pixel area is " + rect);
         if (pixelArea.isEmpty()) {
            Message.print("DEMBuffered", "The clip area " + clipArea + " does not intersect the DEM");
            return null;
         }
      }

      // Get the resolution level at which the height raster is to be loaded.
      // The level 0 chosen if there are at most 2000 rows and columns to load
      // To avoid too big data, downsample the raster as long as there are more than 2000 rows or column to load
      int demWidth = pixelArea.width;
      int demHeight = pixelArea.height;
      int level = 0;
      int x = pixelArea.x;
      int y = pixelArea.y;
      // Halves the area and origin per pyramid level until both sides are at most 2000 or the last
      // level is reached. For example 5000x3000 reads 1250x750 at level 2.
      while ((demWidth>2000 || demHeight>2000) && level<dem.getTiledImageCount() - 1) {
         level++;
         demWidth = Numbers.divInt(demWidth, 2);
         demHeight = Numbers.divInt(demHeight, 2);
         x = Numbers.divInt(x, 2);
         y = Numbers.divInt(y, 2);
      }

      // Load the DEM
      Message.print("DEMBuffered", "Reading (" + demWidth + "," + demHeight + ") pixels at (" + x + "," + y + ") from level " + level);
      double[] heightSamples = new double[demWidth*demHeight];
      int heightCount = 0;

      FloatRaster demRaster = new FloatRaster(StandardModels.SM_RASTER_FLOAT, StandardModels.CM_GRAY, demWidth, demHeight, new float[demWidth*demHeight]);
      TileDataReader.readPixels(dem, dem.getTiledImage(level), new Rectangle(x, y, demWidth, demHeight), demRaster, 0, 0);
      Message.print("DEMBuffered", "Read (" + demWidth + "," + demHeight + ") pixels at (" + x + "," + y + ") from level " + level);

      int localScale = 1<<level;
      // Scale first, then translate, so the offset is in pixels of the chosen level. For example
      // level 2 and x=100 put local column 0 at level-0 column 400.
      geoTransform.scale(localScale, localScale);
      geoTransform.translate(x, y);

      // The min and max valid heights are computed as the minimum and maximum of the valid
      // height samples of the DEM.
      // If the DEM is empty, the minimum and maximum are null.
      int demDataType = demRaster.getSampleModel().getSampleDataType();
      RasterCursor sample = demRaster.createCursor();
      Point2D.Double heightRange = null;

      for (y = 0; y<demHeight; y++) {
         // The cursor is placed at the start of every row and then advanced once per sample after
         // the read.
         sample.setPosition(0, y);
         for (x = 0; x<demWidth; x++) {
            // Get the height sample as double value, depending on the sample data type
            double heightSample = 0.0;
            if (demDataType==108) {
               heightSample = demRaster.getFloat4(sample,0);
            } else if (demDataType==109) {
               heightSample = demRaster.getFloat8(sample,0);
            } else if (demDataType==106 || demDataType==107) {
               heightSample = demRaster.getInt4(sample,0);
            } else if (demDataType==104 || demDataType==105) {
               heightSample = demRaster.getInt2(sample,0);
            } else if (demDataType==102 || demDataType==103) {
               heightSample = demRaster.getInt1(sample,0);
            }

            // Store the height sample
            heightSamples[heightCount++] = heightSample;

            // Check if the height sample is valid
            // If the height sample is valid, compute the height sample range
            sample.next();

            boolean validSample = true;
            // A sample counts as valid only inside the configured bounds; null bounds accept
            // everything.
            if (validMin!=null && heightSample<validMin) {
               validSample = false;
            }
            if (validMax!=null && heightSample>validMax) {
               validSample = false;
            }

            if (validSample) {
               if (heightRange==null) {
                  heightRange = new Point2D.Double(heightSample, heightSample);
               } else if (heightSample<heightRange.x) {
                  heightRange.x = heightSample;
               } else if (heightSample>heightRange.y) {
                  heightRange.y = heightSample;
               }
            }
         }
      }

      // The invalid sample value is the missing value of the raster,
      // else its background value, else -9999
      Double invalidHeightSample;
      // The no-data value comes from the raster's missing value, else its background value, else
      // -9999.
      if ((invalidHeightSample = dem.getRasterMissingValue())==null) {
         if ((invalidHeightSample = dem.getRasterBackground())==null) {
            invalidHeightSample = -9999.0;
         }
      }
      Message.print("DEMBuffered", "The invalid sample value is " + invalidHeightSample);

      // The samples are already copied into heightSamples, so the raster and the file can be
      // closed before the DEM is built.
      demRaster.close();
      dem.closeFile();

      if (heightRange==null) {
         throw new Exception("DEMBuffered : No valid height sample in DEM '" + demPath + "'");
      }

      // If the ground height is not configured, use the minimum valid height sample
      if (Strings.getLength(string)==0) {
         // heightRange.x is the lowest sample accepted by the valid bounds.
         groundHeight = heightRange.x;
      }

      // Log DEM information
      Message.print("DEMBuffered", "Read DEM '" + demFileName + "' (" + demWidth + "," + demHeight + ")");
      Message.print("DEMBuffered", "CRS: " + crs);
      Message.print("DEMBuffered", "GeoTransform: " + geoTransform);
      Message.print("DEMBuffered", "Valid min: " + validMin);
      Message.print("DEMBuffered", "Valid max: " + validMax);
      Message.print("DEMBuffered", "Missing sample: " + invalidSample);
      Message.print("DEMBuffered", "Min: " + heightRange.x);
      Message.print("DEMBuffered", "Max: " + heightRange.y);

      // Create the height buffer
      DEMBuffered heightBuffer = new DEMBuffered(heightSamples,
        demWidth, demHeight,
        validMin, validMax,
        heightRange.x, heightRange.y,
        invalidHeightSample.floatValue(),
        groundHeight,
        crs,
        geoTransform);

      // Create the multi-resolution levels
      heightBuffer.setMultiResolution(heightBuffer.createMultiResolutionLevels());

      return heightBuffer;
   }
}
