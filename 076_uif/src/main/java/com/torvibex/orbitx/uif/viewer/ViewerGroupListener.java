package com.torvibex.orbitx.uif.viewer;

/**
 * List of viewers may change in a group (modifying, removing or adding viewers).
 */
public interface ViewerGroupListener {
  /**
   * The collection of viewers changed.
   */
  void changedViewers(ViewerGroup viewerGroup);

  /**
   * A viewer is added to the group.
   */
  void addedViewer(ViewerGroup viewerGroup, MapViewer viewer);

  /**
   * A viewer is removed from the group.
   */
  void removedViewer(ViewerGroup viewerGroup, MapViewer viewer);
}
