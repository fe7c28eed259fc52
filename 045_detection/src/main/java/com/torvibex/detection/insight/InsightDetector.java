package com.torvibex.detection.insight;

import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Map;

public interface InsightDetector
{
  /**
   * canDetect decides which registered detector findDetector returns for a job type.
   */
  String getName();
  String getJobType();
  boolean canDetect(String jobType);
  boolean displayProgressbar();
  boolean startDetection(String options_filepath, Map<String,Object> pars1,
     Map<String,Object> pars2, ProgressMonitor pm)throws Exception;
}
