/*
 * Property keys, all prefixed with insight_detector, naming the scene path, output directory and
 * detector directory settings.
 */
package com.torvibex.detection.insight;

public final class InsightDetectionParameters
{
  private InsightDetectionParameters()
  {
  }

  public final static String SCENE_PATH = "insight_detector.scene_path";
  public final static String OUTPUT_DIRPATH = "insight_detector.output_dirpath";
  public final static String DETECTOR_DIRPATH = "insight_detector.detector_dirpath";
}
