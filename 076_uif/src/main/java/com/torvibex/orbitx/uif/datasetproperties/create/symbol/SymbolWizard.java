/*
 * Drives a symbol wizard that chains three steps (library choice, parameters and saving) and runs
 * the symbol preparation on the chosen dataset. The constructor builds the steps, records which
 * later steps need earlier ones and fixes their order. start resets the first step, re-enables all
 * three, subscribes to model selection and allows cancelling but not finishing. The chosen dataset
 * and model flow from the library step through modelSelected into the other two steps. The save
 * step calls applyOperation, which passes every step value to SymbolPreparation.prepare and then
 * rerenders the viewport.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.JComponent;

public class SymbolWizard implements ChooseLibraryStep.Listener,I_Wizard {

    private String internalName="SymbolWizard";
    private String userName=Settings.getLanguage("uif.symbolwizard.username", "Dynamic Symbols");
    private WizardEventManager eventManager;
    private WizardStepList stepList;
    private ChooseLibraryStep libraryStep;
    private ChooseParametersStep parametersStep;
    private SaveStep saveStep;
    private DataSetList dataSetList;
    private SymbolPreparation symbolPreparation;
    private ToolAction toolAction;
    private DataSetEditor editor;

    public SymbolWizard(DataSetList dslist,DataSetEditor editor,ToolAction action){
        dataSetList=dslist;
        this.toolAction=action;
        this.editor=editor;
        stepList=new WizardStepList(this);
        libraryStep=new ChooseLibraryStep(this,dataSetList);
        parametersStep=new ChooseParametersStep(this);
        // The save step is built last because it keeps references to the other two steps so that
        // it can lock them later.
        saveStep=new SaveStep(this,action,libraryStep,parametersStep);

        //Create the connectiong between the pages
        parametersStep.addRequiredStep(libraryStep);
        saveStep.addRequiredStep(libraryStep);
        saveStep.addRequiredStep(parametersStep);

        stepList.clear();
        stepList.add(libraryStep);
        stepList.add(parametersStep);
        stepList.add(saveStep);
        
        symbolPreparation=new SymbolPreparation(editor);
    }

    public void start() {
        // Calling getEventManager here also creates the lazily built manager, so the eventManager
        // field used directly below is already set.
        getEventManager().fireStepConfigurationChange();
        libraryStep.clear();

        //Enable the subcontent
        libraryStep.setEnabled(true);
        parametersStep.setEnabled(true);
        saveStep.setEnabled(true);

        // This registration pairs with the removal in stop, which the save step calls when it
        // locks the wizard. After removal, new model choices no longer reach the other steps.
        libraryStep.addModelSelectionListener(this);

        //Disable to finish operation until the user has something to do here
        eventManager.fireCanCancel(true);
        eventManager.fireCanFinish(false);
        stepList.setStepIndex(0);
    }

    public void stop() {
        libraryStep.removeModelSelectionListener(this);
    }

    public void cancel() {
        
    }

    public void finish() {
        
    }

    public void applyOperation(){
        // Any failure while preparing or rendering is logged rather than thrown. The save step has
        // already allowed finishing before it calls this, so finishing stays allowed.
        try {
            Message.print("SymbolWizard", "Executing operation...");
            symbolPreparation.prepare(libraryStep.getSymbolLibrary(),libraryStep.getDataSet(),libraryStep.getModel(),
                    parametersStep.getAttributeSetDefinition(),parametersStep.getMode(),
                    parametersStep.getChoiceAttribute(),parametersStep.getOrientationAttribute(),
                    parametersStep.getSizeAttribute(),parametersStep.getSizeType(),parametersStep.getSizeUnit(),parametersStep.getOrientationUnit());
            //Must ask the viewport to rerender
            editor.getUIManager().getViewportComponent().render();
        } catch (Exception e) {
            Message.printError("SymbolWizard", e, "Error");
        }
    }

    public String getInternalName() {
        return internalName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    public JComponent getComponent() {
        return WizardStyle.wizardPanel(this,false);
    }

    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public WizardEventManager getEventManager() {
        if(eventManager == null) {
            eventManager = new WizardEventManager();
        }
        return eventManager;
    }

    @Override
    public void modelSelected(I_DataSet newDataset, ModelDefinition newModel) {
        parametersStep.setModel(newDataset,newModel);
        saveStep.setModel(newDataset, newModel);
    }

}
