/*
 * Wizard step where the user picks an inventory theme from a combo box and deletes the map objects
 * currently selected in that theme's dataset. On activation the combo is refilled and, if
 * possible, preselected from the active dataset. The step listens to the shared selected-object
 * list from its activation until it is deactivated, cancelled or stopped, and enables the Delete
 * button only while the selection holds objects of the current dataset. Pressing Delete resolves
 * the dataset and model definition, asks for confirmation for more than one object, and removes
 * the objects through the client. On success it marks the step completed and clears the selection.
 * A status label reports the outcome.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.I_InventoryItemWizard;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;


public final class DeleteStep extends AbstractWizardStep implements ObjectListListener, I_WizardStep2, ActionListener
{

    /**
     * Set while activatedStep refills the combo model, because those adds and removes fire action
     * events that actionPerformed must ignore.
     */
    private boolean updating;

    private InventorySuiteClient client;

    private I_InventoryItemWizard wizard;


    private JComboBox themeComboBox;

    private DefaultComboBoxModel comboBoxModel;

    private JButton deleteButton;

    /**
     * Captured once in the constructor and read by hasSelectedObjects; the delete handler fetches
     * the list again from the client manager.
     */
    private ObjectList selectedObjectList;


    /**
     * Either CHOOSE_THEME or the theme found for the combo's current description.
     */
    private String theme;

    /**
     * Only the visible descriptions, loaded once in init and passed to setDataSetList on each
     * theme choice.
     */
    private ArrayList<String> descriptions;

    private JLabel statusLabel;

    /** When set, completing this step lets the wizard finish */
    private boolean finishOnCompletion;

    public void setFinishOnCompletion(boolean finishOnCompletion) {
        this.finishOnCompletion = finishOnCompletion;
    }

    /**
     * When finishOnCompletion is set, each change also tells the wizard whether it may finish,
     * mirroring the completed flag.
     */
    @Override
    public void setCompleted(boolean completed) {
        super.setCompleted(completed);
        if (finishOnCompletion) {
            wizard.getEventManager().fireCanFinish(completed);
        }
    }


    public DeleteStep(InventorySuiteClient client, I_InventoryItemWizard wizard, String name, String description)
    {
        super(wizard, name, description);
        this.client = client;
        this.wizard = wizard;
        selectedObjectList = this.client.getClientManager().getSelectedObjectList();
        init();
    }


    private void init()
    {
        JPanel panel = WizardStyle.stepPanel();

        descriptions = client.removeInvisibleDescriptions(client.getListDescriptions());

        comboBoxModel = new DefaultComboBoxModel();
        themeComboBox = OrbitComponents.createComboBox();
        themeComboBox.setModel(comboBoxModel);
        themeComboBox.addActionListener(this);

        theme = InventorySuiteClient.CHOOSE_THEME;

        // Position values passed to WizardStyle; the delete text, the button and the status label
        // all use 8.
        int y = 5;
        int step = 5;
        String txt;
        String title;


        title = Settings.getLanguage("inventarisatie_suite.step.select.object.text", "Selecteer een thema uit de lijst met thema's.");
        WizardStyle.text(panel, title, y);

        JComponent[] components03 = {themeComboBox};
        WizardStyle.components(panel, components03, step);

        y = 8;
        title = Settings.getLanguage("inventarisatie_suite.step.delete.text", "Selecteer objecten op kaart en druk op de knop hieronder om ze te verwijderen.");
        WizardStyle.text(panel, title, y);

        txt = Settings.getLanguage("inventarisatie_suite.step.delete.button", "Verwijder");
        deleteButton = OrbitComponents.createButton(txt);
        deleteButton.addActionListener(this);

        JButton[] buttons = {deleteButton};
        WizardStyle.buttons(panel, buttons, y);

        y = 8;
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{statusLabel}, y);
        
        JPanel basicComponent = generateBasicComponent();
        WizardStyle.component(basicComponent, panel);
        setComponent(basicComponent);
    }



    @Override
    public final void activatedStep()
    {
        updating = true;
        comboBoxModel.removeAllElements();
        // The first element added to the emptied model becomes its selection, so the combo shows
        // CHOOSE_THEME unless a description is selected below.
        comboBoxModel.addElement(InventorySuiteClient.CHOOSE_THEME);

        for (String description : client.getDescriptions())
        {
            comboBoxModel.addElement(description);
        }
        updating = false;

        String activeDataSetName = client.getClientManager().getActiveDataSetName();

        String description = client.getDescriptionByDataSetName(activeDataSetName);

        // With no active dataset or no matching description, the theme falls back to CHOOSE_THEME
        // and the button stays disabled until the user picks a theme.
        if (activeDataSetName == null || description == null)
        {
            theme = InventorySuiteClient.CHOOSE_THEME;
        }
        else
        {
            try
            {
                // updating is already false here, so JComboBox fires an action event and
                // actionPerformed sets the theme, the object theme and the dataset list for this
                // description.
                themeComboBox.setSelectedItem(description);
                updateDeleteButton();
            }
            catch (Exception e)
            {
                Message.printError("DeleteStep", e, "Error while set Inventory theme");
            }
        }

        client.activatedSelectFunction();
        updateDeleteButton();
        setStatus(2);
    }


    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Picking a real description makes its theme the client's object theme and loads its
        // dataset list. Picking CHOOSE_THEME clears the object theme and object id and disables
        // the button.
        if (event.getSource() == themeComboBox)
        {
            if (updating)
            {
                return;
            }
            
            String description = themeComboBox.getSelectedItem().toString();
            if(description != null && !description.equals(InventorySuiteClient.CHOOSE_THEME))
            {
                theme = client.getThemeByDescription(description);
                client.setObjectTheme(theme);
                updateDeleteButton();

                client.setDataSetList(theme, descriptions);
            }
            else
            {
                theme = InventorySuiteClient.CHOOSE_THEME;
                deleteButton.setEnabled(false);
                client.setObjectTheme(null);
                client.setObjectId(null, true);
            }
        }

        // The lookups below must succeed in turn: selection, dataset name, dataset, model
        // definition, matching objects. The first one that fails ends the click, with a log
        // message for all but an empty selection.
        if (event.getSource() == deleteButton)
        {
            try
            {
                ObjectList selectedObjectList = client.getClientManager().getSelectedObjectList();

                if(selectedObjectList == null || selectedObjectList.size() == 0)
                    return;

                String dataSetName = client.getDataSetName();

                if(dataSetName == null)
                {
                    Message.print("DeleteStep", "No dataset found!");
                    return;
                }

                I_DataSet dataSet = client.getOrbitClient().findDataSet(dataSetName);

                if(dataSet == null)
                {
                    Message.print("DeleteStep", "No dataset with inventory-objects found!");
                    return;
                }

                ModelDefinition modelDefinition = InventorySuiteClient.getModelDefinition(dataSet);

                if(modelDefinition == null)
                {
                    Message.print("DeleteStep", "No model-definition found!");
                    return;
                }


                SpatialInformationObject[] objects = selectedObjectList.getObjects(dataSet, modelDefinition);

                if(objects == null || objects.length == 0)
                {
                    Message.print("DeleteStep", "No inventory-objects found!");
                    return;
                }

                // Only deletes of more than one object ask first; the question ends with the
                // count, such as " (3) ?", and a dialog result of -1 abandons the delete.
                if(objects.length > 1)
                {
                    String txt = Settings.getLanguage("asset_inventory.procedure.remove_items.step.delete.dialog.message.delete_objects", "Do you want to delete multiple objects?") + " (" + objects.length + ") ?";
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");

                    int result = MessageDialog.showQuestionDialog(null, txt, title, 2);
                    if (result == -1)
                    {
                        return;
                    }
                }

                Message.print("DeleteStep", "They are " + objects.length  + " removed.");

                boolean objecten = client.removeObjecten(dataSet, modelDefinition, objects);

                Message.print("DeleteStep", "Remove inventory-objects : " + objecten);


                // On success the step completes and cancelling is disabled. The wizard is told the
                // step index changed, and both the query list and the selection are cleared before
                // the map repaints. A failed removal only shows the failure status.
                if(objecten)
                {
                    setStatus(0);
                    setCompleted(true);

                    wizard.getEventManager().fireCanCancel(false);

                    wizard.getEventManager().fireStepIndexChange();
                    client.getDesktop().getQueryObjectList().clear();
                    selectedObjectList.clear();
                    client.repaintMap();
                }
                else
                {
                    setStatus(1);
                }

            }
            catch(Exception ex)
            {
                // Exceptions from any lookup or from the removal are logged, and the status label
                // is left as it was.
                Message.printError("DeleteStep", ex, "Error bij het verwijderen van objecten op kaart.");
            }

        }
    }


    /**
     * True only when a real theme is chosen and the selection holds at least one object of the
     * current dataset. Three selected objects that all belong to another dataset give an empty
     * listDataSet result and so false.
     */
    private boolean hasSelectedObjects()
    {

        if (selectedObjectList == null || selectedObjectList.size() == 0)
        {
            return false;
        }

        String description = themeComboBox.getSelectedItem().toString();

        if(description == null || description.equals(InventorySuiteClient.CHOOSE_THEME))
            return false;

        String dataSetName = client.getDataSetName();

        if(dataSetName == null)
            return false;
        
        ObjectWrapper[] wrappers = selectedObjectList.listDataSet(dataSetName);
        if(wrappers == null || wrappers.length == 0)
            return false;

        return true;
    }


    /**
     * The step listens to the shared selection only from activation until deactivation, cancel or
     * stop, so selection changes made while other steps are shown leave this button alone. Each
     * ending event also clears the status label.
     */
    @Override
    public final void processEvent(String event, Object data)
    {
        if (event.equals("activatedStep"))
        {
            client.getClientManager().getSelectedObjectList().addListener(this);
        }

        if (event.equals("deactivatedStep"))
        {
            client.getClientManager().getSelectedObjectList().removeListener(this);
            setStatus(2);
        }

        if (event.equals("cancelledWizard"))
        {
            client.getClientManager().getSelectedObjectList().removeListener(this);
            setStatus(2);
        }

        if (event.equals("stoppedWizard"))
        {
            client.getClientManager().getSelectedObjectList().removeListener(this);
            setStatus(2);
        }
    }


    /**
     * The step never blocks moving on; deleting is optional.
     */
    @Override
    public final boolean canProceed()
    {
        return true;
    }


    /**
     * Called by the selection list on each selection change while this step is registered as its
     * listener.
     */
    @Override
    public final void changedObjects(ObjectList list)
    {
        updateDeleteButton();
    }


    @Override
    public final void changedActiveObject(ObjectList list)
    {
    }


    /**
     * Clears the status label whenever the button becomes enabled, so an earlier success or
     * failure message disappears once a new deletable selection exists; while the button is
     * disabled, the message stays.
     */
    private void updateDeleteButton()
    {
        boolean b = hasSelectedObjects();
        if (b == true)
        {
            setStatus(2);
        }
        deleteButton.setEnabled(b);
    }


    // 0 = success, 1 = failure, anything else clears the label
    private void setStatus(int status)
    {
        if (status == 0)
        {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation"));
        }
        else if (status == 1)
        {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
        }
        else
        {
            statusLabel.setText("");
        }
    }

}
