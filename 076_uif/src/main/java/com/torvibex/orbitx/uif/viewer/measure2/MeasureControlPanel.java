/*
 * Builds the measure side panel once in the constructor, then keeps it in step with the
 * MeasureManager through listener callbacks after the constructor registers it. Mode buttons are
 * generated from the manager's controls, one row per measure type, and stored by mode number so
 * highlighting and enabling can be applied per mode. Clicks on them and on the copy, cancel and
 * stop buttons all arrive in actionPerformed. Flags for disabled buttons, an active function, the
 * outside context and single-result copying are kept here and combined whenever buttons or panels
 * are enabled or shown. createEditFeature and addSecondActionPanel append further action buttons
 * later.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.measure.Measure2DPanel;
import com.torvibex.orbitx.uif.measure.MeasureFunctionGroup;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.orbitx.uif.viewport.Hover3DPreferences;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Side panel of the measure tool: the measure functions of the 2D map (Measure2DPanel) while it is
 * shown, the measure buttons by kind (point, line, area, box), the copy button, the description
 * and results of the current measurement, the linear reference choice and the action buttons
 * (export, edit feature, copy to feature). It is the panel listener of the measure
 * manager of the desktop and owns the shared MeasureFunction3D.
 */
public class MeasureControlPanel implements MeasurePanelListener, ActionListener {

    /**
     * Each entry becomes one row of the mode panel, in this order; a control gets a button only in
     * the row whose entry equals its getMeasureType, so a control of any other type has no button
     * here.
     */
    private static final int[] PURPOSES = {1, 5, 6, SpatialBox.TYPE};

    private final UIFDesktop desktop;
    private final MeasureManager manager;
    private final MeasureFunction3D measureFunction;

    private final JPanel root;
    private final JPanel modePanel;
    private final JPanel firstButtonPanel;
    private final JButton copyButton;
    /** The measure functions of the 2D map, null without them */
    private JPanel panel2D;
    private final JPanel secondButtonPanel;
    private final JPanel infoContainer;
    private final JPanel linearReferencePanel;
    private final JTextArea descriptionArea;
    private final JLabel statusLabel;
    private final JProgressBar progressBar;
    private final JButton cancelButton;
    private final JButton stopButton;
    private final BasicProgressMonitor progressMonitor;
    /**
     * Only the buttons of this panel's own rows are stored, keyed by mode number in creation
     * order; rows built for getPanelWithMeasureButtons are not tracked here.
     */
    private final LinkedHashMap<Integer, JButton> modeButtons = new LinkedHashMap<Integer, JButton>();

    private EditFeature editFeature;
    private ToolAction copyToFeatureAction;
    /**
     * Starts on, so double-clicking a result field copies it until the manager turns the option
     * off.
     */
    private boolean copyToClipboardSingleMeasureResult = true;
    private boolean disableAllMeasureButtons;
    private boolean oneMeasureFunctionActivated;
    private boolean outsideMeasureContext;

    public MeasureControlPanel(UIFDesktop desktop) {
        this.desktop = desktop;
        this.manager = desktop.getMeasureManager();
        this.measureFunction = new MeasureFunction3D(manager);

        root = OrbitComponents.createPanel(new VerticalLayout());
        modePanel = OrbitComponents.createPanel(new VerticalLayout());
        for (int purpose : PURPOSES) {
            // These rows get no keyboard manager and are stored in modeButtons, which is what lets
            // enabledButtons and setMeasureFunctionActivated reach them.
            modePanel.add(createButtonRow(purpose, this, null, modeButtons), VerticalLayout.place(2, true));
        }
        copyButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.button.copy", "Copy to Clipboard"));
        copyButton.addActionListener(this);
        firstButtonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        firstButtonPanel.add(copyButton, HorizontalLayout.place(0));
        // The 2D group is missing when there is no 2D function manager or no group by that name;
        // panel2D then stays null and every later use checks for that.
        MeasureFunctionGroup group2D = desktop.getViewportFunctionManager2D() == null ? null
                : (MeasureFunctionGroup) desktop.getViewportFunctionManager2D().findFunctionGroup(MeasureFunctionGroup.NAME);
        if (group2D != null) {
            Measure2DPanel measure2DPanel = new Measure2DPanel(group2D);
            panel2D = OrbitComponents.createPanel(new VerticalLayout());
            panel2D.add(measure2DPanel.getPanel(), VerticalLayout.place(0, true));
            JPanel buttons2D = OrbitComponents.createPanel(new HorizontalLayout());
            buttons2D.add(measure2DPanel.getClearButton(), HorizontalLayout.place(0));
            buttons2D.add(measure2DPanel.getCopyToClipboardButton(), HorizontalLayout.place(2));
            panel2D.add(buttons2D, VerticalLayout.place(2, true));
            measure2DPanel.measureStateChanged(null, null, null, null);
        }
        descriptionArea = MeasureComponents.getDescriptionArea();
        infoContainer = OrbitComponents.createPanel(new VerticalLayout());
        infoContainer.add(MeasureComponents.getDefaultInfoPanel(), VerticalLayout.place(0, true));
        linearReferencePanel = OrbitComponents.createPanel(new HorizontalLayout());
        statusLabel = OrbitComponents.createLabel("");
        progressBar = new JProgressBar(0, 100);
        // Cancel and stop requests go to this monitor, which drives the shared progress bar and
        // status label.
        progressMonitor = new BasicProgressMonitor(progressBar, statusLabel);
        cancelButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.button.cancel", "Cancel"));
        stopButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.button.stop", "Stop"));
        cancelButton.addActionListener(this);
        stopButton.addActionListener(this);
        JPanel progressPanel = OrbitComponents.createPanel(new HorizontalLayout());
        progressPanel.add(progressBar, HorizontalLayout.place(0, true));
        progressPanel.add(cancelButton, HorizontalLayout.place(2));
        progressPanel.add(stopButton, HorizontalLayout.place(2));

        ExportMeasurement export = manager.getExportMeasurement();
        secondButtonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        for (ToolAction action : new ToolAction[]{export.getSaveAction(), export.getDownloadAction(), export.getDeleteAction(), export.getDeleteAllAction()}) {
            secondButtonPanel.add(action.createButton(), HorizontalLayout.place(2));
        }

        // When the 2D measure panel exists it is placed first, above the mode rows.
        if (panel2D != null) {
            root.add(panel2D, VerticalLayout.place(0, true));
        }
        root.add(modePanel, VerticalLayout.place(5, true));
        root.add(firstButtonPanel, VerticalLayout.place(2, true));
        root.add(descriptionArea, VerticalLayout.place(5, true));
        root.add(infoContainer, VerticalLayout.place(5, true));
        root.add(linearReferencePanel, VerticalLayout.place(5, true));
        root.add(statusLabel, VerticalLayout.place(5, true));
        root.add(progressPanel, VerticalLayout.place(2, true));
        root.add(secondButtonPanel, VerticalLayout.place(5, true));
        root.add(getPanelMeasurePreferences(desktop), VerticalLayout.place(5, true));

        // The progress bar and the cancel and stop buttons start hidden until the manager asks for
        // them.
        setCancelStopOption(false, false);
        // After registration the manager can call back at once; the two refreshes that follow read
        // the manager directly and fill the panel's initial content.
        manager.addMeasurePanelListener(this);
        refreshLinearReferencing();
        setInfoPanel();
    }

    public final JPanel getComponent() {
        return root;
    }

    public final MeasureFunction3D getMeasureFunction() {
        return measureFunction;
    }

    /** Adds the buttons to edit the measured feature of a dataset (after the desktop is complete). */
    public final void createEditFeature() {
        // The null check makes repeated calls add the edit buttons only once.
        if (editFeature == null) {
            editFeature = new EditFeature(desktop, manager);
            secondButtonPanel.add(editFeature.getButtons(), HorizontalLayout.place(5));
            secondButtonPanel.revalidate();
        }
    }

    /** Adds the "copy to feature" actions to the action buttons. */
    public final void addSecondActionPanel(ToolAction copyToFeature, ToolAction copyPoints) {
        // The action is kept so tryCopyToFeature can trigger it; a second call replaces the stored
        // action but adds its buttons again.
        this.copyToFeatureAction = copyToFeature;
        for (ToolAction action : new ToolAction[]{copyToFeature, copyPoints}) {
            if (action != null) {
                secondButtonPanel.add(action.createButton(), HorizontalLayout.place(5));
            }
        }
        secondButtonPanel.revalidate();
    }

    /** The viewport mode (2D/3D) changed: the 2D measure functions show with the 2D map and the
     * enabled buttons follow. */
    public final void switchedViewportMode() {
        if (panel2D != null) {
            // The 2D measure functions are shown only while the desktop is not in its 3D view.
            panel2D.setVisible(!desktop.isView3D());
        }
        enabledButtons();
        refreshButtonsPanels();
    }

    /** A row of mode buttons for the measurements of one kind (the measure type of the control). */
    private JPanel createButtonRow(int purpose, ActionListener listener, KeyboardManager keyboardManager, LinkedHashMap<Integer, JButton> register) {
        JPanel row = OrbitComponents.createPanel(new HorizontalLayout());
        // Every code in the sorted list must parse as an int, since a NumberFormatException here
        // is not caught.
        for (String code : MeasureMode.getSortedList()) {
            int mode = Integer.parseInt(code);
            MeasureControl control = manager.findControl(mode);
            if (control == null || control.getMeasureType() != purpose) {
                continue;
            }
            String key = "core_uif.measure.mode." + MeasureMode.getCode(mode);
            // The action command is the mode number as text, which actionPerformed parses back to
            // start or stop that mode.
            ToolAction action = ToolActionFactory.create("" + mode, key, control.getDescription(), control.getDescription(),
                    "measure_" + MeasureMode.getCode(mode) + ".png", (ToolAction.Listener) null);
            JButton button = MeasureComponents.getMeasureButton(action, listener, keyboardManager);
            if (register != null) {
                // Rows built for other panels pass null here, so their buttons get no enabling or
                // highlight updates from this class.
                register.put(mode, button);
            }
            row.add(button, HorizontalLayout.place(2));
        }
        return row;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The fixed buttons are matched by identity first, so their action commands never reach
        // the number parse below.
        if (e.getSource() == cancelButton) {
            progressMonitor.requestCancel();
            return;
        }
        if (e.getSource() == stopButton) {
            progressMonitor.requestStop();
            return;
        }
        if (e.getSource() == copyButton) {
            manager.copyToClipboard();
            return;
        }
        try {
            int mode = Integer.parseInt(e.getActionCommand());
            // Clicking the button of the running mode stops it, and any other mode button switches
            // to that mode.
            if (mode == manager.getMode()) {
                manager.stop();
            } else {
                manager.start(mode);
            }
        } catch (NumberFormatException ignored) {
            // Not a mode button.
        }
    }

    // -------------------------------------------------------------------------------------------
    // MeasurePanelListener
    // -------------------------------------------------------------------------------------------

    @Override
    public void setInfoPanel() {
        MeasureControl control = manager.getMeasureControl();
        // With no active control the description falls back to a prompt to pick a measurement.
        descriptionArea.setText(control == null ? Settings.getLanguage("core_uif.measure.panel.select", "Select a measurement") : control.getDescription());
        // The info panel is rebuilt from the current properties on each call; revalidate and
        // repaint make Swing lay out the replaced children.
        infoContainer.removeAll();
        ArrayList<com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty> properties = manager.getInfoProperties();
        infoContainer.add(MeasureComponents.getInfoPanel(properties, new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks on text fields copy, and only while single-result copying is
                // enabled; the whole field text goes to the system clipboard.
                if (copyToClipboardSingleMeasureResult && e.getClickCount() == 2 && e.getSource() instanceof JTextField) {
                    String text = ((JTextField) e.getSource()).getText();
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
                }
            }
        }), VerticalLayout.place(0, true));
        infoContainer.revalidate();
        infoContainer.repaint();
    }

    @Override
    public void setOneMeasureFunctionActivated(boolean b) {
        oneMeasureFunctionActivated = b;
        enabledButtons();
    }

    @Override
    public void setMeasureFunctionActivated(boolean b) {
        for (java.util.Map.Entry<Integer, JButton> entry : modeButtons.entrySet()) {
            // Only the button of the current mode is highlighted, and only while b is true;
            // passing false clears every highlight.
            MeasureComponents.setBorderColor(entry.getValue(), b && entry.getKey() == manager.getMode());
        }
    }

    @Override
    public void setOutsideMeasureContext(boolean b) {
        outsideMeasureContext = b;
        // The flag is also read by setSecondButtonPanel, so a later request cannot show the action
        // panel again while outside the measure context.
        secondButtonPanel.setVisible(!b);
    }

    @Override
    public void enabledButtons() {
        // Either flag disables every mode button: one active function with disabling off still
        // gives false.
        boolean enabled = !disableAllMeasureButtons && !oneMeasureFunctionActivated;
        for (JButton button : modeButtons.values()) {
            button.setEnabled(enabled);
        }
        // Each enable pass also refreshes the export actions and, once created, the edit-feature
        // buttons.
        manager.getExportMeasurement().enabledActions();
        if (editFeature != null) {
            editFeature.enabledButtons();
        }
        MeasureComponents.setForegroundTextArea(descriptionArea, null);
    }

    @Override
    public void setFirstButtonPanel(boolean b) {
        firstButtonPanel.setVisible(b);
    }

    @Override
    public void setSecondButtonPanel(boolean b) {
        secondButtonPanel.setVisible(b && !outsideMeasureContext);
    }

    @Override
    public void refreshActionPanels() {
        secondButtonPanel.revalidate();
        secondButtonPanel.repaint();
    }

    @Override
    public void setCopyToClipboardSingleMeasureResult(boolean b) {
        copyToClipboardSingleMeasureResult = b;
    }

    @Override
    public boolean canCopyToClipboardSingleMeasureResult() {
        return copyToClipboardSingleMeasureResult;
    }

    @Override
    public int getMeasureTechnique() {
        return Hover3DPreferences.getMeasureTechnique(desktop.getPreferenceManager());
    }

    @Override
    public void setVisibleStatus(int status, boolean b) {
        // Each status has its own language key; status 0 defaults to "Measuring..." and any other
        // value to "Calculating...", and b false clears the label.
        statusLabel.setText(b ? Settings.getLanguage("core_uif.measure.status." + status, status == 0 ? "Measuring..." : "Calculating...") : "");
    }

    @Override
    public void refreshButtonsPanels() {
        modePanel.revalidate();
        modePanel.repaint();
    }

    @Override
    public void refreshExportTable() {
        manager.getExportMeasurement().enabledActions();
    }

    @Override
    public void tryCopyToFeature() {
        if (copyToFeatureAction != null && copyToFeatureAction.isEnabled()) {
            copyToFeatureAction.doAction();
        }
    }

    /** Offers the line datasets of the dataset list as linear reference when the preference is on. */
    @Override
    public void refreshLinearReferencing() {
        // The panel is emptied first, so with the preference off or no dataset list it stays empty
        // after this call.
        linearReferencePanel.removeAll();
        DataSetList list = desktop.getDataSetList();
        if (list != null && Hover3DPreferences.measureLinearReferencing(desktop.getPreferenceManager())) {
            ArrayList<I_DataSet> all = new ArrayList<I_DataSet>();
            for (int i = 0; i < list.size(); i++) {
                // Dataset list entries without a dataset are skipped before the linear reference
                // candidates are chosen.
                if (list.get(i).getDataSet() != null) {
                    all.add(list.get(i).getDataSet());
                }
            }
            final ArrayList<I_DataSet> candidates = MeasureLinearReference.getLinearReferenceDataSets(all);
            final JComboBox<String> combo = new JComboBox<String>();
            combo.addItem(Settings.getLanguage("core_uif.measure.panel.linear_reference.none", "No linear reference"));
            for (I_DataSet dataSet : candidates) {
                combo.addItem(dataSet.getDataSetName());
            }
            combo.addActionListener(e -> {
                // Index 0 of the combo box is the "no linear reference" entry, so subtracting 1
                // maps the other items onto candidates; choosing the placeholder makes no call to
                // the manager.
                int index = combo.getSelectedIndex() - 1;
                if (index >= 0) {
                    manager.getLinearReference().tryToUseThisDataSet(candidates.get(index), 0.0);
                }
            });
            linearReferencePanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.linear_reference", "Linear reference")), HorizontalLayout.place(0));
            linearReferencePanel.add(combo, HorizontalLayout.place(5, true));
        }
        linearReferencePanel.revalidate();
    }

    @Override
    public JPanel getPanelWithMeasureButtons(int purpose, ActionListener listener, KeyboardManager keyboardManager) {
        // Passing no register leaves these external buttons out of modeButtons, so their owner
        // must handle their enabling.
        return createButtonRow(purpose, listener, keyboardManager, null);
    }

    @Override
    public void setDisableAllMeasureButtons(boolean disable) {
        disableAllMeasureButtons = disable;
        enabledButtons();
    }

    @Override
    public double getFixedDistanceLength() {
        return Hover3DPreferences.getFixedDistanceLength(desktop.getPreferenceManager());
    }

    @Override
    public ProgressMonitor getCancelStopProgressMonitor() {
        return progressMonitor;
    }

    @Override
    public void setCancelStopOption(boolean enableCancel, boolean enableStop) {
        // The bar shows when either button is offered.
        progressBar.setVisible(enableCancel || enableStop);
        cancelButton.setVisible(enableCancel);
        stopButton.setVisible(enableStop);
    }

    /** The current measure technique and a button to the measure preferences. */
    public static JPanel getPanelMeasurePreferences(UIFDesktop desktop) {
        JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
        int technique = Hover3DPreferences.getMeasureTechnique(desktop.getPreferenceManager());
        // The label shows the technique at the time the panel is built and is not updated here
        // afterwards.
        panel.add(OrbitComponents.createLabel(ViewCursorProperties.getMeasureLabel(technique)), HorizontalLayout.place(0, true));
        ToolAction preferences = desktop.getShowPreferencesHover();
        // Without a preferences action only the label is shown.
        if (preferences != null) {
            panel.add(preferences.createButton(), HorizontalLayout.place(5));
        }
        return panel;
    }
}
