/*
 * Callback with a single no-argument notice that ground height changed.
 */
package com.torvibex.orbitx.uif.viewer;

public interface GroundHeightListener {
    public void changedGroundHeight();
}
