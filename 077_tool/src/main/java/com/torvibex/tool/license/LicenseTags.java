/*
 * Defines the version 2 license tags as LicenseTagDefinition constants and reads typed values from
 * a LicenseKey through them. The accessors come in three shapes: raw strings straight from
 * getTagValue, Integers parsed by getInteger, and booleans. The booleans come from trimmed,
 * case-insensitive code comparisons for the type and lifespan tags, and from a trimmed,
 * case-sensitive module id match.
 */
package com.torvibex.tool.license;

import com.torvibex.tool.Numbers;

/**
 * The tags of a (version 2) license key and their meaning. Dates are yyyyMMdd, module id lists
 * are separated by ';', the type is one character (f full, t trial, d demo, a academic, i
 * installer) and the lifespan lists 'p' (permanent) and/or 't' (temporary).
 */
public final class LicenseTags {

	/* Launch count of a temporary license that gives none. */
	public static final int DEFAULT_LAUNCH_COUNT = 30;

	/**
	 * Only these four definitions are public; the others are reached through findTagDefinitionV2
	 * or the accessors below.
	 */
	public static final LicenseTagDefinition V2_PRODUCT_ID = new LicenseTagDefinition(2, "Product", "product-id", "Product", "The identifier of the product");
	public static final LicenseTagDefinition V2_TYPE = new LicenseTagDefinition(2, "License", "type", "License Type", "The type of the license (f, t, d, a or i)");
	public static final LicenseTagDefinition V2_RELEASE_VERSION = new LicenseTagDefinition(2, "Product", "release-version", "Release Version", "The release version the license is valid for");
	public static final LicenseTagDefinition V2_MODULE_ID_LIST = new LicenseTagDefinition(2, "Product", "module-id-list", "Modules", "The identifiers of the licensed modules");
	private static final LicenseTagDefinition V2_PRODUCT_NAME = new LicenseTagDefinition(2, "Product", "product-name", "Product Name", "The name of the product");
	private static final LicenseTagDefinition V2_LICENSE_ID = new LicenseTagDefinition(2, "License", "license-id", "License", "The identifier of the license");
	private static final LicenseTagDefinition V2_BIND_ID = new LicenseTagDefinition(2, "License", "bind-id", "Binding", "The identifier the license is bound to");
	private static final LicenseTagDefinition V2_INHOUSE = new LicenseTagDefinition(2, "License", "inhouse", "In-house", "True for an in-house license");
	private static final LicenseTagDefinition V2_LIFESPAN = new LicenseTagDefinition(2, "Lifespan", "lifespan", "Lifespan", "Permanent (p) and/or temporary (t)");
	private static final LicenseTagDefinition V2_CREATION_DATE = new LicenseTagDefinition(2, "Lifespan", "creation-date", "Creation Date", "The first day the license is valid");
	private static final LicenseTagDefinition V2_EXPIRE_DATE = new LicenseTagDefinition(2, "Lifespan", "expire-date", "Expiry Date", "The day the license expires");
	private static final LicenseTagDefinition V2_MAINTENANCE_EXPIRE_DATE = new LicenseTagDefinition(2, "Lifespan", "maintenance-expire-date", "Maintenance Expiry Date", "The day the maintenance expires");
	private static final LicenseTagDefinition V2_LAUNCH_COUNT = new LicenseTagDefinition(2, "Lifespan", "launch-count", "Launch Count", "The number of launches of a temporary license");
	private static final LicenseTagDefinition V2_CONCURRENT_USES = new LicenseTagDefinition(2, "Network", "concurrent-uses", "Concurrent Uses", "The number of concurrent uses of a network license (0 is unlimited)");
	private static final LicenseTagDefinition V2_CONCURRENT_LOGINS = new LicenseTagDefinition(2, "Network", "concurrent-logins", "Concurrent Logins", "The number of concurrent logins (per module as concurrent-logins_<module>)");
	private static final LicenseTagDefinition V2_THROUGHPUT_VOLUME = new LicenseTagDefinition(2, "Network", "throughput-volume", "Throughput Volume", "The traffic volume of the license");
	private static final LicenseTagDefinition V2_MAX_DATASETS = new LicenseTagDefinition(2, "Server", "max-datasets", "Maximum Datasets", "The maximum number of open datasets");

	/**
	 * The table findTagDefinitionV2 searches. A definition missing here cannot be found by name.
	 * The names are all distinct, so the order does not change the result.
	 */
	private static final LicenseTagDefinition[] V2_DEFINITIONS = {
		V2_PRODUCT_ID, V2_TYPE, V2_RELEASE_VERSION, V2_MODULE_ID_LIST, V2_PRODUCT_NAME, V2_LICENSE_ID, V2_BIND_ID,
		V2_INHOUSE, V2_LIFESPAN, V2_CREATION_DATE, V2_EXPIRE_DATE, V2_MAINTENANCE_EXPIRE_DATE, V2_LAUNCH_COUNT,
		V2_CONCURRENT_USES, V2_CONCURRENT_LOGINS, V2_THROUGHPUT_VOLUME, V2_MAX_DATASETS };

	/* Find a definition by tag name (ignoring case), or null. */
	public static LicenseTagDefinition findTagDefinitionV2(String tagName) {
		// A linear scan. A null tagName matches nothing, since equalsIgnoreCase is false for null.
		for (LicenseTagDefinition definition : V2_DEFINITIONS) {
			if (definition.getName().equalsIgnoreCase(tagName)) {
				return definition;
			}
		}
		return null;
	}

	/* The integer value of a tag, or null if it is missing or no number. */
	private static Integer getInteger(LicenseKey key, LicenseTagDefinition definition, String subType) {
		// The sub type is passed on to findTag. Only getConcurrentLogins passes one (the module
		// id); every other caller passes null.
		LicenseTag tag = key.findTag(definition, subType);
		if (tag == null) {
			return null;
		}
		try {
			// The value is trimmed, so " 12 " gives 12. A value like 12.5, an empty value or one
			// beyond int range gives null instead of an exception.
			return Integer.valueOf(tag.getValue().trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isType(LicenseKey key, String type) {
		// The value is trimmed and compared ignoring case, so " F " counts as full.
		return key.getTagValue(V2_TYPE, "").trim().equalsIgnoreCase(type);
	}

	private static boolean hasLifespan(LicenseKey key, String lifespan) {
		// Each list entry is trimmed and compared ignoring case. Because the tag is a list, a key
		// listing both p and t passes both lifespan checks.
		for (String value : key.getTagValueList(V2_LIFESPAN)) {
			if (value.trim().equalsIgnoreCase(lifespan)) {
				return true;
			}
		}
		return false;
	}

	public static String getProductId(LicenseKey key) {
		return key.getTagValue(V2_PRODUCT_ID);
	}

	public static String getProductName(LicenseKey key) {
		return key.getTagValue(V2_PRODUCT_NAME);
	}

	public static String getLicenseId(LicenseKey key) {
		return key.getTagValue(V2_LICENSE_ID);
	}

	public static String getReleaseVersion(LicenseKey key) {
		return key.getTagValue(V2_RELEASE_VERSION);
	}

	public static String getBindIdentifier(LicenseKey key) {
		return key.getTagValue(V2_BIND_ID);
	}

	public static String getCreationDate(LicenseKey key) {
		return key.getTagValue(V2_CREATION_DATE);
	}

	public static String getExpireDate(LicenseKey key) {
		return key.getTagValue(V2_EXPIRE_DATE);
	}

	public static String getMaintenanceExpireDate(LicenseKey key) {
		return key.getTagValue(V2_MAINTENANCE_EXPIRE_DATE);
	}

	/* The module id list as stored, or null. */
	public static String getModuleIdListRaw(LicenseKey key) {
		return key.getTagValue(V2_MODULE_ID_LIST);
	}

	/* The module ids (empty if none). */
	public static String[] getModuleIdList(LicenseKey key) {
		// Unlike getModuleIdListRaw, this splits the stored value at ';' into separate ids.
		return key.getTagValueList(V2_MODULE_ID_LIST, ";");
	}

	public static boolean hasModuleId(LicenseKey key, String moduleId) {
		for (String id : getModuleIdList(key)) {
			// Ids are trimmed but compared with case, unlike the type and lifespan codes. A null
			// moduleId matches nothing.
			if (id.trim().equals(moduleId)) {
				return true;
			}
		}
		return false;
	}

	/* True if the key holds all the module ids. */
	public static boolean hasModuleIdList(LicenseKey key, String[] moduleIds) {
		// An empty moduleIds array gives true. Each id rescans the whole module list.
		for (String moduleId : moduleIds) {
			if (!hasModuleId(key, moduleId)) {
				return false;
			}
		}
		return true;
	}

	public static Integer getConcurrentUses(LicenseKey key) {
		return getInteger(key, V2_CONCURRENT_USES, null);
	}

	/* The concurrent logins for a module (or of the license when the module has none). */
	public static Integer getConcurrentLogins(LicenseKey key, String moduleId) {
		return getInteger(key, V2_CONCURRENT_LOGINS, moduleId);
	}

	public static Integer getThroughputVolume(LicenseKey key) {
		return getInteger(key, V2_THROUGHPUT_VOLUME, null);
	}

	public static Integer getLaunchCount(LicenseKey key) {
		return getInteger(key, V2_LAUNCH_COUNT, null);
	}

	public static Integer getDataSetLimitation(LicenseKey key) {
		return getInteger(key, V2_MAX_DATASETS, null);
	}

	/**
	 * Each test compares the whole trimmed type value with one character code, so at most one type
	 * test can be true for a key.
	 */
	public static boolean isTypeFull(LicenseKey key) {
		return isType(key, "f");
	}

	public static boolean isTypeTrial(LicenseKey key) {
		return isType(key, "t");
	}

	public static boolean isTypeDemo(LicenseKey key) {
		return isType(key, "d");
	}

	public static boolean isTypeAcademic(LicenseKey key) {
		return isType(key, "a");
	}

	public static boolean isTypeInstaller(LicenseKey key) {
		return isType(key, "i");
	}

	public static boolean isInhouse(LicenseKey key) {
		// The raw inhouse value goes to Numbers.getBoolean with false as its second argument.
		return Numbers.getBoolean(key.getTagValue(V2_INHOUSE), false);
	}

	public static boolean isLifespanPermanent(LicenseKey key) {
		return hasLifespan(key, "p");
	}

	public static boolean isLifespanTemporary(LicenseKey key) {
		return hasLifespan(key, "t");
	}

	/**
	 * Static use only.
	 */
	private LicenseTags() {
	}
}
