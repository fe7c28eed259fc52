package com.torvibex.app.ext.consolidation.process;

import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.Numbers;

import java.util.Properties;

/**
 * Consolidation parameters.
 */
public final class ConsolidationParameters {
    public static final String CRS_CLIPPING = "4326";

    public static final String ATTRIBUTE_DELIVERY_FILENAME = "DELIVERY_FILENAME";
    public static final String ATTRIBUTE_VECTOR_FORMAT = "VECTOR_FORMAT";
    public static final String ATTRIBUTE_IMAGE_FORMAT = "IMAGE_FORMAT";

    public static final String ATTRIBUTE_IMAGE_ORIGINAL = "IMAGE_ORIGINAL";
    public static final String ATTRIBUTE_IMAGE_ORIGINAL_TYPE = "IMAGE_ORIGINAL_TYPE";

    public static final String ATTRIBUTE_IMAGE_PROCESSED = "IMAGE_PROCESSED";
    public static final String ATTRIBUTE_IMAGE_PROCESSED_TYPE = "IMAGE_PROCESSED_TYPE";
    public static final String ATTRIBUTE_IMAGE_PROCESSED_BLURRING = "IMAGE_PROCESSED_BLURRING";

    public static final String ATTRIBUTE_POINT_CLOUD_FORMAT = "POINT_CLOUD_FORMAT";
    public static final String ATTRIBUTE_POINT_CLOUD_TYPE = "POINT_CLOUD_TYPE";

    public static final String ATTRIBUTE_CREATE_IMAGE_SUB_DIRS = "CREATE_IMAGE_SUB_DIRS";

    /**
     * Values for the *_TYPE properties. Every type getter defaults to TYPE_COPY.
     */
    public static final String TYPE_MOVE = "move";
    public static final String TYPE_COPY = "copy";
    public static final String TYPE_PROCESS = "process";

    /**
     * The format and description arrays are parallel by index. The first format is the default
     * returned by getVectorFormat, so reordering changes that default.
     */
    public static final String[] VECTOR_FORMATS = new String[] { "ovt", "ovf", "shp" };
    public static final String[] VECTOR_DESCRIPTIONS = new String[] { "Orbit Vector Tiled", "Orbit Vector File", "ESRI Shape format" };

    /**
     * Parallel with IMAGE_DESCRIPTIONS. The first entry is the default of getImageFormat.
     */
    public static final String[] IMAGE_FORMATS = new String[] { "omi", "jpg" };
    public static final String[] IMAGE_DESCRIPTIONS = new String[] { "Orbit Multiresolution Image", "Joint Photographic Group format" };

    /**
     * Both lists come from StandardWriters when the class loads. The default in
     * getPointCloudFormat is a literal and is not taken from them.
     */
    public static final String[] POINT_CLOUD_FORMATS = StandardWriters.getFileExtensions();
    public static final String[] POINT_CLOUD_DESCRIPTIONS = StandardWriters.getFileExtensionDescriptions();

    
    /**
     * Get properties.
     * @param deliveryFileName Delivery filename
     * @param vectorFormat Vector format
     * @param imageFormat Image format
     * @param imageOriginal TRUE if the original image files must be exported
     * @param imageOriginalType Original image type
     * @param imageProcessed TRUE if the processed image files must be exported
     * @param imageProcessedType Processed image type
     * @param imageProcessedBlurring Processed image blurring flag
     * @param pointCloudFormat Point cloud format
     * @param pointCloudType Point cloud type
     * @param createImageSubDirs Create image sub-directories
     * @return Properties
     */
    public static Properties getProperties(String deliveryFileName, String vectorFormat, String imageFormat,
                                           String imageOriginal, String imageOriginalType, String imageProcessed, String imageProcessedType, String imageProcessedBlurring,
                                           String pointCloudFormat, String pointCloudType, String createImageSubDirs) {
        // Properties rejects null values with a NullPointerException, so every argument must be
        // non-null. Flags are stored as strings and parsed back by the boolean getters.
        Properties properties = new Properties();
        properties.setProperty(ATTRIBUTE_DELIVERY_FILENAME, deliveryFileName);
        properties.setProperty(ATTRIBUTE_VECTOR_FORMAT, vectorFormat);
        properties.setProperty(ATTRIBUTE_IMAGE_FORMAT, imageFormat);
        properties.setProperty(ATTRIBUTE_IMAGE_ORIGINAL, imageOriginal);
        properties.setProperty(ATTRIBUTE_IMAGE_ORIGINAL_TYPE, imageOriginalType);
        properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED, imageProcessed);
        properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED_TYPE, imageProcessedType);
        properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED_BLURRING, imageProcessedBlurring);
        properties.setProperty(ATTRIBUTE_POINT_CLOUD_FORMAT, pointCloudFormat);
        properties.setProperty(ATTRIBUTE_POINT_CLOUD_TYPE, pointCloudType);
        properties.setProperty(ATTRIBUTE_CREATE_IMAGE_SUB_DIRS, createImageSubDirs);
        return properties;
    }

    /**
     * Get delivery filename.
     * @param p Properties
     * @return Delivery filename
     */
    public static String getDeliveryFileName(Properties p) {
        // A missing entry gives an empty name rather than null.
        return p.getProperty(ATTRIBUTE_DELIVERY_FILENAME, "");
    }

    /**
     * Get vector format.
     * @param p Properties
     * @return Vector format
     */
    public static String getVectorFormat(Properties p) {
        return p.getProperty(ATTRIBUTE_VECTOR_FORMAT, VECTOR_FORMATS[0]);
    }

    /**
     * Get image format.
     * @param p Properties
     * @return Image format
     */
    public static String getImageFormat(Properties p) {
        return p.getProperty(ATTRIBUTE_IMAGE_FORMAT, IMAGE_FORMATS[0]);
    }

    /**
     * Get "image original".
     * @param p Properties
     * @return TRUE if the original image files must be exported
     */
    public static boolean getImageOriginal(Properties p) {
        // A missing entry reads as false, as do the other boolean getters below.
        return Numbers.getBoolean(p.getProperty(ATTRIBUTE_IMAGE_ORIGINAL, "false"), false);
    }

    /**
     * Get "image original type".
     * @param p Properties
     * @return Original image type
     */
    public static String getImageOriginalType(Properties p) {
        return p.getProperty(ATTRIBUTE_IMAGE_ORIGINAL_TYPE, TYPE_COPY);
    }

    /**
     * Get "image processed".
     * @param p Properties
     * @return TRUE if the processed image files must be exported
     */
    public static boolean getImageProcessed(Properties p) {
        return Numbers.getBoolean(p.getProperty(ATTRIBUTE_IMAGE_PROCESSED, "false"), false);
    }

    /**
     * Get "image processed type".
     * @param p Properties
     * @return Processed image type
     */
    public static String getImageProcessedType(Properties p) {
        return p.getProperty(ATTRIBUTE_IMAGE_PROCESSED_TYPE, TYPE_COPY);
    }

    /**
     * Get "image processed blurring".
     * @param p Properties
     * @return Processed image blurring flag
     */
    public static boolean getImageProcessedBlurring(Properties p) {
        return Numbers.getBoolean(p.getProperty(ATTRIBUTE_IMAGE_PROCESSED_BLURRING, "false"), false);
    }

    /**
     * Get point cloud format.
     * @param p Properties
     * @return Point cloud format
     */
    public static String getPointCloudFormat(Properties p) {
        // The default is a fixed literal, whether or not StandardWriters lists it among
        // POINT_CLOUD_FORMATS.
        return p.getProperty(ATTRIBUTE_POINT_CLOUD_FORMAT, "opc");
    }

    /**
     * Get "point cloud type".
     * @param p Properties
     * @return Point cloud type
     */
    public static String getPointCloudType(Properties p) {
        return p.getProperty(ATTRIBUTE_POINT_CLOUD_TYPE, TYPE_COPY);
    }

    /**
     * Get "create image sub-directories".
     * @param p Properties
     * @return TRUE if the image sub-directories must be created
     */
    public static boolean getCreateImageSubDirs(Properties p) {
        return Numbers.getBoolean(p.getProperty(ATTRIBUTE_CREATE_IMAGE_SUB_DIRS, "false"), false);
    }
}
