/*
 * Constant file and directory names shared by insight detection code, covering inputs found in a
 * detector directory and the output files of each job.
 */
package com.torvibex.detection.insight;

public final class InsightDetectionFileNames
{
  private InsightDetectionFileNames()
  {
  }

  // Input/Ouput
  public final static String SCENE_XML_FILENAME = "scene.xml";
  /**
   * ContextInsightsDetectorUtils looks up this name and the next two inside each candidate
   * detector directory.
   */
  public final static String LABELS_XML_FILENAME = "labels.xml";
  public final static String METADATA_XML_FILENAME = "metadata.xml";
  public final static String ORBIT_INI_FILENAME = "orbit.ini";

  // detector output
  public final static String OBJECTS_2D_XML_FILENAME = "Objects2D.xml";
  public final static String SEGMENTATION_2D_XML_FILENAME = "Segmentation2D.xml";
  public final static String OBJECTS_3D_XML_FILENAME = "Objects3D.xml";
  public final static String SEGMENTATION_3D_XML_FILENAME = "Segmentation3D.xml";
  /**
   * getResultFile returns this name, not the 3D XML names, for the point-cloud segmentation job.
   */
  public final static String INSIGHTS_SEGMENTED_POINT_CLOUD_FILENAME =
      "Insights_SegmentedPointCloud.opc";

  public final static String DIRECTORY_SCENE = "scene";
}
