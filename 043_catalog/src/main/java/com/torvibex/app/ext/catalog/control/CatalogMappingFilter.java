/*
 * Decides whether a mapping run or a run group belongs in the mapping tab's current selection.
 * Both methods test the tab's flags in the same order (all, mobile, aerial, oblique, indoor,
 * terrestrial), and the first set flag decides. All accepts every item; each other flag requires
 * the catalog type to equal one fixed key, and with no flag set the item is hidden.
 */
package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.tabs.MappingTab;

/**
 * Holds only static methods; the private constructor blocks instances.
 */
public final class CatalogMappingFilter {

    /**
     * Constructor
     */
    private CatalogMappingFilter() {
        // empty
    }
    

    public static boolean canShowRunInTab(MappingTab tab, MappingRunData mappingRun) {
        if (tab.isAllSelected()) {
            return true;
        } else if (tab.isMobileSelected()) {
            String catalogType = mappingRun.getCatalogType();
            // equals is called on the item's type, so a null catalog type throws
            // NullPointerException here instead of returning false.
            return catalogType.equals("catalog_mobile_mapping");
        } else if (tab.isAerialSelected()) {
            String catalogType = mappingRun.getCatalogType();
            // The aerial selection matches the key catalog_uas_mapping rather than a key named
            // after aerial.
            return catalogType.equals("catalog_uas_mapping");
        } else if (tab.isObliqueSelected()) {
            String catalogType = mappingRun.getCatalogType();
            return catalogType.equals("catalog_oblique_mapping");
        } else if (tab.isIndoorSelected()) {
            String catalogType = mappingRun.getCatalogType();
            return catalogType.equals("catalog_indoor_mapping");
        } else if (tab.isTerrestrialSelected()) {
            String catalogType = mappingRun.getCatalogType();
            return catalogType.equals("catalog_terrestrial_mapping");
        }
        return false;
    }

    /**
     * Mirrors canShowRunInTab for groups; the selection order and type keys must stay in step
     * between the two methods.
     */
    public static boolean canShowRunGroupInTab(MappingTab tab, MappingRunGroupData mappingRunGroup) {
        if (tab.isAllSelected()) {
            return true;
        } else if (tab.isMobileSelected()) {
            String catalogType = mappingRunGroup.getCatalogType();
            return catalogType.equals("catalog_mobile_mapping");
        } else if (tab.isAerialSelected()) {
            String catalogType = mappingRunGroup.getCatalogType();
            return catalogType.equals("catalog_uas_mapping");
        } else if (tab.isObliqueSelected()) {
            String catalogType = mappingRunGroup.getCatalogType();
            return catalogType.equals("catalog_oblique_mapping");
        } else if (tab.isIndoorSelected()) {
            String catalogType = mappingRunGroup.getCatalogType();
            return catalogType.equals("catalog_indoor_mapping");
        } else if (tab.isTerrestrialSelected()) {
            String catalogType = mappingRunGroup.getCatalogType();
            return catalogType.equals("catalog_terrestrial_mapping");
        }
        return false;
    }

}
