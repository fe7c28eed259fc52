/*
 * An immutable value holding a CRS field's key name, display title and minimum column width; only
 * the name and title have getters, and the width shows up only in toString.
 */
package com.torvibex.orbitx.uif.crschooser;

/**
 * A field of the CRS description: its key name, its shown title and the minimum width of its
 * column (in characters).
 */
public final class Attribute {

	private final String name;
	private final String title;
	private final int minFieldWidth;

	public Attribute(String name, String title, int minFieldWidth) {
		this.name = name;
		this.title = title;
		this.minFieldWidth = minFieldWidth;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return name + " (" + title + ", " + minFieldWidth + ")";
	}
}
