/*
 * Empty model type for the underground package, holding no state.
 */
package com.torvibex.app.ext.panorama.util.underground;

public final class UndergroundModel {

	public UndergroundModel() {
	}
}
