/*
 * Maps between catalog type names, mapping types and the panorama viewers of the mapping
 * extensions. A catalog type is turned back into its mapping type by cutting off the fixed prefix
 * and suffix, and that mapping type selects the viewer through PanoramaExtensionUtils. The reverse
 * lookup tries each entry of MAPPING_TYPES in turn.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.resource.Resources;

import javax.swing.ImageIcon;

/**
 * The mapping catalog types: one catalog per mapping extension (mobile, aerial, oblique, indoor,
 * terrestrial), named "catalog_" + mapping type + "_mapping" (e.g. "catalog_uas_mapping").
 */
public final class CatalogTypes {

	private static final String PREFIX = "catalog_";
	private static final String SUFFIX = "_mapping";

	/** The catalog types of the mapping extensions */
	public static final String[] MAPPING_TYPES = {
		PREFIX + MoMaNames.MAPPING_TYPE_MOBILE + SUFFIX,
		PREFIX + MoMaNames.MAPPING_TYPE_UAS + SUFFIX,
		PREFIX + MoMaNames.MAPPING_TYPE_OBLIQUE + SUFFIX,
		PREFIX + MoMaNames.MAPPING_TYPE_INDOOR + SUFFIX,
		PREFIX + MoMaNames.MAPPING_TYPE_TERRESTRIAL + SUFFIX
	};

	private CatalogTypes() {
	}

	/**
	 * @return The mapping type of a catalog type ("catalog_uas_mapping" gives "uas"), or null for
	 * another name
	 */
	private static String getMappingType(String catalogType) {
		// A name must carry both the prefix and the suffix before either is cut off.
		if (catalogType == null || !catalogType.startsWith(PREFIX) || !catalogType.endsWith(SUFFIX)) {
			return null;
		}
		// For "catalog_uas_mapping" (19 characters) this is substring(8, 11).
		return catalogType.substring(PREFIX.length(), catalogType.length() - SUFFIX.length());
	}

	/**
	 * @return The viewer of the mapping extension of the catalog type, or null when that extension
	 * is not loaded
	 */
	public static IPanoramaViewer getPanoramaViewer(ControlCenter controlCenter, String catalogType) {
		String mappingType = getMappingType(catalogType);
		if (mappingType == null) {
			return null;
		}
		return PanoramaExtensionUtils.getPanoramaViewer(controlCenter.getExtension().getApplication(), mappingType);
	}

	/**
	 * @return The catalog type of the mapping extension that owns the viewer, or null
	 */
	public static String getCatalogType(ControlCenter controlCenter, IPanoramaViewer panoramaViewer) {
		if (panoramaViewer == null) {
			return null;
		}
		for (int i = 0; i < MAPPING_TYPES.length; i++) {
			// Viewers are compared by identity, so only the very instance the extension hands out
			// matches.
			if (getPanoramaViewer(controlCenter, MAPPING_TYPES[i]) == panoramaViewer) {
				return MAPPING_TYPES[i];
			}
		}
		return null;
	}

	/**
	 * @return The content type under which runs of the catalog type are uploaded: their mapping
	 * type, as a run's own properties give it (Project.getContentType)
	 */
	public static String getContentType(ControlCenter controlCenter, String catalogType) {
		String mappingType = getMappingType(catalogType);
		// Any name that is not a mapping catalog type, null included, falls back to the mobile
		// mapping type.
		return (mappingType == null) ? MoMaNames.MAPPING_TYPE_MOBILE : mappingType;
	}

	/**
	 * @return The icon of the catalog type ("catalog_uas_mapping.png"), or null when there is none
	 */
	public static ImageIcon getMappingIcon(String catalogType) {
		// The file name is the catalog type plus ".png", so each entry of MAPPING_TYPES needs an
		// image resource under that name.
		return Resources.getImageIcon(catalogType + ".png");
	}
}
