/*
 * Builds a right-click menu for the document table with show, hide and delete entries, and sends
 * each chosen entry back to the owning DocumentenPanel. The panel calls setButtonVisible to choose
 * which entries appear, then show to open the menu at a point. Each action built in the
 * constructor has this object as its listener, so a selected item ends up in actionPerformed.
 */
package com.torvibex.app.ext.inventory_suite.project;

import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupDocumentTable implements ToolAction.Listener {

    private DocumentenPanel documentPanel;

    private JPopupMenu popupMenu;
    private JMenuItem showItem, hideItem, deleteItem;
    private ToolAction showAction, hideAction, deleteAction;

    /**
     * Popup menu van de documenten tabel.
     * @param documentPanel
     */
    public PopupDocumentTable(DocumentenPanel documentPanel) {
        this.documentPanel = documentPanel;

        // Each action is created with this object as listener, so selecting its menu item calls
        // actionPerformed below.
        showAction = ToolActionFactory.create("popup_document_toon", "popup.document.toon.document", "Toon",
                "Toon het geselecteerd document", this);
        hideAction = ToolActionFactory.create("popup_document_verberg", "popup.document.verberg.document", "Verberg",
                "Verberg het getoond document", this);
        deleteAction = ToolActionFactory.create("popup_document_verberg", "popup.document.verwijder.document", "Verwijder",
                "Verwijder het document", this);

        popupMenu = OrbitComponents.createPopupMenu();

        showItem = showAction.addTo(popupMenu, true, false, true);
        hideItem = hideAction.addTo(popupMenu, true, false, true);
        deleteItem = deleteAction.addTo(popupMenu, true, false, true);
    }

    /**
     * Each call sets all three items, so callers pass every flag each time, even for entries they
     * do not mean to change.
     */
    public void setButtonVisible(boolean show, boolean hide, boolean delete){
        showItem.setVisible(show);
        hideItem.setVisible(hide);
        deleteItem.setVisible(delete);
    }

    public void show(Component component, int x, int y){
        this.popupMenu.show(component, x, y);
    }

    @Override
    public void actionPerformed(ToolAction tool) {
        // Actions are matched by identity against the three stored ones; any other action does
        // nothing.
        if(showAction == tool)
            this.documentPanel.toonDocument();
        else if(hideAction == tool)
            this.documentPanel.verbergDocument();
        else if(deleteAction == tool)
            this.documentPanel.verwijderDocument();
    }
}
