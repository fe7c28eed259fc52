package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * List of new spatial objects.
 */
public final class NewList {
   /** Transaction containing this list. */
   private Transaction transaction;

   /** List of new objects. */
   private ArrayList<NewObject> newObjects;

   /** TRUE only when this list is closed. */
   private boolean closed;

   /**
    * Creates a new list of new objects.
    * 
    * @param transaction Transaction containing this list
    */
   public NewList(final Transaction transaction) {
      // Rejecting null means getTransaction() returns non-null for as long as the list is open.
      if (transaction == null) {
         throw new IllegalArgumentException("NewList : Transaction is null");
      }
      this.transaction = transaction;
      this.newObjects = new ArrayList<NewObject>();
   }

   /** Closes and cleans up this new list. */
   public final void close() {
      // First close all objects in the list
      this.closed = true;
      if (this.newObjects != null) {
         // The loop works on a snapshot array, so closing the objects does not iterate the live
         // list.
         final NewObject[] objects = this.newObjects.toArray(new NewObject[0]);
         for (int i = 0; i < objects.length; i++) {
            objects[i].close();
         }
      }

      // Drop reference to the transaction (allows garbage collection)
      this.transaction = null;
      // After close, every accessor throws through checkNotClosed before it reaches this null
      // field.
      this.newObjects = null;
   }

   /** <<Get>> Returns TRUE if this list has been closed. */
   public final boolean isClosed() {
      return this.closed;
   }

   /** Checks if this list has been closed. */
   private void checkNotClosed() throws RuntimeException {
      if (this.closed) {
         throw new RuntimeException("NewList : This new list has been closed");
      }
   }

   /**
    * <<Get>> Returns the transaction holding this list.
    * 
    * @return Transaction holding this list
    */
   public final Transaction getTransaction() {
      checkNotClosed();
      return this.transaction;
   }

   /**
    * Adds a new object.
    * 
    * @param object Object to add
    */
   public final void add(final NewObject object) {
      checkNotClosed();
      if (object == null) {
         throw new IllegalArgumentException("NewList : New object is null");
      }
      this.newObjects.add(object);
   }

   /**
    * Removes an object.
    * 
    * @param index Index to delete
    */
   public final void remove(final int index) {
      checkNotClosed();
      this.newObjects.remove(index);
   }

   /** Clears this list. */
   public final void clear() {
      checkNotClosed();
      this.newObjects.clear();
   }

   /** <<Get>> Returns the number of new objects in this list. */
   public final int size() {
      checkNotClosed();
      return this.newObjects.size();
   }

   /** <<Get>> Returns an object in the list. */
   public final NewObject get(final int index) {
      checkNotClosed();
      return this.newObjects.get(index);
   }

   /**
    * <<Get>> Returns a copy of the new objects in this list.
    * 
    * @return All the new objects
    */
   public final NewObject[] list() {
      checkNotClosed();
      return this.newObjects.toArray(new NewObject[0]);
   }

   /**
    * Applies a transform to all spatial objects in this list.
    * 
    * @param transform Coordinate transform
    */
   public final void transformSpatialObjects(final CoordinateTransform transform) throws Exception {
      Message.print("NewList", "Applying transform " + transform);
      // size() and get() both check the closed state on each pass. A failure on one object is
      // logged and the loop moves on to the next.
      for (int i = 0; i < size(); i++) {
         try {
            final NewObject object = get(i);
            // Objects without a spatial object are skipped.
            if (object.getObject().getSpatialObject() != null) {
               object.getObject().getSpatialObject().transform(transform, false);
            }
         } catch (final Exception e) {
            Message.printError("NewList", e, "Error while transforming object");
         }
      }
   }

   /** <<Get>> Returns a string describing this new list. */
   @Override
   public final String toString() {
      // The closed check must come first, because size() throws once the list is closed.
      if (this.closed) {
         return "[NewList:closed]";
      } else {
         return "[NewList:size=" + size() + "']";
      }
   }
}
