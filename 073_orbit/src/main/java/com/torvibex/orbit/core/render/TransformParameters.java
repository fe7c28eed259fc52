package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Package-private holder for the scratch points of ObjectProjection: two world points (a, b) and
 * their projected pixels (c, d), each created with its own OPoint3D.create() call.
 */
class TransformParameters {

    OPoint3D a = OPoint3D.create();
    OPoint3D b = OPoint3D.create();
    OPoint3D c = OPoint3D.create();
    OPoint3D d = OPoint3D.create();
}
