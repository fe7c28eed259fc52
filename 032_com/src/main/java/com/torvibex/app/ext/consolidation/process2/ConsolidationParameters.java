package com.torvibex.app.ext.consolidation.process2;

import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.Numbers;

import java.util.Properties;

/**
 * Consolidation parameters: property names, types and formats
 *
 */
public final class ConsolidationParameters {
	// Clipping position SRID("4326")
	public static final String CRS_CLIPPING = "4326";

	/** Global consolidation properties */
	// Delivery file name
	public static final String ATTRIBUTE_DELIVERY_FILENAME = "DELIVERY_FILENAME";
	
	// Vector output format
	public static final String ATTRIBUTE_VECTOR_FORMAT = "VECTOR_FORMAT";
	// Image original
	public static final String ATTRIBUTE_IMAGE_ORIGINAL = "IMAGE_ORIGINAL";
	/**
	 * Holds one of the TYPE_ values; its getter falls back to copy.
	 */
	public static final String ATTRIBUTE_IMAGE_ORIGINAL_TYPE = "IMAGE_ORIGINAL_TYPE";
	// Image processed
	public static final String ATTRIBUTE_IMAGE_PROCESSED = "IMAGE_PROCESSED";
	public static final String ATTRIBUTE_IMAGE_PROCESSED_TYPE = "IMAGE_PROCESSED_TYPE";
	// Image optimize resolution
	public static final String ATTRIBUTE_IMAGE_OPTIMIZE = "IMAGE_OPTIMIZE";
	// Image processed ; blurring
	public static final String ATTRIBUTE_IMAGE_PROCESSED_BLURRING = "IMAGE_PROCESSED_BLURRING";
	// Point cloud
	public static final String ATTRIBUTE_POINT_CLOUD_FORMAT = "POINT_CLOUD_FORMAT";
	public static final String ATTRIBUTE_POINT_CLOUD_TYPE = "POINT_CLOUD_TYPE";
	//Image sub directories
	public static final String ATTRIBUTE_CREATE_IMAGE_SUB_DIRS = "CREATE_IMAGE_SUB_DIRS";
	
	
	/**
	 * Values for the *_TYPE properties. Unset image types read as copy, while an unset point cloud
	 * type reads as nothing.
	 */
	public static final String TYPE_NOTHING = "nothing";
	public static final String TYPE_COPY = "copy";
	public static final String TYPE_MOVE = "move";
	public static final String TYPE_PROCESS = "process";
	
	/**
	 * VECTOR_FORMATS and VECTOR_DESCRIPTIONS are matched by index, so entries must be added or
	 * reordered in both together. The first entry matches the default returned by getVectorFormat.
	 */
	public static final String[] VECTOR_FORMATS = { "ovt", "ovf", "shp" };
	public static final String[] VECTOR_DESCRIPTIONS = { "Orbit Vector Tiled", "Orbit Vector File", "ESRI Shape format" };

	/**
	 * Both arrays are filled once, when the class is first loaded.
	 */
	public static final String[] POINT_CLOUD_FORMATS = StandardWriters.getFileExtensions();
	public static final String[] POINT_CLOUD_DESCRIPTIONS = StandardWriters.getFileExtensionDescriptions();

	
	
	/**
	 * getProperties
	 * 
	 * @param deliveryFileName Delivery file name
	 * @param vectorFormat Output vector format
	 * @param imageOriginal Image original
	 * @param imageOriginalType Image original type
	 * @param imageProcessed Image processed
	 * @param imageProcessedType Image processed type
	 * @param imageOptimize Image resolution
	 * @param imageProcessedBlurring Image processed blurring
	 * @param pointCloudFormat Point cloud format
	 * @param pointCloudType Point cloud type
	 * @param createImageSubDirs Create image sub directories
	 */
	public static Properties getProperties(final String deliveryFileName, 
			final String vectorFormat,
			final String imageOriginal, 
			final String imageOriginalType,
			final String imageProcessed, 
			final String imageProcessedType,
			final String imageOptimize,
			final String imageProcessedBlurring,
			final String pointCloudFormat,
			final String pointCloudType,
			final String createImageSubDirs) {
		// Properties
		Properties properties = new Properties();
	
		// Properties rejects null values with a NullPointerException, so every argument must be
		// non-null.
		properties.setProperty(ATTRIBUTE_DELIVERY_FILENAME, deliveryFileName);

		properties.setProperty(ATTRIBUTE_VECTOR_FORMAT, vectorFormat);

		properties.setProperty(ATTRIBUTE_IMAGE_ORIGINAL, imageOriginal);
		properties.setProperty(ATTRIBUTE_IMAGE_ORIGINAL_TYPE, imageOriginalType);

		properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED, imageProcessed);
		properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED_TYPE, imageProcessedType);

		properties.setProperty(ATTRIBUTE_IMAGE_OPTIMIZE, imageOptimize);
		
		properties.setProperty(ATTRIBUTE_IMAGE_PROCESSED_BLURRING, imageProcessedBlurring);
		
		properties.setProperty(ATTRIBUTE_POINT_CLOUD_FORMAT, pointCloudFormat);

		properties.setProperty(ATTRIBUTE_POINT_CLOUD_TYPE, pointCloudType);
		
		properties.setProperty(ATTRIBUTE_CREATE_IMAGE_SUB_DIRS, createImageSubDirs);
		
		return properties;
	}



	/**
	 * getDeliveryFileName
	 * 
	 * @param properties Properties
	 * 
	 * @return Delivery file name
	 */
	public static String getDeliveryFileName(final Properties properties) {
		// An absent key yields an empty name, never null.
		return properties.getProperty(ATTRIBUTE_DELIVERY_FILENAME, "");
	}


	/**
	 * getVectorFormat
	 * 
	 * @param properties Properties
	 * 
	 * @return Vector output format
	 */
	public static String getVectorFormat(final Properties properties) {
		return properties.getProperty(ATTRIBUTE_VECTOR_FORMAT, "ovt");
	}

	
	/**
	 * getImageOriginal
	 * 
	 * @param properties Properties
	 * 
	 * @return Image original
	 */
	public static boolean getImageOriginal(final Properties properties) {
		// An absent key reads as "false", so the option is off unless set. The other boolean
		// getters follow the same rule.
		return Numbers.getBoolean(properties.getProperty(ATTRIBUTE_IMAGE_ORIGINAL, "false"), false);
	}

	
	/**
	 * getImageOriginalType
	 * 
	 * @param properties Properties
	 * 
	 * @return Image original type
	 */
	public static String getImageOriginalType(final Properties properties) {
		return properties.getProperty(ATTRIBUTE_IMAGE_ORIGINAL_TYPE, TYPE_COPY);
	}


	/**
	 * getImageProcessed
	 * 
	 * @param properties Properties
	 * 
	 * @return Image processed
	 */
	public static boolean getImageProcessed(final Properties properties) {
		return Numbers.getBoolean(properties.getProperty(ATTRIBUTE_IMAGE_PROCESSED, "false"), false);
	}

	
	/**
	 * getImageProcessedType
	 * 
	 * @param properties Properties
	 * 
	 * @return Image processed type
	 */
	public static String getImageProcessedType(final Properties properties) {
		return properties.getProperty(ATTRIBUTE_IMAGE_PROCESSED_TYPE, TYPE_COPY);
	}


	/**
	 * getImageOptimize
	 * 
	 * @param properties Properties
	 * 
	 * @return Image optimize resolution
	 */
	public static boolean getImageOptimize(final Properties properties) {
		return Numbers.getBoolean(properties.getProperty(ATTRIBUTE_IMAGE_OPTIMIZE, "false"), false);
	}
	
	/**
	 * getImageProcessedBlurring
	 * @param properties Properties
	 * 
	 * @return Image Blurring
	 */
	
	public static boolean getImageProcessedBlurring(final Properties properties) {
		return Numbers.getBoolean(properties.getProperty(ATTRIBUTE_IMAGE_PROCESSED_BLURRING, "false"), false);
	}


	/**
	 * getPointCloudFormat
	 * 
	 * @param properties Properties
	 * 
	 * @return Point cloud format
	 */
	public static String getPointCloudFormat(final Properties properties) {
		return properties.getProperty(ATTRIBUTE_POINT_CLOUD_FORMAT, "opc");
	}

	
	/**
	 * getPointCloudType
	 * 
	 * @param properties Properties
	 * 
	 * @return Point cloud type
	 */
	public static String getPointCloudType(final Properties properties) {
		// Unlike the image types, an unset point cloud type means nothing is done.
		return properties.getProperty(ATTRIBUTE_POINT_CLOUD_TYPE, TYPE_NOTHING);
	}

	/**
	 * getCreateImageSubDirs
	 * 
	 * @param properties Properties
	 * 
	 * @return Create image sub directories
	 */
	public static boolean getCreateImageSubDirs(final Properties properties) {
		return Numbers.getBoolean(properties.getProperty(ATTRIBUTE_CREATE_IMAGE_SUB_DIRS, "false"), false);
	}
}
