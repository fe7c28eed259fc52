package com.torvibex.orbitx.interactive.support.point.remove;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;

/**
 * Removes the points behind a set of handles. The caller logs any exception.
 */
public interface I_RemovePoint {
    /**
     * Remove the points of the given handles
     * @param handles The handles to remove
     */
    void removeLocalPoint(Handle[] handles) throws Exception ;
}
