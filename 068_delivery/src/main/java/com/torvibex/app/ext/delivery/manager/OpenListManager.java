/*
 * Keeps a list of the delivery XML files found in the delivery directory and shows it as menu
 * items in any number of registered popup menus. createList rescans the directory and rebuilds
 * every managed popup through updatePopup. updatePopup shows the delivery that the control center
 * has open in bold and records each item's file in a shared map. When an item is chosen,
 * actionPerformed looks up its file in that map. It then either reports that the delivery is
 * already open, or asks the control center to open it and notifies the data type listeners. A
 * popup registered after createList stays empty until the next createList or a direct updatePopup
 * call.
 */
package com.torvibex.app.ext.delivery.manager;

import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.app.ext.delivery.model.OpenDelivery;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Create and the open delivery list
 */
public class OpenListManager implements ActionListener {

    /**
     * Holds the deliveries found by the last createList and the menu items built from them for
     * each managed popup.
     */
    private ControlCenter controlCenter;
    /**
     * Maps each menu item built by updatePopup to its delivery file. Each updatePopup call
     * replaces only the entries of the items of the popup it updates.
     */
    private Map<JMenuItem, File> menuItemFiles;
    /**
     * Starts empty and is replaced as a whole by each createList call. updatePopup and size only
     * read it, so popups show no deliveries until createList has run once.
     */
    private List<OpenDelivery> openDeliveries;
    /**
     * Stays null until the first addManagedPopup call, so every reader has to check for null
     * first.
     */
    private List<JPopupMenu> managedPopups;    
    
    /**
     * managedPopups is left null here and is created only by addManagedPopup. menuItemFiles starts
     * empty and is filled only by updatePopup.
     */
    public OpenListManager(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        this.openDeliveries = new ArrayList<OpenDelivery>();
        this.menuItemFiles = new HashMap<JMenuItem, File>();
    }

    /**
     * Add a managed Popup
     * @param pw the popupo to manage
     */
    public void addManagedPopup(JPopupMenu pw) {
        if (pw == null) {
            return;
        }
        if (this.managedPopups == null) {
            this.managedPopups = new ArrayList<JPopupMenu>();
        }
        // Duplicates are ignored, so createList rebuilds each popup only once.
        if (!this.managedPopups.contains(pw)) {
            this.managedPopups.add(pw);
        }    
    }

    /**
     * Remove a managed Popup
     * @param pw the popup to remove
     */
    public void removeManagedPopup(JPopupMenu pw) {
        if (pw == null) {
            return;
        }
        if (this.managedPopups != null) {
            if (this.managedPopups.contains(pw)) {
                // Removing a popup leaves its items, their action listener and their menuItemFiles
                // entries in place. Those items can still fire actionPerformed, and the next
                // createList no longer rebuilds that popup.
                this.managedPopups.remove(pw);
            }
        }   
    }    
    
    /**
     * Update items of the given popup
     * @param popup The popup to update
     */
    public void updatePopup(JPopupMenu popup) {
        // Listeners are removed before removeAll so that discarded items no longer hold this
        // manager as a listener.
        try {
            // Clean
            for (Component c : popup.getComponents()) {
                // Only JMenuItem children are unhooked and unmapped here. Any other component in
                // the popup is simply dropped by removeAll below.
                if (c instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) c;
                    item.removeActionListener(this);
                    menuItemFiles.remove(item);
                }
            }
            popup.removeAll();

            // Create list of open deliveries
            File xmlFile;
            OpenDelivery openDelivery;
            JMenuItem openDeliveryMenuItem;
            String name;
            Font plain, bold;
            boolean isCurrent;
            // Items are added in the order of openDeliveries, so the menu follows the order
            // returned by getXmlFilesInDeliveryDirectory. An empty list leaves the popup with no
            // items.
            for (int i = 0; i < openDeliveries.size(); i++) {
                openDelivery = openDeliveries.get(i);
                xmlFile = openDelivery.getXmlFile();
                name = openDelivery.getName();
                openDeliveryMenuItem = OrbitComponents.createMenuItem(name);
                plain = openDeliveryMenuItem.getFont();
                // The bold font is derived from each item's own default font, so the current
                // delivery differs from the others only in weight.
                bold = plain.deriveFont(Font.BOLD);

                // Check if open
                isCurrent = false;
                // If no delivery is open, sameXMLFile is never called and no item is shown in
                // bold.
                DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
                if (deliveryDataType != null) {
                    isCurrent = deliveryDataType.sameXMLFile(xmlFile);
                }
                if (isCurrent) {
                    openDeliveryMenuItem.setFont(bold);
                } else {
                    openDeliveryMenuItem.setFont(plain);
                }
                // The mapping must exist before the item can fire, because actionPerformed finds
                // the file only through this map.
                menuItemFiles.put(openDeliveryMenuItem, xmlFile);
                openDeliveryMenuItem.addActionListener(this);
                popup.add(openDeliveryMenuItem);
            }
        } catch (Exception e) {
            // On failure the popup may be left partly built. The error is only logged, never
            // rethrown.
            Message.printError("OpenListManager", e, "Error while update popup");
        }
    }

    /**
     * Get the nuber of children of the builted list
     * @return The number of children
     */
    public int size(){
        // Counts the deliveries found by the last createList, not the items in any popup.
        return openDeliveries.size();
    }
    
    /**
     * Create the list of open deliveries
     */
    public void createList() {

        // Create list of open deliveries
        openDeliveries = DeliveryDataType.getXmlFilesInDeliveryDirectory(controlCenter.getDeliveryExtension().getDeliveryDirectory());

        // Update managed popups
        if (managedPopups != null) {
            // Every managed popup is rebuilt from the new list. Each call also replaces that
            // popup's items in menuItemFiles.
            for (JPopupMenu pw : managedPopups) {
                updatePopup(pw);
            }
        }
    }
    
    /**
     * Open selected delivery
     * @param ae The event 
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // The source is cast to JMenuItem. Any other source throws, and the exception is only
            // logged.
            JMenuItem openDeliveryMenuItem = (JMenuItem) ae.getSource();
            // An item that is not in the map gives a null file here. If sameXMLFile does not treat
            // null as the open file, xmlFile.getPath below throws and the error is only logged.
            File xmlFile = menuItemFiles.get(openDeliveryMenuItem);

            DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
            if (deliveryDataType != null ) {
                // Selecting the delivery that is already open shows an info dialog instead of
                // reopening it.
                if (deliveryDataType.sameXMLFile(xmlFile)) {
                    Message.print("OpenListManager", "Delivery already open");
                    String messageString = Settings.getLanguage("delivery.open.list.dialog.message", "Delivery already open!");
                    // The dialog is parented to the control center's component and uses the shared
                    // delivery dialog title. The return then skips both the open and the listener
                    // notification.
                    MessageDialog.showInfoDialog(controlCenter.getComponent(), messageString, ControlCenter.DELIVERY_DIALOG_TITLE);

                    return;
                }
            }

            // The delivery is opened by its path string, not by the File object taken from the
            // map.
            controlCenter.openDeliveryDataType(xmlFile.getPath());
            // Listeners are informed only after openDeliveryDataType returns. If the open throws,
            // they are not informed.
            controlCenter.getDeliveryExtension().informChangeDataTypeListeners(true);

        } catch (Exception e) {
            Message.printError("OpenListManager", e, "Error while open delivery datatype with xml-file");
        }
    }
 
          
}
