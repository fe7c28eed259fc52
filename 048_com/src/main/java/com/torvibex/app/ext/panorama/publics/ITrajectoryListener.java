package com.torvibex.app.ext.panorama.publics;

import com.torvibex.tool.ui.component.ORangeSlider;

/**
 * Interface used to notify when the values of the trajectory slider has changed.
 */
public interface ITrajectoryListener {

    /**
     * This method is called when the trajectory slider has changed.
     */
    void changedSlider(ORangeSlider slider);
}
