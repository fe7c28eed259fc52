/*
 * Receives a callback from SliceViewManager after each change.
 */
package com.torvibex.orbitx.publisher.sliceview;

/**
 * Told whenever the slice or a setting of the SliceViewManager changes.
 */
public interface SliceViewListener
{
    void changedSliceView();
}
