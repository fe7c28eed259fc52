/*
 * Maps data sets and single models to integer spatial type codes and turns those codes into
 * localized labels for the data set list. determineType and determineTypeFromModel both defer to
 * DataSetDescription.getSpatialType. getDataSetContentType and getDataSetType build display
 * strings on top of that: they check raster data sets first, and when the description does not
 * report a correct data type they fall back to the name content type from DetectorManager. The
 * public methods catch failures in their main work, log them and return a fixed fallback
 * (TYPE_UNKNOWN, an empty string or " - ").
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import java.io.File;

/**
 * Utils class to get dataset content type.
 */

public class ResourceDataType {

    /**
     * Type codes are distinct but not in numeric order; any value not listed here gets the "None"
     * label.
     */
    public static final int TYPE_POINT = 10;
    public static final int TYPE_POINTCLOUD = 70;
    public static final int TYPE_IMAGE = 20;
    public static final int TYPE_AREA = 30;
    public static final int TYPE_LINE = 40;
    public static final int TYPE_HYBRID = 50;
    public static final int TYPE_UNKNOWN = 60;
    public static final int TYPE_TIN3D = 80;
    public static final int TYPE_TIN2D = 90;
    public static final int TYPE_DEM = 100;
    public static final int TYPE_RASTER = 110;
    public static final int TYPE_MESH = 120;

    /**
     * Returns the label associated with the type in parameter.
     *
     * @param type the type.
     *
     * @return String the label.
     */
    private static String getTypeLabel(final int type) {
        // Each label is looked up by key with an English default. TIN3D and TIN2D share the
        // default "TIN", so by default they are not distinguishable by label.
        switch (type) {
            case TYPE_POINT:
                return Settings.getLanguage("uif.datatype.point.name", "Point");
            case TYPE_IMAGE:
                return Settings.getLanguage("uif.datatype.image.name", "Image");
            case TYPE_AREA:
                return Settings.getLanguage("uif.datatype.area.name", "Area");
            case TYPE_LINE:
                return Settings.getLanguage("uif.datatype.line.name", "Line");
            case TYPE_HYBRID:
                return Settings.getLanguage("uif.datatype.hybrid.name", "Mixed Types");
            case TYPE_UNKNOWN:
                return Settings.getLanguage("uif.datatype.unknown.name", "Unknown Type");
            case TYPE_POINTCLOUD:
                return Settings.getLanguage("uif.datatype.pointcloud.name", "Pointcloud");
            case TYPE_TIN3D:
                return Settings.getLanguage("uif.datatype.tin3d.name", "TIN");
            case TYPE_TIN2D:
                return Settings.getLanguage("uif.datatype.tin2d.name", "TIN");
            case TYPE_DEM:
                return Settings.getLanguage("uif.datatype.dem.name", "DEM");
            case TYPE_RASTER:
                return Settings.getLanguage("uif.datatype.raster.name", "Raster");
            case TYPE_MESH:
                return Settings.getLanguage("uif.datatype.mesh.name", "Mesh");
            default:
                return Settings.getLanguage("uif.datatype.none.name", "None");
        }
    }

    /**
     * Returns the type of the dataset.
     *
     * @param dataSet the data set to get the type.
     *
     * @return the type of the given dataset.
     */
    public static int determineType(final I_DataSet dataSet) {

        // A null data set and a closed data set both yield TYPE_UNKNOWN, the same code as a failed
        // or genuinely unknown classification.
        if (dataSet == null) {
            return TYPE_UNKNOWN;
        }
        if (dataSet.isClosed()) {
            return TYPE_UNKNOWN;
        }
        try {
            return DataSetDescription.getSpatialType(dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
        } catch (Exception e) {
            // A failure while reading the description or model definitions is logged with the data
            // set name and reported as TYPE_UNKNOWN instead of propagating.
            Message.printError("ResourceDataType", "Failed to read model definitions for '" +
                               dataSet.getDataSetName() + "'.");

            return TYPE_UNKNOWN;
        }
    }

    /**
     * Classifies one model by wrapping it in a one-element array with a fresh description named
     * "dummy", so a single model goes through the same rule as a whole data set. A null model
     * yields TYPE_UNKNOWN.
     */
    static int determineTypeFromModel(final ModelDefinition model) {
        if (model == null) {
            return TYPE_UNKNOWN;
        }

        final int spatialObjectType = DataSetDescription.getSpatialType(new DataSetDescription("dummy"),
                new ModelDefinition[]{model});

        return spatialObjectType;
    }

    /**
     * Returns the content type of the dataset.
     *
     * @param dataSet the data set to get the content type.
     *
     * @return the content type of the given dataset.
     */
    public static String getDataSetContentType(final I_DataSet dataSet) {
        // The empty string is returned for a null or closed data set, when the detector has no
        // name content type, and after any exception.
        String contentType = "";
        try {
            if (dataSet == null) {
                return contentType;
            }
            if (dataSet.isClosed()) {
                return contentType;
            }

            // Raster data sets are checked before the description, so they always get the "Raster"
            // label.
            if (ResourceUtils.isRasterDataSet(dataSet)) {
                return getTypeLabel(TYPE_RASTER);
            }

            // If the description reports a correct data type, the label comes from the numeric
            // type. Otherwise the detector's name content type is returned as is, or an empty
            // string when there is none.
            if (DataSetDescription.hasCorrectDataType(dataSet.getDataSetDescription())) {
                return getTypeLabel(determineType(dataSet));
            } else {
                final String nameContentType = DetectorManager.getNameContentType(dataSet);
                if (nameContentType == null) {
                    return contentType;
                } else {
                    return nameContentType;
                }
            }
        } catch (Exception e) {
            Message.printError("ResourceDataType", "Failed to get dataset content type");
        }
        return contentType;
    }

    /**
     * Returns the data set type.
     *
     * @param dataSet the data set to get the type.
     *
     * @return the type of the given dataset.
     */
    public static String getDataSetType(final I_DataSet dataSet) {
        // Fallback text for a null or closed data set and for any exception.
        String defaultType = " - ";
        try {
            if (dataSet == null || dataSet.isClosed()) {
                return defaultType;
            } else if (ResourceUtils.isRasterDataSet(dataSet)) {
                return getTypeLabel(TYPE_RASTER);
            }

            final DataSetDescription desc = dataSet.getDataSetDescription();
            final int type = determineType(dataSet);

            // Image data sets get their pixel size appended only when they hold exactly one object
            // and the description's data set name is an existing file path. For example, a 640 x
            // 480 file yields "Image\t (640 x 480)" with the default label.
            if (type == TYPE_IMAGE) {
                String text = getTypeLabel(type);
                if (dataSet.getObjectCount() == 1) {
                    final File originalDataSetFile = new File(desc.getDataSetName());
                    if (originalDataSetFile.exists()) {
                        Message.print("ResourceDataType", "Get width and height of the image");
                        // The busy cursor covers the image size read and is cleared afterwards.
                        CursorManager.setBusyCursor();
                        final Dimension dim = ImageUtil.getImageSize(originalDataSetFile.getPath());
                        if (dim != null) {
                            text += "\t (" + dim.width + " x " + dim.height + ")";
                        }

                        CursorManager.clearBusyCursor();
                    }
                }
                return text;
            } else if (!DataSetDescription.hasCorrectDataType(desc)) {
                String text = Settings.getLanguage("uif.datatype.vector.name", "Vector");
                final String nameContentType = DetectorManager.getNameContentType(dataSet);
                if (nameContentType != null) {
                    text += " (" + nameContentType + ")";
                }
                return text;
            } else {
                return getTypeLabel(type);
            }
        } catch (final Exception e) {
            Message.printError("ResourceDataType", e, "Error while get dataset type");
            return defaultType;
        }
    }
}
