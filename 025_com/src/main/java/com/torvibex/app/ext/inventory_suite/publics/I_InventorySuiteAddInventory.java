/*
 * Declares one boolean call that takes a table name and a context for a new inventory contour.
 */
package com.torvibex.app.ext.inventory_suite.publics;

public interface I_InventorySuiteAddInventory {
    boolean newInventoryContour(String table, String context) ;
}
