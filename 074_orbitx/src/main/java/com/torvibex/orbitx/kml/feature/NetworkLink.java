package com.torvibex.orbitx.kml.feature;

/**
 * A reference to a KML document elsewhere; read with its common feature elements.
 */
public class NetworkLink extends Feature {
}
