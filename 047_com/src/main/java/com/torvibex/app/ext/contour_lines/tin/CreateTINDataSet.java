package com.torvibex.app.ext.contour_lines.tin;

import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.tool.tin.CreateTIN;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;

/**
 * Run the TIN creation that will be displayed as contour lines.
 */
public final class CreateTINDataSet {

    /**
     * Path of the point cloud file.
     */
    private String pointCloudPath;

    /**
     * CRS of the point cloud data set.
     */
    private String pointCloudCrs;

    /**
     * CRS of the output.
     */
    private String outputCrs;

    /**
     * Constructor.
     * @param pointCloudPath path of the point cloud file.
     * @param pointCloudCrs CRS of the point cloud data set.
     * @param outputCrs CRS of the output.
     */
    public CreateTINDataSet(final String pointCloudPath, final String pointCloudCrs, final String outputCrs) {
        this.pointCloudPath = pointCloudPath;
        this.pointCloudCrs = pointCloudCrs;
        this.outputCrs = outputCrs;
    }

    /**
     * Create the TIN.
     * @param output output file.
     * @param monitor monitor used to display the state of the process.
     * @return raster image, or null if the creation failed.
     */
    public RasterImage createTIN(final String output, final DefaultProgressMonitor monitor) {
        
        // Stays null if any step below throws, so callers must handle null rather than an
        // exception.
        RasterImage image = null;
        try {
            Message.print("CreateTINDataSet", "Creating TIN dataset");
            Message.print("CreateTINDataSet", "Pointcloud file is '" + pointCloudPath + "'");
            Message.print("CreateTINDataSet", "Pointcloud CRS is '" + pointCloudCrs + "'");
            // The reader is cast to PointCloudReaderMR; any other reader type throws
            // ClassCastException, which is caught below and yields null.
            PointCloudReaderMR pointCloud = (PointCloudReaderMR) OPCFile.createReader(pointCloudPath);
            Message.print("CreateTINDataSet", "Pointcloud is " + pointCloud);
            Message.print("CreateTINDataSet", "TIN Output file is '" + output + "'");
            Message.print("CreateTINDataSet", "Output CRS is '" + outputCrs + "'");
            // Pixel size, sampling flag and missing value are fixed here, not passed in, and are
            // logged before use.
            double pixelSize = .5;
            Message.print("CreateTINDataSet", "Pixelsize is " + pixelSize);
            boolean sample = false;
            Message.print("CreateTINDataSet", "Top/bottom sample? " + sample);
            // Raster cells with no derived value receive -9999.
            double missingValue = -9999;
            Message.print("CreateTINDataSet", "Missing sample value is " + missingValue);
            image = CreateTIN.createRaster(pointCloud, pointCloudCrs, null, output, outputCrs, pixelSize, sample, missingValue,
                    1.0, true, monitor);
        } catch(Exception ex) {
            // Any Exception, including a failed cast or read, is logged here and not rethrown.
            Message.printError("CreateTINDataSet", ex, "Error while creating TIN");
        }
        
        return image;
    }
}
