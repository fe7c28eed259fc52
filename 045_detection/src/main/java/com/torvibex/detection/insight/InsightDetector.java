/*
 * Contract for a pluggable detector that reports which job types it handles and runs one detection
 * from a request map into a response map.
 */
package com.torvibex.detection.insight;

import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Map;

public interface InsightDetector
{
  String getName();
  String getJobType();
  boolean canDetect(String jobType);
  boolean displayProgressbar();
  boolean startDetection(String job, Map<String,Object> request,
     Map<String,Object> response, ProgressMonitor pm)throws Exception;
}
