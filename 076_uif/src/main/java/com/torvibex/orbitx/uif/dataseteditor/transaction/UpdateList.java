package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class allows to create a collection of UpdateObject
 * that can be scanned and updated easily.
 */
public final class UpdateList {

	/** Transaction */
	private Transaction transaction;
	
	/** Objects to update */
	private UpdateObject[] objects;
	
	/** True if the list is closed */
	private boolean closed;
	
	/**
	 * Constructor
	 * @param transaction Transaction
	 * @param objects Array of UpdateObject
	 * @throws IllegalArgumentException if any argument is null
	 * @throws IllegalArgumentException if any objects has been duplicated
	 */
	public UpdateList(final Transaction transaction,
			final UpdateObject[] objects) {
		
		// The reference checks further down call getReference on every entry, so null entries are
		// rejected before them.
		if (transaction == null) {
			throw new IllegalArgumentException("UpdateList : Transaction is null");
		}
		if (objects == null) {
			throw new IllegalArgumentException("UpdateList : Objects are null");
		}
		
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				throw new IllegalArgumentException(
						"UpdateList : Object " + i + " is null");
			}
		}		
		
		// Check that there is no duplicates
		
		{
			// References are compared pairwise with same(), not through a hash set, so the cost
			// grows with the square of the length. For example, 100 objects need up to 4950
			// comparisons.
			final ArrayList list = new ArrayList(objects.length);
			for (int i = 0; i < objects.length; i++) {
				// getReference builds a new reference from the dataset name, model id and object
				// id, so duplicates are found by those values, not by instance.
				final ObjectReference addedReference = objects[i].getReference();
				for (int j = 0; j < list.size(); j++) {
					if (((ObjectReference)list.get(j)).same(addedReference)) {
						throw new IllegalArgumentException(
								"UpdateList : Duplicate object " + addedReference);
					}
				}
				list.add(addedReference);
			}
		}
		
		this.transaction = transaction;
		this.objects = objects;
	}
	
	
	/**
	 * Close this list
	 */
	public final void close() {
		closed = true;
		// objects is already null after an earlier close, so a second close only resets the
		// fields.
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				// The held UpdateObjects are closed too, so they throw when used through any other
				// holder.
				objects[i].close();
			}
		}
		transaction = null;
		objects = null;
	}
		
	
	/**
	 * Check whether or not this collection is closed
	 * @return
	 */
	public final boolean isClosed() {
		return closed;
	}
	
	
	/**
	 * Check if this class is unclosed, raise an exception otherwise
	 * @throws RuntimeException
	 */
	private void checkNotClosed() throws RuntimeException {
		if (closed) {
			throw new RuntimeException(
					"UpdateList : This update list has been closed");
		}
	}
	
	
	/**
	 * Return the parent transaction
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final Transaction getTransaction() {
		checkNotClosed();
		return transaction;
	}
	
	
	/**
	 * Return the number of objects of this list
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final int size () {
		checkNotClosed();
		return objects.length;
	}
	
	
	/**
	 * Return a indexed object of this list
	 * @param index Index of the object
	 * @return
	 * @throws RuntimeException if this list is closed
	 * @throws IndexOutOfBoundsException
	 */
	public final UpdateObject get(final int index) {
		checkNotClosed();
		return objects[index];
	}
	
	
	/**
	 * Return all objects of this list
	 * @return
	 * @throws RuntimeException if this list is closed
	 */
	public final UpdateObject[] list() {
		checkNotClosed();
		// The internal array itself is returned, so writes into it change this list.
		return objects;
	}
	
	
	/**
	 * Add objects to this list
	 * @param add Array of UpdateObject
	 * @throws RuntimeException if this class is closed
	 */
	public final void add(final UpdateObject[] add) {
		checkNotClosed();
		final UpdateObject[] original = objects;
				
		// A new array is built, so an array taken earlier from list() keeps the old contents.
		objects = new UpdateObject[original.length + add.length];
		System.arraycopy(original, 0, objects, 0, original.length);
		System.arraycopy(add, 0, objects, original.length, add.length);
	}
	
	
	/**
	 * Apply a transformation on all spatial objects of this list
	 * @throws Exception
	 */
	public final void transformSpatialObjects(
			final CoordinateTransform transform) throws Exception {
		
		Message.print("UpdateList", "Applying transform " + transform);
		
		// Each object is handled on its own. A failure is logged and the loop goes on, so the
		// method can return normally with some objects left untransformed.
		for (int i = 0; i < size(); i++) {
			try {
				final UpdateObject updateObject = get(i);
				if (updateObject.getUpdateableObject().getSpatialObject() != null) {
					// getUpdateableObject creates the copy on demand, so the transform changes the
					// copy and leaves the read-only object untouched.
					updateObject.getUpdateableObject().getSpatialObject().transform(
							transform, false);
					// Only objects whose transform returned are flagged, so a failed one does not
					// count as an update.
					updateObject.setUpdated();
				}
			}
			catch (final Exception e) {
				Message.printError("UpdateList", e, "Error while transforming object");
			}
		}
	}
	
	
	/**
	 * Check if this list has updates to store
	 * @return
	 */
	public final boolean hasUpdates() {
		for (int i = 0; i < size(); i++) {
			if (get(i).isUpdated()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Check if this list has objects to delete
	 * @return
	 */
	public final boolean hasDeletes() {
		for (int i = 0; i < size(); i++) {
			if (get(i).isDeleted()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Check whether or not this list
	 * has any updates or deletes
	 * @return
	 */
	public final boolean hasChanges() {
		return hasUpdates() || hasDeletes();
	}
	
	
	/**
	 * Return a String representing this class
	 */
	@Override
	public final String toString() {
		// This is checked before size(), because size() throws on a closed list.
		if (closed) {
			return "[" + "UpdateList:closed" + "]";
		}
		return "[" + 
		"UpdateList:size=" + size() +
		"']";
	}
}
