/*
 * Describes a detector's model: a task type and sub task type fixed at construction, optional
 * descriptive strings set afterwards, a list of feature names, and three key-value tables for 2D
 * parameters, 3D parameters and path remappings. The constructor creates every collection empty,
 * so the add and get methods never meet a null collection, while the string getters return null
 * until their setters run. ContextInsightsDetector.addMetadata passes an instance to
 * InsightDetectionTypes to decide support. print reports each scalar field but only the sizes of
 * the collections.
 */
package com.torvibex.detection.insight.detector.model;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

public final class ContextInsightsMetadata {

    private String taskType;

    private String subTaskType;

    private String dateTime;

    private String version;

    private String comments;

    private String model;

    private String modelVersion;

    /**
     * getFeatures returns this live list, so changes made by callers show here; addFeature keeps
     * duplicates and order.
     */
    private ArrayList<String> features;

    /**
     * Properties is a Hashtable, so a put with a null key or value throws NullPointerException,
     * and a repeated key overwrites the earlier value.
     */
    private Properties parameters2D;

    private Properties parameters3D;

    private Properties remapping;

    public ContextInsightsMetadata(String taskType, String subTaskType) {
        this.taskType = taskType;
        this.subTaskType = subTaskType;
        this.features = new ArrayList<>();
        this.parameters2D = new Properties();
        this.parameters3D = new Properties();
        this.remapping = new Properties();
    }

    public final String getTaskType() {
        return this.taskType;
    }

    public final String getSubTaskType() {
        return this.subTaskType;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getComments() {
        return this.comments;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final String getModel() {
        return this.model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getModelVersion() {
        return this.modelVersion;
    }

    public final void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public final ArrayList<String> getFeatures() {
        return this.features;
    }

    public final void addFeature(String feature) {
        this.features.add(feature);
    }

    /**
     * Returns null for a key that was never added; there is no defaults table behind these
     * properties.
     */
    public final String getParameter2D(String key) {
        return this.parameters2D.getProperty(key);
    }

    public final void addParameter2D(String key, String value) {
        this.parameters2D.put(key, value);
    }

    public final String getParameter3D(String key) {
        return this.parameters3D.getProperty(key);
    }

    public final void addParameter3D(String key, String value) {
        this.parameters3D.put(key, value);
    }

    public final String getRemapping(String key) {
        return this.remapping.getProperty(key);
    }

    /**
     * Keyed by the old path, so getRemapping(oldPath) returns the new path, or null when that path
     * was never remapped.
     */
    public final void addRemapping(String oldPath, String newPath) {
        this.remapping.put(oldPath, newPath);
    }

    public final void print() {
        Message.print("ContextInsightsMetadata", "Task Type = " + this.taskType);
        Message.print("ContextInsightsMetadata", "Sub Task Type = " + this.subTaskType);
        Message.print("ContextInsightsMetadata", "Date Time = " + this.dateTime);
        Message.print("ContextInsightsMetadata", "Version = " + this.version);
        Message.print("ContextInsightsMetadata", "Comments = " + this.comments);
        Message.print("ContextInsightsMetadata", "Model = " + this.model);
        Message.print("ContextInsightsMetadata", "Model Version = " + this.modelVersion);
        Message.print("ContextInsightsMetadata", "# Features = " + this.features.size());
        Message.print("ContextInsightsMetadata", "# Parameters 2D = " + this.parameters2D.size());
        Message.print("ContextInsightsMetadata", "# Parameters 3D = " + this.parameters3D.size());
        Message.print("ContextInsightsMetadata", "# Remapping = " + this.remapping.size());
    }

}
