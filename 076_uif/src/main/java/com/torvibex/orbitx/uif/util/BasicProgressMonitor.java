package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Progress monitor that works on a progress bar and an optional label.
 */
public final class BasicProgressMonitor implements ProgressMonitor {

    private JProgressBar progressBar;
    /**
     * True only with the one-argument constructor; then task names and messages go to the bar
     * string and any label is ignored.
     */
    private boolean usesBarString;
    private JLabel taskLabel;
    private double minimum, maximum;
    /**
     * Last percent pushed to the bar, starting at 0. Updates are skipped while the floored percent
     * is unchanged, so a first position at 0% leaves the bar as it is.
     */
    private int percent;
    private boolean stopRequested, cancelRequested;

    public BasicProgressMonitor(JProgressBar progressBar) {
        if (progressBar == null)
            throw new IllegalArgumentException("BasicProgressMonitor : Progress bar may not be null");
        this.progressBar = progressBar;
        usesBarString = true;
    }

    public BasicProgressMonitor(JProgressBar progressBar, JLabel taskLabel) {
        if (progressBar == null)
            throw new IllegalArgumentException("BasicProgressMonitor : Progress bar may not be null");
        this.progressBar = progressBar;
        this.taskLabel = taskLabel;
    }

    public final JProgressBar getProgressBar() {
        return progressBar;
    }

    public final void setProgressBar(JProgressBar progressBar) {
        if (progressBar == null)
            throw new IllegalArgumentException("BasicProgressMonitor : Progress bar may not be null");
        this.progressBar = progressBar;
    }

    public final JLabel getTaskLabel() {
        return taskLabel;
    }

    public final void setTaskLabel(JLabel taskLabel) {
        this.taskLabel = taskLabel;
    }

    public final void setVisible(boolean flag) {
        progressBar.setVisible(flag);
    }

    private void setIndeterminate(boolean flag) {
        progressBar.setIndeterminate(flag);
    }

    /**
     * Creates a new task with the specified name and a minimum and maximum
     * progress value.
     */
    public final void newTask(String taskName, double minProgressValue, double maxProgressValue) {
        // The else binds to the inner if. A null name leaves the current text unchanged.
        if (taskName != null)
            if (usesBarString)
                progressBar.setString(taskName);
            else if (taskLabel != null)
                taskLabel.setText(taskName);

        minimum = minProgressValue;
        maximum = maxProgressValue;

        // A failure here is only logged; the bounds above are already stored.
        try {
            setIndeterminate(false);
        } catch (Exception ex) {
            Message.printError("BasicProgressMonitor", "Unable to set the progress bar determinate");
        }
    }

    /**
     * Creates a new indeterminate task with the specified name.
     */
    public final void newIndeterminateTask(String taskName) {
        if (taskName != null)
            if (usesBarString)
                progressBar.setString(taskName);
            else if (taskLabel != null)
                taskLabel.setText(taskName);

        try {
            setIndeterminate(true);
        } catch (Exception ex) {
            Message.printError("BasicProgressMonitor", "Unable to set the progress bar indeterminate");
        }
    }

    /**
     * Reports the current task has been completed.
     */
    public final void finishTask() {
        finishTaskWithMessage(null);
    }

    /**
     * Reports the current task has been completed.
     */
    public final void finishTaskWithMessage(String message) {
        try {
            // Resets to the bar's own minimum, not to the task minimum.
            progressBar.setValue(progressBar.getMinimum());

            setIndeterminate(false);

            if (message == null)
                message = "";
            if (usesBarString)
                progressBar.setString(message);
            else if (taskLabel != null)
                taskLabel.setText(message);
        } catch (Exception ex) {
            Message.printError("BasicProgressMonitor", "Unable to stop the indeterminate progress bar");
        }
    }

    /**
     * Sets a new task message.
     */
    public final void setMessage(String taskName) {
        // Writes only to the label, even when names normally go to the bar string; null clears it.
        if (taskName == null)
            taskName = "";

        if (taskLabel != null)
            taskLabel.setText(taskName);
    }

    /**
     * Returns the minimum progress value.
     */
    public final double getMinimum() {
        return minimum;
    }

    /**
     * Returns the maximum progress value.
     */
    public final double getMaximum() {
        return maximum;
    }

    /**
     * Sets the current progress value.
     */
    public final boolean position(double currentProgressValue) {
        return positionWithMessage(currentProgressValue, null);
    }

    /**
     * Sets the current progress value.
     */
    public final boolean positionWithMessage(double currentProgressValue, String message) {
        try {
            double range;
            int barMinimum, newPercent, value;

            range = maximum - minimum;
            // A zero or negative range skips the update, which also avoids dividing by zero.
            if (range <= 0)
                return cancelRequested;

            // Example: minimum 10, maximum 60, current 35 gives 25 / 50 * 100 = 50. Values outside
            // minimum..maximum give percents below 0 or above 100; they are not clamped here.
            newPercent = (int) Math.floor((currentProgressValue - minimum) / range * 100);
            if (newPercent == percent)
                return cancelRequested;

            percent = newPercent;
            barMinimum = progressBar.getMinimum();
            // Maps the percent onto the bar's range in integer math, multiplying first. Example:
            // bar 0..1000 at 50% gives 500.
            value = barMinimum + ((progressBar.getMaximum() - barMinimum) * percent) / 100;

            if (progressBar != null)
                progressBar.setValue(value);

            if (message != null)
                if (usesBarString)
                    progressBar.setString(message);
                else if (taskLabel != null)
                    taskLabel.setText(message);
        } catch (Exception ex) {
        }

        // Any exception above is swallowed; callers still get the cancel flag, never the stop
        // flag.
        return cancelRequested;
    }

    /**
     * Resets the stop request.
     */
    public final void resetStop() {
        stopRequested = false;
    }

    /**
     * Requests the interruption of the current task.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns true if the current task has been requested to stop.
     */
    public final boolean shouldStop() {
        return stopRequested;
    }

    /**
     * Resets the cancel request.
     */
    public final void resetCancel() {
        cancelRequested = false;
    }

    /**
     * Requests the current task to be interrupted.
     */
    public final void requestCancel() {
        // Cancel and stop are separate flags; only cancel is reported back by position calls.
        cancelRequested = true;
    }

    /**
     * Returns true if the current task has been requested to be canceled.
     */
    public final boolean shouldCancel() {
        return cancelRequested;
    }

}
