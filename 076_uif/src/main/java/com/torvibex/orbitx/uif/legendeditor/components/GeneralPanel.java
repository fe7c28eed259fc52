/*
 * Builds the general tab of the legend editor: a toolbar for new, open, save, save-as and reset, a
 * legend description field, a model-names check box, a model sequence list and two scale-range
 * selectors. The panel registers with the editor manager. legendChanged refreshes every widget
 * from the manager's legend, and applyRequested writes the description and the selected model's
 * ranges back. Toolbar clicks and check-box toggles reach actionPerformed, which is ignored while
 * the updating flag is set. Ranges are kept per model: switching models stores the old model's
 * ranges before loading the new ones. A copy of the legend taken when a file name is known is what
 * Reset restores.
 */
package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.PieChartProperties;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.orbitx.uif.util.scalerange.ScaleRangeSelection;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

final public class GeneralPanel implements I_LegendEditorComponent,
        SequencePanel.SelectionListener, ToolAction.Listener {
    private LegendEditorManager editorManager;
    // Actions
    public ToolAction newLegend;
    public ToolAction openLegend;
    public ToolAction saveLegend;
    public ToolAction saveAsLegend;
    public ToolAction resetLegend;
    private JLabel fileLabel;
    private JTextField descriptionField;
    private ToolAction modelNamesAction;
    private JCheckBox modelNamesCheckBox;
    private SequencePanel sequencePanel;
    private JPanel mainPanel;
    private ScaleRangeSelection spatialRangeSelection;
    private ScaleRangeSelection layoutRangeSelection;
    /**
     * Copy of the legend that Reset restores. It is retaken by keepOriginalLegend, after a save or
     * save-as, and cleared when there is no data set.
     */
    private Legend savedLegend;
    /**
     * File name that goes with savedLegend. keepOriginalLegend compares it with the editor's
     * current name to decide whether to retake the snapshot.
     */
    private String savedLegendFileName;
    /**
     * True while legendChanged is pushing values into the widgets, so that actionPerformed ignores
     * any actions those updates trigger.
     */
    private boolean updating;
    // Current selection model id
    private Long selectedModelId;

    /**
     * Every action is created with this panel as listener, so all of them come back to
     * actionPerformed. Registration comes after createMainPanel, so the widgets already exist if
     * the manager calls back into the panel.
     */
    public GeneralPanel(LegendEditorManager editorManager) {
        this.editorManager = editorManager;
        newLegend = ToolActionFactory.create("", "datasetproperties.legend.general.new", "NewLegend", "Make a new legend", this);
        openLegend = ToolActionFactory.create("", "datasetproperties.legend.general.open", "OpenLegend", "Open a legend", this);
        saveLegend = ToolActionFactory.create("", "datasetproperties.legend.general.save", "SaveLegend", "Save the legend", this);
        saveAsLegend = ToolActionFactory.create("", "datasetproperties.legend.general.saveas", "SaveAsLegend", "Save the legend to a new place", this);
        resetLegend = ToolActionFactory.create("", "datasetproperties.legend.general.reset", "ResetLegend", "Reset the legend that was opened", this);
        modelNamesAction = ToolActionFactory.create("", "datasetproperties.legend.general.modelnames", "Show the model names in the legend display", "Toggle the display of the model names in the legend display", this);
        createMainPanel();
        this.editorManager.addEditorComponent(this);
    }

    private void createMainPanel() {
        OToolBar toolBar = OrbitComponents.createToolBar();
        toolBar.setOpaque(false);
        toolBar.add(newLegend.createButton());
        toolBar.add(openLegend.createButton());

        // Save, Save As and Reset buttons are only placed for a user level above zero. The actions
        // still exist either way, and setEnabled still toggles them.
        final boolean enableEdit = UserLevel.getUserLevel() > 0;
        if (enableEdit)
            toolBar.add(saveLegend.createButton());
        if (enableEdit)
            toolBar.add(saveAsLegend.createButton());
        if (enableEdit)
            toolBar.add(resetLegend.createButton());
        JPanel descriptionPanel = OrbitComponents.createPanel(new TableLayout(2));
        descriptionPanel.setBorder(new EmptyBorder(0, 3, 0, 0));
        descriptionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.general.legendfile", "Legend File and Location :") + " "));
        descriptionPanel.add(fileLabel = OrbitComponents.createLabel(""));
        descriptionPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.general.legendtitle", "Legend Description :") + " "));
        descriptionPanel.add(descriptionField = OrbitComponents.createTextField("", 30));
        // The check box is made from modelNamesAction, so toggling it runs actionPerformed with
        // that action.
        modelNamesCheckBox = modelNamesAction.createCheckBox(false);
        descriptionPanel.add(OrbitComponents.createLabel(" "));
        descriptionPanel.add(modelNamesCheckBox);
        modelNamesCheckBox.setBorder(new EmptyBorder(2, 2, 2, 2));
        // This titled border replaces the empty border set just above, so that padding is not
        // kept.
        descriptionPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.general.main.title", "Descriptions")));
        sequencePanel = new SequencePanel(editorManager);
        // Selection changes in the sequence list arrive in modelSelected.
        sequencePanel.addSelectionListener(this);
        sequencePanel.getComponent().setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.general.model.sequence.title", "Render Models in this sequence")));
        spatialRangeSelection = new ScaleRangeSelection(false);
        layoutRangeSelection = new ScaleRangeSelection(false);
        JPanel p = OrbitComponents.createPanel(new GridLayout(2, 1));
        p.add(spatialRangeSelection.getComponent());
        p.add(layoutRangeSelection.getComponent());
        spatialRangeSelection.getComponent().setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.general.model.spatialrange.title", "Scale Range for Spatial Object")));
        layoutRangeSelection.getComponent().setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.legend.general.model.layoutrange.title", "Scale Range for Labels and Layout Objects")));
        // Keeps the east column holding the two range selectors at a preferred width of 350,
        // leaving the rest to the sequence list.
        Components.setPreferredWidth(p, 350);
        JPanel centerPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel.add(p, BorderLayout.EAST);
        centerPanel.add(sequencePanel.getComponent(), BorderLayout.CENTER);
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(descriptionPanel, BorderLayout.NORTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Everything is enabled only when a data set exists and its display is editable. Save also
     * needs the manager to report unsaved changes.
     */
    public final void setEnabled() {
        boolean b = editorManager.getDataSet() != null && editorManager.getDataSet().isDisplayEditable();
        newLegend.setEnabled(b);
        openLegend.setEnabled(b);
        saveLegend.setEnabled(b && editorManager.needSaving());
        saveAsLegend.setEnabled(b);
        resetLegend.setEnabled(b);
        descriptionField.setEnabled(b);
        modelNamesCheckBox.setEnabled(b);
        sequencePanel.setEnabled(b);
    }

    /**
     * Return the component
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Keeps the Reset snapshot in step with the file the editor works on. A missing data set
     * clears the snapshot. Any exception, for example while copying the legend, is logged and
     * leaves the previous snapshot in place.
     */
    private void keepOriginalLegend() {
        if (editorManager.getDataSet() == null) {
            savedLegend = null;
            savedLegendFileName = null;
            return;
        }
        try {
            // Decide whether the current legend becomes the original legend
            boolean make;
            // With a stored file name, the snapshot is retaken only when the editor currently has
            // another file name or none.
            if (savedLegendFileName != null) {
                make = true;
                make &= !savedLegendFileName.equals(editorManager.getLegendFileName());
            } else
                make = true & (editorManager.getLegendFileName() != null);
            if (make) {
                savedLegend = editorManager.getLegend().copy();
                savedLegendFileName = editorManager.getLegendFileName();
            }
        } catch (Exception e) {
            Message.printError("GeneralPanel", e, "Error while keeping original legend");
        }
    }

    /**
     * Loads one model's setup into the range selectors. A null setup or a missing legend clears
     * both selectors and the selected model id.
     */
    private void loadSetup(LegendSetup setup) {
        // Manage invalid setup or empty legend
        if (editorManager.getLegend() == null || setup == null) {
            selectedModelId = null;
            spatialRangeSelection.clear();
            layoutRangeSelection.clear();
            return;
        }
        selectedModelId = setup.getModelId();
        // Load scale ranges
        spatialRangeSelection.set(setup.getScaleLimits());
        layoutRangeSelection.set(setup.getLayoutScaleLimits());
    }

    /**
     * Writes the selectors back into the given setup. Each selector fills a new ScaleRange that
     * starts with null bounds, and those objects are handed to the setup.
     */
    private void storeSetup(LegendSetup setup) {
        // Store scale ranges
        ScaleRange range = new ScaleRange(null, null);
        ScaleRange layoutRange = new ScaleRange(null, null);
        spatialRangeSelection.get(range);
        layoutRangeSelection.get(layoutRange);
        setup.setScaleLimits(range);
        setup.setLayoutScaleLimits(layoutRange);
    }

    public final void dataSetChanged() {
        keepOriginalLegend();
    }

    public final void modelChanged() {
    }

    /**
     * Refreshes the tab from the manager's legend. The sequence list is rebuilt first, so that the
     * selected model read next belongs to the new legend. The ranges are loaded for that model,
     * then enablement is updated and the Reset snapshot is checked.
     */
    public final void legendChanged() {
        sequencePanel.updateSequenceList();
        selectedModelId = sequencePanel.getSelectedModel();
        // Prevents the calling of this function by the
        // user interface...
        updating = true;
        // Set file label and file location
        if (editorManager.getLegend() == null) {
            fileLabel.setText("");
            descriptionField.setText("");
            modelNamesCheckBox.setSelected(false);
            modelNamesAction.setEnabled(false);
        } else {
            Legend l = editorManager.getLegend();
            fileLabel.setText(editorManager.getLegendFileName());
            // Set legend description text-field
            descriptionField.setText(editorManager.getLegend().getName());
            // Set the modelNamesCheckBox
            modelNamesAction.setEnabled(true);
            modelNamesCheckBox.setSelected(l.getShowModelNames());
        }
        // With no legend or no selected model, loadSetup(null) clears the range selectors.
        if (editorManager.getLegend() == null || sequencePanel.getSelectedModel() == null)
            loadSetup(null);
        else
            loadSetup(editorManager.getLegend().getForModel(sequencePanel.getSelectedModel()));
        // The flag is cleared before setEnabled and keepOriginalLegend, which do not change widget
        // values that raise actions.
        updating = false;
        setEnabled();
        // Save original legend state
        keepOriginalLegend();
    }

    public final void modifierSetChanged() {
    }

    public final void modifierChanged(final String modifierId) {
    }


    /**
     * Pushes the panel's edits into the legend. The description always becomes the legend name.
     * Ranges are stored only when a model is selected, and into that model's setup.
     */
    public final void applyRequested() {
        if (editorManager.getLegend() == null)
            return;
        // Get the name of the legend
        String name = descriptionField.getText();
        editorManager.getLegend().setName(name);
        // Get the range
        if (selectedModelId != null)
            storeSetup(editorManager.getLegend().getForModel(selectedModelId));
    }


    /**
     * Asks for a .olg file, starting from the current legend file name. Cancelling returns without
     * changing anything.
     */
    public final void openLegend() {
        final String[] fileExtensions = new String[]{"olg"};
        final String[] fileExtensionDescriptions = new String[]{"Orbit Legend file"};
        final String fileName = FileSelection.selectReadFile(null, getComponent(), editorManager.getLegendFileName(),
                fileExtensions, fileExtensionDescriptions);
        if (fileName == null)
            return;
        openLegend(fileName);
    }

    /**
     * A null name or a read error leaves legend null, and that null legend is still passed to the
     * manager together with the name. The snapshot is checked before the legend is applied.
     */
    public final void openLegend(String fileName) {
        // If canceled then fileName is null
        Legend legend = null;
        try {
            if (fileName != null)
                legend = LegendStore.readLegend(fileName);
        } catch (Exception e) {
            Message.printError("GeneralPanel", e, "Error while opening legend");
        }
        editorManager.setLegendFileName(fileName);
        editorManager.setLegend(legend);
        keepOriginalLegend();
        editorManager.applyLegend(false);
    }

    /**
     * Applies pending edits, then asks for a target file. The suggestion is the current file name,
     * or the data set name with an olg extension. A name without .olg gets it added. After
     * writing, the file name, the snapshot and the whole tab are updated.
     */
    private void saveLegendAs() {
        try {
            editorManager.applyLegend(false);
            String fileName = editorManager.getLegendFileName();
            if (fileName == null)
                fileName = Files.replaceExtension(editorManager.getDataSet().getDataSetName(), "olg");
            final String[] fileExtensions = new String[]{"olg"};
            final String[] fileExtensionDescriptions = new String[]{"Orbit Legend file"};
            String selectedFileName = FileSelection.selectWriteFile(null, getComponent(), fileName,
                    fileExtensions, fileExtensionDescriptions);
            // If the user has canceled then selectedFileName is null
            if (selectedFileName == null)
                return;
            // Force the extension
            if (!selectedFileName.toLowerCase().endsWith(".olg"))
                selectedFileName += ".olg";
            LegendStore.writeLegend(selectedFileName, "Orbit Legend file", editorManager.getLegend(), true);
            editorManager.setLegendFileName(selectedFileName);
            // Prevent the file from being wiped out
            savedLegend = editorManager.getLegend().copy();
            savedLegendFileName = selectedFileName;
            // Signal that the layer needs to be updated...
            editorManager.fireLegendChange(this);
            // Signal that the panels need a refresh User Interface
            // update
            legendChanged();
            fileLabel.setText(selectedFileName);
            // The final apply flag is true only when the chosen name equals the suggestion. For
            // example, a suggestion of roads.olg and a choice of roads become roads.olg, so the
            // flag is true.
            boolean sameLocation = fileName.equals(selectedFileName);
            editorManager.applyLegend(sameLocation);
        } catch (Exception e) {
            Message.printError("GeneralPanel", e, "Error while saving legend");
        }
    }

    /**
     * Dispatches toolbar and check-box actions. Nothing happens while updating or without a data
     * set, and any exception is logged.
     */
    public final void actionPerformed(final ToolAction action) {
        // Disable the possibility given to this function to call
        // itself as it is being processed.
        if (updating)
            return;
        if (editorManager.getDataSet() == null)
            return;
        try {
            // Apply default style
            if (action == newLegend) {
                Legend legend = editorManager.getLegend();
                if (legend != null) {
                    for (int i = 0; i < legend.size(); i++) {
                        LegendSetup setup = legend.get(i);
                        setup.setModifierSet(new ModifierSet());
                        setup.setLegendDisplay(null);
                        setup.setScaleLimits(null);
                        setup.setLayoutScaleLimits(null);
                        for (int j = 0; j < setup.getLayoutSetupCount(); j++) {
                            LayoutSetup layoutSetup = setup.getLayoutSetup(j);
                            layoutSetup.setModifierSet(new ModifierSet());
                            // Reset the renderer
                            layoutSetup.getRenderer().setProperties(null);
                            for (int k = 0; k < layoutSetup.getRenderer().getStyleCount(); k++) {
                                RenderStyle style = layoutSetup.getRenderer().getStyle(k);
                                if (style.getProperties() instanceof PieChartProperties)
                                    style.setProperties(new PieChartProperties());
                            }
                        }
                    }
                    // Prevent the file from being wiped out
                    editorManager.setLegendFileName(null);
                    editorManager.setLegend(legend);
                }
                // Open Action
            } else if (action == openLegend) {
                openLegend();
                // Save action
            } else if (action == saveLegend) {
                // It is only possible to save a legend
                // if there exist already an original file.
                // Else we will do a save as ...
                if (editorManager.getLegendFileName() == null)
                    saveLegendAs();
                else {
                    try {
                        // Pending edits are applied first, and the snapshot is retaken so that
                        // Reset returns to what is being saved. The file SymbolLibraryManager
                        // associates with this legend name is deleted before the legend is
                        // rewritten.
                        editorManager.applyLegend(true);
                        // Prevent the file from being wiped out
                        savedLegend = editorManager.getLegend().copy();
                        SymbolLibraryManager.deleteOslFile(editorManager.getLegendFileName());
                        LegendStore.writeLegend(editorManager.getLegendFileName(), "Orbit Legend file", editorManager.getLegend(), true);
                    } catch (Exception e) {
                        Message.printError("GeneralPanel", e, "Error while saving legend");
                    }
                }
                // Save as action
            } else if (action == saveAsLegend) {
                saveLegendAs();
                // Reset action
            } else if (action == resetLegend) {
                // A copy is installed, so later edits leave the snapshot untouched for another
                // Reset. Without a snapshot, Reset does nothing.
                if (savedLegend != null) {
                    editorManager.setLegendFileName(savedLegendFileName);
                    editorManager.setLegend(savedLegend.copy());
                }
                // Display model names
            } else if (action == modelNamesAction) {
                Legend legend = editorManager.getLegend();
                if (legend != null) {
                    // The check box has already toggled when the action fires, so its state is the
                    // new setting.
                    legend.setShowModelNames(modelNamesCheckBox.isSelected());
                    // Signal that the layer needs to be updated...
                    editorManager.fireLegendChange(this);
                    // Signal that the panels need a refresh
                    legendChanged();
                }
            }
        } catch (Exception e) {
            Message.printError("GeneralPanel", e, "Error while processing action");
        }
    }

    /**
     * Stores the range selectors into the setup of the previously selected model, then loads those
     * of the newly selected one. With no legend, only the id is recorded.
     */
    public final void modelSelected(Long id) {
        if (selectedModelId != null && id == selectedModelId)
            return;
        Legend legend = editorManager.getLegend();
        if (legend != null) {
            if (selectedModelId != null)
                storeSetup(legend.getForModel(selectedModelId));
            if (id != null)
                loadSetup(legend.getForModel(id));
        }
        selectedModelId = id;
    }
}
