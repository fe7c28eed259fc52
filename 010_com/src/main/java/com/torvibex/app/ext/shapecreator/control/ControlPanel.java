/*
 * Builds and drives the shape creator's side bar: a location combo box and a list of the selected
 * ShapeLocation's shapes, with buttons to create, edit, set options for and delete shapes.
 * mainPanel holds a single child, swapped between the list panel and the editing panels of
 * ShapePanel and OptionsPanel. Those panels and ShapeDesignWindow receive this object and reach
 * the desktop's maps, data sets and function groups through its getters. Renames and deletions act
 * on every file that belongs to a shape and then list the shapes again.
 */
package com.torvibex.app.ext.shapecreator.control;

import com.torvibex.app.ext.shapecreator.ShapeCreatorExtension;
import com.torvibex.app.ext.shapecreator.model.ShapeDesignWindow;
import com.torvibex.app.ext.shapecreator.model.ShapeItem;
import com.torvibex.app.ext.shapecreator.model.ShapeLocation;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The side bar panel of the shape creator: the shapes of a shape location, to create, edit,
 * give options (direction line, anchor points) and delete. While a shape or its options are edited
 * on the 2D map, the panel shows the shape panel or the options panel instead of the list.
 */
public final class ControlPanel implements ActionListener {

    /**
     * Looked up once, when the class loads, through Settings.getLanguage with the English text as
     * fallback; the name also titles the warning and question dialogs.
     */
    public static final String SHAPE_CREATOR_NAME = Settings.getLanguage("shape_creator.name", "Shape Creator");
    public static final String SHAPE_CREATOR_LABEL = Settings.getLanguage("shape_creator.label", "Shapes");

    private final ShapeCreatorExtension extension;
    private final JPanel mainPanel;
    private final JPanel listPanel;
    private final JComboBox<ItemHolder> locationComboBox;
    private final DefaultListModel<ItemHolder> shapesModel;
    private final JList<ItemHolder> shapesList;
    private final JTextField nameField;
    private final JButton newButton, editButton, optionsButton, deleteButton;
    private final ShapeDesignWindow shapeDesignWindow;
    private final ShapePanel shapePanel;
    private final OptionsPanel optionsPanel;
    /**
     * True while setThisPanel swaps the combo box model, so that actionPerformed ignores combo box
     * events during the swap.
     */
    private boolean updating;

    /**
     * Builds every component first, then the design window and the two editing panels, which
     * receive this object. setThisPanel runs last because it fills and enables the combo box, list
     * and buttons, so they must already exist.
     */
    public ControlPanel(ShapeCreatorExtension extension) {
        this.extension = extension;

        locationComboBox = OrbitComponents.createComboBox();
        locationComboBox.addActionListener(this);
        shapesModel = new DefaultListModel<ItemHolder>();
        shapesList = new JList<ItemHolder>(shapesModel);
        shapesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        shapesList.setVisibleRowCount(10);
        // Every selection change, including those fillShapes makes, sets the enabled state of the
        // buttons again.
        shapesList.addListSelectionListener(e -> enabledComponents());
        nameField = OrbitComponents.createTextField(12);
        newButton = button(Settings.getLanguage("shape_creator.button.new", "New"));
        editButton = button(Settings.getLanguage("shape_creator.button.edit", "Edit"));
        optionsButton = button(Settings.getLanguage("shape_creator.button.options", "Options"));
        deleteButton = button(Settings.getLanguage("shape_creator.button.delete", "Delete"));

        JPanel locationPanel = OrbitLookAndFeel.createSideBarPanel();
        locationPanel.add(locationComboBox, VerticalLayout.place(0, true));
        JPanel newPanel = OrbitComponents.createPanel(new HorizontalLayout());
        newPanel.add(OrbitComponents.createLabel(Settings.getLanguage("shape_creator.label.name", "Name") + " : "), HorizontalLayout.place(0));
        newPanel.add(nameField, HorizontalLayout.place(5, false, true));
        newPanel.add(newButton, HorizontalLayout.place(5));
        JPanel buttons = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        buttons.add(editButton);
        buttons.add(optionsButton);
        buttons.add(deleteButton);
        JPanel shapesPanel = OrbitLookAndFeel.createSideBarPanel();
        shapesPanel.add(OrbitComponents.createScrollPane(shapesList), VerticalLayout.place(0, true));
        shapesPanel.add(buttons, VerticalLayout.place(5, true));
        shapesPanel.add(newPanel, VerticalLayout.place(5, true));

        // The list panel is the default content of mainPanel and is shown again whenever editing
        // ends.
        listPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
        listPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("shape_creator.title.location", "Location"), locationPanel),
                VerticalLayout.place(0, true));
        listPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("shape_creator.title.shapes", "Shapes"), shapesPanel),
                VerticalLayout.place(2, true));

        // mainPanel holds exactly one child at a time, put there by showPanel.
        mainPanel = OrbitComponents.createPanel(new BorderLayout());

        // The design window and the two editing panels use the maps and the function groups of
        // the desktop.
        shapeDesignWindow = new ShapeDesignWindow(this);
        shapePanel = new ShapePanel(this);
        optionsPanel = new OptionsPanel(this);

        setThisPanel();
    }

    /**
     * All buttons share this object as listener, and actionPerformed tells them apart by the event
     * source.
     */
    private JButton button(String text) {
        JButton button = OrbitComponents.createButton(text);
        button.addActionListener(this);
        return button;
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    //------------------------------------------------------------------ desktop

    public UIFDesktop getDesktop() {
        // This and the getters below go through the extension's desktop at each call, so they
        // always see the desktop the extension returns now.
        return extension.getDesktop();
    }

    public Workspace getWorkspace() {
        return extension.getWorkspace();
    }

    public DataSetList getDataSetList() {
        return getDesktop().getDataSetList();
    }

    public ObjectList getSelectedObjectList() {
        return getDesktop().getSelectedObjectList();
    }

    public ViewportComponent getViewportComponent2D() {
        return getDesktop().getViewportComponent2D();
    }

    public ViewportFunctionManager getViewportFunctionManager2D() {
        return getDesktop().getViewportFunctionManager2D();
    }

    /** The view of the 2D map now, a copy. */
    public ViewDefinition getViewDefinition2D() {
        return getViewportComponent2D().getViewport().getViewDefinition().copy();
    }

    public boolean isView3D() {
        return getDesktop().isView3D();
    }

    public StandardFunctionGroup getStandardFunctionGroup() {
        return getDesktop().getStandardFunctionGroup();
    }

    public EditFunctionGroup getEditFunctionGroup() {
        // Looks the group up by name in the data set editor's function manager and casts it; the
        // construction getter below differs only in the group name.
        return (EditFunctionGroup) getDesktop().getDataSetEditor().getFunctionManager().findFunctionGroup(EditFunctionGroup.NAME);
    }

    public ConstructionFunctionGroup getConstructionFunctionGroup() {
        return (ConstructionFunctionGroup) getDesktop().getDataSetEditor().getFunctionManager().findFunctionGroup(ConstructionFunctionGroup.NAME);
    }

    public void reattachWindows() {
        extension.reattachWindows();
    }

    public I_DataSet findOrbitDataSet(String dataSetName) {
        return getDesktop().getOrbitClient().findDataSet(dataSetName);
    }

    /** Opens the data set of the file (an empty one when the file is new), or null on failure. */
    public I_DataSet openOrbitDataSet(String path) {
        // Errors are reported through Message.printError and turned into null, so callers must
        // check the result.
        try {
            return getDesktop().getOrbitClient().openDataSet(path);
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while open '" + path + "'");
            return null;
        }
    }

    public void closeOrbitDataSet(String dataSetName) throws Exception {
        getDesktop().getOrbitClient().closeDataSet(dataSetName);
    }

    //------------------------------------------------------------------ panels

    public ShapeDesignWindow getShapeDesignWindow() {
        return shapeDesignWindow;
    }

    public ShapePanel getShapePanel() {
        return shapePanel;
    }

    public OptionsPanel getOptionsPanel() {
        return optionsPanel;
    }

    /**
     * Removes the current child before adding the new one; revalidate and repaint then make Swing
     * lay out and draw the new content.
     */
    private void showPanel(JComponent component) {
        mainPanel.removeAll();
        mainPanel.add(component, BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /** Shows the shape panel while a shape is edited, the list otherwise. */
    public void changeSideBarShape(boolean show) {
        showPanel(show ? shapePanel.getComponent() : listPanel);
    }

    /** Shows the options panel while the options of a shape are edited, the list otherwise. */
    public void changeSideBarOptions(boolean show) {
        showPanel(show ? optionsPanel.getComponent() : listPanel);
    }

    /**
     * Fills the locations again (after the extension read them again) and shows the list.
     */
    public void setThisPanel() {
        // The selected location is remembered by its shapes directory, so the selection can carry
        // over to a new set of ShapeLocation objects. When no directory matches,
        // DefaultComboBoxModel keeps the first added location selected.
        Object selected = getShapeLocation() == null ? null : getShapeLocation().getShapesDirectory();
        updating = true;
        DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
        for (ShapeLocation location : extension.getShapeLocations()) {
            model.addElement(new ItemHolder(location, location.getName()));
            if (location.getShapesDirectory().equals(selected)) {
                model.setSelectedItem(model.getElementAt(model.getSize() - 1));
            }
        }
        locationComboBox.setModel(model);
        // Cleared before fillShapes, which lists the shapes of whatever location the new model has
        // selected.
        updating = false;
        fillShapes(null);
        showPanel(listPanel);
    }

    //------------------------------------------------------------------ shapes

    public ShapeLocation getShapeLocation() {
        // Entries are ItemHolders wrapping ShapeLocation objects, as setThisPanel builds them; the
        // result is null when the combo box is empty.
        ItemHolder holder = (ItemHolder) locationComboBox.getSelectedItem();
        return holder == null ? null : (ShapeLocation) holder.getObject();
    }

    public ShapeItem getShapeItem() {
        ItemHolder holder = shapesList.getSelectedValue();
        return holder == null ? null : (ShapeItem) holder.getObject();
    }

    /** Lists the shapes of the location, and selects the one with the short name. */
    private void fillShapes(String shortName) {
        // Clearing the model drops the selection, so only a shape whose short name equals the
        // argument ends up selected, and null selects none.
        shapesModel.clear();
        ShapeLocation location = getShapeLocation();
        if (location != null) {
            for (ShapeItem item : location.getShapeItems()) {
                shapesModel.addElement(new ItemHolder(item, item.getLabel()));
                if (item.getShortName().equals(shortName)) {
                    shapesList.setSelectedIndex(shapesModel.getSize() - 1);
                }
            }
        }
        enabledComponents();
    }

    /** Reads the shapes of the location again and selects the named one. */
    public void refreshComponents(String shortName) {
        // Rereads the location's shape files before listing, so shapes added or removed on disk
        // show up.
        ShapeLocation location = getShapeLocation();
        if (location != null) {
            location.refreshShapeItems();
        }
        fillShapes(shortName);
    }

    /** Reads the shapes of the location again, keeping the selected one. */
    public void refreshShape() {
        ShapeItem item = getShapeItem();
        // Passes the selected short name on so the same shape stays selected after the reread, or
        // null when none was selected.
        refreshComponents(item == null ? null : item.getShortName());
        // The 2D map is drawn again only when there is a 2D viewport component.
        if (getViewportComponent2D() != null) {
            getViewportComponent2D().render();
        }
    }

    /**
     * Builds the files of a shape in a fixed order: the shape file with ovf, ord, olg and ini,
     * then the direction file and the anchor point file each with ovf, ord and olg, ten files in
     * all. For roads.ovf the list starts roads.ovf, roads.ord, roads.olg, roads.ini. renameShape
     * pairs old and new files by index, so both lists depend on this order.
     */
    private static File[] getShapeFiles(File shapeFile) {
        ArrayList<File> files = new ArrayList<File>();
        for (String extension : new String[] { "ovf", "ord", "olg", "ini" }) {
            files.add(new File(Files.replaceExtension(shapeFile.getPath(), extension)));
        }
        for (File option : new File[] { ShapeParameters.getDirectionFile(shapeFile), ShapeParameters.getAnchorpointFile(shapeFile) }) {
            for (String extension : new String[] { "ovf", "ord", "olg" }) {
                files.add(new File(Files.replaceExtension(option.getPath(), extension)));
            }
        }
        return files.toArray(new File[0]);
    }

    /** Deletes the shape with its legend, settings, direction line and anchor points. */
    public void deleteShape(File shapeFile) {
        for (File file : getShapeFiles(shapeFile)) {
            // Files that don't exist are skipped, and a failed delete is reported while the
            // remaining files are still tried.
            if (file.exists() && !file.delete()) {
                Message.printError("ControlPanel", "Can't delete '" + file + "'");
            }
        }
        refreshComponents(null);
    }

    /** Renames the selected shape (all its files) when the new name is free. */
    public void renameShape(String newName) {
        ShapeItem item = getShapeItem();
        if (item == null || newName.equals(item.getShortName())) {
            return;
        }
        // The free-name check looks at the new .ovf file in the shape's own directory.
        File newShapeFile = new File(item.getShapeFile().getParentFile(), newName + ".ovf");
        if (newShapeFile.exists()) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("shape_creator.message.exists", "A shape with this name exists already!"), SHAPE_CREATOR_NAME);
            return;
        }
        File[] from = getShapeFiles(item.getShapeFile());
        File[] to = getShapeFiles(newShapeFile);
        // from[i] and to[i] are the same kind of file under the old and new name because both
        // arrays come from getShapeFiles. Missing files are skipped and failed renames are
        // reported.
        for (int i = 0; i < from.length; i++) {
            if (from[i].exists() && !from[i].renameTo(to[i])) {
                Message.printError("ControlPanel", "Can't rename '" + from[i] + "'");
            }
        }
        refreshComponents(newName);
    }

    private void newShape() {
        ShapeLocation location = getShapeLocation();
        String name = nameField.getText().trim();
        // Without a location, or with a name that is blank after trimming, the New button does
        // nothing.
        if (location == null || name.length() == 0) {
            return;
        }
        File shapeFile = new File(location.getShapesDirectory(), name + ".ovf");
        if (shapeFile.exists()) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("shape_creator.message.exists", "A shape with this name exists already!"), SHAPE_CREATOR_NAME);
            return;
        }
        // The name field is cleared only once the name is known to be free; the design window then
        // creates the shape from the file and the name.
        nameField.setText("");
        shapeDesignWindow.createNewShape(shapeFile, name);
    }

    private void deleteSelectedShape() {
        ShapeItem item = getShapeItem();
        // Only the dialog result 1 leads to the delete, and any other answer leaves the files in
        // place.
        if (item != null && MessageDialog.showQuestionDialog(null, Settings.getLanguage("shape_creator.message.delete", "Delete the shape") + " '"
                + item.getShortName() + "'?", SHAPE_CREATOR_NAME, 2) == 1) {
            deleteShape(item.getShapeFile());
        }
    }

    private void enabledComponents() {
        ShapeLocation location = getShapeLocation();
        ShapeItem item = getShapeItem();
        newButton.setEnabled(location != null);
        nameField.setEnabled(location != null);
        editButton.setEnabled(item != null);
        deleteButton.setEnabled(item != null);
        // location is never null when item isn't, since fillShapes lists shapes only for a
        // selected location. Options also needs that location to allow a direction line or anchor
        // points.
        optionsButton.setEnabled(item != null && (location.getSetDirection() || location.getSetAnchorpoint()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == locationComboBox) {
            // Combo box events during setThisPanel are skipped because setThisPanel fills the
            // shapes itself afterwards. A user's change of location lists its shapes with none
            // selected.
            if (!updating) {
                fillShapes(null);
            }
        } else if (source == newButton) {
            newShape();
        } else if (source == editButton) {
            shapeDesignWindow.editShape();
        } else if (source == optionsButton) {
            shapeDesignWindow.setOptionsShape();
        } else if (source == deleteButton) {
            deleteSelectedShape();
        }
    }
}
