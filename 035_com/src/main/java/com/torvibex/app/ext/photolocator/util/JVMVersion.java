package com.torvibex.app.ext.photolocator.util;

import com.torvibex.tool.Strings;

/**
 * Versions are compared as one number made from the major, minor and micro parts, three digits
 * each (a missing part counts as 0): "1.6.0_20" gives version 1006000 and update 20, "17" gives
 * 17000000.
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
		String[] parts, jvmParts;
		// Anything after the underscore is the update number.
		jvmParts = Strings.split(versionString, "_");
		if (jvmParts.length > 0) {
			parts = Strings.split(jvmParts[0], ".");
			// A non-numeric part makes this throw NumberFormatException.
			for (int i = 0; i < 3; i++) {
				version = version * 1000 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
			}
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
		return newerOrSameAs(major + "." + minor + "." + microUpdate);
	}

	/**
	 * Checks whether this JVM version is newer than or the same as the given
	 * version number.
	 */
	public boolean newerOrSameAs(String versionString) {
		// The update number takes no part in any comparison.
		if (version >= new JVMVersion(versionString).version) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether this JVM version is newer than the given version number.
	 */
	public boolean newerThan(int major, int minor, int microUpdate) {
		return newerThan(major + "." + minor + "." + microUpdate);
	}

	/**
	 * Checks whether this JVM version is newer than the given version number.
	 */
	public boolean newerThan(String versionString) {
		if (version > new JVMVersion(versionString).version) {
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
		if (version <= new JVMVersion(major + "." + minor + "." + microUpdate).version)
			return true;
		else
			return false;
	}

	/**
	 * Checks whether this JVM version is older than the given version number.
	 */
	public boolean olderThan(int major, int minor, int microUpdate) {
		if (version < new JVMVersion(major + "." + minor + "." + microUpdate).version) {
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
