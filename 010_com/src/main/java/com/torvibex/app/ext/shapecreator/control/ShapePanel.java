/*
 * Builds the sidebar for drawing one shape, wiring buttons to edit, construction and standard
 * viewport functions taken from the parent ControlPanel. The owner calls activated when the panel
 * is shown and deactivated when it leaves, and the active flag set between them gates
 * setButtonNewObject and canCloseEvent. Activation either starts the new-object function for a
 * freshly created shape, or loads the stored shape's objects into the selection and switches to
 * move-point. It then paints the viewport background white and keeps the old color for later. Save
 * and Cancel both first delete all construction points, then ask the ShapeDesignWindow to save or
 * cancel, then refresh the parent. Selection changes and close requests reach the panel through
 * listeners registered in the constructor.
 */
package com.torvibex.app.ext.shapecreator.control;

import com.torvibex.app.ext.shapecreator.manager.ShapeManager;
import com.torvibex.app.ext.shapecreator.model.ShapeDesignWindow;
import com.torvibex.app.framework.workspace.CloseEventManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.construction.function.DeleteConstructionFunction;
import com.torvibex.orbitx.interactive.construction.function.XYViewPointFunction;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.object.NewObjectBehaviourFunction;
import com.torvibex.orbitx.interactive.edit.function.point.MovePointFunction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for editing a shape
 */
public final class ShapePanel implements CloseEventManager.Listener,
    ObjectListListener,ActionListener {
    /**
     * Every step goes through this parent: it supplies the function groups, the selected object
     * list, the design window, the viewport function manager and the shape refresh.
     */
    private ControlPanel controlPanel;

    private JPanel mainPanel;

    /**
     * The panel is the action listener of both save and cancel, and actionPerformed tells them
     * apart by comparing the event source with these references.
     */
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * Kept as a field so setButtonNewObject can enable or disable it whenever the shape's object
     * count changes.
     */
    private JButton newObjectButton;

    private JTextField nameField;

    /**
     * Move-point is the default mode: it is started when an existing shape is opened, and it
     * replaces new-object once an object exists.
     */
    private MovePointFunction movePointFunction;
    private NewObjectBehaviourFunction newObjectFunction;
    /**
     * Kept because save and cancel both run it to clear leftover construction points before the
     * shape is saved or cancelled.
     */
    private DeleteConstructionFunction deleteAllPointsFunction;

    /**
     * Holds the color that ShapeManager.setBackgroundColor returned when the panel was activated,
     * and deactivated puts it back; it stays null until the first activation.
     */
    private Color previousBackground;
    /**
     * True between activated and deactivated; while false, selection changes leave the button
     * alone and closing is not vetoed.
     */
    private boolean active;

    /**
     * Creates a new panel for editing a shape
     * @param controlPanel The parent control panel
     */
    public ShapePanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;

        //Initialize buttons
        saveButton = OrbitComponents.createButton(
            Settings.getLanguage("shape_creator.button.save", "Save"));
        saveButton.addActionListener(this);

        cancelButton =OrbitComponents.createButton(
            Settings.getLanguage("shape_creator.button.cancel","Cancel"));
        cancelButton.addActionListener(this);

        //Initialize other components
        JLabel nameLabel = OrbitComponents.createLabel(
            Settings.getLanguage("shape_creator.label.name", "Name") + " : ");

        nameField = OrbitComponents.createTextField(10);

        // Get form control panel the function groups
        EditFunctionGroup editFunctionGroup
                = controlPanel.getEditFunctionGroup();
        ConstructionFunctionGroup constructionFunctionGroup
                = controlPanel.getConstructionFunctionGroup();
        StandardFunctionGroup standardFunctionGroup
                = controlPanel.getStandardFunctionGroup();

        //Panel for create new object
        JPanel newObjectPanel = OrbitLookAndFeel.createSideBarPanel();
        newObjectPanel.setLayout(new VerticalLayout());

        newObjectFunction = editFunctionGroup.getNewObject();
        newObjectButton =
            OrbitLookAndFeel.createSideBarPanelButton(newObjectFunction
                .getStartAction(), true, true,true);
        newObjectPanel.add(newObjectButton, VerticalLayout.place(0));

        JPanel nameRow =
                OrbitComponents.createPanel(new TableLayout(2));
        nameRow.add(nameLabel);
        nameRow.add(nameField);

        newObjectPanel.add(nameRow, VerticalLayout.place(5));

        // Editing panel
        JPanel editToolsPanel =
            OrbitLookAndFeel.createSideBarPanel();
        editToolsPanel.setLayout(new VerticalLayout());

        JPanel editButtonsPanel =
            OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));

        movePointFunction = editFunctionGroup.getMovePoint();
        editButtonsPanel.add(OrbitLookAndFeel.createSideBarPanelButton
                (movePointFunction.getStartAction()));

        editButtonsPanel.add(OrbitLookAndFeel.createSideBarPanelButton
                (editFunctionGroup.getAddPoint().getStartAction()));

        editButtonsPanel.add(OrbitLookAndFeel.createSideBarPanelButton
                (editFunctionGroup.getRemovePoint().getStartAction()));

        editButtonsPanel.add(OrbitLookAndFeel.createSideBarPanelButton
                (editFunctionGroup.getRemoveSegment().getStartAction()));

        editToolsPanel.add(editButtonsPanel);

        // Construction Panel
        JPanel constructionPanel =
            OrbitLookAndFeel.createSideBarPanel();
        constructionPanel.setLayout(new VerticalLayout());

        JPanel constructionButtonsPanel =
            OrbitComponents.createPanel(
            	new HorizontalLayout(0, 0.5f));

        XYViewPointFunction xyViewPoint =
            constructionFunctionGroup.getXyViewPoint();
        constructionButtonsPanel.add(OrbitLookAndFeel
            .createSideBarPanelToggleButton(xyViewPoint.getToggleButton()));

        constructionButtonsPanel.add(OrbitLookAndFeel
            .createSideBarPanelButton(constructionFunctionGroup
                .getNewPoint().getStartAction()));

        constructionButtonsPanel.add(OrbitLookAndFeel.
            createSideBarPanelButton(constructionFunctionGroup
                .getDeleteConstructionPoint().getStartAction()));

        // Unlike the other construction functions, this one is stored because save and cancel need
        // to run it outside the button.
        deleteAllPointsFunction = constructionFunctionGroup
                .getDeleteAllConstructionPoints();
        constructionButtonsPanel.add(OrbitLookAndFeel
            .createSideBarPanelButton(deleteAllPointsFunction.getStartAction()));

        constructionPanel.add(constructionButtonsPanel,
                VerticalLayout.place(0));
        constructionPanel.add(xyViewPoint.getPanel(),
                VerticalLayout.place(5));

        //General panel
        JPanel generalPanel =
            OrbitLookAndFeel.createSideBarPanel();
        generalPanel.setLayout(new HorizontalLayout(0, 0.5f));

        generalPanel.add(OrbitLookAndFeel
            .createSideBarPanelButton(standardFunctionGroup.getSelectFunction()
                .getAction()));
        generalPanel.add(OrbitLookAndFeel
            .createSideBarPanelButton(standardFunctionGroup.getPanFunction()
                .getAction()));
        generalPanel.add(OrbitLookAndFeel
                .createSideBarPanelButton(editFunctionGroup.getUndo()
                        .getAction()));
        generalPanel.add(OrbitLookAndFeel
                .createSideBarPanelButton(editFunctionGroup.getRedo()
                        .getAction()));
        generalPanel.add(OrbitLookAndFeel
            .createSideBarPanelButton(editFunctionGroup.getDelete()
                .getStartAction()));

        //Save and cancel panel
        JPanel buttonRow =
            OrbitComponents.createPanel(new HorizontalLayout());
        buttonRow.add(saveButton, HorizontalLayout.place(0));
        buttonRow.add(cancelButton, HorizontalLayout.place(5));

        JPanel buttonsContainer =
            OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonsContainer.add(buttonRow);

        // Add panels in the side panel
        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));

        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
            Settings.getLanguage("shape_creator.title.general",
                "General"),new JComponent[] {generalPanel}),
                VerticalLayout.place(0, true));

        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
            Settings.getLanguage("shape_creator.title.new_object",
                "New Object"), new JComponent[] {newObjectPanel}),
                VerticalLayout.place(2, true));

        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
            Settings.getLanguage("shape_creator.title.tools_edit",
                "Edit Tools"),new JComponent[] { editToolsPanel }),
                VerticalLayout.place(2, true));

        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
            Settings.getLanguage("shape_creator.title.tools_construction",
                "Construction Tools"), new JComponent[]
                        { constructionPanel }),
                VerticalLayout.place(2, true));

        mainPanel.add(buttonsContainer, VerticalLayout.place(2, true));

        // From here on, every change to the selection calls changedObjects, and every close
        // request asks canCloseEvent first.
        this.controlPanel.getSelectedObjectList().addListener(this);
        CloseEventManager.addListener(this);
    }

    /**
     * Get the component of this panel
     * @return The component of the panel to display
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * This method is executed when this panel is selected
     * @param newShape The name of the shape shown in the name field
     */
    public final void activated(String newShape) {
        //Show the name of the shape
        nameField.setText(newShape);

        //Create a new shape
        ShapeDesignWindow shapeDesignWindow = controlPanel
            .getShapeDesignWindow();
        // A shape that was just created has no object yet, so the new-object function is started
        // to let the user draw one right away.
        if (shapeDesignWindow.newShapeCreated()) {
            newObjectFunction.getStartAction().doAction();
        } else {
            I_DataSet shapeDataSet = shapeDesignWindow.getShapeDataSet();
            // With no data set, the selection is left untouched, but the mode still switches to
            // move-point below.
            if (shapeDataSet != null) {
                ObjectWrapper[] objectWrapperList = ShapeManager.
                    getShapeObject(shapeDataSet);

                Message.print("ShapePanel", "Shape wrappers : "
                        + objectWrapperList.length);

                ObjectList selectedObjectList = controlPanel.
                    getSelectedObjectList();
                // The selection is replaced with the shape's own objects so that move-point and
                // the other edit functions act on them.
                selectedObjectList.replace(objectWrapperList);
            }

            movePointFunction.getAction()
                    .doAction();
        }
        // The returned color is stored so deactivated can put back the background the viewport had
        // before.
        previousBackground = ShapeManager.setBackgroundColor(controlPanel, Color.WHITE);

        // Must be set before setButtonNewObject, which returns at once while the panel is
        // inactive.
        active = true;

        //Change state of the button
        setButtonNewObject();
    }

    /**
     * Executed when this panel is deselected
     */
    public final void deactivated() {
        // Restores whatever color activation stored, so this relies on activated having run first.
        ShapeManager.setBackgroundColor(controlPanel, previousBackground);
        active = false;
    }

    /**
     * Get the name typed by user
     * @return The name in the text field
     */
    public final String getName() {
        return nameField.getText();
    }

    /**
     * Clears construction points first, then cancels the shape, then refreshes the parent; it is
     * shared by the Cancel button and by canCloseEvent.
     */
    private void cancelShape2() {
        //Stop construction
        deleteAllPointsFunction.getStartAction().doAction();

        controlPanel.getShapeDesignWindow().cancelShape();
        controlPanel.refreshShape();
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        // Only the save and cancel buttons register this listener, so any other source is ignored.
        if (saveButton == e.getSource()) {
            //Stop construction
            deleteAllPointsFunction.getStartAction().doAction();
            //Save the shape
            controlPanel.getShapeDesignWindow().saveShape();
            controlPanel.refreshShape();
        } else if (cancelButton == e.getSource()) {
            cancelShape2();
        }
    }

    /**
     * If an object exists, the new object button must be disable. Otherwise
     * it must be enable. If the current function is to create an object, this
     * function next set to the move point
     */
    public final void setButtonNewObject() {
        // Ignored while inactive, because selection changes can arrive at any time through the
        // listener registered in the constructor.
        if (!this.active) {
            return;
        }

        ShapeDesignWindow shapeDesignWindow = controlPanel
            .getShapeDesignWindow();
        // Enabled only while the shape has no object. Once an object exists and new-object is
        // still the running viewport function, move-point is started so the running function
        // cannot create a second object.
        if (!shapeDesignWindow.hasObject()) {
            newObjectButton.setEnabled(true);
        } else {
            newObjectButton.setEnabled(false);
            ViewportFunction activeFunction = controlPanel
                .getViewportFunctionManager2D().getActiveFunction();
            if (activeFunction == this.newObjectFunction) {
                movePointFunction.getAction().doAction();;
            }
        }
    }

    /**
     * Changes to the active object need no reaction; only a change in the objects themselves
     * affects the button.
     */
    @Override
    public final void changedActiveObject(ObjectList objectList) {
    }

    @Override
    public final void changedObjects(ObjectList objectList) {
        // Any change to the selected objects may add or remove the shape's object, so the button
        // state is recomputed.
        setButtonNewObject();
    }

    @Override
    public final boolean canCloseEvent() {
        // While a shape is being edited, a close request cancels the shape and returns false, so
        // the close does not go ahead this time; once inactive it returns true.
        if (this.active) {
            this.cancelShape2();
            return false;
        } else {
            return true;
        }
    }
}
