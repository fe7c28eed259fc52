/*
 * Snapshot of a module's version properties, taken by create. Every value is trimmed and defaults
 * to an empty string, so the getters never return null. getBuildDate derives a date from the
 * digits of build and time taken together.
 */
package com.torvibex.tool.resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Name, description, version and build of a loaded module (from its version.ini).
 */
public final class ModuleDescription {

	private final String name;
	private final String description;
	private final String version;
	private final String build;
	private final String time;

	private ModuleDescription(String name, String description, String version, String build, String time) {
		this.name = name;
		this.description = description;
		this.version = version;
		this.build = build;
		this.time = time;
	}

	/* Describe the module of the resources (null for none). */
	static ModuleDescription create(JarResources resources) {
		if (resources == null) {
			return null;
		}
		// Only a null resources object is handled; the resources must carry version properties.
		return new ModuleDescription(resources.getName(),
			resources.getVersionProperties().getProperty("description", "").trim(),
			resources.getVersionProperties().getProperty("version", "").trim(),
			resources.getVersionProperties().getProperty("build", "").trim(),
			resources.getVersionProperties().getProperty("time", "").trim());
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	public String getTime() {
		return time;
	}

	/* The build date and time, or null if the build has no date (the digits are read as yyyyMMdd and HHmmss). */
	public Date getBuildDate() {
		// Non-digits are dropped and build comes before time, so separators in either value do not
		// matter.
		String digits = (build + time).replaceAll("[^0-9]", "");
		// Fewer than 8 digits give null. For example, build "v1.2" with an empty time leaves "12",
		// two digits.
		if (digits.length() < 8) {
			return null;
		}
		try {
			// With 8 to 13 digits only the first 8 are used; with 14 or more, the first 14 are
			// read as date and time. Parsing uses the default time zone, and the default lenient
			// mode rolls out-of-range fields over rather than failing.
			return new SimpleDateFormat(digits.length() >= 14 ? "yyyyMMddHHmmss" : "yyyyMMdd")
				.parse(digits.substring(0, digits.length() >= 14 ? 14 : 8));
		}
		catch (ParseException e) {
			return null;
		}
	}
}
