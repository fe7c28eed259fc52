/*
 * Final wizard step that asks the user to save what the symbol operation changed. When it is
 * activated on a local dataset, it picks one of two cards from the parameter step's mode, runs the
 * wizard's operation and may lock the earlier steps. Otherwise it shows a card saying the changes
 * cannot be saved. Its two buttons save either the dataset plus the legend or only the legend, and
 * then allow the wizard to finish. The dataset comes from setModel, which the wizard calls when a
 * model is selected, so setModel must run before activation or a button press for either one to
 * act on it.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SaveStep extends AbstractWizardStep implements ActionListener {

    public static final int SAVE = 1;
    public static final String MODULE = "ChooseLibraryStep";
    
    private String datasetSaveMessage;
    private String legendSaveMessage;
    private I_DataSet dataSet;
    private ModelDefinition model;
    private ToolAction toolAction;
    private SymbolWizard symbolWizard;
    private JButton saveDatasetButton;
    private JButton saveLegendButton;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    public static final int SAVE_AS = 2;
    private ChooseLibraryStep libraryStep;
    private ChooseParametersStep parametersStep;

    public SaveStep(SymbolWizard wizard,ToolAction toolAction,ChooseLibraryStep libraryStep,ChooseParametersStep parametersStep) {
        super(wizard,Settings.getLanguage("uif.symbolwizard.save.username", "Save"),Settings.getLanguage("uif.symbolwizard.save.title", "Save Legend"));
        symbolWizard=wizard;
        this.toolAction=toolAction;
        this.libraryStep=libraryStep;
        this.parametersStep=parametersStep;
        // The components are built last because they read toolAction to create the extra button on
        // the dataset card.
        createWizardComponents();
    }

    public void createWizardComponents(){
        JPanel top;
        // The card panel holds three cards keyed "custom", "auto" and "notlocal", and setMode and
        // activatedStep switch between them by these keys, so the names here and there must match.
        cardLayout=new CardLayout();
        cardPanel=OrbitComponents.createPanel(cardLayout);
        datasetSaveMessage=Settings.getLanguage("uif.symbolwizard.save.datasetandlegend", "This procedure has modified your dataset and legend. Your should save the dataset to assure consitancy.");
        legendSaveMessage=Settings.getLanguage("uif.symbolwizard.save.legend", "This procedure has modified your legend. You should save the legend as default legend to the dataset to ensure proper operation.");
        JPanel saveDatasetLegend=OrbitComponents.createPanel(new VerticalLayout(0,0.0f));
        saveDatasetButton=OrbitComponents.createButton(Settings.getLanguage("uif.symbolwizard.save.dataset.button", "Save Dataset"));
        saveDatasetButton.addActionListener(this);
        WizardStyle.text(saveDatasetLegend, datasetSaveMessage, 5);
        WizardStyle.space(saveDatasetLegend, 50);
        JPanel datasetButtons=OrbitComponents.createPanel(new HorizontalLayout(0,0.5f));
        datasetButtons.add(saveDatasetButton);
        datasetButtons.add(toolAction.createButton(true, false, true));        
        saveDatasetLegend.add(datasetButtons,VerticalLayout.place(0,0.5f));
        JPanel saveLegend=OrbitComponents.createPanel(new VerticalLayout(0,0.0f));
        saveLegendButton=OrbitComponents.createButton(Settings.getLanguage("uif.symbolwizard.save.legend.button", "Save Legend"));
        saveLegendButton.addActionListener(this);
        WizardStyle.text(saveLegend, legendSaveMessage, 5);
        WizardStyle.space(saveLegend, 50);
        saveLegend.add(saveLegendButton,VerticalLayout.place(0,0.5f));
        top=WizardStyle.getPanel();
        WizardStyle.text(top, Settings.getLanguage("uif.symbolwizard.save.notlocal", "Cannot save changes because this is not a local dataset!"), 5);
        cardPanel.add(saveLegend,"custom");
        cardPanel.add(saveDatasetLegend,"auto");
        cardPanel.add(top,"notlocal");
        // The variable top is reused: the not-local card has already been added, so top now holds
        // the step's outer panel, with the description above the card panel.
        top=super.generateBasicComponent();
        WizardStyle.text(top, Settings.getLanguage("uif.symbolwizard.save.description", "Save the dataset"), 5);
        WizardStyle.component(top, cardPanel);
        super.setComponent(top);
    }

    public int getSaveMethod(){
        if(saveDatasetButton.isSelected())
            return SAVE;
        else
            return SAVE_AS;
    }

    /**
     * Mode 20 shows the legend-only card and returns true. Any other mode, such as 10, shows the
     * dataset-and-legend card and returns false, and activatedStep treats false as the signal to
     * lock the wizard.
     */
    public boolean setMode(int mode){
        if(mode==20){
            cardLayout.show(cardPanel, "custom");
            return true;
        }else{
            cardLayout.show(cardPanel, "auto");
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
        // The dataset button saves the dataset first and then writes the legend as the default.
        // The legend button does only the second part. Any exception from either is shown in an
        // error dialog with its message, and finishing is then not enabled by this press.
        if(evt.getSource()==saveDatasetButton){
            dataSet.save();
            // Writes the legend to a file named after the dataset, with the extension replaced by
            // "olg".
            SymbolPreparation.saveLegendAsDefault(dataSet);
            symbolWizard.getEventManager().fireCanFinish(true);
        }else if(evt.getSource()==this.saveLegendButton){
            SymbolPreparation.saveLegendAsDefault(dataSet);
            symbolWizard.getEventManager().fireCanFinish(true);
        }
        } catch (Exception e) {
            MessageDialog.showErrorDialog(Settings.getLanguage("uif.symbolwizard.save.error", "Error while saving dataset or legend.")+" ("+e.getMessage()+")");
        }
    }

    @Override
    public void activatedStep() {
        super.activatedStep();
        // A null or non-local dataset gets the "notlocal" card, and no operation is run.
        if(dataSet!=null && dataSet.isLocal()) {
            Message.print(MODULE, "Completed parameter step...");
            // A false result, meaning any mode except 20, disables the library and parameter
            // steps, refuses cancelling and makes the wizard stop listening for model selections
            // before the operation runs.
            if(!setMode(parametersStep.getMode())){
                //Don't allow the user to go back
                libraryStep.setEnabled(false);
                parametersStep.setEnabled(false);
                symbolWizard.getEventManager().fireCanCancel(false);
                symbolWizard.stop();
            }
            symbolWizard.getEventManager().fireCanFinish(true);
            // The operation runs on each activation, after finishing has been allowed, and reads
            // the current choices from the library and parameter steps.
            symbolWizard.applyOperation();
        }else{
            cardLayout.show(cardPanel, "notlocal");
        }
    }

    /**
     * Stores the dataset that the buttons save and that activatedStep checks for being local.
     */
    public void setModel(I_DataSet ds, ModelDefinition model) {
        dataSet=ds;
        this.model=model;
    }

}
