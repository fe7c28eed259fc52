/*
 * Builds the photo locator user interface for one client. A PhotoLocator control is bound to an
 * AttributeMapping made from the two author names. A toolbar and a popup menu are filled with
 * photo functions, and a properties panel lets the user pick the import folder, all nested in a
 * single-tab tabbed pane. The constructor runs createComponents once, and that method needs the
 * named dataset to exist before it creates the edit hook or any Swing component. getComponent,
 * getPanel and setSelectedTab read the fields createComponents sets, and setDataSet later swaps
 * the dataset shown by the control.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.photolocator.PhotoLocator;
import com.torvibex.app.ext.photolocator.function.I_PhotoFunction;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.ext.photolocator2.function.ShowPhotoFunction;
import com.torvibex.app.ext.photolocator2.mapping.AttributeMapping;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.CustomLineBorder;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PhotoLocatorPanel {

    private PhotoLocatorClient client;

    private JTabbedPane tabbedPane;

    private PhotoLocator photoLocator;

    private I_ClientManager clientManager;

    private JPanel mainPanel;

    private PhotoLocatorPropertiesPanel propertiesPanel;

    private JToolBar toolBar;

    private AttributeMapping attributeMapping;

    private String customLocation;

    private String authorEdl;

    private String authorOs;

    /**
     * Stores the client and the three strings before building, because createComponents reads
     * customLocation and both author names; any exception thrown while building propagates to the
     * caller.
     */
    public PhotoLocatorPanel(PhotoLocatorClient client, String customLocation, String authorEdl, String authorOs) throws Exception {
        this.client = client;
        this.customLocation = customLocation;
        this.authorEdl = authorEdl;
        this.authorOs = authorOs;
        createComponents();
    }

    public void createComponents() throws Exception {

        // The client manager supplies both the desktop the PhotoLocator attaches to and the
        // dataset lookup further down.
        clientManager = client.getOrbitClient().getClientManager();

        //// aanmaken van photolocator control

        attributeMapping = new AttributeMapping(authorEdl, authorOs);
        photoLocator = new PhotoLocator(clientManager.getDesktop(), attributeMapping);
        photoLocator.setCustomLocation(customLocation);
        photoLocator.setLinkWithMap(true);

        // ophalen dataset
        String datasetName = client.getProperties().getString("PHOTOLOCATOR_DATASETNAME", "photolocator");
        I_DataSetHolder holder;
        // The dataset name comes from the client property PHOTOLOCATOR_DATASETNAME and defaults to
        // photolocator. When no dataset has that name, the method logs and returns early, so
        // toolBar, propertiesPanel, mainPanel and tabbedPane stay null and getComponent and
        // getPanel return null.
        if ((holder = client.getOrbitClient().getClientManager().findDataSet(datasetName)) == null) {
            Message.print("PhotoLocatorPanel", "Geen dataset gevonden.");
            return;
        }
        I_DataSet dataSet = holder.getDataSet();
        // The edit hook receives the custom location together with the dataset found above.
        photoLocator.setEditHook(new PhotoLocatorEditHook(customLocation, dataSet));

        /// creeer toolbar
        initToolBar();

        /// creeer properties panel
        propertiesPanel = new PhotoLocatorPropertiesPanel(photoLocator);

        // en nu alles samenvoegen tot een geheel

        // samenvoegen toolbar + map
        JPanel mapPanel;
        (mapPanel = OrbitComponents.createPanel(new BorderLayout())).add(toolBar, BorderLayout.NORTH);
        // The control fills the centre of the map panel below the toolbar, which initToolBar must
        // have built before this point.
        mapPanel.add(photoLocator.getComponent(), BorderLayout.CENTER);

        // samenvoegen properties + mappanel
        mainPanel = OrbitComponents.createPanel(new BorderLayout(5, 0));
        // The properties row sits above the map panel, and the 5-pixel horizontal gap only matters
        // between side regions.
        mainPanel.add(propertiesPanel.getComponent(), BorderLayout.NORTH);
        mainPanel.add(mapPanel, BorderLayout.CENTER);

        // samenvoegen alles in tabbedpane
        tabbedPane = OrbitComponents.createTabbedPane();
        // The tabbed pane holds this one tab, titled from the language key
        // photolocator.wizard.tab.name with Photolocator as fallback.
        tabbedPane.add(Settings.getLanguage("photolocator.wizard.tab.name", "Photolocator"), mainPanel);
    }

    private void initToolBar() {
        JToolBar bar;
        (bar = Components.createToolBar()).setBorderPainted(true);
        bar.setBackground(new Color(227, 223, 215));
        bar.setBorder(new CompoundBorder(new CustomLineBorder(new Color(162, 160, 162), 1, 1, 1, 1), new EmptyBorder(2, 2, 2, 2)));
        bar.setLayout(new BoxLayout(bar, BoxLayout.LINE_AXIS));
        toolBar = bar;

        // vullen popup, toolbar

        JPopupMenu menu = OrbitComponents.createPopupMenu();
        // The same popup menu is attached to the browser's photo list and filled by the loop
        // below, so the functions appear in that list's context menu.
        photoLocator.getBrowser().getPhotoList().setPopup(menu);
        PhotoFunctionGroup photoFunctionGroup = photoLocator.getPhotoFunctionGroup();

        List list;
        (list = new ArrayList()).add(photoFunctionGroup.getSelectPhotoFunction());
        list.add(photoFunctionGroup.getFocusPhotoFunction());
        list.add(photoFunctionGroup.getImportPhotoFunction());
        list.add(photoFunctionGroup.getPlacePhotoFunction());
        // voeg nog customfunction aan toe
        ShowPhotoFunction showFunction = new ShowPhotoFunction(photoFunctionGroup);
        // ShowPhotoFunction is registered in the group in addition to the four built-in functions
        // taken from it.
        photoFunctionGroup.addFunction(showFunction);
        list.add(showFunction);

        // en vul popup
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            I_PhotoFunction photoFunction;
            (photoFunction = (I_PhotoFunction) iterator.next()).addToPopup(menu);
            // Each function adds itself to the popup and to the toolbar without text;
            // ShowPhotoFunction's addToToolbar adds nothing, so it shows up only in the popup.
            photoFunction.addToToolbar(toolBar, false);
        }
    }

    public JTabbedPane getComponent() {
        return tabbedPane;
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Selects the given component inside the tabbed pane, then asks the workspace to bring the
     * tabbed pane itself forward; a component that is not a tab of this pane makes
     * setSelectedComponent throw.
     */
    public void setSelectedTab(JComponent component) {
        tabbedPane.setSelectedComponent(component);
        client.getEDLClient().getWorkspace().setSelectedTab(getComponent());
    }

    public void setDataSet(I_DataSetHolder holder) {
        try {
            I_DataSet dataSet = holder.getDataSet();

            // Any exception from reading or applying the dataset is logged here and not passed on
            // to the caller.
            photoLocator.setDataSet(dataSet);
        } catch (Exception exception) {
            Message.printError("PhotoLocatorPanel", exception, "Error bij instellen dataset.");
            return;
        }
    }
}
