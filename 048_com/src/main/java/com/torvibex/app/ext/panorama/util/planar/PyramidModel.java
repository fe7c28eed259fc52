/*
 * Empty final class with no fields or methods, so it only declares a type.
 */
package com.torvibex.app.ext.panorama.util.planar;

public final class PyramidModel {
}
