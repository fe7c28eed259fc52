package com.torvibex.app.ext.inventory_suite.publics;

import com.torvibex.app.ext.inventory_suite.project.InventoryDocument;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.List;

/**
 * Read access to inventory themes, their datasets and the documents linked to a selected object.
 * Only getInventoryDocuments declares a checked exception.
 */
public interface I_InventorySuite {
    /**
     * List all available themes
     * @return The list
     */
    List<String> getAvailableThemes();
    /**
     * Get the description of a thema
     * @param themeName
     * @return String description
     */
    String getThemeDescription(String themeName);

    /**
     * Get themes datasets
     * @param themeName
     * @return I_DataSet
     */
    I_DataSet getThemeDataSet(String themeName);

    /**
     * Get the theme name of the given object
     * @param selectedObject
     * @return The theme name
     */
    String getThemeName(ObjectWrapper selectedObject);

    /**
     * Get the documents related to the given object
     * @param o
     * @return
     */
    InventoryDocument[] getInventoryDocuments(ObjectWrapper o) throws Exception;
}
