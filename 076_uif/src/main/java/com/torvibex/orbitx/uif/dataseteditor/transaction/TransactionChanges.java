package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObject;
import com.torvibex.orbitx.uif.dataseteditor.Change;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoableDataSetChange;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.ArrayList;

/**
 * Describes a set of changes to a DataSet.
 */
final class TransactionChanges implements Change {
   /** Dataset editor containing these changes. */
   private DataSetEditor editor;

   /** Description for these changes. */
   private String description;

   /** Changes to the DataSets, with their undo changes. */
   private UndoableDataSetChange[] changes;

   /** Time these changes were entered. */
   private long time;

   /** Object wrappers returned from the most recent undo or redo. */
   private ObjectWrapper[] resultWrappers;

   /**
    * Creates a new set of changes.
    * 
    * @param editor      DataSet editor containing these changes
    * @param description Description for these changes
    * @param changes     Forward changes
    */
   TransactionChanges(final DataSetEditor editor, final String description, final UndoableDataSetChange[] changes) {
      if (editor == null) {
         throw new IllegalArgumentException("TransactionChanges : Dataset editor is null");
      }
      if (description == null) {
         throw new IllegalArgumentException("TransactionChanges : Description is null");
      }
      this.editor = editor;
      this.description = description;
      this.changes = changes;
      // This is the time the changes were built, not the time of any later redo or undo.
      this.time = System.currentTimeMillis();
      this.resultWrappers = new ObjectWrapper[0];
   }

   /**
    * Returns object wrappers returned from the most recent undo/redo operation. Used to create
    * results from the commit method.
    */
   final ObjectWrapper[] getResultWrappers() {
      return this.resultWrappers;
   }

   @Override
   public final String getDescription() {
      return this.description;
   }

   @Override
   public final long getTime() {
      return this.time;
   }

   @Override
   public final boolean changesDataSet(final DataSetEditor editor, final String dataSetName) {
      for (int i = 0; i < this.changes.length; i++) {
         I_DataSet changeDataSet = this.changes[i].getDataSet();
         // Matches by DataSet name only; the editor argument is not used.
         if (changeDataSet.getDataSetName().equals(dataSetName)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Collects references to removed objects.
    * 
    * @param dataSetName    DataSet name
    * @param result         Results of the change
    * @param removedObjects List to add removed objects to
    */
   private static void collectRemovedReferences(final String dataSetName, final DataSetChangeList result,
         final ArrayList<ObjectReference> removedObjects) {
      if (result == null) {
         return;
      }
      for (int i = 0; i < result.size(); i++) {
         final DataSetChange change = result.get(i);
         // Results hold the inverse of each applied change. A RemoveObject here names an object
         // the change added.
         if (change instanceof RemoveObject) {
            final RemoveObject removeChange = (RemoveObject) change;
            removedObjects.add(new ObjectReference(dataSetName, removeChange.getModelId(), removeChange.getObjectId()));
         }
      }
   }

   @Override
   public final void undo(final DataSetEditor editor) throws Exception {
      // Collect objects removed from this change (which adds objects)
      ArrayList<ObjectReference> removedObjects = new ArrayList<ObjectReference>();

      // Change each DataSet corresponding to a change
      for (int i = 0; i < this.changes.length; i++) {
         UndoableDataSetChange sharedChange = this.changes[i];
         DataSetChange[] undoChanges = sharedChange.getUndoChanges();
         // DataSets with no recorded undo are skipped, so undoing them does nothing.
         if (undoChanges != null) {
            I_DataSet dataSet = sharedChange.getDataSet();
            DataSetChangeList result = dataSet.change(new DataSetChangeList(undoChanges), false);

            // Collect objects removed from this change
            collectRemovedReferences(dataSet.getDataSetName(), result, removedObjects);
         }
      }

      // Load object wrappers for created objects
      ObjectReference[] addedObjects = removedObjects.toArray(new ObjectReference[0]);
      // Wrappers are built through this.editor's client, not the editor passed in.
      this.resultWrappers = ObjectWrapper.create(this.editor.getOrbitClient(), addedObjects);
   }

   @Override
   public final void redo(final DataSetEditor editor) throws Exception {
      // Collect objects removed from this change (which adds objects)
      ArrayList<ObjectReference> removedObjects = new ArrayList<ObjectReference>();

      // Change each DataSet
      for (int i = 0; i < this.changes.length; i++) {
         UndoableDataSetChange sharedChange = this.changes[i];
         DataSetChange[] forwardChanges = sharedChange.getChanges();
         I_DataSet dataSet = sharedChange.getDataSet();
         DataSetChangeList result = dataSet.change(new DataSetChangeList(forwardChanges), false);

         // Collect objects removed from this change
         collectRemovedReferences(dataSet.getDataSetName(), result, removedObjects);

         // Set up undo for this change
         if (result.size() == forwardChanges.length) {
            sharedChange.setUndoChanges(result.list());
         }
      }

      // Load object wrappers for created objects
      ObjectReference[] addedObjects = removedObjects.toArray(new ObjectReference[0]);
      this.resultWrappers = ObjectWrapper.create(this.editor.getOrbitClient(), addedObjects);
   }

   /**
    * Nothing to release; the changes hold no resources of their own.
    */
   @Override
   public final void close(final DataSetEditor editor) throws Exception {
      // Do nothing
   }
}
