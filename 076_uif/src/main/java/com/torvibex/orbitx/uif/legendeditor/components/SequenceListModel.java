package com.torvibex.orbitx.uif.legendeditor.components;

import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This list model is directly related on the arrayList of items given
 * as parameter. Updating the arrayList and calling fireDataChangedEvent()
 * will update the list model
 *
 */
final class SequenceListModel implements ListModel<ItemHolder>
{
	private ArrayList<ItemHolder> items;
	private ArrayList<ListDataListener> listDataListeners;

	/**
	 * Creates a new SequenceListModel with the items
	 * as linked list of items
	 * @param items
	 */
	SequenceListModel(ArrayList<ItemHolder> items)
	{
		// The list is kept rather than copied. Callers edit it and then call fireDataChangedEvent.
		this.items = items;

		this.listDataListeners = new ArrayList<ListDataListener>();
	}

	/**
	 * Gets the size of the list.
	 */
	public final int getSize()
	{
		if (this.items == null)
		{
			return 0;
		}
		return this.items.size();
	}

	/**
	 * Gets the item at the given index.
	 */
	public final ItemHolder getElementAt(int index)
	{
		if (this.items == null)
		{
			return null;
		}
		// An index past the end yields null instead of an exception.
		if (index >= this.items.size())
		{
			return null;
		}
		return this.items.get(index);
	}

	/**
	 * Adds a list data listener here.
	 */
	public final void addListDataListener(ListDataListener listDataListener)
	{
		if (listDataListener != null)
		{
			this.listDataListeners.add(listDataListener);
		}
	}

	/**
	 * Removes a list data listener from this list.
	 * Does nothing if the listener is not in the list.
	 */
	public final void removeListDataListener(ListDataListener listDataListener)
	{
		if (listDataListener != null)
		{
			this.listDataListeners.remove(listDataListener);
		}
	}

	/**
	 * Fires a contentsChanged event.  Creates a new event
	 * and then notifies all the ListDataListeners.
	 */
	public final void fireDataChangedEvent()
	{
		// The interval runs from 0 to the current size, for example 0 to 3 with three items,
		// marking the whole list as changed.
		ListDataEvent listDataEvent = new ListDataEvent(this,
			ListDataEvent.CONTENTS_CHANGED, 0, this.items.size());
		ListDataListener listDataListener;
		// Notifying from a snapshot lets listeners add or remove themselves during notification.
		ListDataListener[] listeners = this.listDataListeners.toArray(
			new ListDataListener[0]);
		for (int i = 0; i < listeners.length; i++)
		{
			listDataListener = listeners[i];
			listDataListener.contentsChanged(listDataEvent);
		}	
	}
}
