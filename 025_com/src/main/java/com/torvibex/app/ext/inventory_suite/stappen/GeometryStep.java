package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlPanel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *
 * This can be a step for editing the position of a registration
 * It can be a measure tool for one of the three parts
 */
public final class GeometryStep extends AbstractWizardStep implements MeasureListener, I_WizardStep2, ActionListener {

    private InventorySuiteClient suiteClient;
    private I_InventoryItemWizard itemWizard;
    private JButton finishButton;
    /**
     * True from a measure button press until finishDrawing; decides whether the finish button or
     * the draw buttons show, and whether measurements add panorama snapshots.
     */
    private boolean measuring;
    private JPanel buttonPanel;
    private JPanel pointMeasurePanel;
    private JPanel linePanel;
    private JPanel areaPanel;
    private JPanel boxesPanel;
    /**
     * Only addLister and removePanoramaStep change this flag, so the step is registered with the
     * measure manager at most once and unregistered only when it was registered.
     */
    private boolean listening;
    /**
     * In editing mode the step starts completed and activatedStep skips applying a measurement
     * stored in the wizard.
     */
    private boolean editing;
    private JButton nextObjectButton;

    /** When set, completing this step lets the wizard finish */
    private boolean finishOnCompletion;

    public void setFinishOnCompletion(boolean finishOnCompletion) {
        this.finishOnCompletion = finishOnCompletion;
    }

    @Override
    public void setCompleted(boolean completed) {
        super.setCompleted(completed);
        if (finishOnCompletion) {
            itemWizard.getEventManager().fireCanFinish(completed);
        }
    }


    /**
     * Builds the instruction text, an empty button row filled by refreshButtons, and the measure
     * preferences panel. In editing mode it also adds the next object button.
     */
    public GeometryStep(InventorySuiteClient suiteClient, I_InventoryItemWizard wizard, String name, String description, boolean editing) {
        super(wizard, name, description);
        this.editing = editing;
        this.suiteClient = suiteClient;
        itemWizard = wizard;

        JPanel panel = WizardStyle.stepPanel();

        // add components to the panel to instruct the users

        // text
        WizardStyle.text(panel, Settings.getLanguage("inventarisatie_suite.step.position.text", "Teken het object op kaart. Na het intekenen kunnen we de positie of contour bewaren."), 5);

        // finishButton
        finishButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.step.position.button.draw.panorama2", "Finish drawing"));
        // actionPerformed recognises this button by identity, so the same instance must be the one
        // added in refreshButtons.
        finishButton.addActionListener(this);

        // measure buttons per geometry type
        pointMeasurePanel = suiteClient.getMeasureManager().getPanelWithMeasureButtons(1, this, null);
        // The codes passed here match the spatial object types tested in refreshButtons: 1 point,
        // 5 line, 6 area, 7 boxes.
        linePanel = suiteClient.getMeasureManager().getPanelWithMeasureButtons(5, this, null);
        areaPanel = suiteClient.getMeasureManager().getPanelWithMeasureButtons(6, this, null);
        boxesPanel = suiteClient.getMeasureManager().getPanelWithMeasureButtons(7, this, null);

        buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        WizardStyle.components(panel, new JComponent[]{buttonPanel}, 8);

        measuring = false;

        // add components for the measuring panel
        JPanel measurePanel = MeasureControlPanel.getPanelMeasurePreferences(suiteClient.getDesktop());

        // put the measure panel in the bottom of the panel
        WizardStyle.components(panel, new JComponent[]{measurePanel}, 5);

        // Created even when not editing, because refreshButtons always toggles its enabled state.
        nextObjectButton = itemWizard.getNextObjectAction().createButton();
        if (this.editing) {
            JPanel panelButtons = Components.assembleColumn(new Insets(0, 0, 10, 10), 1.0F, true, Components.assembleRow(null, 1.0F, true, nextObjectButton));
            panel.add(panelButtons, VerticalLayout.place(5, true, true));

        }
        JPanel comp = super.generateBasicComponent();

        WizardStyle.component(comp, panel, VerticalLayout.place(5, true, true));

        super.setComponent(comp);

        // A new registration is completed only after a register call succeeds; an edited one
        // already has a geometry.
        setCompleted(false);
        if (this.editing) {
            setCompleted(true);
        }


    }

    /*
     * Proceeding is always allowed
     */
    @Override
    public boolean canProceed() {
        return true;
    }

    /**
     * Step is reset
     */
    @Override
    public void reset() {
        setCompleted(false);

    }

    /**
     * Shows the draw buttons, or the finish button while measuring
     */
    private void refreshButtons() {
        // remove buttons
        buttonPanel.removeAll();

        // add buttons if no finish drawing
        if (!measuring) {

            // add draw buttons
            int type;
            // Boxes take precedence over the object type. Any other type leaves the button row
            // empty.
            if (suiteClient.hasBoxes()) {
                // boxes
                buttonPanel.add(boxesPanel, HorizontalLayout.place(0));
            } else if ((type = suiteClient.getSpatialObjectType()) == 1) {
                // point
                buttonPanel.add(pointMeasurePanel, HorizontalLayout.place(0));
            } else if (type == 5) {
                // line
                buttonPanel.add(linePanel, HorizontalLayout.place(0));
            } else if (type == 6) {
                // area
                buttonPanel.add(areaPanel, HorizontalLayout.place(0));
            }

            // enable next object button
            nextObjectButton.setEnabled(true);
        } else // add finish measure button
        {
            buttonPanel.add(finishButton, HorizontalLayout.place(0));

            // disable next object button
            nextObjectButton.setEnabled(false);
        }

        // Revalidate and repaint are needed after removeAll and add, or Swing keeps showing the
        // old children.
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    /**
     * Applies a measured object and snapshots stored in the wizard.
     */
    public void activatedStep() {
        // Editing skips the stored measurement and the snapshots below.
        if (editing) {
            return;
        }

        // check object
        if (!suiteClient.hasBoxes()) {
            // A measurement stored in the wizard is applied only when there are no boxes.
            SpatialObject obj = itemWizard.getMeasureObject();
            String crs = itemWizard.getMeasureCRS();
            if (obj != null) {
                int type = obj.getType();
                Message.printDebug("GeometryStep", "Using measured object.");

                // reset manager
                suiteClient.resetMeasureManager();

                // apply object stored in wizard
                try {
                    // The casts rely on getType matching the object's class; a mismatch throws and
                    // is logged below. Other types register nothing.
                    if (type == 1) {
                        SpatialPoint point = (SpatialPoint) obj;
                        registerPoint(crs, new Coordinate[]{point.getCoordinate(0)});
                    } else if (type == 5) {
                        SpatialLine line = (SpatialLine) obj;
                        registerLine(crs, line.getPath());
                    } else if (type == 6) {
                        SpatialArea area = (SpatialArea) obj;
                        registerArea(crs, area.getPath());
                    }

                    isCompleted();
                    // Cleared only when no exception occurs, so a failed object is tried again on
                    // the next activation.
                    itemWizard.clearMeasuredObject();
                } catch (Exception e) {
                    Message.printError("GeometryStep", e, "Error using measured object.");
                }

            }
        }

        // panorama snapshots
        IPanoramaViewer panoramaViewer = itemWizard.getAddPanoramaSnapshots();
        // Snapshot requests are handled whether or not a measured object was applied.
        if (panoramaViewer != null) {
            suiteClient.addPanoramaSnapshots(panoramaViewer, false, false, false);
            itemWizard.clearAddPanoramaSnapshots();
        }

        if (itemWizard.getAddPhotoSnapshot()) {
            suiteClient.addPhotoSnapshot();
            itemWizard.clearAddPhotoSnapshot();
        }
    }

    /**
     * This method also clears measuring function (in case of wizard is
     * cancelled, closed, etc..)!
     *
     */
    public void removePanoramaStep() {
        // remove listener
        if (listening) {
            // Repeated calls do nothing once the flag is false, so cancel, stop and activation can
            // all call this.
            listening = false;

            // stop measure manager
            suiteClient.getMeasureManager().removeMeasureListener(this);

            // stop panels
            suiteClient.getMeasureManager().stop();
            // Stops the manager and turns off one-function mode, the reverse of what
            // actionPerformed sets up.
            suiteClient.getMeasureManager().setOneMeasureFunctionActivated(false);
        }
    }

    /**
     * This method turns editing of features in the measure manager ON or OFF
     *
     * @param on
     */
    public void setPossibilityToEditingFeatures(boolean on) {
        this.suiteClient.getMeasureManager().setPossibilityToEditingFeatures(on);
    }

    /**
     * Finish drawing...
     */
    private void finishDrawing() {
        // only if measuring
        if (measuring) {
            // Cleared before refreshButtons so the draw buttons come back instead of the finish
            // button.
            measuring = false;

            // update buttons
            refreshButtons();

            // stop measuring for point, line or area
            int type;
            // With boxes the type is not checked, so the listener stays registered after
            // finishing.
            if ((type = suiteClient.getSpatialObjectType()) == 1
                    || type == 5
                    || type == 6) {

                removePanoramaStep();
            }
        }
    }

    /**
     * Events by user
     *
     * @param ev
     */
    public void actionPerformed(ActionEvent ev) {
        // The finish button's event still reaches the integer check below; its command is not
        // expected to be a non-negative number, so that check skips it.
        if (ev.getSource() == finishButton) {
            finishDrawing();
        }

        // activator of manager 
        String com = ev.getActionCommand();

        // int valid or -1
        int pos = Numbers.getInteger(com, -1);
        // Only non-negative integer commands, coming from the measure panels, start measuring, and
        // that number is the mode given to the manager.
        if (pos >= 0) {
            // int
            int measureMode = Integer.parseInt(com);

            // message
            Message.print("GeometryStep", "MEASURE MODE : " + measureMode);

            // set status to true
            measuring = true;

            // recalculate
            refreshButtons();

            // start of measure manager
            suiteClient.getMeasureManager().start(measureMode);

            // show objects on the viewer
            Message.print("GeometryStep", "Show measurements on the viewers");
            // A failure while showing the existing object is logged only; measuring and listening
            // still start.
            try {
                // get theme
                String theme = suiteClient.getObjectTheme();

                // dataset name
                String name = suiteClient.getDataSetNameByTheme(theme);

                // dataset
                I_DataSet ds = suiteClient.getThemeDataSet(theme);

                // ObjectWrapper
                ObjectWrapper wrapper = suiteClient.findObject(name, suiteClient.getObjId());

                // object from the field...
                if (wrapper != null) {
                    // crs
                    String crs = ds.getDataSetDescription().getCRS();

                    // spatial object
                    SpatialObject so = wrapper.getObject().getSpatialObject();

                    // set spatial object in the manager
                    suiteClient.getMeasureManager().setNewSpatialObject(crs, so);
                }

                // activate one measure function
                suiteClient.getMeasureManager().setOneMeasureFunctionActivated(true);

            } catch (Exception e) {
                Message.printError("GeometryStep", e, "Error while show measurements on the viewers");
            }

            // front
            PanoramaExtensionUtils.mappingTabToFront(suiteClient.getApplication());

            // listen to measurements
            addLister();
        }
    }

    private void registerPoint(String crs, Coordinate[] coords) {
        try {
            boolean result = false;

            // apply point motion
            // update or Create?
            if (editing) {
                // Editing without an object id saves nothing, so result stays false and completion
                // is unchanged.
                if (suiteClient.getObjId() != null) {
                    // Function columns are updated before the geometry in every update path.
                    suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                    result = suiteClient.updateItemPoint(crs, coords);
                }
            } else // create
            if (suiteClient.getObjId() == null) {
                result = suiteClient.createItemPoint(crs, coords);
            } else {
                suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                result = suiteClient.updateItemPoint(crs, coords);
            }
            Message.printDebug("GeometryStep", "Success: " + result);

            // Completion only becomes true here; a failed save never resets it.
            if (result) {
                setCompleted(true);
                Message.printDebug("GeometryStep", "Success: " + isCompleted());
            }
        } catch (Exception e) {
            Message.printError("GeometryStep", e, "Error applying point registration.");
        }
    }

    private void registerLine(String crs, SPath path) {
        try {
            boolean result = false;

            // update or Create?
            if (editing) {
                if (suiteClient.getObjId() != null) {
                    suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                    result = suiteClient.updateItemLine(crs, path);
                }
            } else // create
            if (suiteClient.getObjId() == null) {
                result = suiteClient.createItemLine(crs, path);
            } else {
                suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                result = suiteClient.updateItemLine(crs, path);
            }
            if (result) {
                setCompleted(true);
            }
        } catch (Exception e) {
            Message.printError("GeometryStep", e, "Error applying line registration.");
        }
    }

    private void registerArea(String crs, SPath path) {
        try {
            boolean result = false;

            // update or Create?
            if (editing) {
                if (suiteClient.getObjId() != null) {
                    suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                    result = suiteClient.updateItemArea(crs, path);
                }
            } else // create
            if (suiteClient.getObjId() == null) {
                result = suiteClient.createItemArea(crs, path);
            } else {
                suiteClient.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();
                result = suiteClient.updateItemArea(crs, path);
            }
            if (result) {
                setCompleted(true);
            }
        } catch (Exception e) {
            Message.printError("GeometryStep", e, "Error applying area registration.");
        }
    }

    /**
     * Measure manager
     *
     * @param manager
     */
    public void measuredPositions(MeasureManager manager) {
        // check position
        Coord3dDouble pos = manager.getMeasurePosition();
        // Without a position nothing is registered and no snapshot is taken.
        if (pos == null) {
            Message.printWarning("GeometryStep", "No correct point measurement (positions)!");
            return;
        }

        // only for points
        int type = suiteClient.getSpatialObjectType();
        if (type != 1) {
            Message.printWarning("GeometryStep", "No POINT type!");
            return;
        }
        // Taken before registerPoint, so it shows whether the item existed before this
        // measurement.
        boolean update = false;
        // update or Create?
        if (suiteClient.getObjId() == null) {
            update = false;
        } else {
            update = true;
        }

        // apply point motion
        registerPoint(manager.getMeasureCRS(), new Coordinate[]{manager.getMeasurePosition()});

        // if measuring activated by GeometryStep
        if (measuring) {
            // Snapshots are added only for sessions started by this step's buttons, not for other
            // measurements the listener receives.
            suiteClient.addPanoramaSnapshots(suiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(), update, true, false);
        }
    }

    /**
     * Measure manager
     *
     * @param manager
     */
    public void measuredObject(MeasureManager manager) {
        // boxes
        if (suiteClient.hasBoxes()) {
            // object 
            SpatialObject obj = manager.getSpatialObject2(suiteClient.getSpatialObjectType(), manager.getMeasureCRS());
            if (obj == null) {
                Message.printWarning("GeometryStep", "No correct measurement (object)!");
                return;
            }

            // update or create (if updated -> true, otherwise -> false)
            boolean update = false;
            // Read before registering, so it shows whether the item existed before this
            // measurement.
            update = suiteClient.getObjId() != null;

            // Boxes pass every coordinate of the point object, not just the first.
            if (obj.getType() == 1) {
                registerPoint(manager.getMeasureCRS(), obj.listCoordinates());
            } else if (obj.getType() == 5) {
                registerLine(manager.getMeasureCRS(), obj.getPath());
            } else if (obj.getType() == 6) {
                registerArea(manager.getMeasureCRS(), obj.getPath());
            }

            // if measuring activated by GeometryStep
            if (measuring) {
                suiteClient.addPanoramaSnapshots(suiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(), update, true, false);
            }

            return;
        }

        // no boxes
        SpatialObject spatialObject = manager.getMeasureObject();
        // An empty measurement registers nothing and takes no snapshot.
        if (spatialObject == null) {
            Message.printWarning("GeometryStep", "No correct measurement (object)!");
            return;
        }

        // update or Create?
        boolean update = false;
        if (suiteClient.getObjId() == null) {
            update = false;
        } else {
            update = true;
        }

        // Apply motion
        // LINE or AREA
        if (spatialObject.getType() == 5) {
            registerLine(manager.getMeasureCRS(), spatialObject.getPath());
        } else if (spatialObject.getType() == 6) {
            registerArea(manager.getMeasureCRS(), spatialObject.getPath());
        } else if (spatialObject.getType() == 1) {
            // A measured point is applied only when the item type is point; otherwise the method
            // returns before taking any snapshot.
            int type = suiteClient.getSpatialObjectType();
            if (type != 1) {
                Message.printWarning("GeometryStep", "No POINT type!");
                return;
            }

            // apply point motion
            SpatialPoint point = (SpatialPoint) spatialObject;
            // Assumes the measured coordinate is a Coord3dDouble; any other class throws here.
            Coord3dDouble pos = (Coord3dDouble) point.getCoordinate(0);
            registerPoint(manager.getMeasureCRS(), new Coordinate[]{pos});
        }

        // if measuring activated by GeometryStep
        if (measuring) {
            suiteClient.addPanoramaSnapshots(suiteClient.getPanoramaIntegration().checkPanoramaTabVisibility(), update, true, false);
        }



    }

    /**
     * Nothing to do
     *
     * @param manager
     * @param mc
     */
    public void measuredPoint(MeasureManager manager, ViewerMeasurement mc) {
    }

    /**
     * Starting the measure of one type object
     *
     * @param manager
     */
    public void startedMeasure(MeasureManager manager) {
        // nothing to do
    }

    /**
     * Stopping the measure
     *
     * @param manager
     */
    public void stoppedMeasure(MeasureManager manager) {
        // nothing to do
    }

    /**
     * Deactivating the measure Function
     *
     * @param manager
     */
    public void deactivatingMeasureFunction(MeasureManager manager) {
        // nothing to do
    }

    /**
     * Before to replace (draw) measure in viewers
     *
     * @param manager
     */
    public void replaceMeasure(MeasureManager manager) {
        // nothing to do
    }

    /**
     * Events of the app
     *
     * @param id
     * @param c
     */
    public void processEvent(String id, Object c) {
        // ON ACTIVATED
        if (id.equals("activatedStep")) {
            // reset buttons
            removePanoramaStep();

            // update panorama state
            suiteClient.getPanoramaIntegration().updateState();

            // update buttons
            refreshButtons();
        }

        // DEACTIVATED
        if (id.equals("deactivatedStep")) {
            // Leaving the step ends an active drawing, so the manager does not keep measuring for
            // a hidden step.
            finishDrawing();
        }

        // CANCEL WIZARD
        if (id.equals("cancelledWizard")) {
            // reset buttons
            removePanoramaStep();
        }

        // STOPPED
        if (id.equals("stoppedWizard")) {
            // reset buttons
            removePanoramaStep();
        }
    }

    /**
     * Adds this step as measure listener, once
     *
     */
    private void addLister() {
        // Guards against adding this listener twice when measuring is started repeatedly.
        if (!listening) {
            listening = true;
            suiteClient.getMeasureManager().addMeasureListener(this);
        }
    }
}
