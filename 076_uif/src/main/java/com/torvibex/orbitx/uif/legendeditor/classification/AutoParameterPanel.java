/*
 * Window content that writes parameter values across a range of rows of a ClassificationUsePanel.
 * A vertical stack of range editors covers outline color, fill color, line width, symbol size and
 * symbol name, and two spinners hold the from and to rows, bounded by the panel's mapping count.
 * Ok and Apply run every enabled and active editor over that range, then have the classification
 * panel reload from its model. Ok and Cancel hide the hosting window, which must first have been
 * supplied through addedToWindow. update re-bounds the spinners whenever the mapping count
 * changes.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbitx.uif.legendeditor.classification.range.FillColorRangeEditor;
import com.torvibex.orbitx.uif.legendeditor.classification.range.LineWidthRangeEditor;
import com.torvibex.orbitx.uif.legendeditor.classification.range.OutlineColorRangeEditor;
import com.torvibex.orbitx.uif.legendeditor.classification.range.ParameterRangeEditorPanel;
import com.torvibex.orbitx.uif.legendeditor.classification.range.SymbolNameRangeEditor;
import com.torvibex.orbitx.uif.legendeditor.classification.range.SymbolSizeRangeEditor;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * User interface component that allows for creating the parameterization automatically from controls.
 */
public class AutoParameterPanel
        extends JPanel
        implements ComponentWindow.Content,
        ToolAction.Listener {

    private String title;
    private ComponentWindow componentWindow;
    private ClassificationUsePanel classificationPanel;
    /**
     * Holds only the editors that passed the enabledOnly filter in addRangeEditor, in the order
     * they were added.
     */
    private ArrayList<ParameterRangeEditorPanel> rangeEditorPanels;
    private JSpinner fromSpinner;
    private JSpinner toSpinner;
    /**
     * Both models run from 1 to the mapping count in steps of 1. Their values are the min and max
     * handed to each editor.
     */
    private SpinnerNumberModel fromModel;
    private SpinnerNumberModel toModel;
    private ToolAction okAction;
    private ToolAction cancelAction;
    private ToolAction applyAction;
    private ToolAction allRowsAction;
    /**
     * Starts as the outer container and moves down one nesting level with each addRangeEditor
     * call.
     */
    private JPanel editorContainer;
    /**
     * When true, editors that report themselves disabled are left out entirely.
     */
    private boolean enabledOnly = false;

    /**
     * Constructs a new AutoParameterPanel.
     * @param classificationPanel the classification panel.
     * @param enabledOnly true if only enabled editors should be shown.
     */
    public AutoParameterPanel(ClassificationUsePanel classificationPanel, boolean enabledOnly) {
        this.title = Settings.getLanguage("datasetproperties.legend.classification.auto.title", "Auto-Parameter");
        this.enabledOnly = enabledOnly;
        this.classificationPanel = classificationPanel;
        
        okAction = ToolActionFactory.create("",
                                            "datasetproperties.legend.classification.auto.ok",
                                            "Ok",
                                            "Apply changes and close this window.",
                                            this);
        cancelAction = ToolActionFactory.create("",
                                                "datasetproperties.legend.classification.auto.cancel",
                                                "Cancel",
                                                "Close this window.",
                                                this);
        applyAction = ToolActionFactory.create("",
                                               "datasetproperties.legend.classification.auto.apply",
                                               "Apply",
                                               "Apply changes but keep window open.",
                                               this);
        allRowsAction = ToolActionFactory.create("",
                                                 "datasetproperties.legend.classification.auto.allrows",
                                                 "All Rows",
                                                 "Apply parameterisations to all available rows.",
                                                 this);

        // Needs a mapping count of at least 1, because SpinnerNumberModel rejects an initial value
        // of 1 above a maximum of 0.
        fromModel = new SpinnerNumberModel(1, 1, this.classificationPanel.getMappingCount(), 1);
        toModel = new SpinnerNumberModel(1, 1, this.classificationPanel.getMappingCount(), 1); 
        fromSpinner = new JSpinner(fromModel);
        toSpinner = new JSpinner(toModel);
        Components.setPreferredWidth(fromSpinner, 50);
        Components.setPreferredWidth(toSpinner, 50);

        JPanel spinnerPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
        spinnerPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.auto.range.row1", "From : ")), HorizontalLayout.place(0, 0.5f));
        spinnerPanel.add(fromSpinner);
        spinnerPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.auto.range.row2", "To : ")), HorizontalLayout.place(10, 0.5f));
        spinnerPanel.add(toSpinner);
        // All Rows resets the range to cover every row.
        spinnerPanel.add(allRowsAction.createButton());

        setLayout(new BorderLayout());
        rangeEditorPanels = new ArrayList<ParameterRangeEditorPanel>();

        editorContainer = OrbitComponents.createPanel(new BorderLayout());
        editorContainer.setBorder(new EmptyBorder(6, 8, 6, 8));
        add(editorContainer, BorderLayout.CENTER);
        // Editors are stacked top to bottom in the order they are added here.
        OutlineColorRangeEditor outlineEditor = new OutlineColorRangeEditor(this.classificationPanel);
        addRangeEditor(new ParameterRangeEditorPanel(outlineEditor));
        FillColorRangeEditor fillEditor = new FillColorRangeEditor(this.classificationPanel);
        addRangeEditor(new ParameterRangeEditorPanel(fillEditor));
        LineWidthRangeEditor lineWidthEditor = new LineWidthRangeEditor(this.classificationPanel);
        addRangeEditor(new ParameterRangeEditorPanel(lineWidthEditor));        
        SymbolSizeRangeEditor symbolSizeEditor = new SymbolSizeRangeEditor(this.classificationPanel);
        addRangeEditor(new ParameterRangeEditorPanel(symbolSizeEditor));
        SymbolNameRangeEditor symbolNameEditor = new SymbolNameRangeEditor(this.classificationPanel);
        addRangeEditor(new ParameterRangeEditorPanel(symbolNameEditor));

        JPanel southPanel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
        southPanel2.add(okAction.createButton());
        southPanel2.add(cancelAction.createButton());
        southPanel2.add(applyAction.createButton());

        JPanel southPanel = OrbitComponents.createPanel(new BorderLayout(6, 8));
        southPanel.add(southPanel2, BorderLayout.SOUTH);
        southPanel.add(spinnerPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);

        // update bounds both spinners and refreshes the editors. The to spinner is then set to the
        // last row, so the range starts as all rows, for example 1 to 6 for six mappings.
        update();
        toModel.setValue(new Integer(this.classificationPanel.getMappingCount()));
        
        setOpaque(false);
    }

    private void addRangeEditor(ParameterRangeEditorPanel panel) {
        // The test reduces to: the panel is enabled, or enabledOnly is false. A kept panel goes
        // NORTH in the current container, and a fresh empty panel placed CENTER becomes the
        // container for the next one. This stacks the editors vertically, with the spare space
        // below the last.
        if (panel.isEnabled() || (!panel.isEnabled() && !enabledOnly)) {
            rangeEditorPanels.add(panel);
            editorContainer.add(panel, BorderLayout.NORTH);
            JPanel containerPanel2 = OrbitComponents.createPanel(new BorderLayout());
            editorContainer.add(containerPanel2, BorderLayout.CENTER);
            editorContainer = containerPanel2;
        }
    }

    /**
     * Sets the component window.
     */
    @Override
    public void addedToWindow(ComponentWindow componentWindow) {
        this.componentWindow = componentWindow;
    }

    /**
     * Returns the component window.
     */
    @Override
    public ComponentWindow getComponentWindow() {
        return componentWindow;
    }

    /**
     * Returns the title.
     */
    @Override
    public String getWindowTitle() {
        return title;
    }

    /**
     * Returns this component.
     */
    @Override
    public JComponent getWindowComponent() {
        return this;
    }

    /**
     * Returns the desired cursor.
     */
    @Override
    public Cursor getWindowCursor() {
        return null;
    }

    /**
     * Deselects all editors.
     */
    public void deselectAll() {
        for (int i=0; i<rangeEditorPanels.size(); i++) {
            ParameterRangeEditorPanel rangeEditorPanel = rangeEditorPanels.get(i);
            rangeEditorPanel.setSelected(false);
        }
    }

    /**
     * Updates data and enabled states.
     */
    public void update() {
        // Only the maxima follow the mapping count. SpinnerNumberModel.setMaximum does not move
        // the value, so a value above the new maximum is clamped here. Example: with six rows and
        // to at 6, a drop to four rows sets to to 4.
        fromModel.setMaximum(new Integer(classificationPanel.getMappingCount()));
        toModel.setMaximum(new Integer(classificationPanel.getMappingCount()));
        if (((Number) fromModel.getValue()).doubleValue()>((Number) fromModel.getMaximum()).doubleValue()) {
            fromModel.setValue(fromModel.getMaximum());
        }
        if (((Number) toModel.getValue()).doubleValue()>((Number) toModel.getMaximum()).doubleValue()) {
            toModel.setValue(toModel.getMaximum());
        }

        // Each editor refreshes its own data and enabled state.
        for (int i=0; i<rangeEditorPanels.size(); i++) {
            ParameterRangeEditorPanel rangeEditorPanel = rangeEditorPanels.get(i);
            rangeEditorPanel.update();
        }
    }

    /**
     * Called by the tool action okAction, cancelAction, applyAction, and allRowsAction.
     * @param action the triggered action.
     */
    @Override
    public void actionPerformed(ToolAction action) {
        if (action==applyAction || action==okAction) {
            for (int i=0; i<rangeEditorPanels.size(); i++) {
                ParameterRangeEditorPanel rangeEditorPanel = rangeEditorPanels.get(i);
                // Editors that are disabled or not active are skipped. The others receive the
                // current spinner values, each between 1 and the mapping count.
                if (rangeEditorPanel.isEnabled() && rangeEditorPanel.isActive()) {
                    int min = (Integer) fromSpinner.getValue();
                    int max = (Integer) toSpinner.getValue();

                    rangeEditorPanel.getEditor().applyRequested(min, max);
                }
            }
            // Runs once after all editors, so the classification panel shows their combined
            // result.
            classificationPanel.updateFromModel();
        }
        if (action==okAction || action==cancelAction) {
            // componentWindow is set by addedToWindow. Ok hides the window only after the values
            // have been applied above.
            componentWindow.getWindow().setVisible(false);
        }
        if (action==allRowsAction) {
            // The maxima are re-read first, so the new to value is checked against the current
            // mapping count rather than a stale bound.
            fromModel.setMaximum(new Integer(classificationPanel.getMappingCount()));
            toModel.setMaximum(new Integer(classificationPanel.getMappingCount()));
            fromModel.setValue(1);
            toModel.setValue(new Integer(classificationPanel.getMappingCount()));
        }
    }

}
