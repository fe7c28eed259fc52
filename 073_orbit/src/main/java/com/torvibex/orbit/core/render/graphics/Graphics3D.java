/*
 * Declares an empty package-private final class with no members.
 */
package com.torvibex.orbit.core.render.graphics;

final class Graphics3D {

}
