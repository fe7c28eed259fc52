/*
 * Decides whether a detector's metadata fits a job type by comparing its task type and sub-task
 * type to fixed pairs, and whether any job type listed by InsightDetectorManager.getJobTypes fits.
 */
package com.torvibex.detection.insight;

import com.torvibex.detection.insight.detector.model.ContextInsightsMetadata;

public final class InsightDetectionTypes
{
  /**
   * Returns true as soon as one of the three job types from getJobTypes accepts the metadata; a
   * null metadata gives false for each of them.
   */
  public static boolean doesOrbitSupportsThisMetadata(
      ContextInsightsMetadata metadata)
  {
    String[] types = InsightDetectorManager.getJobTypes();
    for (int i = 0; i < types.length; ++i)
    {
      String type = types[i];
      if (canBeUsed(type, metadata))
        return true;
    }
    return false;
  }

  /**
   * Each supported job type needs an exact, case-sensitive task and sub-task pair; for example
   * pointcloud_3d_segmentation needs SemanticSegmentation3D with PointCloud. The orthophoto job
   * types and unknown names return false.
   */
  public static boolean canBeUsed(String jobType,ContextInsightsMetadata metadata)
  {
    if(jobType==null||metadata==null)
      return false;
    if(jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT))
    {
      String taskType = metadata.getTaskType();
      if(!taskType.equals("ObjectDetection2D"))
        return false;
      String subTaskType=metadata.getSubTaskType();
      if(!subTaskType.equals("Image"))
        return false;
      return true;
    }
    else if(jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION))
    {
      String taskType = metadata.getTaskType();
      if (!taskType.equals("SemanticSegmentation2D"))
        return false;
      String subTaskType = metadata.getSubTaskType();
      if (!subTaskType.equals("Image"))
        return false;
      return true;
    }
    else if(jobType.equals(InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION))
    {
      String taskType = metadata.getTaskType();
      if (!taskType.equals("SemanticSegmentation3D"))
        return false;
      String subTaskType = metadata.getSubTaskType();
      if (!subTaskType.equals("PointCloud"))
        return false;
      return true;
    }
    return false;
  }

  private InsightDetectionTypes()
  {
  }
}
