/*
 * Holds at most one catalog listener and forwards resource additions to it. Adding a listener
 * replaces any earlier one, and removing it clears the slot.
 */
package com.torvibex.orbitx.uif.catalog.manager;

import com.torvibex.tool.message.Message;

public final class CatalogManager {
    private ICatalogListener catalogListener;

    public CatalogManager(){
        this.catalogListener = null;
    }

    public final boolean hasCatalogListener(){
        if(this.catalogListener != null){
            return true;
        }
        return false;
    }

    public final void addCatalogListener(final ICatalogListener catalogListener){
        Message.print("CatalogManager", "Add catalog listener"+catalogListener);
        this.catalogListener = catalogListener;
    }

    public final void removeCatalogListener(){
        Message.print("CatalogManager", "Remove catalog listener");
        this.catalogListener = null;
    }

    /**
     * Does nothing when no listener is set. Otherwise the three arguments pass unchanged, in the
     * same order, to addToCatalog.
     */
    public final void addResourceToCatalog(final String id, final String id2, final boolean isResourceAdded){
        if(this.catalogListener != null){
            this.catalogListener.addToCatalog(id, id2, isResourceAdded);
        }
    }
}
