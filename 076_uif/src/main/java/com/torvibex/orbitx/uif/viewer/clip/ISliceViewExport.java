package com.torvibex.orbitx.uif.viewer.clip;

import com.torvibex.orbit.core.render.ViewClipBox;

/**
 * Used for exporting functionality between a SliceView Viewer and a Viewer in 3D
 *
 */
public interface ISliceViewExport {

    /**
     * Export Viewer in XY into left top Viewer in 3D, perspective
     * @param view SliceView.class : Viewer in XY
     */
    public void exportSliceView(SliceView view);

    /**
     * Export Viewer in 3D into SliceView Viewer in XY
     * @param viewClipBox the clip box of the Viewer in 3D
     */
    public void exportParentView(ViewClipBox viewClipBox);
}
