/*
 * Holds four footprint colours, one per view direction, with fixed defaults: north red, south
 * blue, east green, west orange. Callers set a colour either with its own setter or by a
 * one-letter direction code, which SettingsManager uses to read and write items in a loop.
 */
package com.torvibex.app.ext.oblique.model;

import java.awt.Color;

/**
 * Settings of a user of the obliques extension: the footprint colour of each view direction.
 */
public final class SettingsItem {

	/**
	 * Defaults of a fresh item; SettingsManager hands them to Colors.parseColor when reading the
	 * settings file.
	 */
	private Color colorFootprintNorth = Color.RED;
	private Color colorFootprintSouth = Color.BLUE;
	private Color colorFootprintEast = Color.GREEN;
	private Color colorFootprintWest = Color.ORANGE;

	public void setColorFootprintNorth(Color color) {
		this.colorFootprintNorth = color;
	}

	public void setColorFootprintSouth(Color color) {
		this.colorFootprintSouth = color;
	}

	public void setColorFootprintEast(Color color) {
		this.colorFootprintEast = color;
	}

	public void setColorFootprintWest(Color color) {
		this.colorFootprintWest = color;
	}

	/**
	 * @param cardinalDirection "N", "S", "E" or "W"; any other value gives null.
	 * @return The footprint colour of the direction.
	 */
	public Color getFootprintColor(String cardinalDirection) {
		// Codes match exactly and with case: "n" or "North" gives null. A null code also gives
		// null, since the constant is on the left of equals.
		if ("N".equals(cardinalDirection)) {
			return colorFootprintNorth;
		} else if ("S".equals(cardinalDirection)) {
			return colorFootprintSouth;
		} else if ("E".equals(cardinalDirection)) {
			return colorFootprintEast;
		} else if ("W".equals(cardinalDirection)) {
			return colorFootprintWest;
		}
		return null;
	}

	/**
	 * @param cardinalDirection "N", "S", "E" or "W"; any other value is ignored.
	 * @param color The footprint colour of the direction.
	 */
	public void setFootprintColor(String cardinalDirection, Color color) {
		// An unknown or null code changes nothing; a null colour is stored as given.
		if ("N".equals(cardinalDirection)) {
			colorFootprintNorth = color;
		} else if ("S".equals(cardinalDirection)) {
			colorFootprintSouth = color;
		} else if ("E".equals(cardinalDirection)) {
			colorFootprintEast = color;
		} else if ("W".equals(cardinalDirection)) {
			colorFootprintWest = color;
		}
	}
}
