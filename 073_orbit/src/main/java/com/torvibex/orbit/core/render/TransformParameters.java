package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Package-private holder for an origin and three axis points, each created with its own
 * OPoint3D.create() call.
 */
class TransformParameters {

    OPoint3D origin = OPoint3D.create();
    OPoint3D xAxis = OPoint3D.create();
    OPoint3D yAxis = OPoint3D.create();
    OPoint3D zAxis = OPoint3D.create();
}
