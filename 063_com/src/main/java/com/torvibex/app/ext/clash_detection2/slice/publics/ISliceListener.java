package com.torvibex.app.ext.clash_detection2.slice.publics;

import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;

/**
 * This is the action listener for the different slices.
 */

public interface ISliceListener {

    public ClashDetectionDataType getDataType();

    /**
     * Each implementation decides what the show flag does; the interface gives it no meaning.
     */
    public void refreshSelectedShape(boolean show);

    public void activatedPositionShape(boolean show);

    public void setNewShapePosition(int position);
}
