/*
 * Turns values of a run's metadata into display texts: whether a point cloud has GPS time, and
 * formatted lengths, point counts and byte sizes. Every number is formatted with Locale.ROOT, so
 * the decimal separator is always a dot.
 */
package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.Locale;

/**
 * Texts of the quantities calculated for the metadata of a run (InfoObject values).
 */
public final class CalculatedInfo {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private CalculatedInfo() {
	}

	/**
	 * @param cloudResource Point cloud.
	 * @return True if its points have a GPS time.
	 */
	public static boolean getPointCloudTimestamp(String cloudResource) {
		PointCloudProvider provider = null;
		try {
			provider = StandardReaders.findProvider(cloudResource, new ReadRequest());
			// True only when a provider is found and its point attributes contain the GPS time
			// attribute; a missing provider gives false without an error message.
			return provider != null && PointAttribute.indexOfName(provider.getPointAttributes(), StandardAttributes.GPS_TIME.getName()) >= 0;
		} catch (Exception e) {
			Message.printError("CalculatedInfo", e, "Error while reading the attributes of '" + cloudResource + "'");
			return false;
		} finally {
			if (provider != null) {
				provider.close();
			}
		}
	}

	/**
	 * @param length Trajectory length in metres.
	 * @return For example "12.35 km".
	 */
	public static String getLabelTrajectoryLength(String length) {
		// For example "1500" gives 1.5 and "1.50 km"; 0.0 is the default handed to
		// Numbers.getDouble.
		return String.format(Locale.ROOT, "%.2f km", Numbers.getDouble(length, 0.0) / 1000.0);
	}

	/**
	 * @param count Number of points.
	 * @return For example "12.35 M".
	 */
	public static String getLabelPointcloud(String count) {
		// For example "2500000" gives "2.50 M".
		return String.format(Locale.ROOT, "%.2f M", Numbers.getLong(count, 0L) / 1000000.0);
	}

	/**
	 * @param size Size in bytes.
	 * @return For example "1.5 GB" (units of 1024).
	 */
	public static String convertToStringRepresentation(String size) {
		double value = Numbers.getLong(size, 0L);
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is PB. "1610612736" is divided
		// three times down to 1.5 and gives "1.5 GB", while "1023" stays in bytes and gives "1023
		// B" with no decimals.
		while (value >= 1024.0 && unit < SIZE_UNITS.length - 1) {
			value /= 1024.0;
			unit++;
		}
		return (unit == 0) ? ((long) value) + " " + SIZE_UNITS[0] : String.format(Locale.ROOT, "%.1f %s", value, SIZE_UNITS[unit]);
	}
}
