/*
 * Builds a single row with a 30-column text field and a browse button, used to choose the folder
 * from which the PhotoLocator imports photos. Because this object listens to the browse action, a
 * button press reaches actionPerformed, which hands the chosen folder to the control and displays
 * it.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.photolocator.PhotoLocator;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * PhotoLocatorPropertiesPanel is the properties panel of the photo locator.
 */

public class PhotoLocatorPropertiesPanel implements ToolAction.Listener {

    private PhotoLocator photoLocator;

    private ToolAction browseAction;

    private JPanel panel;

    private JTextField locationField;

    public PhotoLocatorPropertiesPanel(PhotoLocator photoLocator) {
        this.photoLocator = photoLocator;

        // actions aanmaken

        browseAction = ToolActionFactory.create("", "gpsimport.properties.location.browse", this);

        // velden aanmaken

        locationField = OrbitComponents.createTextField("", 30);

        // componenten samenstellen

        JPanel rowPanel;
        (rowPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f))).add(locationField, HorizontalLayout.place(0, true, true));
        rowPanel.add(browseAction.createButton(false, true, true));

        // panelen vullen

        (panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f))).add(rowPanel, VerticalLayout.place(0, true));
        // The empty border leaves 10 pixels above and below the row and 5 on each side.
        panel.setBorder(new EmptyBorder(10, 5, 10, 5));
    }

    public JComponent getComponent() {
        return panel;
    }

    public void actionPerformed(ToolAction action) {

        // browseAction

        if (action == browseAction) {
            String directory;
            directory = FileSelection.selectReadDirectory(Settings.getLanguage("photolocator.folder.name", "Open Photo Location"), panel, null);
            // A null result means no folder was chosen; the import directory and the field then
            // stay unchanged.
            if (directory == null) {
                return;
            }
            // The chosen folder goes to the control first, and the field and its tooltip only
            // display it.
            photoLocator.setImportDirectory(directory);
            locationField.setText(directory);
            locationField.setToolTipText(directory);
        }
    }

}
