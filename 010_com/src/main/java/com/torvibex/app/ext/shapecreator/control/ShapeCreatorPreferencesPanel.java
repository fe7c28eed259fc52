/*
 * Lets the user pick a shape location from a combo box, see its display name, direction and
 * anchorpoint flags and shape count, open its directory, and save edited settings. The first combo
 * entry is an ItemHolder that wraps null as a "- Choose -" placeholder; choosing it blanks the
 * fields and disables every control. Saving writes the settings through
 * ShapeParameters.saveSettings, goes back to the placeholder, has the extension reload its
 * locations and refills the combo. The updatingItems flag stops item events while the combo model
 * is being replaced.
 */
package com.torvibex.app.ext.shapecreator.control;

import com.torvibex.app.ext.shapecreator.ShapeCreatorExtension;
import com.torvibex.app.ext.shapecreator.model.ShapeLocation;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for edit preferences of created shapes
 */
public class ShapeCreatorPreferencesPanel implements ActionListener, ItemListener {

    /**
     * The extension supplies the list of locations and reloads it after a save.
     */
    private ShapeCreatorExtension extension;
    private JPanel component;

    private JComboBox locationComboBox;
    private JButton openButton;
    private JLabel displayNameLabel;
    private JTextField displayNameField;
    private JLabel directionLabel;
    private JCheckBox directionCheckBox;
    private JLabel anchorpointLabel;
    private JCheckBox anchorpointCheckBox;
    private JLabel shapesLabel;
    private JLabel shapesCountLabel;
    private JButton saveButton;

    /**
     * Null while the placeholder is selected; the edit controls, including Save and Open, are
     * enabled only when this is set.
     */
    private ShapeLocation selectedLocation;

    /**
     * True while fillLocations replaces the combo model, so itemStateChanged ignores the events
     * that causes.
     */
    private boolean updatingItems;

    /**
     * constructor
     *
     * @param extension owning shape creator extension
     */
    public ShapeCreatorPreferencesPanel(ShapeCreatorExtension extension) {
        this.extension = extension;

        // create components

        locationComboBox = OrbitComponents.createComboBox();
        // The listener is added before fillLocations runs, which is why that method has to block
        // events.
        locationComboBox.addItemListener(this);

        openButton = OrbitComponents.createButton(Settings.getLanguage("shape_creator.button.open", "Open..."));
        openButton.addActionListener(this);

        // location line

        JPanel linePanel = OrbitComponents.createPanel(new HorizontalLayout());
        linePanel.add(locationComboBox, HorizontalLayout.place(0));
        linePanel.add(openButton, HorizontalLayout.place(10));

        // preferences

        displayNameLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "shape_creator.label.display_name",
                "Display name") + " : ");
        displayNameField = OrbitComponents.createTextField(18);

        directionLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "shape_creator.label.direction",
                "Use direction") + " : ");
        directionCheckBox = OrbitComponents.createCheckBox();

        anchorpointLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "shape_creator.label.anchorpoint",
                "Use anchorpoint") + " : ");
        anchorpointCheckBox = OrbitComponents.createCheckBox();

        shapesLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "shape_creator.label.shapes",
                "Shapes #") + " : ");
        shapesCountLabel = OrbitComponents.createLabel("");

        // save button

        saveButton = OrbitComponents.createButton(Settings.getLanguage("shape_creator.button.save", "Save"));
        saveButton.addActionListener(this);

        // details panel

        JPanel detailsPanel = OrbitComponents.createPanel(new VerticalLayout());
        detailsPanel.setBorder(ManageProjectUtils.getBorderOptions());

        JPanel detailsPanelSub = OrbitComponents.createPanel(new TableLayout(2));
        detailsPanelSub.add(displayNameLabel);
        detailsPanelSub.add(displayNameField);
        detailsPanelSub.add(directionLabel);
        detailsPanelSub.add(directionCheckBox);
        detailsPanelSub.add(anchorpointLabel);
        detailsPanelSub.add(anchorpointCheckBox);
        detailsPanelSub.add(shapesLabel);
        detailsPanelSub.add(shapesCountLabel);

        detailsPanel.add(detailsPanelSub);

        // save button panel

        JPanel saveButtonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
        saveButtonPanel.add(saveButton);

        // content panel

        JPanel contentPanel = OrbitComponents.createPanel(new VerticalLayout());
        contentPanel.add(linePanel, VerticalLayout.place(0));
        contentPanel.add(detailsPanel, VerticalLayout.place(5, true, true));
        contentPanel.add(saveButtonPanel, VerticalLayout.place(5, true, true));

        // main panel

        component = OrbitComponents.createPanel(new VerticalLayout());
        component.add(contentPanel, VerticalLayout.place(0, true));

        // fill panel

        ArrayList<ShapeLocation> list = this.extension.getShapeLocations();
        // Reading the list here needs the extension's ShapeManager to exist, which openExtension
        // sets up before building this panel.
        fillLocations(list);

        // set enabled

        updateEnabled();
    }


    /**
     * get component
     *
     * @return the panel component
     */
    public JComponent getComponent() {
        return component;
    }


    /**
     * clear panel
     */
    public void clearPanel() {
        // Selecting index 0 changes the selection, which fires itemStateChanged and so blanks the
        // fields and disables the controls.
        if (locationComboBox.getSelectedIndex() != 0) {
            locationComboBox.setSelectedIndex(0);
        }
    }


    /**
     * update enabled of components
     */
    private void updateEnabled() {
        // One flag drives every control, so all of them are either enabled or disabled together.
        boolean enabled = selectedLocation != null;
        openButton.setEnabled(enabled);
        displayNameLabel.setEnabled(enabled);
        displayNameField.setEnabled(enabled);
        directionLabel.setEnabled(enabled);
        directionCheckBox.setEnabled(enabled);
        anchorpointLabel.setEnabled(enabled);
        anchorpointCheckBox.setEnabled(enabled);
        shapesLabel.setEnabled(enabled);
        shapesCountLabel.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }


    /**
     * fill panel with shape locations
     *
     * @param shapeLocations locations shown in the combobox
     */
    private void fillLocations(ArrayList<ShapeLocation> shapeLocations) {
        try {
            // setModel fires item events; with the flag set they are ignored, and selectedLocation
            // keeps the value it had before.
            updatingItems = true;

            // combobox

            DefaultComboBoxModel<ItemHolder> locationsModel = new DefaultComboBoxModel<>();
            // The placeholder at index 0 holds a null object; clearPanel and save select it to get
            // back to the empty state.
            locationsModel.addElement(new ItemHolder(null, Settings.getLanguage(
                    "shape_creator.combobox.choose",
                    "- Choose -")));

            // A null list gives a combo box that holds only the placeholder.
            if (shapeLocations != null) {
                for (int i = 0; i < shapeLocations.size(); i++) {
                    ShapeLocation shapeLocation = shapeLocations.get(i);
                    locationsModel.addElement(new ItemHolder(shapeLocation, shapeLocation.getName()));
                }
            }
            locationComboBox.setModel(locationsModel);

            updatingItems = false;
        } catch (Exception err) {
            Message.printError("ShapeCreatorPreferencesPanel", err, "Error while fill shape locations.");
        }
    }


    /**
     * to do on action
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            try {
                // Writes the edited name and both flags into the selected location's shapes
                // directory.
                ShapeParameters.saveSettings(selectedLocation.getShapesDirectory(),
                        displayNameField.getText(),
                        directionCheckBox.isSelected(),
                        anchorpointCheckBox.isSelected());
                // The placeholder is selected before the refill, because the refill ignores
                // events; this clears the fields and sets selectedLocation to null instead of
                // keeping the old object.
                locationComboBox.setSelectedIndex(0);
                // The extension reloads the manager and rebuilds its control panel, and then the
                // combo is filled from the new list.
                extension.refreshShapeLocations();
                fillLocations(extension.getShapeLocations());
            } catch (Exception err) {
                Message.printError("ShapeCreatorPreferencesPanel", err, "Error while save settings.");
            }
        } else if (e.getSource() == openButton) {
            try {
                File file = selectedLocation.getShapesDirectory();
                // Desktop.open hands the directory to the platform's default handler; if that
                // fails, the exception is caught and logged.
                Desktop desktop = Desktop.getDesktop();
                desktop.open(file);
            } catch (Exception err) {
                Message.printError("ShapeCreatorPreferencesPanel", err, "Error while open location.");
            }
        }
    }


    /**
     * to do if action state changed
     *
     * @param e the item event
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (updatingItems) {
            return;
        }

        if (locationComboBox == e.getSource()) {
            ItemHolder selectedItem = (ItemHolder) locationComboBox.getSelectedItem();
            // A null selection or the placeholder both give a null location.
            selectedLocation = selectedItem == null ? null : (ShapeLocation) selectedItem.getObject();

            if (selectedLocation == null) {
                displayNameField.setText("");
                directionCheckBox.setSelected(false);
                anchorpointCheckBox.setSelected(false);
                shapesCountLabel.setText("");
            } else {
                displayNameField.setText(selectedLocation.getName());
                directionCheckBox.setSelected(selectedLocation.getSetDirection());
                anchorpointCheckBox.setSelected(selectedLocation.getSetAnchorpoint());
                // The count shown is the size of the location's list of shape items.
                shapesCountLabel.setText(selectedLocation.getShapeItems().size() + "");
            }

            // The enabled state is refreshed after every selection change, so it always follows
            // selectedLocation.
            updateEnabled();
        }
    }

}
