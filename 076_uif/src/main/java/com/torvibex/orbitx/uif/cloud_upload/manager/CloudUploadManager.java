/*
 * Keeps three lists of listeners and relays the upload panel's requests and events to them, and
 * adds static helpers shared by the upload code. Resources are merged from every upload listener,
 * metadata comes from the first listener that has it, and registrations and show requests go to
 * all of them. Every fan-out loop walks a copy of its list, so a listener may add or remove
 * listeners while it is being called. The static helpers work on companion files, mapping run
 * types, byte sizes, content type names and the tags in metadata.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

import com.torvibex.tool.Files;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Links the cloud upload panel to the extensions that provide resources to upload (mapping runs,
 * references): the panel asks the upload listeners for their resources and metadata and tells
 * them what was registered; refresh and sign-in listeners are told when to update. Also holds
 * the helpers on resource files, sizes and metadata that the upload code shares.
 */
public final class CloudUploadManager {

	/** Metadata key holding the tags */
	private static final String TAGS = "tags";

	private final ArrayList<ICloudUploadListener> uploadListeners = new ArrayList<>();
	private final ArrayList<ICloudUploadRefreshListener> refreshListeners = new ArrayList<>();
	private final ArrayList<ICloudUploadSignListener> signListeners = new ArrayList<>();

	/*
	 * Listeners
	 */

	public void addUploadListener(ICloudUploadListener listener) {
		// Null and already-registered listeners are ignored, so each listener is called once per
		// event however often it is added.
		if (listener != null && !uploadListeners.contains(listener)) uploadListeners.add(listener);
	}

	/**
	 * Only upload listeners can be removed; the refresh and sign lists only grow.
	 */
	public void removeUploadListener(ICloudUploadListener listener) {
		uploadListeners.remove(listener);
	}

	public void addRefreshListener(ICloudUploadRefreshListener listener) {
		if (listener != null && !refreshListeners.contains(listener)) refreshListeners.add(listener);
	}

	public void addSignListener(ICloudUploadSignListener listener) {
		if (listener != null && !signListeners.contains(listener)) signListeners.add(listener);
	}

	/**
	 * Asks the refresh listeners (the upload panel) to reload the resources.
	 */
	public void refreshUploadResources() {
		for (ICloudUploadRefreshListener listener : refreshListeners.toArray(new ICloudUploadRefreshListener[0])) {
			listener.refreshUploadResources();
		}
	}

	/**
	 * Tells the sign listeners that the user signed in (true) or out (false).
	 */
	public void informSignInOutListeners(boolean signedIn) {
		for (ICloudUploadSignListener listener : signListeners.toArray(new ICloudUploadSignListener[0])) {
			if (signedIn) listener.signedIn();
			else listener.signedOut();
		}
	}

	/*
	 * Requests passed to the upload listeners
	 */

	/**
	 * The resources of a type ("Mapping Run", "Reference") that all upload listeners offer.
	 */
	public UploadResource[] getUploadResources(String objectTypeName, boolean simplified) {
		ArrayList<UploadResource> resources = new ArrayList<>();
		for (ICloudUploadListener listener : uploadListeners.toArray(new ICloudUploadListener[0])) {
			UploadResource[] list = listener.getUploadResources(objectTypeName, simplified);
			if (list != null) {
				// Listeners returning null are skipped; the result keeps the listeners' order and
				// is not de-duplicated, so a resource offered by two listeners appears twice.
				for (UploadResource resource : list) resources.add(resource);
			}
		}
		return resources.toArray(new UploadResource[0]);
	}

	/**
	 * The metadata of a resource, from the first upload listener that knows it, or null.
	 */
	public Properties getMetaData(String objectTypeName, String resourceName, String defaultContentType) {
		for (ICloudUploadListener listener : uploadListeners.toArray(new ICloudUploadListener[0])) {
			// Listener order decides which metadata wins when several know the resource; the
			// search stops at the first non-null answer.
			Properties properties = listener.getMetaData(objectTypeName, resourceName, defaultContentType);
			if (properties != null) return properties;
		}
		return null;
	}

	/**
	 * Tells the upload listeners that a resource has been registered in the cloud.
	 */
	public void resourceRegistered(String objectTypeName, String resourceName, String id, String cloudName) {
		Message.print("CloudUploadManager", "Registered " + objectTypeName + " '" + resourceName + "' as " + id);
		for (ICloudUploadListener listener : uploadListeners.toArray(new ICloudUploadListener[0])) {
			listener.resourceRegistered(objectTypeName, resourceName, id, cloudName);
		}
	}

	/**
	 * Asks the upload listeners to show a resource.
	 */
	public void showResource(boolean simplified, String objectTypeName, String resourceName) {
		for (ICloudUploadListener listener : uploadListeners.toArray(new ICloudUploadListener[0])) {
			listener.showResource(simplified, objectTypeName, resourceName);
		}
	}

	/*
	 * Resource files
	 */

	/**
	 * The companion file of a resource with another extension, e.g. its descriptor (ord) or
	 * legend (olg).
	 */
	public static File getFile(String path, String extension) {
		return new File(Files.replaceExtension(path, extension));
	}

	/**
	 * True if the companion file of the resource with the extension exists.
	 */
	public static boolean checkFile(String path, String extension) {
		// isFile rather than exists, so a directory with the companion's name does not count.
		return getFile(path, extension).isFile();
	}

	/*
	 * Mapping run types, from the properties of a run file (omr); a run without type is mobile
	 */

	private static boolean isMappingType(Properties properties, String type) {
		// A missing project type defaults to mobile, so a run without type counts as mobile and
		// nothing else; the comparison ignores case and surrounding spaces, and null properties
		// give false for every type, mobile included.
		return properties != null && type.equalsIgnoreCase(properties.getProperty(MoMaNames.PROJECT_PROJECT_TYPE, MoMaNames.MAPPING_TYPE_MOBILE).trim());
	}

	public static boolean checkMobileMapping(Properties properties) {
		return isMappingType(properties, MoMaNames.MAPPING_TYPE_MOBILE);
	}

	public static boolean checkUASMapping(Properties properties) {
		return isMappingType(properties, MoMaNames.MAPPING_TYPE_UAS);
	}

	public static boolean checkIndoorMapping(Properties properties) {
		return isMappingType(properties, MoMaNames.MAPPING_TYPE_INDOOR);
	}

	public static boolean checkObliqueMapping(Properties properties) {
		return isMappingType(properties, MoMaNames.MAPPING_TYPE_OBLIQUE);
	}

	public static boolean checkTerrestrialMapping(Properties properties) {
		return isMappingType(properties, MoMaNames.MAPPING_TYPE_TERRESTRIAL);
	}

	/*
	 * Sizes
	 */

	/**
	 * The number of bytes in one unit of the sizes that the reality data services report (KB).
	 */
	public static long getSizeMultiplier() {
		// Read from the settings on each call, default 1024; a value that is not a whole number
		// makes parseLong throw NumberFormatException.
		return Long.parseLong(Settings.get("uif.cloud_upload.size.multiplier", "1024"));
	}

	/**
	 * A size in bytes for display, e.g. 1536 gives "1.50 KB".
	 */
	public static String getFileSizeRepresentation(long numBytes) {
		String[] units = {"B", "KB", "MB", "GB", "TB", "PB"};
		double size = numBytes;
		int unit = 0;
		// Divides by 1024 while the size is at least one unit up and a larger unit exists, so
		// sizes stop at PB; the absolute value lets negative sizes scale the same way.
		while (Math.abs(size) >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Bytes are shown as the exact whole number, larger units with two decimals and a dot as
		// separator because of Locale.US; e.g. 512 gives "512 B" and 1048576 gives "1.00 MB".
		return unit == 0 ? numBytes + " " + units[0] : String.format(Locale.US, "%.2f %s", size, units[unit]);
	}

	/*
	 * Content types
	 */

	/**
	 * The name of a content type in configuration keys: lower case, with underscores for spaces.
	 */
	public static String getInternNameFromDefaultContentType(String defaultContentType) {
		if (defaultContentType == null) return "";
		// e.g. " Point Cloud " gives "point_cloud"; only spaces become underscores, and the root
		// locale keeps the lower-casing independent of the user's language.
		return defaultContentType.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
	}

	/**
	 * The label of a content type for display, empty for none.
	 */
	public static String getLabelFromDefaultContentType(String defaultContentType) {
		if (defaultContentType == null || defaultContentType.trim().length() == 0) return "";
		// The key is built from the internal name, and the content type as given is the fallback
		// label.
		return Settings.getLanguage("uif.cloud_upload.content_type." + getInternNameFromDefaultContentType(defaultContentType), defaultContentType);
	}

	/*
	 * Metadata
	 */

	/**
	 * Takes the comma separated tags out of the metadata.
	 */
	public static ArrayList<String> getTagsFromMetadataAndRemove(Properties metadata) {
		ArrayList<String> tags = new ArrayList<>();
		if (metadata == null) return tags;
		// remove both reads and deletes the tags entry, so the metadata is left without it whether
		// or not tags were found.
		String value = (String) metadata.remove(TAGS);
		if (value != null) {
			for (String tag : value.split(",")) {
				// Each tag is trimmed, empty ones are dropped and repeats are kept once in
				// first-seen order; e.g. "a, b,,a" gives [a, b].
				if (tag.trim().length() > 0 && !tags.contains(tag.trim())) tags.add(tag.trim());
			}
		}
		return tags;
	}

	public static void removeTagsFromMetadata(Properties metadata) {
		if (metadata != null) metadata.remove(TAGS);
	}

	/**
	 * Adds the metadata properties of a resource to the metadata being uploaded.
	 */
	public static void setMetadataProperties(Properties source, Properties metadata) {
		if (source == null || metadata == null) return;
		// stringPropertyNames also covers keys from the source's defaults, and a key already in
		// metadata is overwritten by the source's value.
		for (String key : source.stringPropertyNames()) {
			metadata.setProperty(key, source.getProperty(key));
		}
	}

}
