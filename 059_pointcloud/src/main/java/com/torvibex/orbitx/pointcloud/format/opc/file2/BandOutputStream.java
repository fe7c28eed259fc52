/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

final class BandOutputStream
{
}
