package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.tool.Colors;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Test program for checking blur parameters.
 *
 */
public final class TestBlurParameters {

    private static void processDirectory(final String dir,
                                         final int areaColor,
                                         final boolean panorama) throws Exception {
        // Directory listing.
        String[] entries;
        entries = FileSystem.listFiles(dir);

        // Process each file.
        for ( final String entry : entries ) {
            String path;
            path = entry;

            // If a blur image file, process it.
            if ( !path.endsWith("_orig.jpg") && !path.endsWith("_orig.png") ) {
                continue;
            } // if

            Message.print("TestBlurParameters", "Checking image '" + path + "'");

            // If there is no mask, then skip it.
            String maskPath;
            // A source "a_orig.jpg" expects the mask "a_mask.png". The mask is always PNG whatever
            // the source format.
            maskPath = path.replace("_orig.jpg", "_mask.png").replace("_orig.png", "_mask.png");
            if ( !FileSystem.exists(maskPath) ) {
                continue;
            } // if

            // Read the images.
            BufferedImage source, mask;
            // A read, blur or write failure propagates out of this method and stops processing of
            // the remaining files.
            source = ImageReadManager.readBufferedImage(path);
            mask = ImageReadManager.readBufferedImage(maskPath);
            // Mask pixel coordinates are used directly as source rectangles, so both images must
            // have the same size. Mismatched pairs are reported and skipped.
            if ( source.getWidth() != mask.getWidth() ) {
                Message.print("TestBlurParameters", "Image width mismatch");
                continue;
            } // if
            if ( source.getHeight() != mask.getHeight() ) {
                Message.print("TestBlurParameters", "Image height mismatch");
                continue;
            } // if

            // Determine areas to blur from mask.
            // For our test we find only simple square rectangle areas.
            int markerColor;
            // getRGB returns ARGB, so the marker must include the alpha byte; 0xFFFF0000 is opaque
            // red.
            markerColor = areaColor; // The color for area to blur.
            ArrayList<Rectangle> areas;
            areas = new ArrayList<>();
            int width, height;
            height = mask.getHeight(); width = mask.getWidth();
            int x, y;
            for ( y=0; y<height; ++y ) { // For all pixels
                for ( x=0; x<width; ++x ) {
                    int rgb; // If current pixel should be converted.
                    // A marker pixel starts an area only if neither its left nor its upper
                    // neighbour is a marker, so it is a top-left corner.
                    if ( ((rgb = mask.getRGB(x, y)) == markerColor) &&
                         (x<=0 || mask.getRGB(x-1, y) != markerColor) &&
                         (y<=0 || mask.getRGB(x, y-1) != markerColor) ) {
                        // Measure the area to convert.
                        int w, h;
                        // Width is measured along the top row and height down the left column
                        // only. A solid 3x2 block at (10,5) yields Rectangle(10, 5, 3, 2). Other
                        // shapes are measured from those two edges alone.
                        w = 1;
                        while ( x+w < width && (rgb = mask.getRGB(x+w, y)) == markerColor ) {
                            ++w;
                        } // while
                        h = 1;
                        while ( y+h < height && (rgb = mask.getRGB(x, y+h)) == markerColor ) {
                            ++h;
                        } // while
                        Rectangle area;
                        area = new Rectangle(x, y, w, h);
                        areas.add(area);
                    } // if
                } // for
            } // for

            // Report areas found.
            Message.print("TestBlurParameters", "Found " + areas.size() + " blur areas:");
            for ( final Rectangle area : areas ) {
                Message.print("TestBlurParameters", " > (" + area.x + "," + area.y +
                              ") size (" + area.width + "," + area.height +")");
            } // for

            // Delete existing blur file if there is one.
            String blurPath;
            // The output of "a_orig.png" goes to "a_blur.png". The old output is deleted first so
            // it cannot outlive a run that fails before the write.
            blurPath = path.replace("_orig.jpg", "_blur.png").replace("_orig.png", "_blur.png");
            FileSystem.deleteFile(blurPath);

            // Do the blurring.
            BlurredImage blur;
            // All areas are blurred into the same BlurredImage, in mask scan order, top row first.
            blur = new BlurredImage(new IntBufferImage(source), panorama);
            for ( final Rectangle area : areas ) {
                blur.blurArea(area);
            } // for

            // Save the blurred image.
            ImageWriteManager.write(blurPath, blur.getBlurred().asBufferedImage());
        } // for
    }

    /**
     * Main program.
     *
     * @param arg Program arguments.
     */
    public static void main(final String[] arg) throws Exception {
        try {
            // Process arguments.
            Arguments param;
            param = new Arguments(arg);

            // Initialize application execution.
            Start.init(arg);
            Watermark.setTool(true);

            // Get parameters.
            String dir;
            dir = param.getValue("dir");
            // The blur parameters are static, so they are set once here and apply to every image.
            // A value that does not parse as a number throws, and the run ends with exit code 1.
            BlurredImage.baseSigma = Double.parseDouble(param.getValue("rad_offset"));
            BlurredImage.sigmaScale = Double.parseDouble(param.getValue("rad_scale"));
            boolean panorama;
            // Defaults to true. Any value other than "true", ignoring case, selects non-panorama
            // mode.
            panorama = param.getValue("panorama", "true").equalsIgnoreCase("true");

            // Program start message
            Message.print("TestBlurParameters", "Image dir is '" + dir + "'");
            Message.print("TestBlurParameters", "Area color is " + Colors.toString(0xFFFF0000));
            Message.print("TestBlurParameters", "Radius offset is " + BlurredImage.baseSigma);
            Message.print("TestBlurParameters", "Radius scale is " + BlurredImage.sigmaScale);

            // Process the blur directory.
            processDirectory(dir, 0xFFFF0000, panorama);

            // Finish without errors.
            Start.exit(0);
        } catch ( final Exception ex ) {
            Message.printError("TestBlurParameters", ex, "Error");
            Start.exit(1);
        } // try .. catch
    }

}
