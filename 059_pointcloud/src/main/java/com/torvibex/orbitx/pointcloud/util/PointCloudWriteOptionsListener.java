package com.torvibex.orbitx.pointcloud.util;

/**
 * Told by PointCloudWriteOptionsPanel when one of its write options is changed.
 */
public interface PointCloudWriteOptionsListener
{
  /* --------------------------------------------------------------------------------------------------------------
   *
   * API
   *
   * --------------------------------------------------------------------------------------------------------------*/

  public void propertyChanged();

}
