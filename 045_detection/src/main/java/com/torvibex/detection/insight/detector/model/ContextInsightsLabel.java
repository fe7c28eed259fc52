/*
 * Pairs an integer id with a label name for a detector's label list; print writes both through
 * Message.print.
 */
package com.torvibex.detection.insight.detector.model;

import com.torvibex.tool.message.Message;

public final class ContextInsightsLabel {

    /**
     * Not checked for range or uniqueness here.
     */
    private int id;

    private String name;

    public ContextInsightsLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void print() {
        Message.print("ContextInsightsLabel", "Id = " + this.id);
        Message.print("ContextInsightsLabel", "Name = " + this.name);
    }

}
