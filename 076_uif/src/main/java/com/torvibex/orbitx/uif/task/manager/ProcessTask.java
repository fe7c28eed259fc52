/*
 * Wraps one ImportTask with the state needed to show it as a job: a description, an enabled
 * marker, a label, a progress text and a date, plus its own progress bar. Most getters pass
 * straight through to the wrapped task, and a few turn its text options into booleans or an int
 * using a default. The progress bar is created once in the constructor, and its component and
 * monitor are cached so every caller receives the same objects.
 */
package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

/**
 * A wrapper of an import-task, important for the job-panels.
 */
public class ProcessTask {

    private ImportTask importTask;

    private String description;

    private String enabled;

    private String label;

    private String progress;

    private String date;

    private ToolProgressBar toolProgressBar;

    private Component progressBar;

    private ProgressMonitor progressMonitor;

    /**
     * The progress bar, its component and its monitor are created together here and kept, so all
     * later calls share one instance; description, progress and date stay null until set.
     */
    public ProcessTask(ImportTask importTask) {
        this.importTask = importTask;

        toolProgressBar = new ToolProgressBar();
        progressBar = toolProgressBar.getComponent();
        progressMonitor = toolProgressBar.getMonitor();

        label = "";
        // "0" means disabled, so a new task starts disabled.
        enabled = "0";
    }

    /**
     * Returns the same path as getProjectFile; both just read the import task's location.
     */
    public File getRunFile() {
        return importTask.getLocationFile();
    }

    public File getProjectFile() {
        return importTask.getLocationFile();
    }

    public ImportTask getImportTask() {
        return importTask;
    }
    
    public String getTaskId() {
        return importTask.getId();
    }

    public String getExtension() {
        return importTask.getExtension();
    }

    public String getTaskType() {
        return importTask.getType();
    }

    public ArrayList<String> getPointcloudFiles() {
        return importTask.getPointcloudFiles();
    }

    public String[] getPointcloudFileNames() {
        return importTask.getPointcloudFileNames();
    }

    /**
     * Converts the stored text with false passed as the default, so the result does not depend on
     * whether the option was ever set.
     */
    public boolean applyBlurring() {
        return Numbers.getBoolean(importTask.getApplyBlurring(), false);
    }

    public boolean applyImageObjects() {
        return Numbers.getBoolean(importTask.getApplyImageObjects(), false);
    }

    public boolean applyImageSegmentations() {
        return Numbers.getBoolean(importTask.getApplyImageSegmentations(), false);
    }

    public String getApplyMask() { return importTask.getApplyMask(); }

    /**
     * Converts the stored text with 0 passed as the default, so an import task whose quality was
     * never set yields 0 rather than null.
     */
    public int getJpegQuality() {
        return Numbers.getInteger(importTask.getJpegQuality(), 0);
    }

    public String getResolution() {
        return importTask.getResolution();
    }

    public String getColor() { return importTask.getColor(); }

    public String getTransparency() { return importTask.getTransparency(); }

    public String getValue() { return importTask.getValue(); }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only the exact string "0" counts as disabled; any other value, such as "1" or "true", counts
     * as enabled.
     */
    public boolean isEnabled() {
        if (enabled.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * This date belongs to the wrapper and is not synchronized with the wrapped ImportTask's own
     * date.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Builds a new five-entry row each call in the order enabled, description, progress, date and
     * the fixed text "remove"; enabled is the raw string, not the boolean from isEnabled.
     */
    public Object[] getObjects() {
        return new Object[] { enabled, description, progress, date, "remove" };
    }

    public Component getProgressBar() {
        return progressBar;
    }

    public ProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public void setStartPosition() {
        toolProgressBar.setStartPosition();
    }

}
