package com.torvibex.app.ext.gis.publics;

/**
 * The events sent to this client module.
 */
public class GISEvents {
    /**
     * Must equal GisModuleClient.MODULE_NAME.
     */
    public static final String MODULE_NAME = "gis";
    /**
     * Event number sent to display the list.
     */
    public static final int DISPLAY_LIJST = 70901;
}
