package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.merge.MergeObjects;
import com.torvibex.orbitx.uif.util.merge.MergeParts;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import javax.swing.JDialog;

/**
 * This class represents the function that merges objects which share the same value of a chosen attribute.
 */
public final class GroupBy {

    /**
     * Static helper class; the constructor is private so it is never instantiated.
     */
    private GroupBy() {
    }

    /**
     * Gets the value of the object with the given attribute's name and attribute set.
     *
     * @param dataSet           DataSet which has the model to get the current value.
     * @param modelDefinition   ModelDefinition
     * @param object            ReadOnlyObject
     * @param attributeSetName  Name of the attribute set to get.
     * @param attributeName     Name of the desired attribute to get.
     * @return The first value of the named attribute, or null if there is none.
     * @throws Exception Is thrown when it is not possible to get an attribute value.
     */
    private static Object getFirstNamedAttributeValue(I_DataSet dataSet,
                                                      ModelDefinition modelDefinition,
                                                      SpatialInformationObject object,
                                                      String attributeSetName,
                                                      String attributeName) throws Exception {
        // Only the first of the returned values takes part in the grouping; any further values are
        // ignored.
        Object[] attributeValues = object.getNamedAttributeValues(dataSet, modelDefinition,
                attributeSetName, attributeName);
        // An object with no value for the attribute yields null, and that null is compared like
        // any other value.
        if (attributeValues.length == 0) {
            return null;
        } else {
            return attributeValues[0];
        }
    }

    /**
     * Merges each object into the first earlier, not deleted object with the same attribute value, and marks the
     * merged object as deleted.
     *
     * @param updateList      Instance of the UpdateList.
     * @param attributeSet    Name of the AttributeSet.
     * @param attributeName   Name of the Attribute.
     * @param mergeProperties Whether the parts of the updated objects are merged afterwards.
     * @throws Exception Is thrown when it is not possible to get an attribute value.
     */
    public static void groupBy(UpdateList updateList, String attributeSet, String attributeName, boolean mergeProperties)
            throws Exception {
        // Each object is compared only with earlier objects that are not deleted. So every group
        // collapses into its earliest member. Example: values A, B, A, A give index 2 merged into
        // 0; index 2 is then deleted and skipped, so index 3 also merges into 0.
        for (int i = 0; i < updateList.size(); i++) {
            UpdateObject fUpdate = updateList.get(i);
            Object value = getFirstNamedAttributeValue(fUpdate.getDataSet(), fUpdate.getModelDefinition(),
                    fUpdate.getReadOnlyObject(), attributeSet, attributeName);

            // Compares each pair once, so the cost is quadratic in the list size. The attribute
            // value of every earlier object is read again on each pass.
            for (int j = 0; j < i; j++) {
                UpdateObject sUpdate = updateList.get(j);
                if (!sUpdate.isDeleted()) {
                    Object otherValue = getFirstNamedAttributeValue(
                            sUpdate.getDataSet(), sUpdate.getModelDefinition(), sUpdate.getReadOnlyObject(),
                            attributeSet, attributeName);
                    // Equality means compare() returning 0, not equals().
                    if (AttributeValue.compare(otherValue, value) == 0) {
                        // The read-only state of the later object is merged into the updateable
                        // object of the earlier one. The earlier one is kept and the later one is
                        // dropped.
                        MergeObjects.doMerge(sUpdate.getUpdateableObject(), fUpdate.getReadOnlyObject());
                        sUpdate.setUpdated();
                        fUpdate.setDeleted();
                        // Stop at the first match, so an object is merged into exactly one
                        // survivor.
                        break;
                    }
                }
            }
        }
        // Parts are merged only after all grouping is done, and only for objects that received at
        // least one merge.
        if (mergeProperties) {
            // One MergeParts instance is shared by all surviving objects.
            MergeParts parts = new MergeParts();
            for (int i = 0; i < updateList.size(); i++) {
                UpdateObject fUpdate = updateList.get(i);
                if (fUpdate.isUpdated()) {
                    parts.mergeParts(fUpdate.getUpdateableObject().getSpatialObject());
                }
            }
        }
    }

    /**
     * Asks the user for an attribute and groups the objects of the given model by its value within a transaction.
     *
     * @param dataSetEditor The DataSetEditor.
     * @param preModel      The preModel.
     * @param preModelDef   The preModelDefinition.
     * @param objectList    The objectList.
     * @return true if the grouping was committed, false otherwise.
     * @throws Exception Is thrown when it is not possible to get an attribute value.
     */
    public static boolean groupByDialog(DataSetEditor dataSetEditor, I_DataSet preModel,
                                        ModelDefinition preModelDef, ObjectList objectList)
            throws Exception {

        // Only objects of this data set and model id are grouped. With none, no dialog is shown
        // and nothing changes.
        ObjectWrapper[] wrappers = objectList.listModel(preModel.getDataSetName(), preModelDef.getId());
        if (wrappers.length == 0) {
            return false;
        }

        AttributeSelectionBox pSelectBox = new AttributeSelectionBox(null);
        pSelectBox.setModel(preModel, preModelDef);

        // The dialog is modal, so setVisible(true) blocks until it is closed. The selection is
        // read only after that.
        JDialog dialog = new JDialog(MessageDialog.getDefaultFrame(), "GroupBy attribute selection",
                true);
        dialog.getContentPane().add(pSelectBox.getComponent());
        dialog.pack();
        dialog.setVisible(true);

        AttributeSetDefinition pASD = pSelectBox.getAttributeSetDefinition();
        Message.print("GroupBy", "ASD : " + pASD);

        // If the dialog is closed without choosing both a set and an attribute, false is returned
        // before any transaction exists.
        if (pASD == null) {
            return false;
        }
        AttributeDefinition pAD = pSelectBox.getAttributeDefinition();
        Message.print("GroupBy", "AD : " + pAD);

        if (pAD == null) {
            return false;
        }

        Transaction transaction = new Transaction(dataSetEditor, "GroupBy", wrappers);
        Message.print("GroupBy", "GROUPING");
        // Parts are not merged here (mergeProperties is false). The data changes only when
        // commit() runs.
        groupBy(transaction.getUpdateList(), pASD.getName(), pAD.getName(), false);
        transaction.commit();

        return true;
    }
}
