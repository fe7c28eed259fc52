package com.torvibex.orbitx.uif.resourcebrowser.resource;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manages a list of resources.
 * Event notification functionality is also provided.
 */
public final class ResourceList
	implements I_DataObject
{

	/**
	 * List of resources.
	 */
	private ArrayList<Resource> resources;
	
	/**
	 * List of listeners to notify of resource list changes.
	 */
	private ArrayList<Listener> listeners;
	
	/**
	 * Definition of the "Element" property.
	 */
	private static final DataPropertyDefinition elementDefinition =
		new DataPropertyDefinition("Element", "e", Resource.class.getName(), true);

	/**
	 * The list of properties in the ResourceList class.
	 */
	private static final DataPropertyDefinition[] definitions =
		{ elementDefinition };

	/**
	 * Event for when the list is cleared.
	 */
	public static final int EVENT_CLEARED = 0;

	/**
	 * Event for when a resource is added.
	 */
	public static final int EVENT_ADDED = 1;

	/**
	 * Event for when a resource is removed.
	 */
	public static final int EVENT_REMOVED = 2;

	/**
	 * Event for when a resource is changed.
	 */
	public static final int EVENT_CHANGED = 3;
	
	/**
	 * Listener to be used to listen to changes to the resource list.
	 */
	public static interface Listener {
		/**
		 * can* methods are asked before a change. The first false cancels it, and the list method
		 * then throws RuntimeException. The other methods are called after the change. Changes
		 * cannot be vetoed.
		 */
		boolean canClear(ResourceList source);
		void cleared(ResourceList source);
		boolean canAdd(ResourceList source, Resource resource);
		void added(ResourceList source, Resource resource);
		void changed(ResourceList source, Resource resource);
		boolean canRemove(ResourceList source, Resource resource);
		void removed(ResourceList source, Resource resource);
	}

	/**
	 * Constructor.
	 */
	public ResourceList() {
		resources = new ArrayList<Resource>();
		listeners = new ArrayList<Listener>();
	}

	/**
	 * Initializing constructor.
	 * @param initializer a data object initializer used to initialize the resource list data object properties.
	 * @throws Exception
	 */
	public ResourceList(I_DataObjectInitializer initializer)
		throws Exception
	{
		listeners = new ArrayList<Listener>();
		initializer.setPropertyValues(this);
	}

	/**
	 * Returns the list of available properties definitons in the resource list.
	 * @return the list of properties definitions available in the resource list.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);		
	}
	
	/**
	 * Gets the value of a resource list property.
	 * @param definition the definition of the property to get.
	 * @param setter a value setter for the property.
	 * @throws PropertyNotFoundException
	 */
	public final void getPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		if (definition == elementDefinition) {
			// Hands out an array copy, not the internal list.
			setter.setObjects(resources.toArray());
		}	
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * Sets the value of a resource list property.
	 * @param definition the definition of the property to set.
	 * @param getter a value getter for the property.
	 * @throws PropertyNotFoundException
	 * @throws InvalidPropertyValueException
	 */
	public final void setPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == elementDefinition) {
			// Replaces the whole list without consulting or notifying listeners.
			resources = Types.getTypedList(getter.getObjects(), new Resource[0]);
		}
		else throw new PropertyNotFoundException(definition);
	}
	
	/**
	 * Adds a listener on resource list changes.
	 * @param listener the listener to add.
	 */
	public final void addListener(Listener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Adds a listener on resource list changes.
	 * @param listener the listener to add.
	 */
	public final void addListener(int index, Listener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			// The index follows ArrayList.add. Listener order sets the order of vetoes and
			// notifications.
			listeners.add(index, listener);
		}
	}
	
	/**
	 * Removes a listener on resource list changes.
	 * @param listener the listener to remove.
	 */
	public final void removeListener(Listener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public final void removeAllListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}	
	
	/**
	 * Clears all resources in the list.
	 */
	public final void clear() {
		// The veto check runs before anything changes. CLEARED is fired even when the list was
		// already empty.
		if (canFireEvent(EVENT_CLEARED, null) == false)
			throw new RuntimeException("ResourceList : Clearing of the list has been rejected");
		
		synchronized (resources) {
			resources.clear();
		}
		fireEvent(EVENT_CLEARED, null);
	}
	
	/**
	 * Adds a resource to the list.  The resource may not be null.  You
	 * may not add two of the same resource to the the list.
	 * @param resource the resource to add.
	 */
	public final void add(Resource resource) {
		if (resource == null) throw new RuntimeException("ResourceList : Cannot add a null resource");
		// Duplicates are judged by Resource.same (location and dataSetName ignoring case), not by
		// equals.
		if (contains(resource) == true) throw new RuntimeException("ResourceList : Resource " + resource + " has already been added to the list");
		
		if (canFireEvent(EVENT_ADDED, resource) == false)
			throw new RuntimeException("ResourceList : Adding resource " + resource + " has been rejected");
		
		synchronized (resources) {
			resources.add(resource);
		}
		fireEvent(EVENT_ADDED, resource);
	}
	

	public final void add(int index, Resource resource) {
		if (resource == null) throw new RuntimeException("ResourceList : Cannot add a null resource");
		if (contains(resource) == true) throw new RuntimeException("ResourceList : Resource " + resource + " has already been added to the list");
		
		if (canFireEvent(EVENT_ADDED, resource) == false)
			throw new RuntimeException("ResourceList : Adding resource " + resource + " has been rejected");
		
		synchronized (resources) {
			resources.add(index, resource);
		}
		fireEvent(EVENT_ADDED, resource);
	}
	
	/**
	 * Removes a resource from the list. The resource may not be null.  All occurrences of the
	 * resource will be removed from the list.
	 * @param resource the resource to remove from the list. 
	 */
	public final void remove(Resource resource) {
		// Every entry that is same() as the argument is removed. REMOVED is fired once, even if
		// nothing matched.
		if (resource == null) throw new RuntimeException("ResourceList : Cannot remove a null resource");

		if (canFireEvent(EVENT_REMOVED, resource) == false)
			throw new RuntimeException("ResourceList : Removing resource " + resource + " has been rejected");
		
		synchronized (resources) {
			int size = resources.size();
			// Walks backwards so removing an entry does not shift the indices still to be visited.
			for (int i = size - 1; i >= 0; i--) {
				if (resources.get(i).same(resource) == true)
					resources.remove(i);								
			}
		}
		fireEvent(EVENT_REMOVED, resource);		
	}
	
	/**
	 * refresh the resource list by updating the file system information if necessary
	 */
	public final void refresh(){
		// Fires CHANGED for each resource whose file information changed. Listeners run after the
		// resources lock is released.
		Resource r;
		ArrayList<Resource> changed = new ArrayList<Resource>();
		synchronized(resources)	{
			for(int i=resources.size()-1; i >= 0; i--){
				r = resources.get(i);
				if (Resource.updateFilesystemProperties(r))
					changed.add(r);
			}
		}
		for (Resource c : changed)
			fireEvent(EVENT_CHANGED, c);
	}
	
	/**
	 * Notify the list that a resource has been changed
	 * @param r
	 */
	public final void setResourceChanged(Resource r){
		// Resources not in the list, judged by same(), are ignored without an event.
		if(!contains(r))
			return;
		fireEvent(EVENT_CHANGED, r);
	}
	
	/**
	 * Finds the index of a resource in the list.
	 * @param resource the resource to find.
	 * @return the index, or -1 if not found.
	 */
	public final int indexOf(Resource resource) {
		// Takes no lock itself; contains calls it under the resources lock.
		int size = resources.size();
		for (int i = 0; i < size; i++) {
			if (resources.get(i).same(resource) == true) return i;
		}
		return -1;
	}
	
	/**
	 * Returns true or false depending on if the list contains the specified resource.
	 * @param resource the resource to check.
	 * @return true if the list contains the resource, false otherwise.
	 */
	public final boolean contains(Resource resource) {
		synchronized(resources) {
			return indexOf(resource) >= 0;
		}
	}

	/**
	 * Returns the list of resources.
	 * @return the list of resources.
	 */
	public final Resource[] get() {
		Resource[] array;
		synchronized (resources) {
			array = resources.toArray(new Resource[0]);
		}
		return array;
	}

	/**
	 * Returns the number of resources in the list.
	 * @return the number of resources in the list.
	 */
	public final int count() {
		synchronized (resources) {
			return resources.size();
		}
	}
	
	/**
	 * Gets the resource at the specified index.
	 * @param index the index of the resource to get.
	 * @return the resource at the specified index.
	 */
	public final Resource get(int index) {
		synchronized (resources) {
			return resources.get(index);
		}
	}

	
	/** 
	 * Notifies the listeners of a resource list event.
	 */
	protected final synchronized void fireEvent(int eventType, Resource resource) {
		// Listeners are copied first, so a listener may add or remove listeners during
		// notification. A RuntimeException from one listener is logged and the rest are still
		// notified. Unknown event types notify nobody.
		Listener[] args;
		synchronized (listeners) {
			args = listeners.toArray(new Listener[0]);
		}
		for (int i = 0; i < args.length; i++) {
			try {
				if (eventType == EVENT_CLEARED)
					args[i].cleared(this);
				else if (eventType == EVENT_ADDED)
					args[i].added(this, resource);
				else if (eventType == EVENT_REMOVED)
					args[i].removed(this, resource);
				else if (eventType == EVENT_CHANGED)
					args[i].changed(this, resource);
			}
			catch (RuntimeException e) {
				Message.printError("ResourceList", e, "Error while sending resourcelist event");
			}
		}
	}

	/** 
	 * Determines if the event might be fired.
	 * @return true if the event may be fired, false if not.
	 */
	private boolean canFireEvent(int eventType, Resource resource) {
		// Stops at the first veto. A listener that throws RuntimeException is logged and treated
		// as approving. EVENT_CHANGED and unknown types are always allowed.
		Listener[] args;
		synchronized (listeners) {
			args = listeners.toArray(new Listener[0]);
		}
		for (int i = 0; i < args.length; i++) {
			try {
				if (eventType == EVENT_CLEARED) {
					if (args[i].canClear(this) == false) return false;
				}
				else if (eventType == EVENT_ADDED) {
					if (args[i].canAdd(this, resource) == false) return false;
				}
				else if (eventType == EVENT_REMOVED) {
					if (args[i].canRemove(this, resource) == false) return false;
				}
			}
			catch (RuntimeException e) {
				Message.printError("ResourceList", e, "Error while sending resourcelist event");
			}
		}
		return true;
	}

}
