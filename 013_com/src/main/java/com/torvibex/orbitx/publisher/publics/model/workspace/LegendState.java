/*
 * Keeps a legend's visibility and its named text parameters, with typed readers that parse the
 * text. "visibility" is handled apart from the modifier list on both setting and reading.
 */
package com.torvibex.orbitx.publisher.publics.model.workspace;

import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * The state of a client legend: its visibility and its parameters (modifiers), each held as text.
 * The name "visibility" reads and sets the visibility itself.
 */
public class LegendState {
    /**
     * Global switch; hiddenViewerIds can still hide the legend per viewer.
     */
    public boolean visibility = true;
    public ArrayList<LegendModifier> modifiers = new ArrayList<LegendModifier>();
    /**
     * Viewers in which the legend is switched off although it is visible.
     */
    public ArrayList<String> hiddenViewerIds = new ArrayList<String>();

    public boolean isVisible(String viewerId) {
        // For example, visibility true with "v2" hidden gives false for "v2" and true for any
        // other viewer.
        return visibility && !hiddenViewerIds.contains(viewerId);
    }

    public String[] getParameterNames() {
        // The names come from the modifiers in insertion order; "visibility" is never among them.
        String[] names = new String[modifiers.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = modifiers.get(i).parameterName;
        return names;
    }

    public LegendModifier find(String parameterName) {
        for (LegendModifier modifier : modifiers) {
            // First modifier with an equal name, so with duplicates only the first is found.
            if (modifier.parameterName.equals(parameterName))
                return modifier;
        }
        return null;
    }

    /**
     * Sets the value of a parameter, adding the parameter when it is not there yet.
     */
    public void setDefault(String parameterName, String value) {
        if ("visibility".equals(parameterName)) {
            // Text that does not read as a boolean keeps the current visibility.
            visibility = Numbers.getBoolean(value, visibility);
            return;
        }
        LegendModifier modifier = find(parameterName);
        // New parameters go at the end; an existing one is updated in place, so names stay unique.
        if (modifier == null)
            modifiers.add(new LegendModifier(parameterName, value));
        else
            modifier.defaultValue = value;
    }

    /**
     * The value of a parameter, or null when the legend has no such parameter.
     */
    public String getValue(String parameterName) {
        // Returns "true" or "false" as text.
        if ("visibility".equals(parameterName))
            return "" + visibility;
        LegendModifier modifier = find(parameterName);
        return modifier == null ? null : modifier.defaultValue;
    }

    public boolean getBoolean(String parameterName) {
        // A missing parameter reads as false; getInt and getDouble likewise fall back to 0 and
        // 0.0.
        return Numbers.getBoolean(getValue(parameterName), false);
    }

    public int getInt(String parameterName) {
        return Numbers.getInteger(getValue(parameterName), 0);
    }

    public double getDouble(String parameterName) {
        return Numbers.getDouble(getValue(parameterName), 0.0);
    }
}
