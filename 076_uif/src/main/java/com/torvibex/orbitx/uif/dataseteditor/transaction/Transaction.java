package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.AddObject;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObject;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoableDataSetChange;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A set of changes to a DataSet.
 */
public final class Transaction {
   /** Dataset editor containing this transaction. */
   private DataSetEditor editor;

   /** Transaction description, to describe changes, eg "Modified Attributes". */
   private String description;

   /** List of updated objects. */
   private UpdateList updateList;

   /** List of new objects. */
   private NewList newList;

   /** Set to TRUE only when this transaction is closed. */
   private boolean closed;

   /**
    * Creates a new transaction.
    * 
    * @param editor      Dataset editor using this transaction
    * @param description Description for this transaction
    * @param selected    Initial selected objects to edit
    * @throws Exception On client errors
    */
   public Transaction(final DataSetEditor editor, final String description, final ObjectWrapper[] selected)
         throws Exception {
      if (editor == null) {
         throw new IllegalArgumentException("Transaction : Dataset editor is null");
      }
      if (description == null) {
         throw new IllegalArgumentException("Transaction : Description is null");
      }
      this.editor = editor;
      this.description = description;

      // Create update list to track updated, deleted objects
      this.updateList = new UpdateList(this, UpdateObject.wrapAll(selected));

      // Create new object list
      this.newList = new NewList(this);
   }

   /**
    * Creates a new transaction with selected objects.
    * 
    * @param editor      Dataset editor using this transaction
    * @param description Description for this transaction
    * @throws Exception On client errors
    */
   public Transaction(final DataSetEditor editor, final String description) throws Exception {
      // Defaults to the editor's current selection at construction time.
      this(editor, description, editor.getSelectedObjects().list());
   }

   /** <<Get>> Returns the dataset editor used by this transaction. */
   public final DataSetEditor getDataSetEditor() {
      return this.editor;
   }

   /** <<Get>> Returns a human readable description for this transaction. */
   public final String getDescription() {
      return this.description;
   }

   /** Checks if this transaction has been closed. */
   private void checkNotClosed() throws RuntimeException {
      if (this.closed) {
         throw new RuntimeException("Transaction : This transaction has been closed");
      }
   }

   /**
    * <<Get>> Returns a list of updated, deleted objects.
    * 
    * @return List of updated, deleted objects.
    */
   public final UpdateList getUpdateList() {
      checkNotClosed();
      return this.updateList;
   }

   /**
    * <<Get>> Returns a list of new object.
    * 
    * @return List of new objects.
    */
   public final NewList getNewList() {
      checkNotClosed();
      return this.newList;
   }

   /** <<Get>> Returns TRUE when this transaction has changes to submit. */
   public final boolean hasChanges() {
      // Reads the lists directly without a closed check, so it is only valid before commit() or
      // cancel().
      if (this.newList.size() > 0 || this.updateList.hasUpdates() || this.updateList.hasDeletes()) {
         return true;
      } else {
         return false;
      }
   }

   /** Returns the change list for a DataSet in the specified hash map, creating it if missing. */
   private static ArrayList<DataSetChange> getOrCreateChangeList(HashMap<String, ArrayList<DataSetChange>> changeMap,
         String dataSetName) {
      // Load the change list for this DataSet
      ArrayList<DataSetChange> changeList = changeMap.get(dataSetName);
      // Each DataSet gets its own change list, created the first time its name is seen.
      if (changeList == null) {
         // Create change list for this DataSet
         changeList = new ArrayList<DataSetChange>();
         changeMap.put(dataSetName, changeList);
      }
      return changeList;
   }

   /**
    * Commits the changes in this transaction and reports the result.
    * 
    * @return Result of committing the changes; may be empty and not null
    * @throws Exception On client errors
    */
   public final CommitResult commit() throws Exception {
      // If anything before cancel() throws, such as redo, the transaction stays open.
      checkNotClosed();

      // Create a map of DataSet name->[list of DataSetChange]
      HashMap<String, ArrayList<DataSetChange>> changeMap = new HashMap<String, ArrayList<DataSetChange>>();

      int changeCount = 0;

      // Add all new objects to the map
      for (int i = 0; i < this.newList.size(); i++) {
         // New objects are added before updates and removals, so within a DataSet the adds come
         // first.
         final NewObject newObject = this.newList.get(i);
         final ArrayList<DataSetChange> changeList = getOrCreateChangeList(changeMap, newObject.getDataSetName());
         changeList.add(new AddObject(newObject.getModelId(), newObject.getObject()));
         changeCount++;
      }

      // Detect changes to updated objects
      for (int i = 0; i < this.updateList.size(); i++) {
         final UpdateObject updateObject = this.updateList.get(i);
         // Detect changes
         if (updateObject.isUpdated() || updateObject.isDeleted()) {
            // A change list is created only for objects that were actually updated or deleted.
            final ArrayList<DataSetChange> changeList = getOrCreateChangeList(changeMap, updateObject.getDataSetName());

            // Check if updated or deleted
            if (updateObject.isDeleted()) {
               // Deleting an object
               changeList.add(new RemoveObject(updateObject.getModelId(), updateObject.getObjectId()));
               // Deletion takes priority; a deleted object that was also updated is only removed.
               changeCount++;
            } else {
               // Updating an object
               final DataSetChange change = ChangeDetection.createChange(updateObject);
               // A null change is skipped and not counted.
               if (change != null) {
                  changeList.add(change);
                  changeCount++;
               }
            }
         }
      }

      // Create transaction changes, prepare for submit
      String[] dataSetNames = changeMap.keySet().toArray(new String[0]);
      // One undoable change per DataSet. The order follows HashMap iteration, which is
      // unspecified.
      UndoableDataSetChange[] undoChanges = new UndoableDataSetChange[dataSetNames.length];
      for (int i = 0; i < dataSetNames.length; i++) {
         final String dataSetName = dataSetNames[i];
         final I_DataSet dataSet = this.editor.getOrbitClient().findDataSet(dataSetName);
         final ArrayList<DataSetChange> changeList = changeMap.get(dataSetName);
         undoChanges[i] = new UndoableDataSetChange(dataSet, changeList.toArray(new DataSetChange[0]));
      }

      // Create undoable change list
      TransactionChanges transactionChanges = new TransactionChanges(this.editor, this.description, undoChanges);
      // The result is empty when there is nothing to apply.
      ObjectWrapper[] committedObjects = new ObjectWrapper[0];

      // Perform the changes
      if (undoChanges.length > 0) {
         // Applying change to the dataset
         Message.print("Transaction", "Applying " + changeCount + " object changes");
         // Applying the forward changes is done by the same redo that the undo manager replays
         // later.
         transactionChanges.redo(this.editor);
         committedObjects = transactionChanges.getResultWrappers();

         // Check if any changes were persisted
         boolean changesSaved = false;
         for (int i = 0; i < undoChanges.length; i++) {
            final UndoableDataSetChange undoChange = undoChanges[i];
            // The changes are registered for undo only if at least one DataSet recorded undo
            // changes during redo.
            if (undoChange.getUndoChanges() != null) {
               changesSaved = true;
            }
         }

         // Persist changes to the undo manager
         if (changesSaved) {
            this.editor.getUndoManager().add(transactionChanges);
         }
      }

      // Copy editor
      DataSetEditor originalEditor = this.editor;

      // Close and clear
      cancel();

      // Make editor reset alignment, etc.
      originalEditor.getUIManager().getViewport().invalidate();
      // originalEditor was captured earlier because cancel() has already set this.editor to null.
      originalEditor.getUIManager().resetHandleBoxes();
      originalEditor.getUIManager().getViewportComponent().getComponent().repaint();

      // These are the objects referenced by RemoveObject entries in the redo results, that is, the
      // objects this commit added.
      return new CommitResult(committedObjects);
   }

   /** Closes this current transaction, marks this transaction as cancelled. */
   public final void cancel() throws Exception {
      // Null checks make a repeated cancel a no-op. After this call all getters that check the
      // closed state throw.
      this.closed = true;
      if (this.updateList != null) {
         this.updateList.close();
      }
      this.updateList = null;
      if (this.newList != null) {
         this.newList.close();
      }
      this.newList = null;
      this.editor = null;
      this.description = null;
   }

   /** <<Get>> Returns a string describing this transaction. */
   @Override
   public final String toString() {
      if (this.closed) {
         return "[Transaction:closed]";
      } else {
         return "[Transaction:" + "description='" + this.description + "']";
      }
   }
}
