package com.torvibex.app.ext.photolocator;

/**
 * This interface defines the settings of the photoLocator that control
 * how this one acts and behaves.
 */

public interface I_PhotoLocatorSettings {

    String getCustomLocation();

    String getProjectName();

    /**
     * Both entry points pass PhotoLocator.setTemplateDir a directory ending in "template".
     */
    String getTemplateDir();
}
