/*
 * Keeps palettes in insertion order. add is package-private, so only this package fills a set, and
 * getPalettes returns a new array on each call.
 */
package com.torvibex.tool.palette;

import java.util.ArrayList;

/**
 * An ordered set of palettes.
 */
public final class PaletteSet {

	private ArrayList<Palette> palettes = new ArrayList<Palette>();

	void add(Palette palette) {
		palettes.add(palette);
	}

	public Palette[] getPalettes() {
		return palettes.toArray(new Palette[0]);
	}
}
