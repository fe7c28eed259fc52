package com.torvibex.orbitx.uif.viewer.clip;

import java.awt.Component;

/**
 * Viewer in XY needed third dimension Z information from 3D Viewer.
 * This interface provides methods to be called for the Viewer in XY when something changes
 */
public interface ISliceView {

    /**
     * Informs clipping peer and Viewer in XY
     * when Z has been updated from moving the point in Viewer in XY.
     *
     * @param sliceView the slice view whose Z changed
     * @param z         update Z to clip
     */
    public void updateClipByHeight(SliceView sliceView, Double z);

    /**
     * Informs Viewer in XY when a different third Dimension of information has being picked from the 3D Viewer.
     * Different sequence of clicks from the user.
     *
     * @param component the component now displayed
     */
    public void changedSliceViews(Component component);
}
