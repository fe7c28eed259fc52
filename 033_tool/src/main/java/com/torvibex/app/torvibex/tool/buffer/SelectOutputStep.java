/*
 * Wizard step that chooses where the buffer result goes: a new fence, the annotations (optionally
 * replaced) or a new dataset (optionally copying source attributes). Other code pushes state in
 * through setAccessible or bufferReady, multipleRingsSet, setSource and setMerge. These may arrive
 * before getComponent builds the controls, so allowed states are kept in fields and applied when
 * the controls are created. Radio and check box events adjust sub-panels and end in refreshOutput,
 * which recomputes the mode and completion, informs listeners and the wizard. The execute button
 * asks every listener to run the output.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectOutputStep implements I_WizardStep, ActionListener {
    private final String className = "SelectOutputStep";

    //Interface implementation
    private int outputMode = OUTPUT_NOTSET;
    public static final int OUTPUT_FENCE = 1;
    public static final int OUTPUT_ANNOTATION = 2;
    public static final int OUTPUT_DATASET = 3;
    public static final int OUTPUT_NOTSET = 4;

    /**
     * Gates the step; refreshOutput reports OUTPUT_NOTSET while false. activatedStep forces it
     * true.
     */
    private boolean accessible = false;
    private boolean completed = false;

    //Content strings
    private String userName = Settings.getLanguage("uif.bufferwizard.output.username", "Output");
    private String title = Settings.getLanguage("uif.bufferwizard.output.title", "Output Buffer");
    private String description = Settings.getLanguage("uif.bufferwizard.output.description", "Output Buffer");

    //Components
    private JPanel mainPanel;
    private ButtonGroup buttonGroup;
    //Fence output
    private JRadioButton fenceRadio;
    //Dataset output
    private JPanel datasetPanel;
    private JRadioButton datasetRadio;
    private JCheckBox copyCheckBox;
    //Annotation output
    private JPanel annotationPanel;
    private JRadioButton annotationRadio;
    private JCheckBox clearAnnotationsCheck;
    //Execute button
    private JButton executeButton;

    private I_Wizard wizard;

    //Property attributes
    private boolean copyAttributesEnabled = true;
    /**
     * Cleared by multipleRingsSet when multiple rings are chosen; getComponent applies it to the
     * fence radio if it is called later.
     */
    private boolean fenceEnabled = true;

    //Other
    private ArrayList<Listener> listeners;


    public SelectOutputStep(I_Wizard wizard) {
        this.wizard = wizard;
    }

    /**
     * The list is created on first add, so refreshOutput and the execute action need at least one
     * prior add.
     */
    public void addListener(Listener l) {
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    private void refreshOutput() {
        // Checked in the order dataset, annotation, fence, and a selected but disabled radio is
        // skipped. For example, the fence radio disabled by multipleRingsSet yields OUTPUT_NOTSET.
        if (accessible && datasetRadio != null) {
            if (datasetRadio.isSelected() && datasetRadio.isEnabled()) {
                outputMode = OUTPUT_DATASET;
            } else if (annotationRadio.isSelected() && annotationRadio.isEnabled()) {
                outputMode = OUTPUT_ANNOTATION;
            } else if (fenceRadio.isSelected() && fenceRadio.isEnabled()) {
                outputMode = OUTPUT_FENCE;
            } else {
                outputMode = OUTPUT_NOTSET;
            }
        } else {
            outputMode = OUTPUT_NOTSET;
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).outputSet(outputMode);
        }
        // Completion is set after listeners are told, so a listener reading isCompleted inside
        // outputSet sees the previous value.
        completed = (outputMode != OUTPUT_NOTSET);
        wizard.getEventManager().fireStepStatesChange();
    }

    //Interface functions
    public void setAccessible(boolean on) {
        this.accessible = on;
        refreshOutput();
    }

    public void bufferReady(boolean on) {
        // Buffer readiness maps directly onto accessibility and triggers a refresh.
        setAccessible(on);
    }

    public void multipleRingsSet(boolean rings) {
        // Only the radio's enablement changes here; the mode stays as it was until the next
        // refreshOutput.
        fenceEnabled = !rings;
        if (fenceRadio != null) {
            fenceRadio.setEnabled(fenceEnabled);
        }
    }

    /**
     * Source type, attribute presence and merge flag are kept so that either setter can recompute
     * the copy option from both inputs.
     */
    private int sourceType;
    private boolean hasAttributes;
    private boolean merge;

    public void setSource(int sourceType, boolean hasAttributes) {
        this.sourceType = sourceType;
        this.hasAttributes = hasAttributes;
        updateCopyEnabled();
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
        updateCopyEnabled();
    }

    private void updateCopyEnabled() {
        // Merging always blocks copying. Otherwise type 3 allows it only with attributes, type 4
        // always does and others never do; setSource(3, false) with merge off gives false.
        if (!merge) {
            if (sourceType == 3) {
                copyAttributesEnabled = hasAttributes;
            } else if (sourceType == 4) {
                copyAttributesEnabled = true;
            } else {
                copyAttributesEnabled = false;
            }
        } else {
            copyAttributesEnabled = false;
        }
        // Before the panel exists, only the field is updated and getComponent applies it later.
        if (copyCheckBox != null) {
            copyCheckBox.setEnabled(copyAttributesEnabled);
        }
    }

    public boolean getCopyAttributes() {
        // A tick left in place after the box was disabled, for example after merge was chosen,
        // still yields false.
        if (copyCheckBox.isSelected() && copyCheckBox.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getClearPriorAnnotations() {
        return clearAnnotationsCheck.isSelected();
    }

    //ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == executeButton) {
            // Each listener's doOutput is called before the shared refresh below.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).doOutput();
            }
        } else if (e.getSource() == fenceRadio) {
            //Disable
            BufferWizard.setPanelEnabled(datasetPanel, false);
            BufferWizard.setPanelEnabled(annotationPanel, false);
            executeButton.setSelected(true);

        } else if (e.getSource() == annotationRadio) {
            //Disable dataset
            BufferWizard.setPanelEnabled(datasetPanel, false);
            BufferWizard.setPanelEnabled(annotationPanel, true);
            executeButton.setSelected(true);
        } else if (e.getSource() == datasetRadio) {
            //Enables dataset
            BufferWizard.setPanelEnabled(datasetPanel, true);
            BufferWizard.setPanelEnabled(annotationPanel, false);
            // Re-applies the allowed copy state after the dataset panel is enabled.
            copyCheckBox.setEnabled(copyAttributesEnabled);
            executeButton.setSelected(true);
        } else if (e.getSource() == clearAnnotationsCheck) {
            if (!annotationRadio.isSelected()) {
                // Ticking the replace option selects annotation output; doClick fires this method
                // again for the radio, which enables that panel.
                annotationRadio.doClick();
            }
        } else if (e.getSource() == copyCheckBox) {
            if (!datasetRadio.isSelected()) {
                // Ticking copy selects dataset output the same way, through a nested
                // actionPerformed for datasetRadio.
                datasetRadio.doClick();
            }
        }
        refreshOutput();
    }

    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    public JComponent getComponent() {
        // Built on the first call and cached; the getters for the check boxes need this to have
        // run.
        if (mainPanel == null) {
            mainPanel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(mainPanel);
            WizardStyle.stepTitle(mainPanel, title);
            WizardStyle.text(mainPanel, description, 5);

            //Add fence option

            fenceRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.output.fence.radio", "New Fence"));
            fenceRadio.addActionListener(this);

            //*******************
            //Create button group
            //*******************
            buttonGroup = new ButtonGroup();
            // All three output radios share one group, so refreshOutput sees at most one selected.
            buttonGroup.add(fenceRadio);

            //-- Create annotation panel
            annotationRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.output.annotation.radio", "Add to Annotations"));
            annotationRadio.addActionListener(this);
            buttonGroup.add(annotationRadio);


            clearAnnotationsCheck = OrbitComponents.createCheckBox(Settings.getLanguage("uif.bufferwizard.output.annotation.clear.checkbox", "Replace Annotations"));
            clearAnnotationsCheck.addActionListener(this);

            annotationPanel = WizardStyle.getPanel();
            WizardStyle.addIndentation(annotationPanel, 1);
            WizardStyle.component(annotationPanel, clearAnnotationsCheck);

            //Create dataset panel
            datasetRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.output.dataset.radio", "Add as new Dataset"));
            datasetRadio.addActionListener(this);
            buttonGroup.add(datasetRadio);

            copyCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.bufferwizard.output.dataset.copy.checkbox", "Copy source object Attributes & Definitions"));
            copyCheckBox.addActionListener(this);
            copyCheckBox.setEnabled(copyAttributesEnabled);
            datasetPanel = WizardStyle.getPanel();
            WizardStyle.addIndentation(datasetPanel, 1);
            WizardStyle.component(datasetPanel, copyCheckBox);

            //---
            executeButton = OrbitComponents.createButton(Settings.getLanguage("uif.bufferwizard.output.execute", "Execute"));
            executeButton.addActionListener(this);
            // Starts disabled here, before the whole generator panel is enabled below.
            executeButton.setEnabled(false);

            JPanel generator = OrbitComponents.createPanel(new VerticalLayout(3, 0f));
            generator.add(fenceRadio);
            generator.add(annotationRadio);
            generator.add(annotationPanel);
            generator.add(datasetRadio);
            generator.add(datasetPanel);
            generator.add(executeButton, VerticalLayout.place(20, 0.5f));
            WizardStyle.component(mainPanel, generator);

            Components.setEnabled(generator, true);

            // Runs after the whole generator panel is enabled, so the fence and copy options keep
            // their allowed state.
            fenceRadio.setEnabled(fenceEnabled);
            copyCheckBox.setEnabled(copyAttributesEnabled);
        }
        return mainPanel;
    }

    public JComponent getHelpComponent() {
        return null;
    }

    public boolean isEnabled() {
        // Enablement of the step is the same flag that refreshOutput uses to gate the mode.
        return accessible;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void activatedStep() {
        // Activation marks the step accessible even after an earlier setAccessible(false).
        accessible = true;
        refreshOutput();
    }

    /**
     * outputSet receives one of the OUTPUT_ constants after each refresh; doOutput is called when
     * the execute button is pressed.
     */
    public interface Listener {
        public void outputSet(int mode);

        public void doOutput();
    }
}
