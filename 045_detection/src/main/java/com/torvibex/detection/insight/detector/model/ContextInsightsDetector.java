/*
 * Holds what is known about one detector kept in a folder: the folder path, an optional display
 * name, its labels and its metadata. getDisplayName uses the stored name when set and otherwise
 * the folder's last path segment. addMetadata is the only place the supported flag changes: it
 * asks InsightDetectionTypes about the metadata just added, so hasSupport reports false until
 * addMetadata is called and afterwards reflects only the latest call.
 */
package com.torvibex.detection.insight.detector.model;

import com.torvibex.detection.insight.InsightDetectionTypes;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

public final class ContextInsightsDetector {

    /**
     * Path string given at construction; getDirectory and getDirName derive from it on every call
     * without checking that it exists.
     */
    private String location;

    private String displayName;

    /**
     * Starts as an empty list; addLabels may swap in the caller's own list by reference.
     */
    private ArrayList<ContextInsightsLabel> labels;

    private ContextInsightsMetadata metadata;

    private boolean supported;

    public ContextInsightsDetector(String location) {
        this.location = location;
        this.labels = new ArrayList<>();
        this.supported = false;
    }

    public final String getLocation() {
        return this.location;
    }

    /**
     * Builds a new File on each call and touches no file system, so it works for paths that do not
     * exist.
     */
    public final File getDirectory() {
        return new File(this.location);
    }

    public final String getDirName() {
        return getDirectory().getName();
    }

    /**
     * Example: location "/d/cars" with no display name set gives "cars".
     */
    public final String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName;
        }

        return getDirName();
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final ArrayList<ContextInsightsLabel> getLabels() {
        return this.labels;
    }

    /**
     * Replaces the held list rather than appending to it; a null argument instead clears whatever
     * list is held now, which may be a list a caller passed in earlier.
     */
    public final void addLabels(ArrayList<ContextInsightsLabel> labels) {
        if (labels == null) {
            this.labels.clear();
            return;
        }

        this.labels = labels;
    }

    public final ContextInsightsMetadata getMetadata() {
        return this.metadata;
    }

    public final void addMetadata(ContextInsightsMetadata metadata) {
        this.metadata = metadata;
        this.supported = InsightDetectionTypes.doesOrbitSupportsThisMetadata(this.metadata);
    }

    public final boolean hasSupport() {
        return this.supported;
    }

    public final void print() {
        Message.print("ContextInsightsDetector", "Location = " + this.location);
        // Prints the raw field, so this shows "null" when no name was set, unlike getDisplayName.
        Message.print("ContextInsightsDetector", "Display Name = " + this.displayName);
        Message.print("ContextInsightsDetector", "# Labels = " + this.labels.size());

        if (this.metadata != null) {
            this.metadata.print();
        } else {
            Message.print("ContextInsightsDetector", "No Metadata");
        }

        Message.print("ContextInsightsDetector", "Has support = " + this.supported);
    }

}
