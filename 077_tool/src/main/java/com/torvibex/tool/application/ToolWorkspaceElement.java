package com.torvibex.tool.application;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

/**
 * This static class simply so we can create links to visibility settings
 * without having to use strings everywhere.
 */
public class ToolWorkspaceElement {


    /**
     * Check workspace visibility settings.
     * @param panelId Panel unique ID
     * @return Visibility setting
     */
    public static boolean isVisible(String panelId) {
        if (panelId == null)
            return false;
        // Any stored value other than "false" (any case) counts as visible, and an unset key
        // defaults to visible. For example, "no" is visible.
        if (!Settings.get("app.element." + panelId + ".visible", "true").equalsIgnoreCase("false"))
            return true;
        return false;
    }

    /**
     * Same key as isVisible, but an unset key defaults to hidden.
     */
    public static boolean isVisible2(String panelId) {
        if (panelId == null)
            return false;
        if (!Settings.get("app.element." + panelId + ".visible", "false").equalsIgnoreCase("false"))
            return true;
        return false;
    }


    /**
     * Check workspace visibility settings.
     * @param panelId Panel unique ID
     * @param entity child element ID
     * @return Visibility setting
     */
    public static boolean isVisible(final String panelId, final String entity) {
        if (panelId == null)
            return false;
        // A null entity is concatenated as the text "null" into the key. An unset key defaults to
        // hidden.
        if (!Settings.get("app.element." + panelId + "." + entity + ".visible", "false").equalsIgnoreCase("false"))
            return true;
        return false;
    }

    /**
     * Check workspace active visibility settings.
     * @param panelId Panel unique ID
     * @return active visibility setting
     */
    public static boolean isActive(String panelId) {
        if (panelId == null)
            return false;
        // Only "true" (any case) is active, and an unset key defaults to active. isActive2
        // defaults to inactive.
        return Settings.get("app.element." + panelId + ".active", "true").equalsIgnoreCase("true");
    }

    public static boolean isActive2(String panelId) {
        if (panelId == null)
            return false;
        return Settings.get("app.element." + panelId + ".active", "false").equalsIgnoreCase("true");
    }

    public static Double getParameterValue(String panelId) {
        if (panelId == null)
            return null;
        Double res = Numbers.getDouble(Settings.get("app.element." + panelId + ".parameter_value"), 0.0d);
        // With a 0.0 default, an explicit 0 and a missing value both give null.
        if (res == 0) {
            return null;
        }
        return res;
    }
}
