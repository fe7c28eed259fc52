/*
 * Callback that supplies the wrappers a cut may apply to and receives each cut's remaining path
 * and new object.
 */
package com.torvibex.orbitx.interactive.support.point.cut;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

public interface I_CutObject {

    ObjectWrapper[] getObjectWrappers();



    void cutLocal(ObjectReference objToCut, SPath dataSetPath, ObjectWrapper objectWrapper);
}
