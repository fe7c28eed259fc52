/*
 * Pairs an integer id with a name; both are set once in the constructor and have no setters.
 */
package com.torvibex.detection.insight.model;

public final class InsightLabel {

    private int id;
    private String name;

    public InsightLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

}
