/*
 * Keeps an ordered, lock-guarded list of resource locations with events that listeners can veto,
 * and persists the list as one multi-valued data-object property. Each clear, add or remove first
 * asks the registered listeners through confirmChange and throws a RuntimeException if one
 * refuses. It then changes the list under its lock and reports the change through notifyListeners.
 * Both helpers share the operation codes 0 = clear, 1 = add, 2 = remove. Restoring the list
 * through the persistence property replaces it wholesale without asking or telling listeners.
 */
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

public final class ResourceLocationList implements I_DataObject
{
	// Properties and their definitions
	private static final DataPropertyDefinition elementDefinition = new DataPropertyDefinition("Element", "e", ResourceLocation.class.getName(), true);
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
		ResourceLocationList.elementDefinition
	};

// State

	private ArrayList<ResourceLocation> locations;
	/**
	 * Guarded by its own monitor, separate from locations; the persistence constructor creates it
	 * before the initializer runs, while locations is only assigned when the initializer sets the
	 * element property.
	 */
	private ArrayList<Listener> listeners;

// Indirect constructor

	public ResourceLocationList()
	{
		this.locations = new ArrayList<ResourceLocation>();
		this.listeners = new ArrayList<Listener>();
	}

// Persistence constructor

	public ResourceLocationList(I_DataObjectInitializer initializer) throws Exception { this.listeners = new ArrayList<Listener>(); initializer.setPropertyValues(this); }

// I_DataObject implementation

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, ResourceLocationList.definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
	{
		// Hands over the elements as an Object array copied from the list.
		if (definition == ResourceLocationList.elementDefinition) valueSetter.setObjects(this.locations.toArray());
		else throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Replaces the whole list with a new typed list; no listener is consulted or notified.
		if (definition == ResourceLocationList.elementDefinition) this.locations = Types.getTypedList(valueGetter.getObjects(), new ResourceLocation[0]);
		else throw new PropertyNotFoundException(definition);
	}

// Listeners

	public final void addListener(Listener listener)
	{
		// Check listener
		if (listener == null) return;
		
		// Duplicates are kept, so a listener added twice receives each event twice.
		synchronized (this.listeners)
		{
			// Add listener
			this.listeners.add(listener);
		}
	}

	public final void removeListener(Listener listener)
	{
		// Check listener
		if (listener == null) return;
		
		// ArrayList.remove drops only the first equal entry, so a listener added twice stays
		// registered once.
		synchronized (this.listeners)
		{
			// Remove listener
			this.listeners.remove(listener);
		}
	}

	public final void removeAllListeners()
	{
		synchronized (this.listeners)
		{
			// Remove all listeners
			this.listeners.clear();
		}
	}

// Bulk operations

	public final void clear()
	{
		// Tell listeners and check change (0 = clear)
		if (!this.confirmChange(0, null)) throw new RuntimeException("ResourceLocationList : Clearing of the list has been rejected");

		// Change state
		synchronized (this.locations)
		{
			this.locations.clear();
		}

		// Notify listeners
		this.notifyListeners(0, null);
	}

// Add/Remove operations

	public final void add(ResourceLocation location)
	{
		// Check location
		if (location == null) throw new RuntimeException("ResourceLocationList : Cannot add a null resource location");
		// Check invalid operation
		if (this.contains(location)) throw new RuntimeException("ResourceLocationList : Resource location " + location + " has already been added to the list");

		// Tell listeners and check change (1 = add)
		if (!this.confirmChange(1, location)) throw new RuntimeException("ResourceLocationList : Adding resource location " + location + " has been rejected");

		// Change state
		synchronized (this.locations)
		{
			this.locations.add(location);
		}

		// Notify listeners
		this.notifyListeners(1, location);
	}

	/**
	 * Listeners are asked and then notified even when no stored location matches, and every entry
	 * matching by same() is dropped, not only the first.
	 */
	public final void remove(ResourceLocation location)
	{
		// Check location
		if (location == null) throw new RuntimeException("ResourceLocationList : Cannot remove a null resource location");

		// Tell listeners and check change (2 = remove)
		if (!this.confirmChange(2, location)) throw new RuntimeException("ResourceLocationList : Removing resource location " + location + " has been rejected");

		// Change state
		synchronized (this.locations)
		{
			// Remove all matching locations
			for (int idx = this.locations.size() - 1; idx >= 0; idx--)
			{
				// Walking from the end keeps the indices of unvisited entries valid after each
				// remove; with matches at indices 1 and 3 of four entries, index 3 is removed
				// first, then 1.
				if (this.locations.get(idx).same(location)) this.locations.remove(idx);
			}
		}

		// Notify listeners
		this.notifyListeners(2, location);
	}

// Search operations

	public final boolean contains(ResourceLocation location)
	{
		synchronized (this.locations)
		{
			// Linear scan with same(), comparing type and location without case and ignoring name;
			// so add refuses type 'local' with location 'C:/Data' when 'LOCAL' with 'c:/data' is
			// already present.
			for (int idx = 0, count = this.locations.size(); idx < count; idx++) if (this.locations.get(idx).same(location)) return true;
		}

		return false;
	}

// Getter operations

	public final ResourceLocation[] get()
	{
		synchronized (this.locations)
		{
			// Returns a copy, so callers can iterate it while the list changes.
			return this.locations.toArray(new ResourceLocation[0]);
		}
	}

	public final int count()
	{
		synchronized (this.locations)
		{
			return this.locations.size();
		}
	}

	public final ResourceLocation get(int index)
	{
		synchronized (this.locations)
		{
			return this.locations.get(index);
		}
	}

// Notifier of listeners

	private void notifyListeners(int operation, ResourceLocation location)
	{
		// Get the listeners
		Listener[] listeners = null;
		synchronized (this.listeners)
		{
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners during a callback without a ConcurrentModificationException.
			listeners = this.listeners.toArray(new Listener[0]);
		}

		// Loop through all listeners
		for (int idx = 0; idx < listeners.length; idx++)
		{
			try
			{
				switch (operation)
				{
					case 0:
						listeners[idx].cleared(this);
					break;
	
					case 1:
						listeners[idx].added(this, location);
					break;

					case 2:
						listeners[idx].removed(this, location);
					break;
				}
			}
			catch (RuntimeException ex)
			{
				// A RuntimeException from one listener is logged and the remaining listeners still
				// receive the event.
				Message.printError("ResourceLocationList", ex, "Error while sending resource-location list event");
			}
		}
	}

// Confirm of listeners

	private boolean confirmChange(int operation, ResourceLocation location)
	{
		// Get the listeners
		Listener[] listeners = null;
		synchronized (this.listeners)
		{
			listeners = this.listeners.toArray(new Listener[0]);
		}

		// Loop through all listeners
		for (int idx = 0; idx < listeners.length; idx++)
		{
			// The first listener that returns false stops the loop, so later listeners are not
			// asked.
			try
			{
				// Test change
				if (operation == 0 && !listeners[idx].canClear(this)) return false;
				if (operation == 1 && !listeners[idx].canAdd(this, location)) return false;
				if (operation == 2 && !listeners[idx].canRemove(this, location)) return false;
			}
			catch (RuntimeException ex)
			{
				// A listener that throws is logged and treated as not objecting, so the change can
				// still go ahead.
				Message.printError("ResourceLocationList", ex, "Error while sending resource-location list event");
			}
		}

		// We can change the list
		return true;
	}

// Listener interface

	public interface Listener
	{
		/**
		 * The can-methods are asked before a change and may veto it; the matching past-tense
		 * methods are called after the change has been made.
		 */
		public boolean canClear(ResourceLocationList source);
		public void cleared(ResourceLocationList source);

		public boolean canAdd(ResourceLocationList source, ResourceLocation added);
		public void added(ResourceLocationList source, ResourceLocation added);

		public boolean canRemove(ResourceLocationList source, ResourceLocation removed);
		public void removed(ResourceLocationList source, ResourceLocation removed);
	}
}
