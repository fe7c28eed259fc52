package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * Describes a new object created by a transaction.
 */
public final class NewObject {
   /** Wrapped object. */
   private ObjectWrapper wrapper;

   /** TRUE only when this object is closed. */
   private boolean closed;

   /**
    * Creates a new object.
    * 
    * @param wrapper New object
    */
   public NewObject(final ObjectWrapper wrapper) {
      // A null wrapper is rejected, so every accessor can dereference it while the object is open.
      if (wrapper == null) {
         throw new IllegalArgumentException("NewObject : Object is null");
      }
      this.wrapper = wrapper;
   }

   /**
    * Creates a new object.
    * 
    * @param transaction Transaction containing this object (to load DataSet objects)
    * @param object      New object
    * @throws Exception On client errors
    */
   public NewObject(final Transaction transaction, final ObjectHolder object) throws Exception {
      // The wrapper is built through the client of the transaction's editor. A null result is
      // rejected by the other constructor.
      this(ObjectWrapper.fromHolder2(transaction.getDataSetEditor().getOrbitClient(), object));
   }

   /** Closes and cleans up this new object. */
   public final void close() {
      this.closed = true;
      // The wrapper is dropped; accessors throw after close instead of failing on null. Calling
      // close again is harmless.
      this.wrapper = null;
   }

   /** <<Get>> Returns TRUE if this object has been closed. */
   public final boolean isClosed() {
      return this.closed;
   }

   /** Checks if this object has been closed. */
   private void checkNotClosed() throws RuntimeException {
      if (this.closed) {
         throw new RuntimeException("NewObject : This new object has been closed");
      }
   }

   /**
    * <<Get>> Returns the wrapped object.
    * 
    * @return Wrapped object
    */
   public final ObjectWrapper getWrapper() {
      checkNotClosed();
      return this.wrapper;
   }

   /**
    * <<Get>> Returns the DataSet in this object.
    * 
    * @return DataSet
    */
   public final I_DataSet getDataSet() {
      checkNotClosed();
      return this.wrapper.getDataSet();
   }

   /**
    * <<Get>> Returns the DataSet name for this object.
    * 
    * @return DataSet name
    */
   public final String getDataSetName() {
      checkNotClosed();
      return this.wrapper.getDataSetName();
   }

   /**
    * <<Get>> Returns the ModelDefinition for this object.
    * 
    * @return ModelDefinition
    */
   public final ModelDefinition getModelDefinition() {
      checkNotClosed();
      return this.wrapper.getModelDefinition();
   }

   /**
    * <<Get>> Returns the ModelId for this object.
    * 
    * @return ModelId
    */
   public final long getModelId() {
      checkNotClosed();
      return this.wrapper.getModelId();
   }

   /**
    * <<Get>> Returns the new object.
    * 
    * @return New object
    */
   public final SpatialInformationObject getObject() {
      checkNotClosed();
      return this.wrapper.getObject();
   }
}
