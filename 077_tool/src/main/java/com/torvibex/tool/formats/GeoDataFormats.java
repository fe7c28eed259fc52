/*
 * Static lookup table of geo file formats, one row per extension with description, catalog data
 * type, classification and two flags. Extension lookups go through find, which strips one leading
 * dot and compares ignoring case; data type lookups scan the third column. Both take the first
 * matching row. Unknown input falls back: descriptions and labels return the input itself, the
 * other lookups give null or false.
 */
package com.torvibex.tool.formats;

/**
 * The geo data file formats: description, catalog data type and classification of each file
 * extension (without the dot, ignoring case), and whether it is an Orbit storage format or a
 * format that can only be exported.
 */
public final class GeoDataFormats {

	/* Extension, description, data type, classification, Orbit storage, export only. */
	private static final Object[][] FORMATS = {
		{ "ovf", "Orbit Vector Format", "OVF", "Model", true, false },
		{ "ovft", "Orbit Vector Format Tiled", "OVF", "Model", true, false },
		{ "ovt", "Orbit Vector Tiles", "OVT", "Model", true, false },
		{ "oxf", "Orbit Exchange Format", "OXF", "Model", true, false },
		{ "opc", "Orbit Point Cloud", "OPC", "Model", true, false },
		{ "omi", "Orbit Multi-resolution Image", "OMI", "Imagery", true, false },
		{ "otm", "Orbit Terrain Model", "OTM", "Terrain", true, false },
		{ "oif", "Orbit Image Format", "OIF", "Imagery", true, false },
		{ "shp", "ESRI Shapefile", "SHP", "Model", false, false },
		{ "dwg", "AutoCAD Drawing", "DWG", "Model", false, false },
		{ "dxf", "AutoCAD Drawing Exchange Format", "DXF", "Model", false, true },
		{ "dgn", "MicroStation Design", "DGN", "Model", false, false },
		{ "kml", "Keyhole Markup Language", "KML", "Model", false, true },
		{ "kmz", "Keyhole Markup Language (zipped)", "KMZ", "Model", false, true },
		{ "gpx", "GPS Exchange Format", "GPX", "Model", false, false },
		{ "csv", "Comma Separated Values", "CSV", "Model", false, true },
		{ "las", "LAS Point Cloud", "LAS", "Model", false, false },
		{ "laz", "LAZ Point Cloud", "LAZ", "Model", false, false },
		{ "e57", "E57 Point Cloud", "E57", "Model", false, false },
		{ "obj", "Wavefront OBJ Mesh", "OBJ", "Model", false, false },
		{ "gltf", "glTF Mesh", "GLTF", "Model", false, false },
		{ "glb", "glTF Binary Mesh", "GLB", "Model", false, false },
		{ "3dtiles", "3D Tiles", "Cesium3DTiles", "Model", false, false },
		{ "tif", "GeoTIFF Image", "TIF", "Imagery", false, false },
		{ "tiff", "GeoTIFF Image", "TIF", "Imagery", false, false },
		{ "jpg", "JPEG Image", "JPG", "Imagery", false, false },
		{ "png", "PNG Image", "PNG", "Imagery", false, false },
		{ "ecw", "ECW Image", "ECW", "Imagery", false, false },
		{ "sid", "MrSID Image", "SID", "Imagery", false, false },
		{ "jp2", "JPEG 2000 Image", "JP2", "Imagery", false, false },
		{ "dem", "Digital Elevation Model", "DEM", "Terrain", false, false },
	};

	/**
	 * Null gives null, which every caller turns into its own fallback.
	 */
	private static Object[] find(String extension) {
		if (extension == null) {
			return null;
		}
		// Only one leading dot is removed: ".shp" becomes "shp", "..shp" stays unknown.
		String e = extension.startsWith(".") ? extension.substring(1) : extension;
		for (Object[] format : FORMATS) {
			// Rows are scanned in table order and the first match is returned.
			if (((String)format[0]).equalsIgnoreCase(e)) {
				return format;
			}
		}
		return null;
	}

	/* The description of the format of an extension, or the extension itself if unknown. */
	public static String getDescription(String extension) {
		Object[] format = find(extension);
		// An unknown extension is returned unchanged, e.g. "xyz" gives "xyz".
		return (format == null) ? extension : (String)format[1];
	}

	/* The catalog data type of an extension, or null if unknown. */
	public static String getDataTypeWithCatalogResource(String extension) {
		Object[] format = find(extension);
		// e.g. "3dtiles" gives "Cesium3DTiles", "TIFF" gives "TIF".
		return (format == null) ? null : (String)format[2];
	}

	/* The classification of a data type ("Model", "Imagery" or "Terrain"), or null if unknown. */
	public static String getClassificationWithDataType(String dataType) {
		for (Object[] format : FORMATS) {
			// A null data type matches nothing, since equalsIgnoreCase returns false for null, and
			// gives null.
			if (((String)format[2]).equalsIgnoreCase(dataType)) {
				// Several extensions share a data type, e.g. tif and tiff both give TIF, and they
				// agree on classification.
				return (String)format[3];
			}
		}
		return null;
	}

	/* The label of a data type (the description of its first format), or the data type itself. */
	public static String getLabel(String dataType) {
		for (Object[] format : FORMATS) {
			if (((String)format[2]).equalsIgnoreCase(dataType)) {
				// The first row wins: "OVF" gives "Orbit Vector Format", not the tiled
				// description.
				return (String)format[1];
			}
		}
		return dataType;
	}

	/* True for the Orbit storage formats (ovf, ovt, opc, omi, ...). */
	public static boolean isOrbitStorageFormat(String extension) {
		Object[] format = find(extension);
		// Column 4 is a Boolean, unboxed only after a row was found.
		return format != null && (Boolean)format[4];
	}

	/* True for formats that are exported without their import files (dxf, kml, kmz, csv). */
	public static boolean isExportOnly(String extension) {
		Object[] format = find(extension);
		// Column 5 is the export-only flag, true for dxf, kml, kmz and csv.
		return format != null && (Boolean)format[5];
	}

	private GeoDataFormats() {
	}
}
