package com.torvibex.orbitx.uif.datasetlist;

import javax.swing.JProgressBar;

/**
 * Instances of this class are painted directly into other graphics, with no visible parent.
 */
class CustomProgressBar extends JProgressBar {

    @Override
    public boolean isDisplayable() {

        // Always report as displayable so the bar can be painted
        // without being added to a visible container
        return true;
    }
}
