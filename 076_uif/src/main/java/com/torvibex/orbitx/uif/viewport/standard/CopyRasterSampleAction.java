/*
 * Reads the raw raster sample values under a screen point of a viewport and puts them on the
 * clipboard as space-separated text. canCopySample checks that the dataset selected in the
 * desktop's dataset list names an existing file accepted by a raster-capable image format.
 * copySampleValue repeats those checks, maps the screen point to view coordinates, transforms them
 * into the dataset CRS and inverts the image georeference to find a pixel, then reads every band
 * of that pixel. The list of raster formats is built on first use and kept in a static field
 * shared by both methods.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

/**
 * This utility class allows to copy raster sample values.
 * 
 */
public final class CopyRasterSampleAction {
    /**
     * The list of raster formats.
     */
    private static ImageFormat[] rasterFormats = null;

    /**
     * Avoids external creation of instances.
     */
    private CopyRasterSampleAction() {
    }

    /**
     * Returns true if the file is a raster file.
     */
    private static boolean isRasterFile(String fileName) {
        // The raster-capable formats are gathered on the first call and cached, so later calls go
        // straight to the file-name test.
        if (rasterFormats == null) {
            ArrayList<ImageFormat> list = new ArrayList<ImageFormat>();
            for (ImageFormat format : ImageReadManager.getAllFormats()) {
                if (format.supportsRaster()) {
                    list.add(format);
                }
            }
            // An empty list still yields a zero-length array, so the cache is not rebuilt and
            // every file name is then rejected.
            rasterFormats = list.toArray(new ImageFormat[0]);
        }
        // Only the name is tested here; whether the file exists is checked separately by both
        // callers.
        for (ImageFormat format : rasterFormats) {
            if (format.acceptsFile(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the selected dataset on the viewport is a raster.
     *
     * @param viewportComponent ViewportComponent to validate.
     * @return TRUE if the DataSet on the viewport is a raster or false if not.
     **/
    static boolean canCopySample(I_ViewportComponent viewportComponent) {
        // Get the desktop
        ViewportFunctionManager manager = viewportComponent.getFunctionManager();
        // Each link from function manager to selected item may be missing, and any null means
        // there is nothing to sample, so the answer is false rather than an exception.
        if (manager == null) {
            return false;
        }
        UIFApplication application = manager.getApplication();
        if (application == null) {
            return false;
        }
        UIFDesktop desktop = application.getDesktop();
        if (desktop == null) {
            return false;
        }
        // Get the list of datasets
        DataSetList datasets = desktop.getDataSetList();
        if (datasets == null) {
            return false;
        }
        // Get the selected dataset
        DataSetListItem item = datasets.getSelected();
        if (item == null) {
            return false;
        }
        // Ensure that the dataset name is a valid raster file
        String fileName = item.getDataSetName();
        // The dataset name is used as a file path: it must both match a raster format and exist on
        // disk.
        if (isRasterFile(fileName) == false) {
            return false;
        }
        if (new File(fileName).exists() == false) {
            return false;
        }
        return true;
    }

    /**
     * Makes the copy action.
     */
    public static void copySampleValue(I_ViewportComponent viewportComponent, int screenX, int screenY) {
        try {
            Message.print("CopyRasterSampleAction", "Copying raster sample value");
            // Get the desktop
            UIFDesktop desktop = viewportComponent.getFunctionManager().getApplication().getDesktop();
            if (desktop == null) {
                Message.printWarning("CopyRasterSampleAction", "No desktop");
                return;
            }
            // Get the list of datasets
            DataSetList datasets = desktop.getDataSetList();
            if (datasets == null) {
                Message.printWarning("CopyRasterSampleAction", "No dataset list");
                return;
            }
            // Get the selected dataset
            DataSetListItem item = datasets.getSelected();
            if (item == null) {
                Message.printWarning("CopyRasterSampleAction", "No selected dataset");
                return;
            }
            // Get the dataset
            I_DataSet dataSet = item.getDataSet();
            if (dataSet == null) {
                Message.printWarning("CopyRasterSampleAction", "No dataset");
                return;
            }
            // Without a dataset CRS the map coordinate cannot be transformed into raster space.
            if (dataSet.getDataSetDescription().getCRS() == null) {
                Message.printWarning("CopyRasterSampleAction", "No dataset CRS");
                return;
            }
            // Ensure that the dataset name is a valid raster file
            String fileName = item.getDataSetName();
            Message.print("CopyRasterSampleAction", "The raster dataset is '" + fileName + "'");
            if (isRasterFile(fileName) == false) {
                Message.printWarning("CopyRasterSampleAction", "Not a raster dataset");
                return;
            }
            if (new File(fileName).exists() == false) {
                Message.printWarning("CopyRasterSampleAction", "Raster dataset file not found");
                return;
            }
            // Next the screen point is converted by the transform manager into 2D system
            // coordinates and tagged with the view's CRS, then transformed into the dataset's CRS.
            Message.print("CopyRasterSampleAction", "The raster CRS is '" + dataSet.getDataSetDescription().getCRS() + "'");
            // Now compute the CRS position, using the view definition
            CRSCoordinate mapCoordinate = new CRSCoordinate(viewportComponent.getViewDefinition().getCRS(),
                    viewportComponent.getFunctionManager().getTransformManager().toSystem2D(new Point2D.Double(screenX, screenY)));
            Message.print("CopyRasterSampleAction", "Requested map raster position " + mapCoordinate);
            // Now transform the coordinate
            CRSCoordinate rasterCoordinate = mapCoordinate.transformTo(dataSet.getDataSetDescription().getCRS());
            Message.print("CopyRasterSampleAction", "Requested dataset raster position " + rasterCoordinate);
            // Open the image
            FileImage image = new FileImage(fileName);
            // The special samples from the color model are passed to getPixel below when the pixel
            // is read.
            SpecialSamples specialSamples = image.getColorModel().getSpecialSamples();
            Message.print("CopyRasterSampleAction", "The raster image size is " + image.getWidth() + "x" + image.getHeight());
            // Compute the geo transform
            AffineTransform geoTransform = GeoreferenceFile.read(fileName);
            // A transform read by GeoreferenceFile takes precedence; the image's own geo transform
            // is used only when that returns null.
            if (geoTransform == null) {
                geoTransform = image.getGeoTransform();
            }
            // With neither source the pixel cannot be located, so the image is closed before
            // returning.
            if (geoTransform == null) {
                image.close(true);
                Message.printWarning("CopyRasterSampleAction", "No georeference");
                return;
            }
            Point2D.Double ptSrc = new Point2D.Double(rasterCoordinate.getCoordinate().getX(), rasterCoordinate.getCoordinate().getY());
            // The geo transform maps pixel positions to dataset coordinates, so its inverse turns
            // the dataset-CRS point into a pixel position; createInverse throws if the transform
            // cannot be inverted, which ends in the catch below.
            AffineTransform geoTransform2 = geoTransform.createInverse();
            Point2D.Double ptDst = new Point2D.Double();            
            geoTransform2.transform(ptSrc, ptDst);
            Message.print("CopyRasterSampleAction", "The pixel position is " + ptDst);
            // Check if the position is inside the image
            int x = (int) ptDst.x;
            int y = (int) ptDst.y;                                           
            // Valid pixels run from 0 to width-1 and from 0 to height-1; anything else closes the
            // image and stops.
            if (x < 0 || y < 0 || x >= (image.getWidth()) || y >= (image.getHeight())) {
                image.close(true);
                Message.printWarning("CopyRasterSampleAction", "Outside image area");
                return;
            }
            // Get the value
            ImageSampleRaster rasterBand = image.grab(x, y, 1, 1);            
            // The one-by-one grab holds only the target pixel, so the cursor sits at its local
            // origin (0, 0).
            RasterCursor cursor = rasterBand.createCursor();            
            cursor.setPosition(0, 0);
            // One SampleValue per band, starting at 0.0 and filled in by getPixel.
            SampleValue[] sampleValue = image.getSampleModel().createPixel(0.0);
            rasterBand.getPixel(cursor, sampleValue, specialSamples);
            for (int index = 0; index < sampleValue.length; index++) {
                Message.print("CopyRasterSampleAction", "The raster sample " + index + " is " + sampleValue[index].getValue() + " (" + sampleValue[index].getTypeDescription() + ")");
            }
            // The image is released before the clipboard write, since the sample values have
            // already been read into the array.
            image.close(true);
            // Write value to clipboard
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < sampleValue.length; index++) {
                if (index > 0) {
                    buffer.append(" ");
                }
                buffer.append("" + sampleValue[index].getValue());
            }
            ClipboardUtil.setString(buffer.toString());
        } catch (Exception e) {
            // Any exception, including a null manager or application in the lookup chain or a
            // failure in CRS transformation or file reading, is logged here; an exception before
            // the clipboard write leaves the clipboard as it was.
            Message.printError("CopyRasterSampleAction", e, "Error while copying sample value");
        }
    }
}
