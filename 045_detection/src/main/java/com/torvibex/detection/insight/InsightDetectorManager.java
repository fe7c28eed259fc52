/*
 * Keeps a process-wide, synchronized registry of detector class names and resolves a job type to a
 * detector. It instantiates each registered class reflectively, in registration order, and asks it
 * canDetect. Classes must be registered through addDetector before any lookup can find them.
 * getInsightDetector wraps findDetector and logs failures instead of throwing. The job-type string
 * constants are shared with InsightDetectionTypes and ContextInsightsDetectorUtils, though
 * getJobTypes lists only three of the five.
 */
package com.torvibex.detection.insight;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class InsightDetectorManager
{
  public static String JOB_TYPE_IMAGE_2D_OBJECT  = "image_2d_object";
  public static String JOB_TYPE_IMAGE_2D_SEGMENTATION  = "image_2d_segmentation";
  public static String JOB_TYPE_POINTCLOUD_3D_SEGMENTATION = "pointcloud_3d_segmentation";
  public static String JOB_TYPE_ORTHOPHOTO_SEGMENTED = "orthophoto_segmented";
  public static String JOB_TYPE_ORTHOPHOTO_DSM_SEGMENTED = "orthophoto_dsm_segmented";

  /**
   * Holds class names, not instances; every access locks on this list, and addDetector keeps the
   * entries unique.
   */
  private static ArrayList<String> detectorClassNames=new ArrayList<String>();

  private InsightDetectorManager()
  {
  }

  /**
   * Builds a new array on each call, so callers may modify it; the two orthophoto job types are
   * not included.
   */
  public static String[] getJobTypes()
  {
    return new String[]
    {
      JOB_TYPE_IMAGE_2D_OBJECT,
      JOB_TYPE_IMAGE_2D_SEGMENTATION,
      JOB_TYPE_POINTCLOUD_3D_SEGMENTATION,
    };
  }

  /**
   * Exact match against getJobTypes; a null jobType throws NullPointerException from equals.
   */
  public static boolean detectorCanBeUsed(String jobType)
  {
    String[] types = getJobTypes();

    int i;
    String type;
    for (i = 0; i < types.length; ++i)
    {
      type = types[i];
      if (jobType.equals(type))
        return true;
    }
    return false;
  }

  public static void addDetector(String className)
  {
    if (className == null)
      return;

    synchronized (detectorClassNames)
    {
      if (!detectorClassNames.contains(className))
        detectorClassNames.add(className);
    }
  }

  public static void removeDetector(String className)
  {
    if (className == null)
      return;

    synchronized (detectorClassNames)
    {
      detectorClassNames.remove(className);
    }
  }

  public static boolean hasDetector(String className)
  {
    synchronized (detectorClassNames)
    {
      return detectorClassNames.contains(className);
    }
  }

  public static void clearDetectors()
  {
    synchronized (detectorClassNames)
    {
      detectorClassNames.clear();
    }
  }

  /**
   * Returns a copy taken under the lock, so callers iterate without holding the lock while the
   * registry changes.
   */
  public static String[] listDetectors()
  {
    synchronized (detectorClassNames)
    {
      return detectorClassNames.toArray(new String[0]);
    }
  }

  public static InsightDetector getInsightDetector(String jobType)
  {
    try
    {
      Message.print("InsightDetectorManager", "Get insight detector with job type '"
          + jobType + "'");
      InsightDetector id=findDetector(jobType);
      if (id == null)
        Message.printError("InsightDetectorManager", "No insight detector found!");
      return id;
    }
    catch (Exception e)
    {
      Message.printError("InsightDetectorManager", e, "Error while get insight detector from"
          + " job type '" + jobType + "'.");
    }
    return null;
  }


  /**
   * Creates a fresh instance of each registered class, using its no-argument constructor, up to
   * the first match. Classes that are not InsightDetector are skipped. A class that cannot be
   * found or constructed ends the search with an exception.
   */
  public static InsightDetector findDetector(String jobType)throws Exception
  {
    String[] jclassnames=listDetectors();
    for(String jclassname : jclassnames)
    {
      Object job = Class.forName(jclassname).newInstance();
      if(job instanceof InsightDetector)
      {
        InsightDetector od = (InsightDetector) job;
        if (od.canDetect(jobType))
        {
          return od;
        }
      }
    }
    return null;
  }

  public static ArrayList<InsightDetector> getDetectors()throws Exception
  {
    ArrayList<InsightDetector> alist=new ArrayList<InsightDetector>();
    String[] detectors = listDetectors();
    for (String s : detectors)
    {
      Object detector = Class.forName(s).newInstance();
      if (detector instanceof InsightDetector)
      {
        InsightDetector oJob = (InsightDetector) detector;
        alist.add(oJob);
      }
    }
    return alist;
  }

  public static String findDetectorName(String jobType)throws Exception
  {
    InsightDetector id=findDetector(jobType);
    if(id!=null)
      return id.getName();
    return "No name";
  }
}
