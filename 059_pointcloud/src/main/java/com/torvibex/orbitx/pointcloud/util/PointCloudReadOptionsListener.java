/*
 * Callback that PointCloudReadOptionsPanel fires when the user toggles its ignore-bounds check
 * box, so the holder can read the options again.
 */
package com.torvibex.orbitx.pointcloud.util;

public interface PointCloudReadOptionsListener
{
  /* --------------------------------------------------------------------------------------------------------------
   *
   * API
   *
   * --------------------------------------------------------------------------------------------------------------*/

  public void readPropertyChanged();

}
