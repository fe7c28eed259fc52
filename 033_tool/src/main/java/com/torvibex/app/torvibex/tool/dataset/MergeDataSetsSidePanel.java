/*
 * Builds a side panel that merges two vector datasets into a new dataset file that the user picks.
 * Two text fields with browse actions take the sources, and radio actions choose between adding
 * all models or merging them by exact attribute match or best fit. Every action and every key
 * release in a source field calls updateEnabled, which enables controls from the text in the
 * fields and from whether a merge thread is running. The start action runs go on a background
 * thread. go asks for a target file, adds all models from source 1, merges source 2 with the
 * chosen mode, then writes the legend and saves.
 */
package com.torvibex.app.torvibex.tool.dataset;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.WildcardHandler;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A user interface to allow a user to choose a source dataset and destination dataset, and to process the data merger.
 */
public class MergeDataSetsSidePanel implements ToolAction.Listener, KeyListener {

    /**
     * The side-panel that comprises all other components and is returned via <code>getPanel</code>.
     */
    private JPanel panel;

    /**
     * Progress bar and stop button for importing.
     */
    ToolProgressBar progressBar;

    /**
     * Path typed or browsed for the first dataset; go always adds its models to the target without
     * matching.
     */
    private JTextField source1Field;

    /**
     * Path for the second dataset, merged into the target with the chosen mode after source 1.
     */
    private JTextField source2Field;

    /**
     * Runs the merge; enabled only when both sources resolve, checked in updateEnabled.
     */
    private ToolAction startAction;

    private ToolAction browseSource1Action;

    private ToolAction browseSource2Action;

    /**
     * Selects the merge type in which source 2 models are matched using savedMode.
     */
    private ToolAction mergeAction;

    private ToolAction exactMatchAction;

    private ToolAction bestFitAction;

    /**
     * Selects mode 10, which adds every model without matching.
     */
    private ToolAction addModelsAction;

    /**
     * These labels are enabled and disabled together with the option actions.
     */
    private JLabel modeLabel;

    private JLabel note1Label;

    private JLabel note2Label;

    // Last chosen merge sub-mode: 20 = exact attribute match, 30 = best fit.
    private int savedMode = 20;

    // 10 = add models, 20 = exact attribute match, 30 = best fit.
    private int mergeMode = 10;

    /**
     * Non-null only while a merge runs; it guards against a second start, and updateEnabled
     * disables every control while it is set.
     */
    Thread mergeThread;

    /**
     * Builds all actions and components, lays them out as source, options and action sections,
     * then sets the initial enabled state.
     */
    public MergeDataSetsSidePanel() {

        // The panel itself is the listener, so pressing start reaches actionPerformed like the
        // other actions.
        startAction = ManageProjectUtils.getStartAction(this);
        browseSource1Action =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.source.browse", "Browse",
                        "Browse your files for a source dataset.", this);

        browseSource2Action =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.source2.browse", "Browse",
                        "Browse your files for a second dataset.", this);

        mergeAction =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.merge", "Merge Models",
                        "Merge models of datasets.", this);

        exactMatchAction =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.merge.exact", "Exact Attribute Match",
                        "Merge models only if they all match exactly.", this);

        bestFitAction =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.merge.bestfit", "Best Fit",
                        "Merge models using a best-fit approach.", this);

        addModelsAction =
                ToolActionFactory.create("", "uif.toolbox.tool.mergedatasets.add", "Add Models",
                        "Just add all models to one dataset.", this);

        source1Field = OrbitComponents.createTextField();
        // Each key release in either field calls updateEnabled, so the start button follows the
        // typed path without waiting for a browse.
        source1Field.addKeyListener(this);
        source2Field = OrbitComponents.createTextField();
        source2Field.addKeyListener(this);
        progressBar = new ToolProgressBar();

        final JPanel sourcePathPanel = OrbitLookAndFeel.createSideBarPanel();
        JPanel sourcePanel1 = ManageProjectUtils.fileSelectionPanel(source1Field, browseSource1Action);
        JPanel sourcePanel2 = ManageProjectUtils.fileSelectionPanel(source2Field, browseSource2Action);
        sourcePathPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.mergedatasets.source.label",
                "Source 1")), VerticalLayout.place(0, true, false));
        sourcePathPanel.add(sourcePanel1, VerticalLayout.place(0, true, false));

        sourcePathPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.mergedatasets.source2.label",
                "Source 2")), VerticalLayout.place(5, true, false));
        sourcePathPanel.add(sourcePanel2, VerticalLayout.place(0, true, false));

        JPanel sourcePanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        sourcePanel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
        sourcePanel.add(sourcePathPanel, VerticalLayout.place(5, true));

        // mergeMode starts at 10, so only Add Models is selected initially; the saved sub-mode
        // (exact match) is pre-checked for when Merge Models is chosen.
        final boolean boolexact = (mergeMode == 20);
        final boolean boolCriteria = (mergeMode == 30);
        // savedMode is 20 at this point, so Exact Attribute Match shows as checked even though Add
        // Models is the selected type.
        JRadioButton exactRadioButton = exactMatchAction.createRadioButton(boolexact || savedMode == 20);
        JRadioButton bestFitRadioButton = bestFitAction.createRadioButton(boolCriteria);
        JRadioButton mergeRadioButton = mergeAction.createRadioButton(boolexact || boolCriteria);
        JRadioButton addModelsRadioButton = addModelsAction.createRadioButton(mergeMode == 10);
        // Two separate groups: one picks the type (merge or add), the other picks the sub-mode, so
        // the sub-mode choice stays kept while Add Models is selected.
        ButtonGroup typeButtonGroup = new ButtonGroup();
        typeButtonGroup.add(mergeRadioButton);
        typeButtonGroup.add(addModelsRadioButton);
        ButtonGroup modeButtonGroup = new ButtonGroup();
        modeButtonGroup.add(exactRadioButton);
        modeButtonGroup.add(bestFitRadioButton);
        // A 10-pixel left inset shows the sub-mode buttons as belonging under Merge Models.
        exactRadioButton.setBorder(new EmptyBorder(0, 10, 0, 0));
        bestFitRadioButton.setBorder(new EmptyBorder(0, 10, 0, 0));
        modeLabel = OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.mergedatasets.mergemode.label",
                "Mode :"));
        note1Label = OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.mergedatasets.label.note1",
                "Note : When merging, legend"));
        note2Label = OrbitComponents.createLabel(Settings.getLanguage("uif.toolbox.tool.mergedatasets.label.note2",
                "of source 2 is preferred."));
        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout(5, 0f));
        optionsPanel.add(modeLabel);
        optionsPanel.add(mergeRadioButton);
        optionsPanel.add(exactRadioButton);
        optionsPanel.add(bestFitRadioButton);
        optionsPanel.add(addModelsRadioButton);
        optionsPanel.add(note1Label);
        optionsPanel.add(note2Label, VerticalLayout.place(0));
        JPanel optionsPanelGroup = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        optionsPanelGroup.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0));
        optionsPanelGroup.add(optionsPanel, VerticalLayout.place(5, true));

        JPanel actionButtonPanel =
                ManageProjectUtils.actionPanel(OrbitNaming.getConvertText(), startAction.createButton(), progressBar.getComponent());

        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        panel.add(sourcePanel, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(optionsPanelGroup, VerticalLayout.place(5, 0.5f, true, true));
        panel.add(actionButtonPanel, VerticalLayout.place(5, 0.5f, true, false));

        // Both fields start empty, so this call leaves the options and the start action disabled.
        updateEnabled(true);
    }

    /**
     * @see ToolAction.Listener#actionPerformed(ToolAction)
     */
    public void actionPerformed(ToolAction action) {

        // Opens a read dialog starting at the current path; whatever it returns replaces the field
        // text, and any exception is only printed.
        if (action == browseSource1Action) {
            try {
                String file = DataLicenseTypeRestrictions.selectReadVectorFile(null, null, source1Field.getText());
                source1Field.setText(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateEnabled(true);
        } else if (action == browseSource2Action) {
            try {
                String text = source2Field.getText();
                // With source 2 still empty, the dialog opens at source 1's path, since both
                // sources are often in the same folder.
                if (text.equals(""))
                    text = source1Field.getText();
                String file = DataLicenseTypeRestrictions.selectReadVectorFile(null, null, text);
                source2Field.setText(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateEnabled(true);
        } else if (action == addModelsAction) {
            // Add Models ignores the sub-mode, so the sub-mode actions are disabled; updateEnabled
            // also keeps them off while mergeMode is 10.
            exactMatchAction.setEnabled(false);
            bestFitAction.setEnabled(false);
            mergeMode = 10;
            updateEnabled(true);
        } else if (action == mergeAction) {
            exactMatchAction.setEnabled(true);
            bestFitAction.setEnabled(true);
            // Switching back to Merge Models brings back the last chosen sub-mode instead of a
            // fixed default.
            mergeMode = savedMode;
            updateEnabled(true);
        } else if (action == exactMatchAction) {
            // savedMode is kept so that a later Add Models and Merge Models round trip brings back
            // this sub-mode.
            savedMode = 20;
            mergeMode = savedMode;
            updateEnabled(true);
        } else if (action == bestFitAction) {
            savedMode = 30;
            mergeMode = savedMode;
            updateEnabled(true);
        } else if (action == startAction) {
            // A press while a merge is already running is ignored.
            if (mergeThread == null) {

                mergeThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            go();
                        } catch (Exception e) {
                            Message.printError("MergeDataSetsSidePanel", e, "Error merge datasets.");
                            MessageDialog.showErrorDialog("Error during merge datasets.");
                        } finally {
                            // Cleared before the invokeLater task runs, so the updateEnabled call
                            // there sees no running thread and enables the controls again.
                            mergeThread = null;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    progressBar.finishTask(null);
                                    // false keeps the progress bar in its finished state instead
                                    // of resetting it.
                                    updateEnabled(false);
                                }
                            });
                        }
                    }
                });
                mergeThread.start();
                // mergeThread is now set, so this disables every control while the merge runs.
                updateEnabled(true);
            }
        }
    }

    /**
     * Updates the enabled status of components depending upon whether the merge thread is running and whether both
     * sources are given.
     */
    protected void updateEnabled(boolean resetProgress) {
        // While merging, every input and the start action are disabled so the fields and mode
        // cannot change under the running thread.
        if (mergeThread != null) {
            source1Field.setEnabled(false);
            source2Field.setEnabled(false);
            browseSource1Action.setEnabled(false);
            browseSource2Action.setEnabled(false);
            mergeAction.setEnabled(false);
            exactMatchAction.setEnabled(false);
            bestFitAction.setEnabled(false);
            addModelsAction.setEnabled(false);
            modeLabel.setEnabled(false);
            note1Label.setEnabled(false);
            note2Label.setEnabled(false);
            startAction.setEnabled(false);
        } else {
            // Becomes false when either field has no input; the option controls and start depend
            // on it.
            boolean wellFormed = true;
            // Allow text to be selected, always.
            source1Field.setEnabled(true);
            source2Field.setEnabled(true);
            // Allow options to be modified always
            browseSource1Action.setEnabled(true);
            browseSource2Action.setEnabled(true);
            // Allow start if something is selected.
            if (!ManageProjectUtils.hasInput(source1Field) || !ManageProjectUtils.hasInput(source2Field)) {
                wellFormed = false;
                mergeAction.setEnabled(false);
                exactMatchAction.setEnabled(false);
                bestFitAction.setEnabled(false);
                addModelsAction.setEnabled(false);
                modeLabel.setEnabled(false);
                note1Label.setEnabled(false);
                note2Label.setEnabled(false);
            } else {
                mergeAction.setEnabled(true);
                // Sub-modes only apply when merging, so with mergeMode 10 they stay off even
                // though both sources are given.
                exactMatchAction.setEnabled(mergeMode != 10);
                bestFitAction.setEnabled(mergeMode != 10);
                addModelsAction.setEnabled(true);
                modeLabel.setEnabled(true);
                note1Label.setEnabled(true);
                note2Label.setEnabled(true);
            }
            boolean startEnabled = wellFormed;
            if (wellFormed) {
                String p1 = source1Field.getText();
                String p2 = source2Field.getText();
                File f1 = new File(p1);
                File f2 = new File(p2);
                // Start is allowed when both paths name existing files; otherwise
                // WildcardHandler.create must make something of the pair, and a null result keeps
                // start disabled.
                if (!f1.exists() || !f2.exists()) {
                    // If one wasn't 100% specified, see if it can be filled in.
                    if (WildcardHandler.create(p1, p2) == null) {
                        startEnabled = false;
                    }
                }
                startAction.setEnabled(startEnabled);

                // Editing or choosing options clears a finished progress display; the thread's
                // completion passes false to keep it shown.
                if (resetProgress) {
                    progressBar.resetTask();
                }
            } else {
                startAction.setEnabled(false);
            }
        }
    }

    /**
     * This is used to select a resource destination, which is presumably opened for writing.
     *
     * @param name   Default file name.
     * @param parent Not used; the dialog's parent window is looked up.
     * @return null only if cancelling out of the selection.
     */
    private static String selectTargetFile(String name, Component parent) {
        try {
            List list = ResourceDriverManager.getWriteFormatsNoImageAndDatabaseBased();
            List extensionNameList = new ArrayList();
            List descriptionList = new ArrayList();

            String[] exclude = new String[]{
                    "shp2",
                    "ocr",
                    "opc",
                    "oxf",
                    "ovft"
            };

            // The two lists grow in step, so extension i and description i always describe the
            // same format.
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                ResourceFormat source = (ResourceFormat)iter.next();
                String extensionPattern = source.getResourceNamePattern();
                // Takes the text after the last dot, e.g. "*.ovf" gives "ovf"; a pattern with no
                // dot gives the whole pattern, since lastIndexOf returns -1.
                String ext = extensionPattern.substring(extensionPattern.lastIndexOf('.') + 1);
                boolean bExcl = false;
                for (int i = 0; i < exclude.length; i++) {
                    String element = exclude[i];
                    // Compared without case, so "SHP2" is excluded as well as "shp2".
                    if (element.equalsIgnoreCase(ext)) {
                        bExcl = true;
                        break;
                    }
                }
                if (!bExcl) {
                    extensionNameList.add(ext);
                    descriptionList.add(source.getDescription());
                }
            }

            String[] extension = (String[])extensionNameList.toArray(new String[0]);
            String[] description = (String[])descriptionList.toArray(new String[0]);

            // The parent argument is not used; the dialog's parent window comes from
            // Components.getParentWindow.
            String returnValue = FileSelection.selectWriteFile(name, Components.getParentWindow(null), null, extension, description);

            return returnValue;
        } catch (Exception e) {
            Message.printError("MergeDataSetsSidePanel", e, "Error while selecting target dataset file");
            return null;
        }
    }

    /**
     * Similar to rest of application. Called in a thread.
     */
    protected void go() {
        try {
            // Get the client.
            final I_OrbitClient targetClient = OrbitClientFactory.create();
            targetClient.open();
            final I_OrbitClient sourceClient = OrbitClientFactory.create();
            sourceClient.open();
            String targetfilename = selectTargetFile("output.ovf", null);
            if (targetfilename != null) {

                // Creates the file if it is absent; an existing file is left as it is, and
                // openDataSet then works on that path.
                new File(targetfilename).createNewFile();

                I_DataSet ds = targetClient.openDataSet(targetfilename);

                // Start the target with no models and an empty legend.
                ds.setModels(new Model[]{}, false);
                Legend legend = Legend.create();
                ds.setLegend(legend);

                String source1 = source1Field.getText();
                String source2 = source2Field.getText();

                // Source 1 always uses mode 10, so its models are all added as they are. Source 2
                // is then merged with mergeMode against them. For example, with mode 20 source 2
                // models are matched by exact attributes against source 1's models.
                DataSetMerge.merge(10, sourceClient, source1, ds);
                DataSetMerge.merge(mergeMode, sourceClient, source2, ds);
                // The merged legend is written to a separate file whose path
                // Files.replaceExtension derives from the target name with the olg extension. The
                // dataset is saved after that.
                LegendStore.writeLegend(Files.replaceExtension(targetfilename, "olg"), "Merged Legend File", ds
                        .getLegend(), false);
                ds.save();
            }
        } catch (Exception e) {
            // Every exception from the merge is handled here, which logs it and shows its message
            // in a dialog.
            Message.printError("MergeDataSetsSidePanel", e, "Exception while merging.");
            MessageDialog.showErrorDialog(null, e.getMessage());
        }
    }

    /**
     * Returns the panel built in the constructor, which is the whole user interface of this tool.
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Empty implementation of the <code> KeyListener </code> interface.
     *
     * @param e the key pressed event <code> KeyEvent </code>
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * After a key is released on a source text field, the update enabled method is called .
     *
     * @param e the key released event <code> KeyEvent </code>
     */
    public void keyReleased(KeyEvent e) {
        // Key releases from other components are ignored; only the two source fields affect which
        // controls are enabled.
        if (e.getSource() == source1Field || e.getSource() == source2Field) {
            updateEnabled(true);
        }
    }

    /**
     * Empty implementation of the <code> KeyListener </code> interface.
     *
     * @param e the key typed event <code> KeyEvent </code>
     */
    public void keyTyped(KeyEvent e) {
    }

}
