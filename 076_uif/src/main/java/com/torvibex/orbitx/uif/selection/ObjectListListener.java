package com.torvibex.orbitx.uif.selection;

/**
 * Listens to events from the object list.
 * 
 */
public interface ObjectListListener {

	/**
	 * Both callbacks receive the list that raised the event.
	 */
	void changedObjects(ObjectList objectList);
	
	void changedActiveObject(ObjectList objectList);
}
