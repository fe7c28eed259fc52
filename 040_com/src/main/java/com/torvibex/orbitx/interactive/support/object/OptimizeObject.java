package com.torvibex.orbitx.interactive.support.object;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.Optimize;

/**
 * Is used to optimize an selected object.
 */
public final class OptimizeObject {
    /**
     * Returns true only when the path was replaced. The change is written into the object's
     * existing path with copyFrom, so sio_opt itself is modified. Non-path objects always return
     * false.
     */
    public static boolean doOptimize(SpatialInformationObject sio_opt) {
        boolean bl_changed = false;

        // If the spatial object is a SPath
        if (sio_opt.getSpatialObject() instanceof SpatialPath) {
            // The change test below compares references, not content. A new but equal path still
            // counts as a change and is copied in.
            SPath spath = sio_opt.getSpatialObject().getPath();

            // Get the optimize path
            SPath spath_opt = Optimize.optimizePath(spath);

            // Test if the optimzed path is different to the original path
            if (spath_opt != spath) {
                // Copy the new optimzed path to the original path
                spath.copyFrom(spath_opt, false);

                // Set the changed-flag to true
                bl_changed = true;
            }
        }

        return bl_changed;
    }

    private OptimizeObject() {
    }
}
