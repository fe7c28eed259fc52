package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Volume data type.
 */
public final class VolumeDataType {

    /**
     * Check if the <i>input data set</i> is a <i>point cloud</i>.
     *
     * @param set The input data set
     *
     * @return {@code true} if it is a <i>point cloud</i>, {@code false} otherwise.
     */
    public static boolean isPointCloudDataSet(I_DataSet set) {
        // Any exception is logged and reported as false, so callers cannot tell a failure from a
        // data set that is not a point cloud.
        boolean is;
        try {
            is = ResourceUtils.isPointCloudDataSet(set);
        } catch (Exception e) {
            is = false;
            Message.printError(VolumeDataType.class.getSimpleName(), e,
                    "Error while check if Point Cloud dataset");
        }
        return is;
    }

    /**
     * Check if the <i>input data set</i> is a <i>raster</i>.
     *
     * @param set The input data set
     *
     * @return {@code true} if it is a <i>raster</i>, {@code false} otherwise.
     */
    public static boolean isDEMDataSet(I_DataSet set) {
        // A DEM here means any data set that ResourceUtils reports as a raster. Errors are logged
        // and give false.
        boolean is;
        try {
            is = ResourceUtils.isRasterDataSet(set);
        } catch (Exception e) {
            is = false;
            Message.printError(VolumeDataType.class.getSimpleName(), e,
                    "Error while check if DEM dataset");
        }
        return is;
    }

    /**
     * Check if the <i>input data set</i> is a <i>TIN</i>.
     *
     * @param set The input data set
     *
     * @return {@code true} if it is a <i>TIN</i>, {@code false} otherwise.
     */
    public static boolean isTINDataSet(I_DataSet set) {
        // Errors are logged and reported as false, the same as a data set that is not a TIN.
        boolean is;
        try {
            is = ResourceUtils.isTinDataSet(set);
        } catch (Exception e) {
            is = false;
            Message.printError(VolumeDataType.class.getSimpleName(), e,
                    "Error while check if TIN dataset");
        }
        return is;
    }

    /**
     * Check if the input data set is an <i>AREA</i>.
     *
     * @param set The input data set
     *
     * @return {@code true} if it is <i>AREA</i>, {@code false} otherwise.
     */
    public static boolean isAreaDataSet(I_DataSet set) {
        // The tool argument may be null (test 1)
        if (set == null) {
            return false;
        }
        // Exceptions from the data set or its definitions are logged and yield false rather than
        // propagating.
        try {
            // Get the model definitions (test 2)
            ModelDefinition[] defs = set.getModelDefinitions();

            // The model definitions must be available (test 3)
            if (defs == null) {
                return false;
            }

            // Only one model should be available (test 4)
            if (defs.length != 1) {
                return false;
            }

            if (defs.length != 1) {
                return false;
            }

            // Get the model definition (test 5)
            ModelDefinition def = defs[0];

            // The spatial object type needs to be AREA (test 6)
            return def.getSpatialObjectType() == SpatialArea.TYPE;

        } catch (Exception e) {
            Message.printError(VolumeDataType.class.getSimpleName(), e,
                    "Error while check if AREA dataset");
            return false;
        }
    }

    /**
     * Get the output file path of the OPS, made from the input file path
     * by replacing its extension with ".ops".
     *
     * @param file Input file
     *
     * @return Output file
     */
    public static File getOPSFile(String file) {
        // Replace the file extension with .ops
        String fileout = Files.replaceExtension(file, "ops");

        // Create the output file
        return (new File(fileout));
    }
}
