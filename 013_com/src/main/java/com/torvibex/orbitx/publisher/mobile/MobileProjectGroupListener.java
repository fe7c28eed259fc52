/*
 * Callback pair through which a project group reports each run it opens or closes, passing that
 * run.
 */
package com.torvibex.orbitx.publisher.mobile;

/**
 * Told when a (dynamic) project group opens or closes one of its runs.
 */
public interface MobileProjectGroupListener {

    void handleResourceOpened(MobileProject project);

    void handleResourceClosed(MobileProject project);
}
