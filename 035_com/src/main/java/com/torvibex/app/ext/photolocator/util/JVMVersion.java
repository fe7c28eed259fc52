package com.torvibex.app.ext.photolocator.util;

import com.torvibex.tool.Strings;

/**
 * Versions are compared as one number made by joining the numeric parts: "1.6.0_20" gives version
 * 160 and update 20.
 */
public class JVMVersion {
	private long version;
	private int update = 0;

	/**
	 * Create a JVMVersion class from the local JVM version
	 */
	public JVMVersion() {
		this(System.getProperty("java.version"));
	}

	/**
	 * Create a JVMVersion class from the given version
	 * @param versionString JVM Version
	 */
	public JVMVersion(String versionString) {
		String numString;
		String[] parts, jvmParts;
		// Anything after the underscore is the update number.
		jvmParts = Strings.split(versionString, "_");
		if (jvmParts.length > 0) {
			numString = "";
			parts = Strings.split(jvmParts[0], ".");
			for (String part : parts) {
				numString += part;
			}
			// A non-numeric part makes this throw NumberFormatException.
			version = Long.parseLong(numString);
		}

		if (jvmParts.length > 1) {
			update = Integer.parseInt(jvmParts[1]);
		}
	}

	/**
	 * Checks whether this JVM version is newer than or the same as the given
	 * version number.
	 */
	public boolean newerOrSameAs(int major, int minor, int microUpdate) {
		// The arguments are joined as digits, so (1, 6, 0) is compared as 160.
		return newerOrSameAs("" + major + minor + microUpdate);
	}

	/**
	 * Checks whether this JVM version is newer than or the same as the given
	 * version number.
	 */
	public boolean newerOrSameAs(String versionString) {
		// The update number takes no part in any comparison.
		if (version >= Long.parseLong(versionString)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether this JVM version is newer than the given version number.
	 */
	public boolean newerThan(int major, int minor, int microUpdate) {
		return newerThan("" + major + minor + microUpdate);
	}

	/**
	 * Checks whether this JVM version is newer than the given version number.
	 */
	public boolean newerThan(String versionString) {
		if (version > Long.parseLong(versionString)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether this JVM version is older than or the same as the given
	 * version number.
	 */
	public boolean olderOrSameAs(int major, int minor, int microUpdate) {
		if (version <= Long.parseLong("" + major + minor + microUpdate))
			return true;
		else
			return false;
	}

	/**
	 * Checks whether this JVM version is older than the given version number.
	 */
	public boolean olderThan(int major, int minor, int microUpdate) {
		if (version < Long.parseLong("" + major + minor + microUpdate)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the JVM update number
	 */
	public int getUpdate() {
		return update;
	}
}
