/*
 * Places a PhotoBrowser under a header label naming the current inventory item and gives the
 * browser's photo list a pop-up menu of photo functions. The constructor creates the browser from
 * the client's desktop, links its photo list to the map through CustomLinkWithMap, lays out the
 * panel and then builds the menu. setPopupMenu later refills that same menu so the remove function
 * appears only when allowed, and the directory accessors pass straight through to the browser.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.photo.CustomLinkWithMap;
import com.torvibex.app.ext.inventory_suite.photo.FocusPhotoFunction;
import com.torvibex.app.ext.inventory_suite.photo.RemovePhotoFunction;
import com.torvibex.app.ext.inventory_suite.photo.ShowPhotoFunction;
import com.torvibex.app.gps_photography.client.PhotoBrowser;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * The photo tab in the inventory suite
 */
public class FotoPanel {

    private InventorySuiteClient client;
    private JPanel mainPanel;
    private JLabel valueLabel;
    private PhotoBrowser photoBrowser;
    private ShowPhotoFunction showPhotoFunction;
    private RemovePhotoFunction removePhotoFunction;
    
    private FocusPhotoFunction focusPhotoFunction;
    /**
     * One menu instance is given to the photo list once; setPopupMenu clears and refills it
     * instead of replacing it, so the list keeps using it.
     */
    private JPopupMenu popupMenu;

    /**
     * Construct the photo browser panel.
     * @param client
     */
    public FotoPanel(InventorySuiteClient client) {
        this.client = client;

        photoBrowser = new PhotoBrowser(this.client.getDesktop());
        // The link object's reference is not kept in this class.
        new CustomLinkWithMap(this.client, photoBrowser.getPhotoList());

        JPanel labelPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.panel.photo.label", "Inventory item") + " : "));
        valueLabel = OrbitComponents.createLabel("");

        labelPanel.add(valueLabel);
        labelPanel.setBorder(new EmptyBorder(5, 0, 5, 0)); // Add space around label panel.

        mainPanel = OrbitComponents.createPanel(new BorderLayout(5, 0));
        mainPanel.add(labelPanel, BorderLayout.NORTH);
        mainPanel.add(photoBrowser.getComponent(), BorderLayout.CENTER);

        // Must run after photoBrowser exists, since it reads the browser's photo list and function
        // group.
        initPopupMenu();
    }

    /**
     * Creates all three functions on the browser's group, but the first menu holds only show and
     * focus; remove is added by setPopupMenu(true).
     */
    private void initPopupMenu() {
        popupMenu = OrbitComponents.createPopupMenu();
        photoBrowser.getPhotoList().setPopup(popupMenu);
        PhotoFunctionGroup group = photoBrowser.getPhotoFunctionGroup();
        showPhotoFunction = new ShowPhotoFunction(group);
        removePhotoFunction = new RemovePhotoFunction(group, this);
        focusPhotoFunction = new FocusPhotoFunction(group, client);

        List<I_PhotoFunction> functionList = new ArrayList<I_PhotoFunction>();
        functionList.add(showPhotoFunction);
        functionList.add(focusPhotoFunction);

        for (I_PhotoFunction function : functionList) {
            function.addToPopup(popupMenu);
        }
    }

    /**
     * Set label to show the name of the current object in the panel.
     * @param labelValue
     */
    public void setLabelPanel(String labelValue, String objectID) {
        // A null label shows "-"; otherwise label and id are joined by a space.
        if (labelValue == null) {
            valueLabel.setText("-");
        } else {
            valueLabel.setText(labelValue + " " + objectID);
        }
        valueLabel.repaint();
    }

    /**
     * Set the popup menu depending on whether removeAllowed
     * @param removeAllowed 
     */
    public void setPopupMenu(boolean removeAllowed) {
        // The menu is refilled in a fixed order of show, optional remove, then focus; revalidate
        // and repaint refresh it after the items change.
        popupMenu.removeAll();

        List<I_PhotoFunction> functionList = new ArrayList<I_PhotoFunction>();
        functionList.add(showPhotoFunction);
        if (removeAllowed) {
            functionList.add(removePhotoFunction);
        }
        functionList.add(focusPhotoFunction);

        for (I_PhotoFunction function : functionList) {
            function.addToPopup(popupMenu);
        }
        popupMenu.revalidate();
        popupMenu.repaint();
    }

    public void setDirectory(File newDir) {
        Message.print("FotoPanel", "Directory with photos/cyclos : " + newDir);
        this.photoBrowser.setDirectory(newDir);
    }

    public File getDirectory() {
        return this.photoBrowser.getDirectory();
    }

    public PhotoBrowser getPhotoBrowser() {
        return this.photoBrowser;
    }

    public JComponent getComponent() {
        return this.mainPanel;
    }

    public InventorySuiteClient getClient() {
        return this.client;
    }
}
