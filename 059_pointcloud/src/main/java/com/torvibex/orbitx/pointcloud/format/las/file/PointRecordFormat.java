package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;

/**
 * Record sizes and attributes of the LAS point record formats 0 to 10.
 * 
 */
public final class PointRecordFormat {

	/**
	 * Disabled constructor.
	 */
	private PointRecordFormat() {
		// Do nothing
	}
	
	/**
	 * Get the expected record size for the given point format.
	 * @param format Point format.
	 * @return Expected point record size.
	 */
	public static int getDefaultRecordSize(int format) {
		// An unknown format throws rather than returning a size, so callers never get a
		// placeholder value.
		if (format == 0) return 20;
		if (format == 1) return 28;
		if (format == 2) return 26;
		if (format == 3) return 34;
		if (format == 4) return 57;
		if (format == 5) return 63;
		if (format == 6) return 30;
		if (format == 7) return 36;
		if (format == 8) return 38;
		if (format == 9) return 59;
		if (format == 10) return 67;
		// A format with the high bit set, such as 131, maps to 131 & 0x7f = 3. When the result
		// lands in 0 to 10, the error message points to compressed content.
		if ((format & 0x80) == 128) {
			// This format might be a laszip record => format - 128 should be one of the previous point formats (0..10)
			int format2 = format & 0x7f;
			if (format2 >= 0 && format2 <= 10) {
				throw new RuntimeException("PointRecordFormat : Invalid point record format " + format + ", possible laszip content (format " + format2 + ") with '.las' file extension instead of '.laz'");
			}
		}
		throw new RuntimeException("PointRecordFormat : Invalid point record format " + format);
	}
	
	/**
	 * Get the default or base list of attributes (ignoring extended bytes) of each point of the given LAS point format.
	 * @param format Point format.
	 * @return Point attributes defined by the given format.
	 */
	public static PointAttribute[] getAttributes(int format) {
		// Unlike LASReader.getPointAttributes, an unknown format throws here instead of returning
		// null.
		if (format == 0) return PointRecordFormat0.ATTRIBUTES;
		if (format == 1) return PointRecordFormat1.ATTRIBUTES;
		if (format == 2) return PointRecordFormat2.ATTRIBUTES;
		if (format == 3) return PointRecordFormat3.ATTRIBUTES;
		if (format == 4) return PointRecordFormat4.ATTRIBUTES;
		if (format == 5) return PointRecordFormat5.ATTRIBUTES;
		if (format == 6) return PointRecordFormat6.ATTRIBUTES;
		if (format == 7) return PointRecordFormat7.ATTRIBUTES;
		if (format == 8) return PointRecordFormat8.ATTRIBUTES;
		if (format == 9) return PointRecordFormat9.ATTRIBUTES;
		if (format == 10) return PointRecordFormat10.ATTRIBUTES;
		throw new RuntimeException("PointRecordFormat : Invalid point record format " + format);
	}
	
	/**
	 * Return true if points from the given format have the given attribute (using case-insensitive string comparison, also valid for color/RGB).
	 * @param format Point format.
	 * @param name Name of the attribute to test.
	 * @return true only if points defined by the given format include the given point attribute.
	 */
	public static boolean hasAttribute(int format, String name) {
		// Color is matched through the red attribute name of format 2, so any format that lists an
		// attribute with that name counts as having color.
		if (name.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {
			name = PointRecordFormat2.RED.getName();
		}
		for (PointAttribute attribute : getAttributes(format)) {
			if (name.equalsIgnoreCase(attribute.getName())) {
				return true;
			}
		}
		return false;
	}
}
