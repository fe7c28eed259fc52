/*
 * Single no-argument callback, so listeners must re-read any state they need.
 */
package com.torvibex.orbitx.publisher.volume;

/**
 * Told whenever an input or a result of the VolumeManager changes.
 */
public interface VolumeListener
{
    void changedVolume();
}
