/*
 * Runs the two clipboard paste actions of the viewport against the dataset system. Both read the
 * clipboard as XML through CopyPaste into a DataSetUnit. paste() imports every object of every
 * copied model into the dataset and model that the group has chosen for new objects, and commits
 * them as one editor transaction. pasteAsNewDataSet() saves the whole unit as a temporary dataset
 * and makes it visible in the dataset list. A clipboard flavor listener re-checks whether XML can
 * be pasted and enables or disables both actions to match; actionPerformed picks the operation by
 * comparing action instances.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectImport;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetSave;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.CopyPaste;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The paste function pastes copied objects
 */
public final class PasteFunction extends AbstractFunction
                                 implements ViewportFunction,
                                            ToolAction.Listener,
                                            FlavorListener {
    /**
     * getName returns this constant, and getDisplayName returns getName, so the same text serves
     * as both the internal name and the display name.
     */
    public static final String NAME = "Paste";
    
    private StandardFunctionGroup group;
    private DataSetList dataSetList;
    private DataSetEditor.Holder dataSetEditorHolder;

    private ToolAction pasteAction;
    private ToolAction pasteAsNewAction;

    public PasteFunction(StandardFunctionGroup group, DataSetList dataSetList, DataSetEditor.Holder dataSetEditorHolder) {
        this.group = group;
        this.dataSetList = dataSetList;
        this.dataSetEditorHolder = dataSetEditorHolder;

        // This object is the listener for both actions, so actionPerformed receives both of them
        // and has to tell them apart by identity.
        pasteAction = ToolActionFactory.create("", "function.paste", this);
        pasteAsNewAction = ToolActionFactory.create("", "function.paste.as.new", this);

        // Only the plain paste action gets a keyboard binding here; the paste-as-new action
        // reaches callers only through getAsNewAction.
        this.group.getManager().getKeyboardManager().add(pasteAction);
        
        // A flavor event fires only when the clipboard changes, so the initial enabled state has
        // to be computed here.
        updateEnabledState();
        // From now on flavorsChanged re-runs updateEnabledState each time the system clipboard's
        // data flavors change.
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);
    }
    
    private void updateEnabledState() {
        // Both actions share one flag: each is enabled exactly when CopyPaste reports XML that can
        // be pasted.
        final boolean b = CopyPaste.canPasteXML();
        pasteAction.setEnabled(b);
        pasteAsNewAction.setEnabled(b);
    }

    /**
     * Get the paste action
     *
     * @return action
     */
    public final ToolAction getAction() {
        return pasteAction;
    }

    /**
     * Get the paste-as-new-dataset action
     *
     * @return action
     */
    public final ToolAction getAsNewAction() {
        return pasteAsNewAction;
    }

    
    /**
     * Get the owning function group
     *
     * @return group
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }


    /**
     * Get the function name (internal)
     *
     * @return function name
     */
    @Override
    public final String getName() {
        return NAME;
    }


    /**
     * Get the display name
     * @return display name
     */
    @Override
    public final String getDisplayName() {
        return getName();
    }


    /**
     * Get the function icon
     * @return icon
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(pasteAction);
    }

    
    @Override
    public final void addToToolBar(JToolBar toolBar) {
    }


    /**
     * Add the function to a popup menu
     * @param menu  parent popup menu
     */
    @Override
    public final void addToPopup(JPopupMenu menu) {
    }
    

    /**
     * Enable or disable the function
     * @param enabled
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // Only the paste action is toggled; the paste-as-new action keeps the state from
        // updateEnabledState, and the next clipboard flavor change overwrites this value for both
        // actions.
        pasteAction.setEnabled(enabled);
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final void close() {
    }
    

    /**
     * Do the paste (insert new objects into the dataset)
     */
    public final void paste() {
        // Any failure outside the commit lands in the outer catch, which only logs it and shows no
        // dialog.
        try {
            final DataSetUnit unit = CopyPaste.pasteXML();
            // A null unit, or a unit with no models, ends the paste silently.
            if (unit == null) {
                return;
            }
            final Model[] models = unit.getModels();
            if (models.length == 0) {
                return;
            }

            // The target comes from the group's current new-object settings, not from the copied
            // data; if either the dataset or the model is unset, the user gets a warning and
            // nothing is imported.
            I_DataSet dataSet = group.getNewObjectDataSet();
            ModelDefinition modelDefinition = group.getNewObjectModel();
            if (dataSet == null || modelDefinition == null) {
                String title = Settings.getLanguage("uif.paste.nomodel.title", "Paste");
                MessageDialog.showWarningDialog(
                        null,
                        Settings.getLanguage(
                            "uif.paste.nomodel.message",
                            "You need to select a model to paste into"
                            ),
                        title);

                return;
            }

            // start a transaction to receive the new objects
            Transaction transaction = new Transaction(
                    dataSetEditorHolder.getDataSetEditor(),
                    "Paste",
                    new ObjectWrapper[0]
                    );

            // import all imported objects
            for (int i = 0; i < models.length; i++) {
                Model model = models[i];
                // Each source object is converted on its own, from its own model definition into
                // the target model definition.
                for (int j = 0; j < model.getObjectCount(); j++) {
                    SpatialInformationObject object = model.getObject(j);
                    
                    // One source object may produce several target objects, or none; a null or
                    // empty result is skipped.
                    SpatialInformationObject[] newObjects = ObjectImport.importObject(
                        unit,
                        model.getDefinition(),
                        object,
                        modelDefinition,
                        dataSet
                        );
                    if (newObjects == null || newObjects.length == 0) {
                        continue;
                    }
                    
                    Message.print("PasteFunction", "Number of objects to paste = "+newObjects.length);

                    // create new wrapper objects
                    for (int k = 0; k < newObjects.length; k++) {
                        SpatialInformationObject newObject = newObjects[k];
                        // Objects without a spatial part are dropped and never reach the
                        // transaction.
                        if (newObject.getSpatialObject() != null) {
                            ObjectWrapper objectWrapper = new ObjectWrapper(
                                dataSet,
                                modelDefinition,
                                newObject
                                );
                            // Objects are only queued as NewObject entries here; nothing reaches
                            // the dataset until commit.
                            transaction.getNewList().add(
                                new NewObject(objectWrapper)
                                );
                        }
                    }
                }
            }
            
            // commit the transaction
            try {
                // Commit is called even when every import was skipped and the new list is empty.
                transaction.commit();
            } catch (Exception e) {
                // A commit failure is shown to the user as an incompatible target model; the
                // dialog title reuses the no-model title key.
                Message.printError("PasteFunction", e, "Error while pasting objects!");
                String title = Settings.getLanguage("uif.paste.nomodel.title", "Paste");
                MessageDialog.showWarningDialog(
                        null,
                        Settings.getLanguage(
                            "uif.paste.invalidmodel.message",
                            "Paste failed because the target model is not compatible with " +
                            "the copied objects."
                            ),
                        title);
            }
        } catch (Exception e) {
            Message.printError("PasteFunction", e, "Error while pasting objects");
        }
    }


    /**
     * Paste the copied objects as a new dataset in the dataset list
     */
    public final void pasteAsNewDataSet() {
        try {
            final DataSetUnit unit = CopyPaste.pasteXML();
            if (unit == null) {
                return;
            }
            final Model[] models = unit.getModels();
            if (models.length == 0) {
                return;
            }

            // The whole unit, with all its models, is saved as a temporary dataset named "New
            // Dataset" through the list's client.
            final I_DataSet newDataSet = DataSetSave.saveTemporary(dataSetList.getClient(), unit, "New Dataset");
            // The list must refresh before find, otherwise the newly saved dataset would not be in
            // it yet.
            dataSetList.update();

            // make the new dataset visible
            DataSetItem copiedItem = dataSetList.find(newDataSet.getDataSetName());
            // If the new dataset is not found by name, it stays hidden and no error is raised.
            if (copiedItem != null) {
                copiedItem.setVisible(true);
            }

        } catch (Exception e) {
            Message.printError("PasteFunction", e, "Error while pasting objects");
        }
    }
    

    /**
     * Perform the paste actions
     *
     * @param action
     */
    public final void actionPerformed(ToolAction action) {
        // The two checks are independent ifs; an action instance can match at most one of them.
        if (action == pasteAction) {
            paste();
        }
        
        if (action == pasteAsNewAction) {
            pasteAsNewDataSet();
        }
    }

    @Override
    public final void flavorsChanged(FlavorEvent e) {
        // Keeps both actions' enabled state in step with the clipboard contents.
        updateEnabledState();
    }
}
