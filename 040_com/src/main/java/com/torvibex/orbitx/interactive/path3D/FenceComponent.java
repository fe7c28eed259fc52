package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.path3D.fence.DrawFenceOn2DMap;
import com.torvibex.orbitx.interactive.path3D.fence.DrawFenceOn3DMap;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.fence.SelectFenceOn2DMap;
import com.torvibex.orbitx.interactive.path3D.fence.SelectFenceOn3DMap;
import com.torvibex.orbitx.interactive.path3D.overlay.Fence2DMapOverlay;
import com.torvibex.orbitx.interactive.path3D.overlay.Fence3DMapOverlay;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.Files;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A FenceComponent is a panel with tool buttons to {@link com.torvibex.orbitx.interactive.path3D.fence.FenceController fence} (2D/3D)
 * and to collect all from the 'base' dataset objects, which are inside the fence.
 * <p/>
 * A {@link com.torvibex.orbitx.interactive.path3D.fence.FenceController FenceController} is used to handle fence and to cut dataset.
 */
public final class FenceComponent implements WorkspaceElementListener, ActionListener {
    /**
     * The control manager.
     */
    private ControlManager controlManager;

    /**
     * The range of interest component.
     */
    private RangeOfInterestComponent rangeComponent;

    /**
     * The main panel
     */
    private JPanel panel;

    /**
     * The Orbit-Client, to open/close point cloud file.
     */
    private I_OrbitClient orbitClient;

    /**
     * Show draw tool button on 2D map.
     */
    private boolean showDraw2DMap;

    /**
     * Show draw tool button on 3D map.
     */
    private boolean showDraw3DMap;

    /**
     * Show select tool button on 2D map.
     */
    private boolean showSelect2DMap;

    /**
     * Show select tool button on 3D map.
     */
    private boolean showSelect3DMap;

    /**
     * Show 'Add Fence' button.
     */
    private boolean showFenceButton;

    /**
     * Show 'Add Selection' button.
     */
    private boolean showAddSelection;

    /**
     * Show 'Add DataSet' button.
     */
    private boolean showAddActive;

    /**
     * Show 'Clear' button.
     */
    private boolean showClearButton;

    /**
     * Title of fence.
     */
    private String title;
    private JToggleButton toggleDrawOn2DMap, toggleDrawOn3DMap;
    private JToggleButton toggleSelectOn2DMap, toggleSelectOn3DMap;
    private JButton addSelectionButton;
    private JButton addDataSetButton;
    private JButton addFenceButton;
    private JButton clearButton;
    private JPanel buttonPanel;
    private DrawFenceOn3DMap drawFenceOn3DMap;
    private DrawFenceOn2DMap drawFenceOn2DMap;
    private SelectFenceOn2DMap selectFenceOn2DMap;
    private SelectFenceOn3DMap selectFenceOn3DMap;
    /**
     * Null or a nonexistent directory disables all buttons.
     */
    private File fenceDirectory;
    private String fenceFileName;
    private boolean showFenceDataSetInDataSetList;
    private boolean showFenceAsOverlay;
    /**
     * A single listener; see addFenceListener.
     */
    private IFenceListener fenceListener;
    /**
     * Set and cleared together with pointCloudDataSet. The draw buttons are enabled only while
     * that dataset is open.
     */
    private File pointCloudFile;
    private DataSet pointCloudDataSet;
    /**
     * additional Z-Value of area.
     */
    private double extraZValue;
    /**
     * The suffix is added to the file name of the operation result.
     */
    private String suffixName;
    private String draw2DMapText;
    private String stopDraw2DMapText;
    private String draw3DMapText;
    private String stopDraw3DMapText;
    private String select2DMapText;
    private String stopSelect2DMapText;
    private String select3DMapText;
    private String stopSelect3DMapText;
    /**
     * Cleared by enabledComponents(false), which gates every button except add-fence.
     */
    private boolean componentsEnabled;
    /**
     * Created on first use in setShowFenceAsOverlay and reused afterwards.
     */
    private Fence2DMapOverlay fence2DOverlay;
    private Fence3DMapOverlay fence3DOverlay;

    /**
     * Constructor of FenceComponent.
     *
     * @param application     Application
     * @param rangeComponent  RangeOfInterestComponent, can be 'null'
     * @param title           Title of the fence component
     * @param showDraw2DMap   True, if the 'draw tool' button on the 2D map should be shown
     * @param showDraw3DMap   True, if the 'draw tool' button on the 3D map should be shown
     * @param showSelect2DMap True, if the 'select tool' button the 2D map should be shown
     * @param showSelect3DMap True, if the 'select tool' button the 3D map should be shown
     * @param showFenceButton True, if the 'Add Fence' button should be shown
     * @param showAddSelection True, if the 'Add Selection' button should be shown
     * @param showAddActive True, if the 'Add DataSet' button should be shown
     * @param showClearButton True, if the 'Clear' button should be shown
     */
    public FenceComponent(Application application, RangeOfInterestComponent rangeComponent, String title,
                          boolean showDraw2DMap, boolean showDraw3DMap, boolean showSelect2DMap,
                          boolean showSelect3DMap, boolean showFenceButton, boolean showAddSelection,
                          boolean showAddActive, boolean showClearButton) {
        this.rangeComponent = rangeComponent;
        this.title = title;
        this.showDraw2DMap = showDraw2DMap;
        this.showDraw3DMap = showDraw3DMap;
        this.showSelect2DMap = showSelect2DMap;
        this.showSelect3DMap = showSelect3DMap;
        this.showFenceButton = showFenceButton;
        this.showAddSelection = showAddSelection;
        this.showAddActive = showAddActive;
        this.showClearButton = showClearButton;
        // If the client cannot be created or opened, the error is only logged and construction
        // goes on. orbitClient may then be null or unopened.
        try {
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
        }
        catch (Exception e) {
            Message.printError("FenceComponent", e, "Error while open orbit client");
        }
        // The control manager must exist before the map tools below, which are built on it. It
        // must also exist before rebuildToolbar, which asks it for the current view.
        controlManager = new ControlManager(application, null, this);
        // names of toggle buttons
        RangeOfInterestComponent rangeComp = rangeComponent;
        select2DMapText = Settings.getLanguage("interactive.path3d.togglebutton.select.2d.fence", "Select");
        stopSelect2DMapText = Settings.getLanguage("interactive.path3d.togglebutton.stop.select.2d.fence", "Stop");
        select3DMapText = Settings.getLanguage("interactive.path3d.togglebutton.select.3d.fence", "Select");
        stopSelect3DMapText = Settings.getLanguage("interactive.path3d.togglebutton.stop.select.3d.fence", "Stop");
        // With a range component, the draw buttons use the generic start text instead of the
        // fence-specific label.
        if (rangeComp == null) {
            draw2DMapText = Settings.getLanguage("interactive.path3d.togglebutton.draw.2d.map.fence", "Draw");
        }
        else {
            draw2DMapText = OrbitNaming.getStartText();
        }
        stopDraw2DMapText = Settings.getLanguage("interactive.path3d.togglebutton.stop.draw.2d.map.fence", "Stop");
        if (rangeComp == null) {
            draw3DMapText = Settings.getLanguage("interactive.path3d.togglebutton.draw.3d.map.fence", "Draw");
        } else {
            draw3DMapText = OrbitNaming.getStartText();
        }
        stopDraw3DMapText = Settings.getLanguage("interactive.path3d.togglebutton.stop.draw.3d.map.fence", "Stop");
        // create toggle buttons
        toggleSelectOn2DMap = OrbitComponents.createToggleButton(select2DMapText);
        toggleSelectOn2DMap.addActionListener(this);
        toggleSelectOn3DMap = OrbitComponents.createToggleButton(select3DMapText);
        toggleSelectOn3DMap.addActionListener(this);
        toggleDrawOn2DMap = OrbitComponents.createToggleButton(draw2DMapText);
        toggleDrawOn2DMap.addActionListener(this);
        toggleDrawOn3DMap = OrbitComponents.createToggleButton(draw3DMapText);
        toggleDrawOn3DMap.addActionListener(this);
        // create buttons
        // Add Selection
        addSelectionButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
        addSelectionButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_selection.area.tooltip", "Add selected objects from area dataset"));
        addSelectionButton.addActionListener(this);
        // Add DataSet
        addDataSetButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
        addDataSetButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_dataset.area.tooltip", "Add all objects from selected area dataset in Dataset List"));
        addDataSetButton.addActionListener(this);
        // Add Fence
        addFenceButton = OrbitComponents.createButton(Settings.getLanguage("interactive.path3d.button.add.fence", "Fence"));
        addFenceButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add.fence.tooltip", "Add the existing fence"));
        addFenceButton.addActionListener(this);
        // Clear
        clearButton = OrbitComponents.createButton(OrbitNaming.getTextClear());
        clearButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.clear.tooltip", "Clear the collected data"));
        clearButton.addActionListener(this);
        // panel with buttons
        buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // main panel
        panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        panel.add(buttonPanel, VerticalLayout.place(0, true));
        // If one tool constructor throws, the error is only logged, and that tool and the ones
        // after it stay null.
        try {
            drawFenceOn3DMap = new DrawFenceOn3DMap(controlManager);
            drawFenceOn2DMap = new DrawFenceOn2DMap(controlManager);
            selectFenceOn2DMap = new SelectFenceOn2DMap(controlManager);
            selectFenceOn3DMap = new SelectFenceOn3DMap(controlManager);
        }
        catch (Exception e) {
            Message.printError("FenceComponent", e, "Error while create prepare-components");
        }
        // The toolbar is built before the workspace listener is registered and before the defaults
        // below are set. The enabled state is not computed here; it is first applied by
        // setFenceDirectory, enabledComponents or a refresh.
        rebuildToolbar();
        // create observer
        controlManager.getWorkspace().addElementListener(this);
        // default settings
        showFenceDataSetInDataSetList = true;   // show in 'DataSet List'
        showFenceAsOverlay = false;             // not show as overlay
        // enable components
        componentsEnabled = true;
    }

    /**
     * Creates a fence component.
     *
     * @param application     Application
     * @param title           The title of this component
     * @param showDraw2DMap   True, if the 'draw tool' button on the 2D map should be shown
     * @param showDraw3DMap   True, if the 'draw tool' button on the 3D map should be shown
     * @param showSelect2DMap True, if the 'select tool' button the 2D map should be shown
     * @param showSelect3DMap True, if the 'select tool' button the 3D map should be shown
     * @param showFenceButton True, if the 'Add Fence' button should be shown
     * @param showAddSelection True, if the 'Add Selection' button should be shown
     * @param showAddActive True, if the 'Add DataSet' button should be shown
     * @param showClearButton True, if the 'Clear' button should be shown
     */
    public FenceComponent(Application application, String title, boolean showDraw2DMap, boolean showDraw3DMap,
                          boolean showSelect2DMap, boolean showSelect3DMap, boolean showFenceButton,
                          boolean showAddSelection, boolean showAddActive, boolean showClearButton) {
        this(application, null, title, showDraw2DMap, showDraw3DMap,
                showSelect2DMap, showSelect3DMap, showFenceButton, showAddSelection, showAddActive, showClearButton);
    }

    /**
     * Creates the fence component for the range of interest component.
     *
     * @param application         Application
     * @param rangeComponent      RangeOfInterestComponent
     * @param title               The title of this component
     */
    public FenceComponent(Application application, RangeOfInterestComponent rangeComponent, String title) {
        // This form shows the draw, add-selection, add-dataset and clear buttons, and hides the
        // select and add-fence buttons.
        this(application, rangeComponent, title, true, true, false, false, false, true, true, true);
    }

    /**
     * Returns the panel.
     *
     * @return JComponent
     */
    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Returns the fence dataset.
     *
     * @return DataSet
     */
    public final I_DataSet getFenceDataSet() {
        // Each call asks the controller, so the result reflects its current dataset.
        return controlManager.getFenceController().getFenceDataSet();
    }

    /**
     * Update the component.
     */
    public final void updateComponent() {
        refreshAll();
    }

    /**
     * Update the component.
     *
     * @param showDraw2DMap   True, if the 'draw tool' button on the 2D map should be shown
     * @param showAddSelection True, if the 'Add Selection' button should be shown
     * @param showAddActive True, if the 'Add DataSet' button should be shown
     */
    public final void refreshComponent(boolean showDraw2DMap, boolean showAddSelection, boolean showAddActive) {
        // The 3D draw flag follows the 2D one. After this call the select and add-fence buttons
        // are always hidden and clear is always shown.
        this.showDraw2DMap = showDraw2DMap;
        this.showDraw3DMap = showDraw2DMap;
        this.showSelect2DMap = false;
        this.showSelect3DMap = false;
        this.showFenceButton = false;
        this.showAddSelection = showAddSelection;
        this.showAddActive = showAddActive;
        this.showClearButton = true;
        // refresh
        refreshAll();
    }

    /**
     * Sets the text of the 'add fence' button.
     *
     * @param text String
     */
    public final void setTextButtonAddFence(String text) {
        // Null restores the localized default label.
        if (text != null) {
            addFenceButton.setText(text);
        }
        else {
            addFenceButton.setText(Settings.getLanguage("interactive.path3d.button.add.fence", "Fence"));
        }
    }

    /**
     * Sets the text of the 'clear' button.
     *
     * @param text String
     */
    public final void setTextButtonClear(String text) {
        if (text != null) {
            clearButton.setText(text);
        }
        else {
            clearButton.setText(OrbitNaming.getTextClear());
        }
    }

    /**
     * Sets the start and stop text of the 'toggle draw on 2D map' button.
     *
     * @param startText String
     * @param stopText  String
     */
    public final void setTextToggleButtonDrawOn2DMap(String startText, String stopText) {
        // A null text keeps the previous one. The label is then refreshed from the button's
        // current selection.
        if (stopText != null) {
            stopDraw2DMapText = stopText;
        }
        if (startText != null) {
            draw2DMapText = startText;
        }
        setToggleButtonDrawOn2DMap();
    }

    /**
     * Sets the start or stop text of the 'toggle draw on 2D map' button, depending on the selection status of the button.
     */
    public final void setToggleButtonDrawOn2DMap() {
        if (toggleDrawOn2DMap.isSelected()) {
            toggleDrawOn2DMap.setText(stopDraw2DMapText);
        }
        else {
            toggleDrawOn2DMap.setText(draw2DMapText);
        }
    }

    /**
     * Sets the start and stop text of the 'toggle draw on 3D map' button.
     *
     * @param startText String
     * @param stopText  String
     */
    public final void setTextToggleButtonDrawOn3DMap(String startText, String stopText) {
        if (stopText != null) {
            stopDraw3DMapText = stopText;
        }
        if (startText != null) {
            draw3DMapText = startText;
        }
        setToggleButtonDrawOn3DMap();
    }

    /**
     * Sets the start or stop text of the 'toggle draw on 3D map' button, depending on the selection status of the button.
     */
    public final void setToggleButtonDrawOn3DMap() {
        if (toggleDrawOn3DMap.isSelected()) {
            toggleDrawOn3DMap.setText(stopDraw3DMapText);
        }
        else {
            toggleDrawOn3DMap.setText(draw3DMapText);
        }
    }

    /**
     * Sets the start and stop text of the 'toggle select on 2D map' button.
     *
     * @param startText String
     * @param stopText  String
     */
    public final void setTextToggleButtonSelectOn2DMap(String startText, String stopText) {
        if (stopText != null) {
            stopSelect2DMapText = stopText;
        }
        if (startText != null) {
            select2DMapText = startText;
        }
        setToggleButtonSelectOn2DMap();
    }

    /**
     * Sets the start or stop text of the 'toggle select on 2D map' button, depending on the selection status of the button.
     */
    public final void setToggleButtonSelectOn2DMap() {
        if (toggleSelectOn2DMap.isSelected()) {
            toggleSelectOn2DMap.setText(stopSelect2DMapText);
        }
        else {
            toggleSelectOn2DMap.setText(select2DMapText);
        }
    }

    /**
     * Sets the start and stop text of the 'toggle select on 3D map' button.
     *
     * @param startText String
     * @param stopText  String
     */
    public final void setTextToggleButtonSelectOn3DMap(String startText, String stopText) {
        if (stopText != null) {
            stopSelect3DMapText = stopText;
        }
        if (startText != null) {
            select3DMapText = startText;
        }
        setToggleButtonSelectOn3DMap();
    }

    /**
     * Sets the start or stop text of the 'toggle select on 3D map' button, depending on the selection status of the button.
     */
    public final void setToggleButtonSelectOn3DMap() {
        if (toggleSelectOn3DMap.isSelected()) {
            toggleSelectOn3DMap.setText(stopSelect3DMapText);
        }
        else {
            toggleSelectOn3DMap.setText(select3DMapText);
        }
    }

    /**
     * Sets the enabled or disable flag of the components.
     *
     * @param enabled Boolean. If true, then the components are enabled, otherwise they are deactivated.
     */
    public final void enabledComponents(boolean enabled) {
        componentsEnabled = enabled;
        updateEnabledState();
    }

    /**
     * Enables or disables the buttons.
     */
    private void updateEnabledState() {
        // A missing or nonexistent fence directory disables every button. Add-fence is disabled as
        // well, by enabledAddFenceButton below.
        if (fenceDirectory == null || fenceDirectory.exists() == false) {
            toggleDrawOn2DMap.setEnabled(false);
            toggleDrawOn3DMap.setEnabled(false);
            toggleSelectOn2DMap.setEnabled(false);
            toggleSelectOn3DMap.setEnabled(false);
            addSelectionButton.setEnabled(false);
            addDataSetButton.setEnabled(false);
            clearButton.setEnabled(false);
        }
        else {
            // Only the tools of the current view are enabled. Drawing also needs an open point
            // cloud dataset, while selecting needs only componentsEnabled.
            if (controlManager.isView3D()) {
                // 2D-functions
                toggleDrawOn2DMap.setEnabled(false);
                toggleSelectOn2DMap.setEnabled(false);
                // 3D-functions
                // draw
                if (componentsEnabled && pointCloudDataSet != null) {
                    toggleDrawOn3DMap.setEnabled(true);
                }
                else {
                    toggleDrawOn3DMap.setEnabled(false);
                }
                // select
                toggleSelectOn3DMap.setEnabled(componentsEnabled);
            }
            else {
                // 2D-functions
                // draw
                if (componentsEnabled && pointCloudDataSet != null) {
                    toggleDrawOn2DMap.setEnabled(true);
                }
                else {
                    toggleDrawOn2DMap.setEnabled(false);
                }
                // select
                toggleSelectOn2DMap.setEnabled(componentsEnabled);
                // 3D-functions
                toggleDrawOn3DMap.setEnabled(false);
                toggleSelectOn3DMap.setEnabled(false);
            }
            addSelectionButton.setEnabled(componentsEnabled);
            addDataSetButton.setEnabled(componentsEnabled);
            // clear
            File file = FenceController.getFenceFile(fenceDirectory, fenceFileName);
            if (file != null && file.exists()) {
                clearButton.setEnabled(componentsEnabled);
            }
            else {
                clearButton.setEnabled(false);
            }
        }
        // The add-fence button ignores componentsEnabled. It follows only the directory and
        // whether the controller holds a fence path.
        enabledAddFenceButton();
    }

    /**
     * Updates the 'add fence' button.
     */
    public final void enabledAddFenceButton() {
        if (fenceDirectory == null || fenceDirectory.exists() == false) {
            addFenceButton.setEnabled(false);
        }
        else {
            // fence ?
            SPath path = controlManager.getFenceController().getFencePath();
            if (path == null) {
                addFenceButton.setEnabled(false);
            }
            else {
                addFenceButton.setEnabled(true);
            }
        }
    }

    /**
     * Rebuild toolbar depending on view (2D or 3D mode).
     * A panel with buttons is created.
     */
    private void rebuildToolbar() {
        // clear panel
        buttonPanel.removeAll();
        // Rebuilding starts from an emptied panel, so repeated calls never add a button twice. The
        // buttons shown depend on the current view, which is why a 2D/3D switch must trigger a
        // rebuild.
        boolean view3D = controlManager.isView3D();
        // add buttons
        // draw button
        if (showDraw2DMap && view3D == false) {
            // Without a range component the draw button is always offered. With one, it is offered
            // only when the reference option is a draw option.
            if (rangeComponent == null) {
                buttonPanel.add(toggleDrawOn2DMap, HorizontalLayout.place(0));
            }
            else {
                if (RangeOfInterest.isReferenceOptionDraw(rangeComponent.getReferenceOption())) {
                    buttonPanel.add(toggleDrawOn2DMap, HorizontalLayout.place(0));
                }
            }
        }
        if (showDraw3DMap && view3D) {
            if (rangeComponent == null) {
                buttonPanel.add(toggleDrawOn3DMap, HorizontalLayout.place(5));
            }
            else {
                if (RangeOfInterest.isReferenceOptionDraw(rangeComponent.getReferenceOption())) {
                    buttonPanel.add(toggleDrawOn3DMap, HorizontalLayout.place(5));
                }
            }
        }
        // select button (only for fence)
        if (showSelect2DMap && view3D == false && rangeComponent == null) {
            buttonPanel.add(toggleSelectOn2DMap, HorizontalLayout.place(5));
        }
        if (showSelect3DMap && view3D && rangeComponent == null) {
            buttonPanel.add(toggleSelectOn3DMap, HorizontalLayout.place(5));
        }
        // 'add fence' button (only for fence)
        if (showFenceButton && rangeComponent == null) {
            buttonPanel.add(addFenceButton, HorizontalLayout.place(5));
        }
        // With a range component, at most one add button appears. Add-selection is placed when its
        // flag and reference option allow it; only otherwise is add-dataset checked.
        if (rangeComponent != null) {
            if (showAddSelection && RangeOfInterest.isReferenceOptionAddSelection(rangeComponent.getReferenceOption())) {
                buttonPanel.add(addSelectionButton, HorizontalLayout.place(5));
            }
            else if (showAddActive && RangeOfInterest.isReferenceOptionAddActive(rangeComponent.getReferenceOption())) {
                buttonPanel.add(addDataSetButton, HorizontalLayout.place(5));
            }
        }
        else {
            // show always
            if (showAddSelection) {
                buttonPanel.add(addSelectionButton, HorizontalLayout.place(5));
            }
            if (showAddActive) {
                buttonPanel.add(addDataSetButton, HorizontalLayout.place(5));
            }
        }
        // clear button
        if (showClearButton) {
            buttonPanel.add(clearButton, HorizontalLayout.place(5));
        }
        // update panel
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    /**
     * Clears the gui.
     */
    public final void clearPanel() {
        // setSelected(false) fires no ActionEvent, so actionPerformed does not run for these
        // buttons. The tools must therefore be stopped explicitly afterwards, and the button
        // labels are left as they are.
        clearAllToggleButtons(true, true, true, true);
        deactivateFunctions();
    }

    /**
     * Returns true, if a function on the 2D or 3D map is activated.
     *
     * @return boolean
     */
    public final boolean actionActivated() {
        // This reflects the selected state of the four buttons, not whether a tool is actually
        // running.
        if (toggleDrawOn2DMap.isSelected()) {
            return true;
        }
        if (toggleDrawOn3DMap.isSelected()) {
            return true;
        }
        if (toggleSelectOn2DMap.isSelected()) {
            return true;
        }
        if (toggleSelectOn3DMap.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * Deactivates all the toggle buttons.
     *
     * @param draw2D   True, if toggle draw button on 2D map should be deactivated
     * @param draw3D   True, if toggle draw button on 3D map should be deactivated
     * @param select2D True, if toggle select button on 2D map should be deactivated
     * @param select3D True, if toggle select button on 3D map should be deactivated
     */
    public final void clearAllToggleButtons(boolean draw2D, boolean draw3D, boolean select2D, boolean select3D) {
        // Only the requested buttons are deselected. No ActionEvent is fired and no tool is
        // stopped here.
        if (draw2D) {
            toggleDrawOn2DMap.setSelected(false);
        }
        if (draw3D) {
            toggleDrawOn3DMap.setSelected(false);
        }
        if (select2D) {
            toggleSelectOn2DMap.setSelected(false);
        }
        if (select3D) {
            toggleSelectOn3DMap.setSelected(false);
        }
    }

    /**
     * Deactivates all the function components.
     */
    private void deactivateFunctions() {
        // An active 2D tool hands the map back to the 2D pan function, and the 3D select tool
        // hands it back to the 3D pan function. Stopping 3D drawing changes no function. Only
        // tools that are currently active are touched, so with nothing active this does nothing.
        if (drawFenceOn3DMap.isDrawing()) {
            drawFenceOn3DMap.stop();
        }
        if (drawFenceOn2DMap.isActivated()) {
            drawFenceOn2DMap.deactivate();
            controlManager.setPanFunction();
        }
        if (selectFenceOn2DMap.isActivated()) {
            selectFenceOn2DMap.deactivate();
            controlManager.setPanFunction();
        }
        if (selectFenceOn3DMap.isActivated()) {
            selectFenceOn3DMap.deactivate();
            controlManager.setPanFunction3D();
        }
    }

    /**
     * Returns the orbit client of this component or from Control-Manager, if the fence dataset is shown in DataSet-List.
     *
     * @return I_OrbitClient
     */
    public final I_OrbitClient getOrbitClient() {
        // When the fence dataset appears in the DataSet List, the control manager's client is
        // used. Otherwise this component's own client is used, the same one that opens the point
        // cloud file.
        if (showFenceDataSetInDataSetList) {
            return controlManager.getOrbitClient();
        }
        else {
            return orbitClient;
        }
    }

    /**
     * Sets the point cloud file and open it. If the file is null, then close the old file.
     *
     * @param file File
     */
    public final void setPointCloudFile(File file) {
        // The old dataset is closed only while one is open, and before the new file is opened. Its
        // path comes from pointCloudFile, so both fields must stay in step. If closing throws, the
        // old fields stay and the new file is not opened. If opening throws, pointCloudFile is
        // already set but pointCloudDataSet stays null. Button states are not refreshed by this
        // method.
        try {
            if (pointCloudDataSet != null) {
                // close old dataset
                orbitClient.closeDataSet(pointCloudFile.getPath());
                pointCloudFile = null;
                pointCloudDataSet = null;
            }
            // A null file only closes the previous dataset.
            if (file != null) {
                // open new dataset
                pointCloudFile = file;
                pointCloudDataSet = orbitClient.openDataSet(pointCloudFile.getPath());
            }
        }
        catch (Exception e) {
            Message.printError("FenceComponent", e, "Error while set point cloud file");
        }
    }

    /**
     * Returns the current open point cloud dataset. If the dataset is not open, then null is returned.
     *
     * @return DataSet
     */
    public final DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    /**
     * Returns the CRS information from the point cloud dataset or null, if no point cloud file is open.
     *
     * @return String
     */
    public final String getReferenceCRS() {
        try {
            if (pointCloudDataSet == null) {
                return null;
            }
            else {
                return pointCloudDataSet.getDataSetDescription().getCRS();
            }
        }
        catch (Exception e) {
            // Any failure, including one from getDataSetDescription(), is rethrown unchecked
            // without the original exception as its cause.
            throw new RuntimeException("FenceComponent : Unable to get reference CRS");
        }
    }

    /**
     * Sets the additional z-value.
     *
     * @param zValue double
     */
    public final void setExtraZValue(double zValue) {
        extraZValue = zValue;
    }

    /**
     * Returns the additional z-value.
     *
     * @return double
     */
    public final double getExtraZValue() {
        return extraZValue;
    }

    /**
     * Sets the file name suffix for the results of operation.
     *
     * @param suffixName String
     */
    public final void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }

    /**
     * Returns the file name suffix for the results of operation.
     *
     * @return String
     */
    public final String getSuffixName() {
        return suffixName;
    }

    /**
     * Add the fence listener, which is informed, when the fence dataset is modified.
     *
     * @param listener IFenceListener
     */
    public final void addFenceListener(IFenceListener listener) {
        // Only one listener is kept. A later call replaces the earlier one, and null removes it.
        this.fenceListener = listener;
    }

    /**
     * Informs the fence listener. If the fence listener is null, then no action occurs.
     *
     * @param show Boolean, passed on to the listener.
     */
    public final void informFenceListener(boolean show) {
        if (fenceListener != null) {
            // The listener receives the fence dataset as it is at the moment of the call.
            fenceListener.changedDataSet(this, getFenceDataSet(), show);
        }
    }

    /**
     * Deletes fence file and (*.olg, *.ord) files inside directory.
     */
    public final void clearFenceDirectory() {
        if (fenceDirectory == null) {
            // do nothing
            return;
        }
        // get file
        File file = FenceController.getFenceFile(fenceDirectory, fenceFileName);
        // The .olg and .ord files share the fence file's path with only the extension replaced.
        // They are removed, and the controller's dataset is reset, only when the fence file itself
        // existed. Results of delete() are not checked.
        if (file != null && file.exists()) {
            // delete file
            file.delete();
            // delete other files
            File fileOlg = new File(Files.replaceExtension(file.getAbsolutePath(), "olg"));
            if (fileOlg.exists() == true) {
                fileOlg.delete();
            }
            File fileOrd = new File(Files.replaceExtension(file.getAbsolutePath(), "ord"));
            if (fileOrd.exists() == true) {
                fileOrd.delete();
            }
            // reset dataSet
            controlManager.getFenceController().setDataSet();
        }
    }

    /**
     * Sets the fence directory from which the fence file is loaded and create/delete files.
     *
     * @param directory Fence-Directory, can be null
     * @param fileName  Name of fence, can be null.
     */
    public final void setFenceDirectory(File directory, String fileName) {
        // The controller's dataset is reset once the new directory and name are stored, and before
        // the panel is cleared. The toolbar itself is not rebuilt here.
        this.fenceDirectory = directory;
        this.fenceFileName = fileName;
        controlManager.getFenceController().setDataSet();
        // clear panel
        clearPanel();
        // refresh
        updateEnabledState();
    }

    /**
     * Sets whether the associated fence dataset is shown in DataSet-List.
     *
     * @param show Boolean
     */
    public final void setShowFenceDataSetInDataSetList(boolean show) {
        showFenceDataSetInDataSetList = show;
    }

    /**
     * Shows the fence as overlay on the 2D/3D map. If the flag is false, then the overlay is not shown.
     *
     * @param show Boolean
     */
    public final void setShowFenceAsOverlay(boolean show) {
        Message.print("FenceComponent", "Show fence as overlay = " + show);
        showFenceAsOverlay = show;
        // remove possible old overlay
        if (fence2DOverlay != null) {
            controlManager.getViewportComponent2D().removeOverlay(fence2DOverlay);
        }
        if (fence3DOverlay != null) {
            controlManager.getViewerComponent3D().removeOverlay(fence3DOverlay);
        }
        if (showFenceAsOverlay) {
            if (fence2DOverlay == null) {
                fence2DOverlay = new Fence2DMapOverlay(this);
            }
            controlManager.getViewportComponent2D().addOverlay(fence2DOverlay);
            if (fence3DOverlay == null) {
                fence3DOverlay = new Fence3DMapOverlay(this);
            }
            controlManager.getViewerComponent3D().addOverlay(fence3DOverlay);
        }
    }

    /**
     * Returns the flag if the fence is shown on the 2D/3D map.
     *
     * @return Boolean
     */
    public final boolean getShowFenceAsOverlay() {
        return showFenceAsOverlay;
    }

    /**
     * Returns the fence directory.
     *
     * @return File
     */
    public final File getFenceDirectory() {
        return fenceDirectory;
    }

    /**
     * Returns the fence file name.
     *
     * @return String
     */
    public final String getFenceFileName() {
        return fenceFileName;
    }

    /**
     * Returns true, if a fence file exist.
     *
     * @return boolean
     */
    public final boolean hasFenceFile() {
        // Without a directory there is no fence file; getFenceFile may also return null.
        if (fenceDirectory == null) {
            return false;
        }
        File file = FenceController.getFenceFile(fenceDirectory, fenceFileName);
        if (file != null && file.exists()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * From ActionListener.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Every toggle first stops whatever tool is active, including the one being toggled off,
        // so at most one map tool runs at a time. The other toggle buttons keep their selected
        // state.
        if (toggleDrawOn3DMap == e.getSource()) {
            // draw on 3D map
            deactivateFunctions();
            if (toggleDrawOn3DMap.isSelected()) {
                drawFenceOn3DMap.start();
            }
            else {
                drawFenceOn3DMap.stop();
            }
            // The button follows isDrawing() rather than the click. If start() does not begin
            // drawing, the button springs back to unselected with the start text.
            if (drawFenceOn3DMap.isDrawing() == false) {
                // set deactivated
                toggleDrawOn3DMap.setSelected(false);
                toggleDrawOn3DMap.setText(draw3DMapText);
            }
            else {
                // draw was activated on 3d map
                toggleDrawOn3DMap.setText(stopDraw3DMapText);
            }
        }
        else if (toggleDrawOn2DMap == e.getSource()) {
            // draw on 2D map
            deactivateFunctions();
            if (toggleDrawOn2DMap.isSelected()) {
                // activate draw-tool
                controlManager.getViewportFunctionManager2D().setActiveFunction(drawFenceOn2DMap);
            }
            else {
                // set pan function
                controlManager.setPanFunction();
            }
            setToggleButtonDrawOn2DMap();
        }
        else if (toggleSelectOn2DMap == e.getSource()) {
            // select on 2D map
            deactivateFunctions();
            if (toggleSelectOn2DMap.isSelected()) {
                // activate select-tool
                selectFenceOn2DMap.activate();
            }
            else {
                // deactivateFunctions above has already deactivated this tool if it was active.
                // The 2D map is then handed back to the pan function.
                selectFenceOn2DMap.deactivate();
                controlManager.setPanFunction();
            }
            setToggleButtonSelectOn2DMap();
        }
        else if (toggleSelectOn3DMap == e.getSource()) {
            // select on 3D map
            deactivateFunctions();
            if (toggleSelectOn3DMap.isSelected()) {
                // activate select-tool
                selectFenceOn3DMap.activate();
            }
            else {
                // deactivateFunctions above has already deactivated this tool if it was active.
                // The 3D map is then handed back to its pan function.
                selectFenceOn3DMap.deactivate();
                controlManager.setPanFunction3D();
            }
            setToggleButtonSelectOn3DMap();
        }
        else if (e.getSource() == addSelectionButton) {
            // get selected object list
            ObjectList selection = controlManager.getDesktop().getSelectedObjectList();
            // Exactly one selected object is required. No selection, or several selected objects,
            // gives a warning and nothing is added.
            if (selection == null || selection.size() != 1) {
                // no selection or more than one
                String msg = Settings.getLanguage("interactive.path3d.message.add_selection.one_area", "First select one object in area dataset!");
                Message.printWarning("FenceComponent", msg);
                MessageDialog.showWarningDialog(null, msg, title);
                return;
            }
            // add object
            String msg = controlManager.getFenceController().addObjectFromObjectList(selection);
            // A non-null result from the controller is an error message to show; null means the
            // object was added, and the controller has informed the fence listener.
            if (msg != null) {
                Message.printError("FenceComponent", msg);
                MessageDialog.showErrorDialog(null, msg, title);
                return;
            }
        }
        else if (e.getSource() == addDataSetButton) {
            // get selected dataset list item
            DataSetListItem item = controlManager.getDataSetList().getSelected();
            if (item == null) {
                // no item selected
                String msg = Settings.getLanguage("interactive.path3d.message.add_dataset.one_area", "First activate area dataset in Dataset List!");
                Message.printWarning("FenceComponent", msg);
                MessageDialog.showWarningDialog(null, msg, title);
                return;
            }
            I_DataSet dataSet = item.getDataSet();
            // An item without a dataset gets the same warning as no selected item.
            if (dataSet == null) {
                // no dataset set ?
                String msg = Settings.getLanguage("interactive.path3d.message.add_dataset.one_area", "First activate area dataset in Dataset List!");
                Message.printWarning("FenceComponent", msg);
                MessageDialog.showWarningDialog(null, msg, title);
                return;
            }
            // add dataset
            String msg = controlManager.getFenceController().addObjectFromActiveDataSet(dataSet);
            // A non-null result is an error message; on success the controller has informed the
            // fence listener.
            if (msg != null) {
                Message.printError("FenceComponent", msg);
                MessageDialog.showErrorDialog(null, msg, title);
            }
        }
        else if (clearButton == e.getSource()) {
            // clear toggle buttons
            clearPanel();
            // clear directory
            clearFenceDirectory();
            // refresh
            updateEnabledState();
            // rebuild toolbar
            rebuildToolbar();
            // inform
            informFenceListener(true);
        }
        else if (addFenceButton == e.getSource()) {
            // The listener is informed after every click; addFence() returns no result to check
            // here.
            controlManager.getFenceController().addFence();
            // inform
            informFenceListener(true);
        }
    }

    /**
     * Zooms to the given dataset.
     *
     * @param dataSet  I_DataSet
     * @param changeTo2DMap Boolean
     * @throws Exception
     */
    public final void zoomToDataSet(I_DataSet dataSet, boolean changeTo2DMap) throws Exception {
        // The zoom target follows the current view; changeTo2DMap is passed on unchanged.
        if (controlManager.isView3D() == false) {
            ControlManager.zoomToDataSetOn2DMap(controlManager.getViewportComponent(), dataSet, changeTo2DMap);
        }
        else {
            ControlManager.zoomToDataSetOn3DMap(controlManager.getMap3DViewer(), dataSet, changeTo2DMap);
        }
    }

    /**
     * Zooms to given bounds.
     *
     * @param bounds CRSSpatialBounds
     * @param changeTo2DMap Boolean
     * @throws Exception
     */
    public final void zoomToBounds(CRSSpatialBounds bounds, boolean changeTo2DMap) throws Exception {
        // The zoom target follows the current view; changeTo2DMap is passed on unchanged.
        if (controlManager.isView3D() == false) {
            ControlManager.zoomToBoundsOn2DMap(controlManager.getViewportComponent(), bounds, changeTo2DMap);
        }
        else {
            ControlManager.zoomToBoundsOn3DMap(controlManager.getMap3DViewer(), bounds, changeTo2DMap);
        }
    }

    /**
     * Passes the dataset visible flag to the fence controller.
     */
    public final void setDataSetVisible(boolean visible) {
        controlManager.getFenceController().setDataSetVisible(visible);
    }

    /**
     * Passes the zoom to dataset flag to the fence controller.
     */
    public final void setZoomToDataSet(boolean zoomToDataSet) {
        controlManager.getFenceController().setZoomToDataSet(zoomToDataSet);
    }

    /**
     * Refresh all gui objects.
     */
    private void refreshAll() {
        // Order matters: tools are stopped first, then the enabled state is computed, then buttons
        // are placed for the current view.
        clearPanel();
        updateEnabledState();
        rebuildToolbar();
    }

    /**
     * Observer of the workspace elements.
     *
     * @param event String
     * @param name  String
     */
    public final void changedWorkspaceElement(ToolWorkspace workspace, String event, String name) {
        // Only visibility changes of the 2D or 3D map element trigger a refresh, so switching maps
        // stops active tools and rebuilds the toolbar for the new view. event must not be null.
        if (event.equals("setElementVisible")) {
            // set element visible
            if (name != null) {
                if (name.equals("torvibex_map3D")) {
                    refreshAll();
                }
                else if (name.equals("torvibex_map")) {
                    refreshAll();
                }
            }
        }
    }
}
