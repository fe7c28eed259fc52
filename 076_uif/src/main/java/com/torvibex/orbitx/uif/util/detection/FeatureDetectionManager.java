package com.torvibex.orbitx.uif.util.detection;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionManager;

import java.util.ArrayList;

/**
 * This class is intended to manage feature detection from other modules.
 */
public final class FeatureDetectionManager {

    // Should the tab be shown for the time being, or not?
    private boolean showDetectionTab = false;

    /**
     * Returns true if the detection tab must be shown, false otherwise.
     *
     * @return True if the tab must be shown or not.
     */
    public final boolean getShowDetectionTab() {
        return showDetectionTab;
    }

    /**
     * This method allows to set whether the tab must be shown, or not.
     *
     * @param showTab True if the detection tab must be shown, false otherwise.
     */
    public final void setShowDetectionTab(boolean showTab) {
        // The flag changes only when this startup beta is enabled. Otherwise it stays false
        // whatever is passed in.
        if (com.torvibex.tool.start.Start.isStartupBeta("Feature Detection tab")) {
            this.showDetectionTab = showTab;
        }
    }

    /**
     * This method allows to pass new detected features to the feature detection manager in order
     * to be added to the current feature detection process. Nothing is done unless the detection
     * tab is shown.
     *
     * @param featType       Feature type associated with detected objects.
     * @param detectedFeatur List of detected features to add.
     * @param dsName         Data set name passed on to the DetectionManager.
     */
    public final void addDetectedFeatures(String featType, ArrayList<DetectedFeature> detectedFeatur, String dsName) {
        // Features that arrive while the tab is not shown are dropped, not kept for later.
        if (showDetectionTab) {
            DetectionManager.addDetectedFeatures(featType, detectedFeatur, dsName);
        }
    }
}
