/*
 * Holds string constants that name parameters; each value is a fixed literal.
 */
package com.torvibex.orbitx.server.ios.ext;

public final class ParameterNames {

    /**
     * Private and empty, so no instance can be created outside this class.
     */
    private ParameterNames() {
    }

    public static final String FOCUS_RECTANGLE = "FocusRectangle";
    public static final String SELECTED_OBJECTS = "SelectedObjects";
    public static final String SELECTION_GROUP_NAME = "SelectionGroupName";
    public static final String LAST_VIEW_DEFINITION = "LastViewDefinition";
    public static final String HIGHLIGHT_SELECTION = "HighlightSelection";
    public static final String CONVERT_TO_VIEW = "ConvertToView";
    public static final String HIGHLIGHT_COLOR = "HighlightColor";
    /**
     * Unlike the keys above, these three values end with an underscore and are named as prefixes.
     */
    public static final String LEGEND_MODIFIERS_PREFIX = "LegendModifiers_";
    public static final String OBJECT_MASK_PREFIX = "ObjectMask_";
    public static final String OBJECT_FILTER_PREFIX = "ObjectFilter_";
}
