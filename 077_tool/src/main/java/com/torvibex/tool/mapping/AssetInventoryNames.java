/*
 * Holds a single string constant naming the theme type.
 */
package com.torvibex.tool.mapping;

public final class AssetInventoryNames {

    public static final String TYPE_THEME = "theme";

}
