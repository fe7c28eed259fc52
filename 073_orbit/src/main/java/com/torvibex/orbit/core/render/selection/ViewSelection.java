package com.torvibex.orbit.core.render.selection;

import com.torvibex.orbit.core.object.ObjectHolder;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A temporary selection in the rendered view.
 * This selection is about all the spatial information object that
 * are currently painted and that are hit by a specific area defined by a view
 * selection zone (e.g. a rectangle or a polygon).
 */
public final class ViewSelection
{
	/**
	 * Create a new selection associated to a particular selection zone.
	 * @param zone The selection zone.
	 */
	public ViewSelection(ViewSelectionZone zone)
	{
		this.zone			= zone;
		// A TreeSet without a comparator keeps the holders sorted and drops duplicates, so
		// ObjectHolder must be Comparable or the first add fails.
		this.objects		= new TreeSet<ObjectHolder>();
	}
	
	/** 
	 * Tell if the selection zone accepts a particular data set.
	 * @param dataSetName The data set name.
	 * @return True if the selection zone accepts the data set.
	 */
	public final boolean acceptsDataSet(String dataSetName)
	{
		return zone.acceptsDataSet(dataSetName);
	}
	
	/** 
	 * Tell if the point specified by its coordinates is hit by the selection zone.
	 * @param x The x-coordinate of the point.
	 * @param y The y-coordinate of the point.
	 * @return True if the point is hit by the selection zone.
	 */
	public final boolean hit(int x, int y)
	{
		return zone.hit(x, y);
	}
	
	/**
	 * Add an object to this selection.
	 * @param object The object.
	 */
	public final void addObject(ObjectHolder object)
	{
		// Adds lock the set so that concurrent callers cannot corrupt the tree. Adding a holder
		// that is already present leaves the set unchanged.
		synchronized (objects) { objects.add(object); }
	}
	
	/**
	 * Get the number of object that have been found by the selection.
	 * @return The number of objects.
	 */
	public final int getObjectCount() { return objects.size(); }
	
	/**
	 * Add all the objects that have been selected to a list.
	 * @param objects2 The list that receives the selected objects.
	 */
	public final void getObjects(ArrayList<ObjectHolder> objects2)
	{
		// Holders are appended in the set's sorted order, after whatever the list already holds.
		for (ObjectHolder holder : objects) { objects2.add(holder); }
	}
	
	private ViewSelectionZone	zone;
	private TreeSet<ObjectHolder>	objects;
}
