/*
 * A named legend parameter with its value kept as text.
 */
package com.torvibex.orbitx.publisher.publics.model.workspace;

/**
 * One parameter of a client legend with its value as text.
 */
public class LegendModifier {
    public String parameterName;
    /**
     * Holds the current value, not only the first one; LegendState.setDefault overwrites it.
     */
    public String defaultValue;

    public LegendModifier(String parameterName, String defaultValue) {
        this.parameterName = parameterName;
        this.defaultValue = defaultValue;
    }
}
