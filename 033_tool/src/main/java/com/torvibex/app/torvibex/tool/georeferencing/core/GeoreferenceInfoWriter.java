package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.orbit.tool.image.database.ImageDatabase;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.orbit.tool.image.database.OrbitImageDatabase;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.io.File;

/**
 * This utility class can geo reference an image in a whole
 * image database without setting the corner points.
 *
 */
public class GeoreferenceInfoWriter {

    /**
     * Creates a GeoreferenceInfoWriter and writes the given geo reference tranform,
     * which should be taken from a calculated Geo reference information,
     * into the image contained in the database under the given file name.
     *
     * @param imageName  File name of the image to georeference.
     * @param database Image data base holding the information.
     * @param outputPath Output path.
     */
    public GeoreferenceInfoWriter(String imageName, ImageDatabase database, String outputPath, GeoreferenceCalculator gcalc) {
        String extension = Files.getExtension(outputPath);
        // Getting the transform
        AffineTransform transform = gcalc.getTransform2D();
        if (transform == null) {
            Message.printError("GeoreferenceInfoWriter", "Unable to get geotransform for image '" + imageName + "'");
            return;
        }
        if (extension.compareToIgnoreCase("oid") == 0) {
            try {
                DataKey[] keys = writeDatabase(true, database, transform, outputPath);
                DataKeyStore dks = DataKeyStore.getWriteInstance(outputPath);
                dks.writeToFile(outputPath, "Georeferenced Image", keys);
            } catch (Exception e) {
                Message.printError("GeoreferenceInfoWriter", e, "Error while writing georeference information");
            }
        } else {
            try {
                writeDatabase(false, database, transform, outputPath);
            } catch (Exception e) {
                Message.printError("GeoreferenceInfoWriter", e, "Error while writing georeference information");
            }
        }
    }

    /**
     * Writes the georeference information for the image with the given file name.
     * Uses the Oid/TorviBex geo reference file format, if the output extension is OID,
     *
     * <p>Note that the OID file format generates more files (depending on the number of
     * images in the database, and writes additionally an own file).
     *
     * @param image Image object from the database.
     * @param transform Geo transform.
     * @param outputPath Output path.
     * @param parentKey Data key of the parent, or null, if no OID format is written.
     */
    private void writeImage(ImageObject image, AffineTransform transform, String outputPath, DataKey parentKey) {
        String fileName = image.getFileName();
        AffineTransform totalTransform = new AffineTransform();
        // Starting from identity, the image transform is applied to a point first and the geo
        // transform after it: total = transform × imageTransform.
        totalTransform.concatenate(transform);
        totalTransform.concatenate(image.getTransform());
        if (parentKey != null) {
            try {
                String outputParent = new File(outputPath).getAbsoluteFile().getParent();
                // Making a relative link
                String canImageName = new File(fileName).getCanonicalPath();
                String canOutputParent = new File(outputParent).getCanonicalPath();
                String linkStr;
                // Images under the output folder are stored relative to it with a "<FILEPARENT>"
                // prefix, so the key file can move with its images; others keep their given path.
                if (!canImageName.startsWith(canOutputParent)) {
                    linkStr = fileName;
                } else {
                    // The separator is added back only when the canonical parent ends with one
                    // (e.g. a root). Example: parent "/data" with image "/data/img/a.tif" gives
                    // "<FILEPARENT>/img/a.tif"; parent "/" with "/a.tif" gives
                    // "<FILEPARENT>/a.tif".
                    String separator = (canOutputParent.endsWith(File.separator) ? File.separator : "");
                    linkStr = "<FILEPARENT>" + separator + canImageName.
                            substring(canOutputParent.length());
                }
                // Setting the real width and height of the image.
                int w = image.getWidth();
                int h = image.getHeight();
                Message.print("GeoreferenceInfoWriter", "Image File   : '" + linkStr + "'");
                Message.print("GeoreferenceInfoWriter", "Image Width  : " + w);
                Message.print("GeoreferenceInfoWriter", "Image Height : " + h);
                Message.print("GeoreferenceInfoWriter", "Image transform is : " + image.getTransform());
                Message.print("GeoreferenceInfoWriter", "Geo transform is : " + transform);
                Message.print("GeoreferenceInfoWriter", "Final transform is : " + totalTransform);
                // Adding the child key.
                DataKey childKey = new DataKey("FILE", linkStr);
                // X and Y are the translation, DX and DY the scale, DXY the x shear and DYX the y
                // shear of the combined transform.
                childKey.addChild(new DataKey("X", "" + totalTransform.getTranslateX()));
                childKey.addChild(new DataKey("Y", "" + totalTransform.getTranslateY()));
                childKey.addChild(new DataKey("DX", "" + totalTransform.getScaleX()));
                childKey.addChild(new DataKey("DY", "" + totalTransform.getScaleY()));
                childKey.addChild(new DataKey("DXY", "" + totalTransform.getShearX()));
                childKey.addChild(new DataKey("DYX", "" + totalTransform.getShearY()));
                childKey.addChild(new DataKey("WIDTH", "" + w));
                childKey.addChild(new DataKey("HEIGHT", "" + h));
                parentKey.addChild(childKey);

            } catch (Exception e) {
                Message.printError("GeoreferenceInfoWriter", e, "Error while geotransforming image");
            }
        } else {
            try {
                Message.print("GeoreferenceInfoWriter", "Writing to : " + fileName);
                // Without a parent key the georeference file is written for the image's own file
                // name, not outputPath.
                GeoreferenceFile.write(fileName, totalTransform);
            } catch (Exception e) {
                Message.printError("GeoreferenceInfoWriter", e, "Exception while writing georeferenced image.");
            }
        }

    }

    /**
     * Writes the georeference information for the given image space.
     *
     * @param createDataKey Flag, if dataKeys should be added or not.
     * @param database Image database.
     * @param space Image space to write.
     * @param outputPath Output path.
     * @return Data key, if all was ok.
     */
    private DataKey writeImageSpace(boolean createDataKey, ImageDatabase database, ImageSpace space, AffineTransform transform, String outputPath) {
        // All images of the space are added as children of one ROOT key under a FILES key; without
        // keys, each image gets its own file and null is returned.
        if (createDataKey) {
            DataKey fileKey = new DataKey("FILES", "");
            DataKey nodeKey = fileKey.addChild(new DataKey("ROOT", ""));
            for (int i = 0; i < space.getImageCount(); i++) {
                ImageObject image = space.getImage(i);
                writeImage(image, transform, outputPath, nodeKey);
            }
            return fileKey;
        } else {
            for (int i = 0; i < space.getImageCount(); i++) {
                ImageObject image = space.getImage(i);
                writeImage(image, transform, outputPath, null);
            }
            return null;
        }
    }

    /**
     * Writes the georeference information for the given database.
     *
     * @param createDataKey Flag, if dataKeys should be added or not.
     * @param database Image database.
     * @param outputPath Output path.
     */
    private DataKey[] writeDatabase(boolean createDataKey, ImageDatabase database, AffineTransform transform, String outputPath) {
        // One entry per image space, in database order; entries are null when createDataKey is
        // false.
        DataKey[] spaceKey = new DataKey[database.getImageSpaceCount()];
        for (int i = 0; i < spaceKey.length; i++) {
            spaceKey[i] = writeImageSpace(createDataKey, database,
                    database.getImageSpace(i), transform, outputPath);
        }
        return spaceKey;
    }

    /**
     * Opens a database without writing anything.
     */
    static ImageDatabase openDatabase(String outputPath) {
        if (outputPath == null) {
            return null;
        } else {
            try {
                return OrbitImageDatabase.open(outputPath);
            } catch (Exception e) {
                Message.printError("GeoreferenceInfoWriter", e, "Error while reading georeference information");
                return null;
            }
        }
    }
}
