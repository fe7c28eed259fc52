package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * Describes the result of committing a transaction; some objects might have been erased, and others
 * might have been added.
 */

public final class CommitResult {
   /** Objects added by this transaction. */
   private ObjectWrapper[] newObjects;

   /**
    * Creates a new commit result.
    * 
    * @param newObjects Objects added by this transaction
    */
   CommitResult(final ObjectWrapper[] newObjects) {
      // The array is kept as given, without a copy, so callers share it.
      this.newObjects = newObjects;
   }

   /** <<Get>> Returns the objects added by this transaction. */
   public final ObjectWrapper[] getNewObjects() {
      return this.newObjects;
   }

   /** <<Get>> Returns the number of objects added. */
   public final int getNewObjectCount() {
      // Transaction always passes a non-null array, possibly empty.
      return this.newObjects.length;
   }

   /** <<Get>> Returns an added object. */
   public final ObjectWrapper getNewObject(final int index) {
      return this.newObjects[index];
   }
}
