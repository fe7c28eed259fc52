/*
 * Polls a submitted job's status once per second until it reaches a final state, forwarding the
 * percentage progress to the monitor.
 */
package com.torvibex.app.ext.feature_detection.insight_detectors;

import com.torvibex.detection.insight.sdk.ContextInsightsSDK;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Properties;

public class InsightDetectorUtils {

    /**
     * Returns true only when the status becomes "completed". A status of "cancelled" or "failed",
     * a missing status, or a cancel from the monitor all end the loop with false. The loop has no
     * time limit of its own.
     */
    protected static boolean waitForJobProcessing(String module, Properties job, Properties environment, ProgressMonitor monitor) throws Exception {
        String jobStatus = null;
        boolean result = false;

        // Check that the job is properly handled and completed. Otherwise,
        // cancel it.
        while (true) {
            // Task cancelled. Cancel job and exit loop
            if ((monitor != null) && monitor.shouldCancel()) {
                ContextInsightsSDK.cancelJob(job, environment);
                break;
            }

            // Wait before requesting job progress
            Thread.sleep(1000);
            Properties status = ContextInsightsSDK.jobStatus(job, environment);
            jobStatus = status.getProperty("Status");
            String progress = status.getProperty("Progress");
            // No Status property is treated as a failed request and stops polling.
            if (jobStatus == null) {
                Message.print(module, "Error with job request. ");
                break;
            }
            if (Strings.equals(jobStatus, "cancelled") || Strings.equals(jobStatus, "failed")) {
                break;
            }
            else if (Strings.equals(jobStatus, "completed")) {
                result = true;
                break;
            }
            else {
                // Retrieve progression percentage
                try {
                    // Takes the text before the first percent sign. For example, "42.5%" gives
                    // 42.5. A progress value with no percent sign, or a null one, throws. The
                    // error is printed and polling continues.
                    double progressPercent = Double.parseDouble(progress.substring(0, progress.indexOf("%")));
                    if (monitor != null)
                        monitor.position(progressPercent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        Message.print(module, "Final job status: " + jobStatus);
        return result;
    }
}
