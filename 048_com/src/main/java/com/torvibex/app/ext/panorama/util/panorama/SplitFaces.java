/*
 * Cuts a 4 by 3 cross-layout cube mosaic into six face images, optionally writes them, and
 * stitches them into one spherical panorama. main reads the options, then calls splitFile for each
 * .jpg or .png name in the source directory. splitFile reads the image and checks that it divides
 * into the grid. It crops each face by its cell position and rotates top and bottom by the given
 * counts. It then passes all six faces to cubeToSphere. Faces are written with suffixes _0 to _5,
 * and the panorama is written under the file name without its extension.
 */
package com.torvibex.app.ext.panorama.util.panorama;

import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

/**
 * High-level tool that splits cube face images in an image file.
 *
 * Written faces are named *_0, *_1, etc.:
 * 0 is top, 1 is left, 2 is front, 3 is right, 4 is back, 5 is bottom
 */
public final class SplitFaces {
    private SplitFaces() {
    }

    /**
     * Split a file that came from a mosaic.
     *
     * @param sourceDir         directory with source files
     * @param fileName          filename
     * @param targetDir         target path
     * @param targetFormat      target format, like jpg
     * @param targetOptions     options
     * @param topRotation       number * 90 degree
     * @param bottomRotation    number * 90 degree
     * @param writeFaces        write faces to disk
     * @param writePanoramas    write panoramas to disk
     * @return true if the image was split, false if it could not be read or has unfitting dimensions
     * @throws Exception in case of errors
     */
    public static boolean splitFile(String sourceDir, String fileName, String targetDir, String targetFormat,
                                    String targetOptions, int topRotation, int bottomRotation, boolean writeFaces,
                                    boolean writePanoramas) throws Exception {
        String source = sourceDir + "/" + fileName;
        BufferedImage image = ImageReadManager.readBufferedImage(source);
        if (image == null) {
            return false;
        }

        // Integer division, so the product is checked: a width of 4002 gives w 1000, and 4000
        // differs from 4002, so the file is rejected instead of being cropped short.
        int w = image.getWidth() / 4;
        if (w * 4 != image.getWidth()) {
            Message.print("SplitFaces", "Image width " + image.getWidth() + " is no multiple of 4");
            return false;
        }
        // Rows are handled the same way: a height of 3000 gives h 1000. The face width and height
        // are never compared, so cells need not be square.
        int h = image.getHeight() / 3;
        if (h * 3 != image.getHeight()) {
            Message.print("SplitFaces", "Image height " + image.getHeight() + " is no multiple of 3");
            return false;
        }

        // One set of writer options, parsed from targetOptions, is used for every face and for the
        // panorama.
        Properties properties = Arguments.getProperties(targetOptions);

        // Top sits at column 1 of row 0. It is rotated before it is written and before stitching,
        // so the rotation shows in both outputs.
        BufferedImage top = image.getSubimage(1 * w, 0 * h, w, h);
        top = ImageUtil.rotate(top, topRotation);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_0." + targetFormat, top,
                    properties, null);
        }
        // The middle row holds left, front, right and back in columns 0 to 3, and none of them is
        // rotated.
        BufferedImage left = image.getSubimage(0 * w, 1 * h, w, h);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_1." + targetFormat, left,
                    properties, null);
        }
        BufferedImage front = image.getSubimage(1 * w, 1 * h, w, h);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_2." + targetFormat, front,
                    properties, null);
        }
        BufferedImage right = image.getSubimage(2 * w, 1 * h, w, h);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_3." + targetFormat, right,
                    properties, null);
        }
        BufferedImage back = image.getSubimage(3 * w, 1 * h, w, h);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_4." + targetFormat, back,
                    properties, null);
        }
        // Bottom sits at column 1 of row 2 and is rotated like top.
        BufferedImage bottom = image.getSubimage(1 * w, 2 * h, w, h);
        bottom = ImageUtil.rotate(bottom, bottomRotation);
        if (writeFaces) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "_5." + targetFormat, bottom,
                    properties, null);
        }

        // The panorama is computed whatever writePanoramas says, so the stitching cost is paid
        // even when nothing is written.
        BufferedImage panoImage = PhotoImageBuffer.cubeToSphere(front, left, right, back, top, bottom, 0, 0, 0);

        if (writePanoramas) {
            ImageWriteManager.write(targetDir + "/" + Files.trimExtension(fileName) + "." + targetFormat, panoImage,
                    properties, null);
        }

        return true;
    }

    /**
     * Main entry point.
     *
     * @param args arguments
     */
    public static void main(String[] args) {
        Arguments arguments;

        try {
            Start.init(arguments = new Arguments(args));
            Watermark.setTool(false);

            Message.print("SplitFaces", "Splitting mosaic cube images");

            LicenseManager.assertInhouse();

            // sourceDir and targetDir have no default. A missing sourceDir makes new
            // File(sourceDir) throw NullPointerException, which lands in the catch block and exits
            // with 1.
            String sourceDir = arguments.getValue("sourceDir");
            Message.print("SplitFaces", "Source dir is '" + sourceDir + "'");

            String targetDir = arguments.getValue("targetDir");
            Message.print("SplitFaces", "Target dir is '" + targetDir + "'");

            String targetFormat = arguments.getValue("targetFormat", "jpg");
            Message.print("SplitFaces", "Target format is '" + targetFormat + "'");

            String targetOptions = arguments.getValue("targetOptions", "");
            Message.print("SplitFaces", "Target options are '" + targetOptions + "'");

            int topRotation = Integer.parseInt(arguments.getValue("topRotation", "0"));
            Message.print("SplitFaces", "Top rotation is " + topRotation);

            int bottomRotation = Integer.parseInt(arguments.getValue("bottomRotation", "0"));
            Message.print("SplitFaces", "Bottom rotation is " + bottomRotation);

            // Only the text "true", in any letter case, enables a flag; any other value means
            // false. Faces are written by default and panoramas are not.
            boolean writeFaces = arguments.getValue("writeFaces", "true").equalsIgnoreCase("true");
            Message.print("SplitFaces", "Write faces? " + writeFaces);

            boolean writePanoramas = arguments.getValue("writePanoramas", "false").equalsIgnoreCase("true");
            Message.print("SplitFaces", "Write panoramas? " + writePanoramas);

            // loop over all mosaic images
            for (String file : new File(sourceDir).list()) {
                // The suffix test is case-sensitive, so names ending in ".JPG" are skipped.
                if (!file.endsWith(".jpg") && !file.endsWith(".png")) {
                    continue;
                }
                // The boolean result is ignored: a file that cannot be read or does not fit the
                // grid only logs a message, and the loop moves on to the next name.
                splitFile(sourceDir, file, targetDir, targetFormat, targetOptions,
                        topRotation, bottomRotation, writeFaces, writePanoramas);
            }

            Message.print("SplitFaces", "Done");

            Start.exit(0);
        } catch (Exception e) {
            Message.printError("SplitFaces", e, "Error");
            // Any exception from any file stops the whole run with exit code 1, and later files
            // are left unprocessed.
            Start.exit(1);
        }
    }
}
