/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.torvibex.orbit.core.object.spatial;

class SpatialBoxFactory {
}
