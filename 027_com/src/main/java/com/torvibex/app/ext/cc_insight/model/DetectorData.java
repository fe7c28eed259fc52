package com.torvibex.app.ext.cc_insight.model;

import java.io.File;

/**
 *
 * Data about a detector. This information are used by the Context Insights
 * panel.
 */
public final class DetectorData {

    /**
     * Directory.
     */
    private File directory;
    /**
     * Display name.
     */
    private String displayName;
    /**
     * Directory name.
     */
    private String dirName;
    /**
     * Task type.
     */
    private String taskType;
    /**
     * Sub task type.
     */
    private String subTaskType;
    /**
     * Date time.
     */
    private String dateTime;
    /**
     * Version name.
     */
    private String version;
    /**
     * Support information.
     */
    private String support;

    /**
     * Create new detector data.
     *
     * @param directory Directory
     * @param displayName Display name
     * @param dirName Directory name
     * @param taskType Task type
     * @param subTaskType Sub task type
     * @param dateTime Date time
     * @param version Version name
     * @param support Support information
     */
    public DetectorData(
            File directory,
            String displayName,
            String dirName,
            String taskType,
            String subTaskType,
            String dateTime,
            String version,
            String support) {
        // Every field is set only here, and the class has no setters, so a record does not change
        // after construction.
        this.directory = directory;
        this.displayName = displayName;
        this.dirName = dirName;
        this.taskType = taskType;
        this.subTaskType = subTaskType;
        this.dateTime = dateTime;
        this.version = version;
        this.support = support;
    }

    /**
     * Get the directory.
     *
     * @return Directory
     */
    public final File getDirectory() {
        return directory;
    }

    /**
     * Get the display name.
     *
     * @return Display name
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Get the directory name.
     *
     * @return Directory name
     */
    public final String getDirName() {
        return dirName;
    }

    /**
     * Get the task type.
     *
     * @return Task type
     */
    public final String getTaskType() {
        return taskType;
    }

    /**
     * Get the sub task type.
     *
     * @return Sub task type
     */
    public final String getSubTaskType() {
        return subTaskType;
    }

    /**
     * Get the date time.
     *
     * @return Date time
     */
    public final String getDateTime() {
        return dateTime;
    }

    /**
     * Get the version name.
     *
     * @return Version name
     */
    public final String getVersion() {
        return version;
    }

    /**
     * Get the support information.
     *
     * @return Support information
     */
    public final String getSupport() {
        return support;
    }

    /**
     * Check whether the search text is contained in one of the text fields,
     * ignoring case. An empty search text matches always.
     *
     * @param searchLow Search text
     * @return True or false
     */
    public final boolean search(String searchLow) {
        // null or blank text matches every record, so an empty filter shows all rows.
        if (searchLow == null || searchLow.trim().length() == 0) {
            return true;
        }
        // The search text and the fields are lowercased with the default locale. Case-insensitive
        // matching can therefore differ between locales.
        searchLow = searchLow.toLowerCase();
        // Every searched field must be non-null. The support value is never searched.
        if (displayName.toLowerCase().contains(searchLow)) {
            return true;
        }
        if (dirName.toLowerCase().contains(searchLow)) {
            return true;
        }
        if (taskType.toLowerCase().contains(searchLow)) {
            return true;
        }
        if (subTaskType.toLowerCase().contains(searchLow)) {
            return true;
        }
        if (dateTime.toLowerCase().contains(searchLow)) {
            return true;
        }
        if (version.toLowerCase().contains(searchLow)) {
            return true;
        }
        return false;
    }
}
