package com.torvibex.orbitx.kml.feature;

/**
 * A picture draped over the ground; read with its common feature elements.
 */
public class GroundOverlay extends Feature {
}
