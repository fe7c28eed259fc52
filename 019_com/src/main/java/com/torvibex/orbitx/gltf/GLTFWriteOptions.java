package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.Transform3D;

import java.awt.Color;

/**
 * Settings for glTF output, read directly from public fields. With the default unsigned short
 * index type, an index can address at most 65536 vertices.
 */
public final class GLTFWriteOptions
{
// True if external triangles should be counter clockwise.
public boolean exteriorCCW = true;

// Write normal attributes, set to false by default.
public boolean normalAttribute = false;

// Write the index attribute, set to false by default.
public boolean indexAttribute = false;

// Base color given by material, default is gray.
public Color baseColor = Color.GRAY;

// Use Z-Lib compression of buffers.
public boolean binZLIB = false;

// The geographic transform to be used on output.
public Transform3D geoTransform = null;

// The GL C-Type used for vertex positions. Default is 0x1406 (OpenGL type FLOAT).
public int positionCType = Accessor.CTYPE_FLOAT;

// The GL C-Type used for normal components. Default is 0x1406 (OpenGL type FLOAT).
public int normalCType = Accessor.CTYPE_FLOAT;

// The GL C-Type used for texture positions. Default is 0x1406 (OpenGL type FLOAT).
public int texPositionCType = Accessor.CTYPE_FLOAT;

// The GL C-Type used for triangle indexes. Default is 0x1403 (OpenGL type UNSIGNED_SHORT).
public int indexCType = Accessor.CTYPE_UNSIGNED_SHORT;
}
