/*
 * Maps a print media name to a java.awt PageAttributes.MediaType. It reads every public static
 * MediaType field once by reflection and caches the distinct values. It then compares each value's
 * toString with the name, ignoring case. find(PrintMedia) passes the media's getName to
 * find(String), which does the lookup.
 */
package com.torvibex.orbitx.uif.printsystem.printjob;

import com.torvibex.orbitx.uif.printsystem.PrintMedia;

import java.awt.PageAttributes;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The media types of the Java 1.1 print job system, found by the names that the print media use
 * (the IPP names such as "iso-a4" or "na-letter").
 */
final class MediaList {

	/** All media types declared by PageAttributes.MediaType. */
	private static ArrayList<PageAttributes.MediaType> mediaTypes = null;

	private MediaList() {
	}

	/**
	 * Builds the cache on the first call only. It is synchronized so two threads cannot both see
	 * null and fill the list at once. Several fields can hold the same instance, so contains keeps
	 * each value once.
	 */
	private static synchronized ArrayList<PageAttributes.MediaType> getMediaTypes() {
		if (mediaTypes == null) {
			mediaTypes = new ArrayList<PageAttributes.MediaType>();
			for (Field field : PageAttributes.MediaType.class.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == PageAttributes.MediaType.class) {
					try {
						PageAttributes.MediaType type = (PageAttributes.MediaType) field.get(null);
						if (!mediaTypes.contains(type)) {
							mediaTypes.add(type);
						}
					} catch (IllegalAccessException e) {
						// public fields of a JDK class are always readable
					}
				}
			}
		}
		return mediaTypes;
	}

	/**
	 * Finds the media type of a print media.
	 * @param media The print media.
	 * @return The media type, or null if the print job system has none for it.
	 */
	static PageAttributes.MediaType find(PrintMedia media) {
		return (media == null) ? null : find(media.getName());
	}

	/**
	 * Finds a media type by its name, ignoring case.
	 * @param name The media name.
	 * @return The media type, or null if not found.
	 */
	static PageAttributes.MediaType find(String name) {
		for (PageAttributes.MediaType type : getMediaTypes()) {
			// A null name never matches, because equalsIgnoreCase returns false for null, so the
			// loop ends and null is returned.
			if (type.toString().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
