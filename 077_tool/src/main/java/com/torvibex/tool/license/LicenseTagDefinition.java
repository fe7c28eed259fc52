/*
 * An unchangeable description of one license tag. The name is what LicenseTags.findTagDefinitionV2
 * matches; the user name and description are display text.
 */
package com.torvibex.tool.license;

/**
 * Definition of a license tag: its format version, group, name, user name and description.
 */
public final class LicenseTagDefinition {

	private final int version;
	private final String group;
	private final String name;
	private final String userName;
	private final String description;

	public LicenseTagDefinition(int version, String group, String name, String userName, String description) {
		this.version = version;
		this.group = group;
		this.name = name;
		this.userName = userName;
		this.description = description;
	}

	/* The tag name, as stored in the license key. */
	public String getName() {
		return name;
	}

	/* The name shown to the user. */
	public String getUserName() {
		return userName;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Version and group appear only here, since they have no getters.
		return "[LicenseTagDefinition:" + version + "," + group + "," + name + "]";
	}
}
