package com.torvibex.orbitx.uif.viewer;

/**
 * A group of viewers.
 */
public interface ViewerGroup {
  /**
   * @return List of the viewers constituting this group.
   */
  MapViewer[] getViewers();

  /**
   * Render the viewers in the group.
   */
  void renderViewers(boolean immediate);

  /**
   * @return The active reference viewer.
   */
  MapViewer findReferenceViewer();

  /**
   * @return A viewer from its UID.
   */
  MapViewer findViewerById(String viewerUid);

  /**
   * Subscribe to the collection of viewers making the group.
   */
  void addGroupListener(ViewerGroupListener groupListener);

  /**
   * Unsubscribe to the collection of viewers making the group.
   */
  void removeGroupListener(ViewerGroupListener groupListener);

  /**
   * @return List of listeners on this group.
   */
  ViewerGroupListener[] getGroupListeners();
}
