/*
 * Builds a DEMFile from a properties file that describes a height raster. It reads the properties,
 * then opens the raster they name, relative to the properties file's folder. The georeference
 * comes from a georeference file for the raster if one is read, otherwise from the raster itself,
 * and the sample range and invalid value fall back to other sources when missing. Before
 * returning, it loads every tile of the last level, the coarsest, so that level can answer without
 * a later load.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Properties;

/**
 * This class is used to read one DEM file from a specific location
 *
 */
public final class DEMReader {
    private DEMReader() { }

    /**
     * Blocks on each asynchronous read. Returns null when no properties are obtained; parse, open
     * and load exceptions propagate to the caller.
     */
    public static DEM readFile(String filePath, CRSSpatialBounds clip) throws Exception {
        Message.print("DEMReader", "Reading DEM '" + filePath + "' with clip " + clip);

       Properties properties = Resources.
                getPropertiesAsync(filePath).waitFor();

        if (properties == null)
            return null;

        Message.print("DEMReader", "Reading DEM properties " + properties);

        // What height value ranges are valid?
        String heightValueMin = Strings.trim(properties.getProperty("height.value.min", ""));
        // A missing or blank value becomes null, and a non-numeric value throws
        // NumberFormatException.
        Double minValue = Strings.getLength(heightValueMin) == 0 ? null : Double.valueOf(heightValueMin);
        Message.print("DEMReader", "Valid min height is " + minValue);

        String heightValueMax = Strings.trim(properties.getProperty("height.value.max", ""));
        Double maxValue = Strings.getLength(heightValueMax) == 0 ? null : Double.valueOf(heightValueMax);
        Message.print("DEMReader", "Valid max height is " + maxValue);

        // What is the ground height?
        String groundHeightText = Strings.trim(properties.getProperty("height.ground", ""));
        // The ground height defaults to 0.0 when it is not given.
        double groundHeight = Strings.getLength(groundHeightText) == 0 ? 0.0 : Double.parseDouble(groundHeightText);
        Message.print("DEMReader", "Ground height is " + groundHeight);

        // What is the coordinate system?
        String crs = Strings.trim(properties.getProperty("crs", ""));

        Message.print("DEMReader", "CRS is '" + crs + "'");

        // Raster file name?
        String rasterFileName = Strings.trim(properties.getProperty("height.raster.file", ""));
        // The raster name is resolved against the properties file's folder, so dir/site.properties
        // with height.raster.file=site.tif gives dir/site.tif.
        String rasterFilePath = FileSystem.getParentFile(filePath) + "/" + rasterFileName;

        Message.print("DEMReader", "Opening raster file '" + rasterFilePath + "'");

        // Open raster file
        TiledImageSet imageSet = TiledImageFactory.getImageReader(rasterFilePath);
        // The set returned by the open call replaces the reader, and all further reads use it.
        imageSet = imageSet.openFileAsync(rasterFilePath).waitFor();
        TiledImage data = imageSet.getTiledImage(0);

        Message.print("DEMReader", "Opened raster file " + data.getWidth() + "x" + data.getHeight());

        AffineTransform geoTransform =
                GeoreferenceFile.readAsync(rasterFilePath).waitFor();

        // Georeference read for the raster path takes precedence; the raster's own transform is
        // the fallback.
        if (geoTransform == null)
            geoTransform = data.getGeoTransform();

        Message.print("DEMReader", "Found georeference " + geoTransform);

        double[] minMaxRasterSample = imageSet.getMinMaxRasterSample();
        // Without stored min-max samples, the range comes from the properties; if either property
        // is absent, unboxing the null Double throws NullPointerException.
        if (minMaxRasterSample == null) {
            Message.print("DEMReader", "File does not contain min-max samples");

            minMaxRasterSample = new double[2];

            minMaxRasterSample[0] = minValue;
            minMaxRasterSample[1] = maxValue;
        }

        Point2D.Double sampleRange = new Point2D.Double(minMaxRasterSample[0], minMaxRasterSample[1]);

        Message.print("DEMReader", "The sample range is " +
                sampleRange.getX() + " to " + sampleRange.getY());

        // The invalid value is tried in order: the raster's missing value, then its background,
        // then -9999.0.
        Double invalidSampleV = imageSet.getRasterMissingValue();
        if (invalidSampleV == null)
            invalidSampleV = imageSet.getRasterBackground();

        if (invalidSampleV == null)
            invalidSampleV = -9999.0;

        Message.print("DEMReader", "The invalid sample value is " + invalidSampleV);

        // The constructor throws if the georeference has any shear.
        DEMFile demFile =
                new DEMFile(imageSet, crs, geoTransform,
                        invalidSampleV.floatValue(), sampleRange, groundHeight);
        // The last level has the largest scale, so it is the smallest image and the cheapest to
        // load in full.
        DEMLevel topLevel = demFile.getLevel(demFile.getLevelCount() - 1);

        Message.print("DEMReader", "Reading top level " + topLevel.getIndex());

        topLevel.loadAllTiles();

        Message.print("DEMReader", "Read (" + topLevel.getImage().getWidth() +
                "," + topLevel.getImage().getHeight() + ") top-level pixels");

        return demFile;
    }

}
