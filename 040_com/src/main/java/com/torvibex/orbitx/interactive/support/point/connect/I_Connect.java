package com.torvibex.orbitx.interactive.support.point.connect;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.spath.SPath;

/**
 * Connect class will use this to connect an object locally with an object
 * model.
 */
public interface I_Connect {

    /**
     * selected receives the Ctrl state of the click, and shift receives its Shift state.
     */
    void connectLocal(ObjectReference clickedObject, SPath clickedPath, int partIndex, boolean selected, boolean shift);
}
