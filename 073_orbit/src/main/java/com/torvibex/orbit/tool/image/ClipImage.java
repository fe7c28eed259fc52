/*
 * Command-line tool that cuts a pixel box out of a georeferenced image and writes it with a
 * shifted georeference. The box comes from the minx/miny/maxx/maxy arguments and is then shrunk by
 * the left/right/top/bottom margins. The source's georeference transform is moved to the box's
 * corner, so the clipped pixels keep their world positions. The result is written both into the
 * image properties and as a separate georeference file. The process exits with 0 on success, or
 * with 1 after any exception.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.tool.Numbers;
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
import java.util.Properties;

public final class ClipImage {
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            LicenseManager.assertInhouse();
            String source = arguments.getValue("source");
            String target = arguments.getValue("target");
            // Missing or unparsable values become 0 through the default argument of
            // Numbers.getInteger. A 0 for maxx or maxy is later read as the full image size.
            int xmin = Numbers.getInteger(arguments.getValue("minx"),0);
            int ymin = Numbers.getInteger(arguments.getValue("miny"),0);
            int xmax = Numbers.getInteger(arguments.getValue("maxx"),0);
            int ymax = Numbers.getInteger(arguments.getValue("maxy"),0);
            int left = Numbers.getInteger(arguments.getValue("left"),0);
            int right = Numbers.getInteger(arguments.getValue("right"),0);
            int top = Numbers.getInteger(arguments.getValue("top"),0);
            int bottom = Numbers.getInteger(arguments.getValue("bottom"),0);
            Message.print("ClipImage", "Source image '" + source + "'");
            Message.print("ClipImage", "Target target '" + target + "'");
            Message.print("ClipImage", "Clip X: " + xmin + ".." + xmax);
            Message.print("ClipImage", "Clip Y: " + ymin + ".." + ymax);
            Message.print("ClipImage", "Left   : " + left);
            Message.print("ClipImage", "Right  : " + right);
            Message.print("ClipImage", "Top    : " + top);
            Message.print("ClipImage", "Bottom : " + bottom);
            FileImage fileImage = new FileImage(source);
            Message.print("ClipImage", "Source image width : " + fileImage.getWidth());
            Message.print("ClipImage", "Source image height : " + fileImage.getHeight());
            // The defaulting must come before the margins are applied. With a 1000-pixel-wide
            // image, maxx 0, left 10 and right 20, xmax becomes 1000 and then 980, and xmin
            // becomes 10, giving a clip width of 970.
            if (xmax == 0) {
                xmax = fileImage.getWidth();
            }
            if (ymax == 0) {
                ymax = fileImage.getHeight();
            }
            xmin = xmin + left;
            xmax = xmax - right;
            ymin = ymin + top;
            ymax = ymax - bottom;
            AffineTransform geoTransform = GeoreferenceFile.read(source);
            // Rectangle takes a width and a height, so the span xmin..xmax becomes the width xmax
            // - xmin.
            ClippedImage clippedImage = new ClippedImage(fileImage,new Rectangle(xmin,ymin,xmax - xmin,ymax - ymin));
            // Copying before translating leaves the source transform unchanged. Because translate
            // applies the offset before the existing mapping, pixel (0,0) of the clipped image
            // maps to the world point of source pixel (xmin,ymin).
            AffineTransform geoTransform2 = new AffineTransform(geoTransform);
            geoTransform2.translate(xmin,ymin);
            Properties properties = new Properties();
            ImageWriteManager.setTransform(properties,geoTransform2);
            ImageWriteManager.write(target,clippedImage,properties,null);
            GeoreferenceFile.write(target,geoTransform2);
            // Passing true also closes the underlying file image. This is reached only after both
            // writes have succeeded.
            fileImage.close(true);
            Message.print("ClipImage", "Done");
            Start.exit(0);
        }
        catch (Exception exception) {
            Message.printError("ClipImage", exception, "Error while clipping image");
            Start.exit(1);
        }
    }
}
