/*
 * Command-line tool that clips a georeferenced image to the spatial bounds of a data set file. The
 * bounds are in world coordinates, so they go through the inverse of the source's georeference
 * transform to become pixel coordinates, which are then widened to whole pixels. The clipping, the
 * translated georeference and the two writes then follow the same path as the pixel-box variant.
 * The process exits with 0 on success, or with 1 after any exception.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.images.ClippedImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Properties;

public final class ClipImage2 {
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            LicenseManager.assertInhouse();
            String source = arguments.getValue("source");
            String target = arguments.getValue("target");
            String clip = arguments.getValue("clip");
            SpatialBounds bounds = MemoryDataSet.loadFile(clip).getBounds();
            AffineTransform geoTransform = GeoreferenceFile.read(source);
            // createInverse throws if the georeference transform is not invertible. That exception
            // lands in the catch block and the process exits with 1.
            AffineTransform inverse = geoTransform.createInverse();
            Point2D.Double min = new Point2D.Double(bounds.getMinX(),bounds.getMinY());
            Point2D.Double max = new Point2D.Double(bounds.getMaxX(),bounds.getMaxY());
            // Each corner is transformed in place, so its world coordinates are overwritten with
            // pixel coordinates.
            inverse.transform(min,min);
            inverse.transform(max,max);
            // Min and max are recomputed per axis because a transform with a negative y scale
            // turns the world minimum into the larger pixel row. Floor and ceil then grow the box
            // outward, so pixel x values 10.3 and 20.7 give xmin 10, xmax 21 and a width of 11.
            int xmin = (int) Math.floor(Math.min(min.getX(),max.getX()));
            int xmax = (int) Math.ceil(Math.max(min.getX(),max.getX()));
            int ymin = (int) Math.floor(Math.min(min.getY(),max.getY()));
            int ymax = (int) Math.ceil(Math.max(min.getY(),max.getY()));
            Message.print("ClipImage2", "Source image '" + source + "'");
            Message.print("ClipImage2", "Target target '" + target + "'");
            Message.print("ClipImage2", "Clip X: " + xmin + ".." + xmax);
            Message.print("ClipImage2", "Clip Y: " + ymin + ".." + ymax);
            FileImage fileImage = new FileImage(source);
            ClippedImage clippedImage = new ClippedImage(fileImage,new Rectangle(xmin,ymin,xmax - xmin,ymax - ymin));
            // Shifting a copy by the pixel offset makes clipped pixel (0,0) map to the world point
            // of source pixel (xmin,ymin).
            AffineTransform geoTransform2 = new AffineTransform(geoTransform);
            geoTransform2.translate(xmin,ymin);
            Properties properties = new Properties();
            ImageWriteManager.setTransform(properties,geoTransform2);
            ImageWriteManager.write(target,clippedImage,properties,null);
            GeoreferenceFile.write(target,geoTransform2);
            fileImage.close(true);
            Message.print("ClipImage2", "Done");
            Start.exit(0);
        }
        catch (Exception exception) {
            Message.printError("ClipImage2", exception, "Error while clipping image");
            Start.exit(1);
        }
    }
}
