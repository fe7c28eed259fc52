package com.torvibex.orbitx.uif.viewer.clip;

import com.torvibex.orbitx.uif.sliceview.SliceViewUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.slice.SliceViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 *
 * When a slice of information from the Viewer in 3D is asked to be displayed
 * this class is the main.
 * This class contains the main panels to manage the Viewer in XY.
 * This class informs the ViewingManager and the SliceViewManager and listens to the function manager of the Viewer in 3D.
 *
 */
public final class SliceView implements ViewportFunctionManager.FunctionListener,
        ToolAction.Listener, ActionListener {

    private UIFDesktop desktop;
    private String tabName;
    private JPanel mainPanel;
    private JPanel clipParentPanel;
    private JPanel northPanel;
    private JPanel centerPanel;
    private JPanel noParentPanel;

    private ToolAction startAction;
    private ToolAction clearAction;
    private ToolAction exportAction;
    private ToolAction horizontalAction;
    private ToolAction verticalAction;
    private ToolAction otherAction;
    private ToolAction hoverAction;
    private ToolAction perpendicularAction;
    private ToolAction horizontal3ClicksAction;

    private JComboBox optionComboBox;

    private SliceViewer sliceViewer;
    private Properties stateProperties;
    private ArrayList<ISliceView> listeners;

    /**
     * Construct the Viewer in XY depending on the View opened in the Viewer in 3D
     * @param desktop UIFDesktop.class
     * @param tabName String
     */
    public SliceView(UIFDesktop desktop, String tabName) {
        // The actions, combo box and panels must exist before setThisPanel, which enables or
        // disables them. Registration with the 3D viewer's function manager comes last.
        this.desktop = desktop;
        this.tabName = tabName;
        listeners = new ArrayList<ISliceView>();

        startAction = ToolAction.create("", "torvibex.tools.clip.start", "Start", null, this);
        clearAction = ToolAction.create("", "torvibex.tools.clip.clear", "Clear", null, this);
        exportAction = ToolAction.create("", "torvibex.tools.clip.export", "Export", null, this);
        horizontalAction = ToolAction.create("", "torvibex.tools.clip.slice_horizontal", "Horizontal", null, this);
        verticalAction = ToolAction.create("", "torvibex.tools.clip.slice_vertical", "Vertical", null, this);
        otherAction = ToolAction.create("", "torvibex.tools.clip.slice_other", "Other", null, this);
        hoverAction = ToolAction.create("", "torvibex.tools.clip.slice_hover", "Hover", null, this);
        perpendicularAction = ToolAction.create("", "torvibex.tools.clip.slice_perpendicular", "Perpendicular", null, this);
        horizontal3ClicksAction = ToolAction.create("", "torvibex.tools.clip.slice_horizontal_3clicks", "Horizontal 3 clicks", null, this);

        clipParentPanel = OrbitComponents.createPanel(new BorderLayout());
        clipParentPanel.setBorder(new EmptyBorder(5,0,5,0));
        northPanel = OrbitComponents.createPanel(new BorderLayout());
        northPanel.setBorder(new EmptyBorder(5,0,5,0));

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The first entry carries no action. Selecting it closes any open slice, and it keeps
        // Start disabled.
        model.addElement(new ItemHolder(null, Settings.getLanguage("uif.slice.viewer.option.choose","Choose slice option")));
        model.addElement(new ItemHolder(verticalAction, Settings.getLanguage("uif.slice.viewer.option.vertical_2clicks","Vertical slice by 2 coordinates")));
        model.addElement(new ItemHolder(perpendicularAction, Settings.getLanguage("uif.slice.viewer.option.perpendicular_3clicks","Vertical slice perpendicular to reference")));
        model.addElement(new ItemHolder(horizontalAction, Settings.getLanguage("uif.slice.viewer.option.horizontal_1click","Horizontal slice by 1 coordinate")));
        model.addElement(new ItemHolder(horizontal3ClicksAction, Settings.getLanguage("uif.slice.viewer.option.horizontal_3clicks","Horizontal slice by 3 coordinates")));
        model.addElement(new ItemHolder(hoverAction, Settings.getLanguage("uif.slice.viewer.option.free_1click","Free slice with 1 coordinate")));
        model.addElement(new ItemHolder(otherAction, Settings.getLanguage("uif.slice.viewer.option.free_3clicks","Free slice with 3 coordinates")));
        optionComboBox = OrbitComponents.createComboBox(model);
        // A JComboBox fires an ActionEvent on every selection, so choosing an option starts that
        // slice at once. Start only re-runs the current option.
        optionComboBox.addActionListener(this);


        JLabel noParentLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.slice.viewer.label.no_parent","Initialize Map 3D View to use slice view."));
        noParentLabel.setBorder(new EmptyBorder(20,0,0,0));
        noParentPanel = OrbitComponents.createPanel(new FlowLayout());
        noParentPanel.add(noParentLabel);

        JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.0f));
        buttonPanel.setBorder(new EmptyBorder(5,0,5,0));
        buttonPanel.add(optionComboBox, HorizontalLayout.place(0));
        buttonPanel.add(startAction.createButton(), HorizontalLayout.place(5));
        buttonPanel.add(clearAction.createButton(), HorizontalLayout.place(2));
        buttonPanel.add(exportAction.createButton(), HorizontalLayout.place(2));

        JPanel northPannelContainer = OrbitComponents.createPanel(new BorderLayout());
        northPannelContainer.add(buttonPanel, BorderLayout.WEST);
        northPannelContainer.add(northPanel, BorderLayout.CENTER);
        northPannelContainer.add(clipParentPanel, BorderLayout.EAST);

        centerPanel = OrbitComponents.createPanel(new BorderLayout());

        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(northPannelContainer, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        setThisPanel();

        getViewer3().getViewFunctionManager().addListener(this);
    }

    /**
     * Returns this viewport as main component useful for desktop addition
     * @return JComponent
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Returns the name of this SliceView, useful for desktop label.
     *
     * @return String
     */
    public final String getTabName() {
        return tabName;
    }

    /**
     * Add interface to listen this Viewer of XY
     * @param view listener to add
     */
    public final void setInterfaceSliceView(ISliceView view) {
        // A listener already in the list (by equals) is ignored, so it is never notified twice.
        // Listeners are notified in the order they were added.
        if (listeners.contains(view)) return;
        listeners.add(view);
    }

    /**
     * Inform the listeners (Viewer3D, height factor update)
     * Inform the SliceView (updating the clip from the factor height)
     * @param z Double : height factor being modified
     */
    public final void informListenersSliceView(Double z) {
        for (int i = 0; i < listeners.size(); i++) {
            ISliceView listener = listeners.get(i);
            listener.updateClipByHeight(this, z);
        }
    }

    /**
     * Inform the listeners (Viewer3D, information is displayed for the Viewer in Z)
     * @param viewCursor Component : tells the Viewer3D which Z was informed at being displayed at the Viewer in XY
     */
    public final void informListenersChangedSliceViews(Component viewCursor) {
        for (int i = 0; i < listeners.size(); i++) {
            ISliceView listener = listeners.get(i);
            listener.changedSliceViews(viewCursor);
        }
    }

    /**
     * Update this panel enabled modes and update the top/left and main panels
     */
    public final void setThisPanel() {
        updateEnabledState();
        updatePanels();
    }

    /**
     * Enable actions of the main toolbar
     */
    private void updateEnabledState() {
        // Without a view CRS on the 3D viewer no slice can be made, so every action and the combo
        // box are disabled. The CRS is checked again on every call.
        if (getViewer3().getViewCRS() == null) {
            startAction.setEnabled(false);
            clearAction.setEnabled(false);
            exportAction.setEnabled(false);
            verticalAction.setEnabled(false);
            horizontalAction.setEnabled(false);
            otherAction.setEnabled(false);
            hoverAction.setEnabled(false);
            perpendicularAction.setEnabled(false);
            horizontal3ClicksAction.setEnabled(false);
            optionComboBox.setEnabled(false);
        } else {
            // Start needs a real option, not the placeholder entry.
            startAction.setEnabled(hasSelectedOption());

            boolean sliceCreated;
            // Clear and Export need an open slice viewer.
            if (sliceViewer == null) {
                sliceCreated = false;
            } else {
                sliceCreated = true;
            }
            clearAction.setEnabled(sliceCreated);
            exportAction.setEnabled(sliceCreated);

            verticalAction.setEnabled(true);
            horizontalAction.setEnabled(true);
            otherAction.setEnabled(true);
            hoverAction.setEnabled(true);
            perpendicularAction.setEnabled(true);
            horizontal3ClicksAction.setEnabled(true);
            optionComboBox.setEnabled(true);
        }
    }

    /**
     * Update the top/left and main panels with the components of SliceViewer
     */
    private void updatePanels() {
        // Old slice components are removed first so they never stay next to new ones. With a CRS
        // but no slice open, the centre is left empty; the hint panel appears only when there is
        // no CRS. Swing does not lay out again after removeAll or add, hence revalidate and
        // repaint.
        northPanel.removeAll();
        clipParentPanel.removeAll();
        centerPanel.removeAll();
        if (sliceViewer != null) {
            northPanel.add(sliceViewer.getNorthPanel());
            clipParentPanel.add(sliceViewer.getClipParentPanel());
            centerPanel.add(sliceViewer.getCenterPanel());
        } else if (getViewer3().getViewCRS() == null) {
            centerPanel.add(noParentPanel);
        }
        northPanel.revalidate();
        northPanel.repaint();
        clipParentPanel.revalidate();
        clipParentPanel.repaint();
        centerPanel.revalidate();
        centerPanel.repaint();
    }

    /**
     * Returns the main Viewer of this SliceView
     * @return Viewer.class
     */
    public final Viewer getSliceViewer() {
        // Returns null while no slice is open.
        if (sliceViewer == null) {
            return null;
        }
        return sliceViewer.getSliceViewer();
    }

    /**
     * Returns the main Viewer in 3D open
     * @return Viewer.class
     */
    private Viewer getViewer3() {
        return desktop.getViewerComponent3D().getViewer();
    }

    /**
     * Clear any clipping and reclips again the Viewer in XY to the new height factor
     */
    public final void doClipByHeight() {
        // Does nothing while no slice is open.
        if (sliceViewer != null) {
            sliceViewer.doClipByHeight();
        }
    }

    /**
     * Returns true if any slice option is selected
     * @return boolean
     */
    private boolean hasSelectedOption() {
        // A null selection and the placeholder entry both count as no option.
        ItemHolder item = getSelectedOption();
        if (item == null) {
            return false;
        } else if (item.getObject() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the selected action to be executed.
     * If no action is selected, returns null.
     * @return ItemHolder.class
     */
    private ItemHolder getSelectedOption() {
        Object obj = optionComboBox.getSelectedItem();
        if (obj == null) {
            return null;
        }
        ItemHolder item = (ItemHolder)obj;
        return item;
    }

    /**
     * Executes the action selected from the combobox
     */
    private void runSelectedOption() {
        // Selecting the placeholder, or nothing, closes the current slice instead of running an
        // action.
        ItemHolder item = getSelectedOption();
        if (item != null) {
            if (item.getObject() != null) {
                ToolAction action = (ToolAction)item.getObject();
                action.doAction();
            } else {
                resetSliceViewer();
            }
        } else {
            resetSliceViewer();
        }
    }

    /**
     * Closes the SliceViewer if open.
     * Updates the top/left and main panels with empty panels.
     */
    private void resetSliceViewer() {
        // Closing comes first so sliceViewer is null before Clear and Export are disabled and the
        // panels are emptied. Pan functions are activated last.
        closeSliceViewer();
        updateEnabledState();
        updatePanels();
        SliceViewUtils.activatePanFunctions(desktop);
    }

    /**
     * Closes the main part of this SliceView
     * and informs the ViewingManager
     */
    private void closeSliceViewer() {
        if (sliceViewer != null) {
            // The state is saved before closing and passed to the next createSliceViewer, so
            // settings carry over from one slice to the next. It stays null until the first slice
            // is closed.
            stateProperties = sliceViewer.getStateProperties();
            sliceViewer.close();
            sliceViewer = null;

            // The viewing manager is told only when a viewer was actually open, which pairs each
            // closedSliceViewer with an earlier createdSliceViewer.
            desktop.getViewingManager().closedSliceViewer();
        }
    }

    /**
     * Create the main Viewer in XY
     *
     * @param parent String
     * @return SliceViewer.class
     */
    private SliceViewer createSliceViewer(String parent, Properties stateProperties) {
        // Horizontal options pass "horizontal", the 3-click free option passes "other", and all
        // the rest, including hover and perpendicular, pass "vertical".
        SliceViewer sviewer = new SliceViewer(desktop, getViewer3(), true, parent, stateProperties);
        sviewer.setTypeRendering(Boolean.TRUE);
        sviewer.setUseMeasureFunctionality(true);
        sviewer.addSliceViewerToBackgroundFunction((BackgroundColorFunction)desktop.getViewportFunctionManager().findFunction(BackgroundColorFunction.class));
        return sviewer;
    }

    /**
     * Boolean expression that says if this Viewer has been the one used in the Viewer in 3D ViewingManager
     *
     * @param viewer SliceViewer.class
     * @return boolean
     */
    public final boolean isSliceViewer(SliceViewer viewer) {
        // Compares by identity. A null argument yields false.
        if (sliceViewer == null) {
            return false;
        } else if (sliceViewer == viewer) {
            return true;
        }
        return false;
    }

    @Override
    public final void actionPerformed(ToolAction source) {
        if (source == startAction) {
            runSelectedOption();
        } else if (source == clearAction) {
            resetSliceViewer();
        } else if (source == exportAction) {
            desktop.getSliceViewManager().informListenerSliceViewExport(this);
        } else if (source == horizontalAction) {
            // Each slice option first closes the current viewer and saves its state, so a
            // SliceView holds at most one viewer. The viewing manager is told of the close before
            // the new viewer is created.
            closeSliceViewer();
            sliceViewer = createSliceViewer("horizontal", stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doHorizontalSlice1ClickAction();
            // The manager is told only after the slice interaction has been started.
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        } else if (source == verticalAction) {
            closeSliceViewer();
            sliceViewer = createSliceViewer("vertical", stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doVerticalSlice2ClicksAction();
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        } else if (source == otherAction) {
            closeSliceViewer();
            sliceViewer = createSliceViewer("other",stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doOtherSlice3ClicksAction();
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        } else if (source == hoverAction) {
            closeSliceViewer();
            sliceViewer = createSliceViewer("vertical", stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doViewCursorSlice1ClickAction();
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        } else if (source == perpendicularAction) {
            closeSliceViewer();
            sliceViewer = createSliceViewer("vertical", stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doPerpendicularSlice3ClicksAction();
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        } else if (source == horizontal3ClicksAction) {
            closeSliceViewer();
            sliceViewer = createSliceViewer("horizontal", stateProperties);
            sliceViewer.addMeasureOverlay();
            sliceViewer.doHorizontalSlice3ClicksAction();
            desktop.getViewingManager().createdSliceViewer(this);
            updateEnabledState();
            updatePanels();
        }
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == optionComboBox) {
            runSelectedOption();
        }
    }

    @Override
    public final void activatedFunction(ViewportFunctionManager manager)
            throws Exception {
        // intentionally empty
    }

    @Override
    public final void deactivatingFunction(ViewportFunctionManager manager)
            throws Exception {
        // intentionally empty
    }

    /**
     * While a slice is open, triggering select, pan or measure in the 3D viewer switches the slice
     * viewer to its point-placing function. Other functions, or no open slice, change nothing.
     */
    @Override
    public final void triggeringFunction(ViewportFunctionManager manager)
            throws Exception {
        // Check valid Viewer
        if (sliceViewer == null) {
            return;
        }
        // Check valid Function
        boolean add = false;

        ViewportFunction function = manager.getActiveFunction();
        if (function instanceof SelectFunction3D) {
            add = true;
        } else if (function instanceof PanFunction3D) {
            add = true;
        } else if (function instanceof MeasureFunction3D) {
            add = true;
        }

        if (add == true) {
            sliceViewer.activatedPlacePointFunction();
        }
    }
}
