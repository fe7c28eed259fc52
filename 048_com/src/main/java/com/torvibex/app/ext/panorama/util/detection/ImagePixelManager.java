package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

/**
 *  The ImagePixelManager is a static class that can be used
 *  to read the image pixel configuration.
 */
final class ImagePixelManager {

	/** Key prefix of the constant properties.
	 */
	public static final String TAG_CONSTANT = "Constant";


	/**
	 * Loads the attributes
	 * @param properties The properties
	 * @param config The config
	 */
	private static void loadAttributes(Properties properties, ImagePixelConfig config) {
		// Is there an attribute?
		final ArrayList<String> attributes = new ArrayList<>();
		Iterator<String> it = properties.stringPropertyNames().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (key.startsWith("Attribute"))
				attributes.add(key);
		}
		// stringPropertyNames gives a hash-based set with no defined order, so the keys are sorted
		// with KeyComparator on the "Attribute" prefix to get a repeatable attribute order.
		Collections.sort(attributes, new KeyComparator("Attribute"));

		for (int i=0; i < attributes.size(); i++) {
			String attrValue = properties.getProperty(attributes.get(i));
			// Blank or whitespace-only values are skipped and add nothing to the config.
			if ((attrValue != null) && (Strings.getLength(Strings.trim(attrValue)) != 0))
				config.addAttribute(attrValue);
		}
	}


	/**
	 *	Gets the image pixel config file
	 *  @param basePath The pixel local path.
	 */
	protected static String getImagePixelConfigFile(String basePath) {
		String path = basePath;
		// The file name is always joined with a "/" separator, e.g. "/data/pano" gives
		// "/data/pano/image_pixel.ini".
		path += "/image_pixel.ini";
		return path;
	}

	/**
	 * Tests if an image pixel config file exists.
	 *  @param basePath The pixel local path.
	 */
	protected static String hasImagePixelConfig(String basePath) {
		// Is there a base path ?
		if (basePath == null)
			return null;

		// Is there an image pixel config file ?
		String configPath = ImagePixelManager.getImagePixelConfigFile(basePath);
		// Returns the path rather than a flag. Null means there is no base path or no file.
		if (! FileSystem.exists(configPath))
			return null;

		return configPath;
	}


	/**
	 *	Gets a new image pixel config object for the given local base path.
	 *  @param basePath The pixel local path.
	 */
	public static ImagePixelConfig getImagePixelConfig(String basePath) {
		try {
			// Is there an image pixel config config file ?
			String path = hasImagePixelConfig(basePath);
			if (path == null) {
				Message.printWarning("ImagePixelManager", "No ImagePixel config file found!");
				return null;
			}

			Message.print("ImagePixelManager", "Read the ImagePixel config file : "+path);
			Properties properties = Resources.getProperties(path);
			if (properties == null) {
				Message.printWarning("ImagePixelManager", "Can't read properties!");
				return null;
			}

			String rootTag = properties.getProperty("Root", null);
			// A missing or blank Root falls back to "annotation". A non-blank value is passed on
			// untrimmed.
			if ((rootTag == null) || (Strings.getLength(Strings.trim(rootTag)) == 0)) {
				Message.printWarning("ImagePixelManager", "No Root tag!");
				rootTag = "annotation";
				Message.print("ImagePixelManager", "Root tag is '"+rootTag+"'");
			}

			String objectTag = properties.getProperty("Element", null);
			// A missing or blank Element likewise falls back to "object".
			if ((objectTag == null) || (Strings.getLength(Strings.trim(objectTag)) == 0)) {
				Message.printWarning("ImagePixelManager", "No Element tag!");
				objectTag = "object";
				Message.print("ImagePixelManager", "Element tag is '"+objectTag+"'");
			}

			final ImagePixelConfig config = new ImagePixelConfig(rootTag, objectTag);

			// Set the image coordinates if any
			final String xTag = properties.getProperty("PixelX", null);
			// Pixel coordinates are set only when both PixelX and PixelY are non-blank. A lone
			// PixelX is ignored without a warning.
			if ((xTag != null) && (Strings.getLength(Strings.trim(xTag)) != 0)) {
				final String yTag = properties.getProperty("PixelY", null);
				if ((yTag != null) && (Strings.getLength(Strings.trim(yTag)) != 0))
					config.setPixelCoordinates(xTag, yTag);
			}

			// Set the image rectangles if any
			final String xMinTag = properties.getProperty("PixelMinX", null);
			// Rectangles need all four of PixelMinX, PixelMinY, PixelMaxX and PixelMaxY to be
			// non-blank. If any one is blank, the whole rectangle setting is dropped.
			if ((xMinTag != null) && (Strings.getLength(Strings.trim(xMinTag)) != 0)) {
				final String yMinTag = properties.getProperty("PixelMinY", null);
				if ((yMinTag != null) && (Strings.getLength(Strings.trim(yMinTag)) != 0)) {
					final String xMaxTag = properties.getProperty("PixelMaxX", null);
					if ((xMaxTag != null) && (Strings.getLength(Strings.trim(xMaxTag)) != 0)) {
						final String yMaxTag = properties.getProperty("PixelMaxY", null);
						if ((yMaxTag != null) && (Strings.getLength(Strings.trim(yMaxTag)) != 0))
							config.setPixelRectangles(xMinTag, yMinTag, xMaxTag, yMaxTag);
					}
				}
			}

			// Set the image lines if any
			final String xLineTag = properties.getProperty("PixelLineX", null);
			if ((xLineTag != null) && (Strings.getLength(Strings.trim(xLineTag)) != 0)) {
				final String yLineTag = properties.getProperty("PixelLineY", null);
				if ((yLineTag != null) && (Strings.getLength(Strings.trim(yLineTag)) != 0))
					config.setPixelLines(xLineTag, yLineTag);
			}

			// Set the image areas if any
			final String xAreaTag = properties.getProperty("PixelAreaX", null);
			if ((xAreaTag != null) && (Strings.getLength(Strings.trim(xAreaTag)) != 0)) {
				final String yAreaTag = properties.getProperty("PixelAreaY", null);
				if ((yAreaTag != null) && (Strings.getLength(Strings.trim(yAreaTag)) != 0))
					config.setPixelAreas(xAreaTag, yAreaTag);
			}

			// Set the tags if any
			final String tagsTag = properties.getProperty("Tags", null);
			if ((tagsTag != null) && (Strings.getLength(Strings.trim(tagsTag)) != 0))
				config.setTags(tagsTag);

			// Get the constants if any
			final ArrayList<String> names = new ArrayList<>();
			for (String key : properties.stringPropertyNames()) {
				if (key.startsWith(ImagePixelManager.TAG_CONSTANT))
					names.add(key);
			}
			// Same ordering rule as the attributes: every key starting with "Constant" is sorted
			// with KeyComparator before its value is added.
			Collections.sort(names, new KeyComparator(ImagePixelManager.TAG_CONSTANT));

			for (int i=0; i < names.size(); i++) {
				final String constantName = names.get(i);

				final String constantValue = properties.getProperty(constantName);
				if ((constantValue != null) && (Strings.getLength(Strings.trim(constantValue)) != 0))
					config.addConstant(constantValue);
			}

			// Get the attributes if any
			loadAttributes(properties, config);

			return config;
		} catch (Exception e) {
			// Any failure while reading is logged and ends in the null return below, the same
			// result as a missing file.
			Message.printError("ImagePixelManager", e, "Error while get the ImagePixel configuration.");
		}
		return null;
	}


}
