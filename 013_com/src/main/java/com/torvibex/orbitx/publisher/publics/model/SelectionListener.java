/*
 * Callback interface; SelectionManager calls selectionChanged with a freshly rebuilt
 * SelectionResult.
 */
package com.torvibex.orbitx.publisher.publics.model;

public interface SelectionListener {

    public void selectionChanged(SelectionResult newSelection);
}
