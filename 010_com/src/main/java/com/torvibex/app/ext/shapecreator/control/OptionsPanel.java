/*
 * Side-bar editor for the direction line and anchorpoints of one shape. activated builds the panel
 * for a ShapeLocation, loads any stored line and points from files next to the shape's dataset,
 * copies the points into the shared construction set as type-101 objects, and starts line or point
 * drawing. While active, the construction selection callbacks copy the single drawn line, or all
 * drawn points, into directionLine and anchorpoints. Save and Cancel call ShapeDesignWindow's
 * saveOptions or cancelOptions, clear the construction set and refresh the shape, and deactivated
 * restores the line option and the background. As a close-event listener it blocks a close while
 * active and cancels instead.
 */
package com.torvibex.app.ext.shapecreator.control;

import com.torvibex.app.ext.shapecreator.manager.ShapeManager;
import com.torvibex.app.ext.shapecreator.model.ShapeDesignWindow;
import com.torvibex.app.ext.shapecreator.model.ShapeLocation;
import com.torvibex.app.framework.workspace.CloseEventManager;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.construction.function.DeleteConstructionFunction;
import com.torvibex.orbitx.interactive.construction.function.NewLineFunction;
import com.torvibex.orbitx.interactive.construction.function.NewPointFunction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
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
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OptionsPanel implements CloseEventManager.Listener, ConstructionFunctionGroup.SelectionListener, ActionListener {

    private ControlPanel controlPanel;

    private JPanel component;

    private JPanel infoPanel;
    private JPanel directionPanel;
    private JPanel anchorpointPanel;
    private JPanel buttonPanel;

    private JButton saveButton;
    private JButton cancelButton;

    private JButton deleteLineButton;
    private JButton deletePointButton;

    private JLabel infoLabel;

    private NewLineFunction newLineFunction;
    private DeleteConstructionFunction deleteLinesFunction;
    private NewPointFunction newPointFunction;
    private DeleteConstructionFunction deletePointsFunction;

    /**
     * Copy of the drawn direction line, kept after the construction line itself is deleted; null
     * means no direction is set.
     */
    private SpatialInformationObject directionLine;
    /**
     * Copies of the construction points; null or an empty array both mean no anchorpoints.
     */
    private SpatialInformationObject[] anchorpoints;

    /**
     * Viewport background saved by activated so that deactivated can restore it.
     */
    private Color backgroundColor;

    /**
     * True between activated and deactivated; the button updates, the selection callbacks and the
     * close check depend on it.
     */
    private boolean active;

    /**
     * Set while a selection handler changes the construction set, so callbacks fired by that
     * change return at once.
     */
    private boolean updatingSelection;


    public OptionsPanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;

        saveButton = OrbitComponents.createButton(Settings.getLanguage(
                "shape_creator.button.save",
                "Save"));
        saveButton.addActionListener(this);
        cancelButton = OrbitComponents.createButton(Settings.getLanguage(
                "shape_creator.button.cancel",
                "Cancel"));
        cancelButton.addActionListener(this);

        JLabel nameLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "shape_creator.label.name",
                "Name") + " : ");
        infoLabel = OrbitComponents.createLabel("");

        // The construction function group is shared with ControlPanel; its delete-all functions
        // clear construction objects on save, cancel and line capture.
        ConstructionFunctionGroup cfg = this.controlPanel.getConstructionFunctionGroup();
        deleteLinesFunction = cfg.getDeleteAllConstructionLines();
        deletePointsFunction = cfg.getDeleteAllConstructionPoints();

        // info panel

        JComponent[] dobjs = new JComponent[1];

        JPanel panel = OrbitLookAndFeel.createSideBarPanel();
        panel.setLayout(new VerticalLayout());
        JPanel info = OrbitComponents.createPanel(new TableLayout(2));
        info.add(nameLabel);
        info.add(infoLabel);
        panel.add(info, VerticalLayout.place(0));
        dobjs[0] = panel;

        infoPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage(
                "shape_creator.title.info",
                "Info"), dobjs);

        // direction panel

        deleteLineButton = OrbitComponents.createButton(cfg.getDeleteConstructionLine().getStartAction().getIcon());
        // This button carries only the icon of the construction delete action, so a click goes to
        // actionPerformed and clears the stored state here instead of running that action.
        deleteLineButton.addActionListener(this);

        dobjs = new JComponent[1];

        panel = OrbitLookAndFeel.createSideBarPanel();
        panel.setLayout(new VerticalLayout());

        JPanel bPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));

        // The two-point line function's start action becomes the create button, so drawing starts
        // through the construction group.
        newLineFunction = cfg.getNewLine2Points();
        JButton btn = OrbitLookAndFeel.createSideBarPanelButton(newLineFunction.getStartAction());
        btn.setToolTipText(Settings.getLanguage(
                "shape_creator.button.create",
                "Create new direction line"));
        bPanel.add(btn);

        btn = OrbitLookAndFeel.createSideBarPanelButton(deleteLineButton);
        btn.setToolTipText(Settings.getLanguage(
                "shape_creator.button.delete",
                "Delete direction line"));
        bPanel.add(btn);

        panel.add(bPanel, VerticalLayout.place(0));
        dobjs[0] = panel;

        directionPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage(
                "shape_creator.title.tools_direction",
                "Direction Tools"), dobjs);

        // anchorpoint panel

        deletePointButton = OrbitComponents.createButton(cfg.getDeleteConstructionPoint().getStartAction().getIcon());
        deletePointButton.addActionListener(this);

        dobjs = new JComponent[1];

        panel = OrbitLookAndFeel.createSideBarPanel();
        panel.setLayout(new VerticalLayout());

        bPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));

        newPointFunction = cfg.getNewPoint();
        btn = OrbitLookAndFeel.createSideBarPanelButton(newPointFunction.getStartAction());
        btn.setToolTipText(Settings.getLanguage(
                "shape_creator.button.new",
                "Add new anchorpoints"));
        bPanel.add(btn);

        btn = OrbitLookAndFeel.createSideBarPanelButton(deletePointButton);
        btn.setToolTipText(Settings.getLanguage(
                "shape_creator.button.delete_all",
                "Delete all anchorpoints"));
        bPanel.add(btn);

        panel.add(bPanel, VerticalLayout.place(0));
        dobjs[0] = panel;

        anchorpointPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage(
                "shape_creator.title.tools_anchorpoint",
                "Anchorpoint Tools"), dobjs);

        // buttons panel

        JPanel btns = OrbitComponents.createPanel(new HorizontalLayout());
        btns.add(saveButton, HorizontalLayout.place(0));
        btns.add(cancelButton, HorizontalLayout.place(5));

        buttonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonPanel.add(btns);

        // component

        component = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));

        // Selection events arrive from construction time on, but every handler ignores them until
        // activated sets active.
        this.controlPanel.getConstructionFunctionGroup().addSelectionListener(this);

        // Registration lets canCloseEvent block closing while editing is in progress.
        CloseEventManager.addListener(this);
    }


    public final JComponent getComponent() {
        return component;
    }


    /**
     * show options panel.
     *
     * @param shapeLocation location of the shape being edited
     * @param shapeName     name shown in the info panel
     */

    public final void activated(ShapeLocation shapeLocation, String shapeName) {

        // Without a location there is neither a direction nor an anchorpoint to set.
        boolean setDirection = shapeLocation != null && shapeLocation.getSetDirection();
        boolean setAnchorpoint = shapeLocation != null && shapeLocation.getSetAnchorpoint();

        // component

        component.removeAll();

        // With a null location the component stays empty, but the label, construction set and
        // drawing mode below are still reset.
        if (shapeLocation != null) {

            // info

            component.add(infoPanel, VerticalLayout.place(0, true));

            // direction

            if (setDirection) {
                component.add(directionPanel, VerticalLayout.place(2, true));
            }

            // anchorpoint

            if (setAnchorpoint) {
                component.add(anchorpointPanel, VerticalLayout.place(2, true));
            }

            // buttons

            component.add(buttonPanel, VerticalLayout.place(2, true));

        }

        // Swing needs revalidate and repaint after removeAll and add on a panel that is already
        // shown, or the old layout stays on screen.
        component.revalidate();
        component.repaint();

        // info

        infoLabel.setText(shapeName);

        // direction

        directionLine = null;

        // anchorpoint

        anchorpoints = null;

        // copy shape positions

        ConstructionFunctionGroup construct = controlPanel.getConstructionFunctionGroup();
        // 101: construction point objects
        construct.getDataSet().removeAllObjects(101);

        ShapeDesignWindow ui = controlPanel.getShapeDesignWindow();
        I_DataSet dataSet = ui.getShapeDataSet();
        // With no shape dataset, nothing is loaded and the selected object list is left as it was.
        if (dataSet != null) {
            ObjectWrapper[] pts = ShapeManager.getShapeObject(dataSet);
            Message.print("OptionsPanel", "Shape wrappers : " + pts.length);
            ObjectList selectedObjectList = controlPanel.getSelectedObjectList();
            // The selected object list is replaced by the wrappers of every object in the shape
            // dataset.
            selectedObjectList.replace(pts);

            // The dataset name is used as a file path, and ShapeParameters finds the direction and
            // anchorpoint files from it.
            String writePath = dataSet.getDataSetName();
            File inputFile = new File(writePath);

            // direction

            if (setDirection) {

                File directionsFile = ShapeParameters.getExistingDirectionFile(inputFile);
                directionLine = ShapeManager.getDirectionLine(directionsFile);

            }

            // anchorpoint

            if (setAnchorpoint) {
                File anchorPointsFile = ShapeParameters.getExistingAnchorpointFile(inputFile);
                anchorpoints = ShapeManager.getAnchorpoints(anchorPointsFile);

                // Each loaded point becomes a type-101 construction object; active is still false
                // here, so the selection callbacks these inserts may fire are ignored.
                if (anchorpoints != null) {
                    for (int i = 0; i < anchorpoints.length; i++) {
                        SpatialInformationObject spatialInformationObject = anchorpoints[i];
                        construct.getDataSet().createObject(101, spatialInformationObject.getSpatialObject());
                    }
                }
            }
        }

        setButtonLineDelete();
        setButtonPointDelete();

        // set new line mode

        if (setDirection) {
            // Direction mode turns off the left-to-right option and starts line drawing, and
            // deactivated turns the option back on; otherwise point drawing starts.
            newLineFunction.setLeftToRightOption(false);
            newLineFunction.getAction().doAction();
        } else {
            newPointFunction.getStartAction().doAction();
        }

        // set background

        backgroundColor = ShapeManager.setBackgroundColor(controlPanel, Color.WHITE);

        // active is set last, so nothing done during setup counts as a user edit.
        active = true;
    }


    public final void deactivated() {

        // left to right line creation

        newLineFunction.setLeftToRightOption(true);

        // direction

        directionLine = null;

        // anchorpoint

        anchorpoints = null;

        // restore background

        ShapeManager.setBackgroundColor(controlPanel, backgroundColor);

        active = false;
    }


    public final SpatialInformationObject getDirectionLine() {
        return directionLine;
    }


    public final SpatialInformationObject[] getAnchorpoints() {
        return anchorpoints;
    }


    /**
     * Cancel runs the window's cancelOptions, then empties the construction set of lines and
     * points, then refreshes the shape.
     */
    private void cancel() {
        ShapeDesignWindow ui = controlPanel.getShapeDesignWindow();
        ui.cancelOptions();

        deleteLinesFunction.getStartAction().doAction();
        deletePointsFunction.getStartAction().doAction();

        this.controlPanel.refreshShape();
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        if (saveButton == e.getSource()) {
            ShapeDesignWindow ui = controlPanel.getShapeDesignWindow();
            // Save follows the same steps as cancel, but calls saveOptions instead of
            // cancelOptions.
            ui.saveOptions();

            deleteLinesFunction.getStartAction().doAction();
            deletePointsFunction.getStartAction().doAction();

            this.controlPanel.refreshShape();
        } else if (cancelButton == e.getSource()) {
            cancel();
        } else if (deleteLineButton == e.getSource()) {
            // Only the stored copy is cleared, because selectedLine already removed the
            // construction line after copying it.
            directionLine = null;
            setButtonLineDelete();
            controlPanel.getViewportComponent2D().render();
        } else if (deletePointButton == e.getSource()) {
            // The points live both in this array and as type-101 construction objects, so both are
            // cleared.
            anchorpoints = null;

            ConstructionFunctionGroup construct = controlPanel.getConstructionFunctionGroup();
            construct.getDataSet().removeAllObjects(101);

            setButtonPointDelete();
            controlPanel.getViewportComponent2D().render();
        }
    }


    public final void setButtonLineDelete() {
        if (!active) {
            return;
        }
        // Enabled only while a direction line is stored.
        deleteLineButton.setEnabled(directionLine != null);
    }


    public final void setButtonPointDelete() {
        if (!active) {
            return;
        }
        // An empty array counts as no anchorpoints, so the button is disabled.
        deletePointButton.setEnabled(anchorpoints != null && anchorpoints.length > 0);
    }


    @Override
    public final void selectedLine(ConstructionFunctionGroup cfg) {
        if (!active) {
            return;
        }

        if (updatingSelection) {
            return;
        }

        int size = cfg.getDataSet().getSizeLines();

        // A line is captured only when exactly one exists; with zero or two lines, directionLine
        // keeps its previous value.
        if (size == 1) {
            updatingSelection = true;

            // The line is copied before the delete below, so the stored line outlives the
            // construction object.
            directionLine = cfg.getDataSet().getLine(0).copy(true);

            // The delete-all action is enabled just long enough to run, then returned to its
            // earlier state, so the line is removed even when that action is disabled.
            boolean enabled = deleteLinesFunction.getStartAction().isEnabled();
            deleteLinesFunction.getStartAction().setEnabled(true);
            deleteLinesFunction.getStartAction().doAction();
            deleteLinesFunction.getStartAction().setEnabled(enabled);

            updatingSelection = false;
        }

        setButtonLineDelete();
        controlPanel.getViewportComponent2D().render();
    }


    @Override
    public final void selectedPoint(ConstructionFunctionGroup cfg) {
        if (!active) {
            return;
        }

        if (updatingSelection) {
            return;
        }

        int size = cfg.getDataSet().getSizePoints();

        // The points stay in the construction set, and the array is rebuilt from all of them. With
        // zero points the array is cleared.
        if (size > 0) {
            updatingSelection = true;

            // For example, three construction points give an array of three copies in dataset
            // order 0 to 2.
            anchorpoints = new SpatialInformationObject[size];

            for (int i = 0; i < anchorpoints.length; i++) {
                anchorpoints[i] = cfg.getDataSet().getPoint(i).copy(true);
            }

            updatingSelection = false;
        } else {
            anchorpoints = null;
        }

        setButtonPointDelete();
        controlPanel.getViewportComponent2D().render();
    }


    /**
     * While active, a close request cancels the edits and returns false to block the close;
     * otherwise the close is allowed.
     */
    @Override
    public final boolean canCloseEvent() {

        // cancel changes

        if (active) {
            cancel();
            return false;
        } else {
            return true;
        }
    }

}
