/*
 * Callback receiving a resource type, id and zoom flag for catalog additions.
 */
package com.torvibex.orbitx.uif.catalog.manager;

public interface ICatalogListener {
    public void addToCatalog(String type, String id, boolean zoomTo);
}
