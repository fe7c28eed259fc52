package com.torvibex.orbit.core.dataset.modify;

import java.util.ArrayList;

/**
 * Modifications performed on a dataSet
 */

public final class ModificationList{
	/**
	 * Order matters: ModifiedDataSet applies the modifications in this order.
	 */
	private ArrayList<Modification> modifications=new ArrayList<Modification>();
	/**
	 * Create an empty list of modifications
	 */
	public ModificationList(){
	}
	/**
	 * Unique modification
	 * @param modification Modification to add, ignored if null
	 */
	public ModificationList(Modification modification){
		this();
		if(modification!=null){
			add(modification);
		}
	}
	/**
	 * Each modification inside this container
	 * @return Modifications
	 */
	public final Modification[] list(){
		// Returns a new array, so later add or clear calls do not affect a dataset that already
		// took a copy.
		return modifications.toArray(new Modification[0]);
	}
	/**
	 * Add a modification
	 * @param modification Modification to add
	 */
	public final void add(Modification modification){
		// Unlike the constructor, null is not filtered out here.
		modifications.add(modification);
	}
	/**
	 * Remove all modifications
	 */
	public final void clear(){
		modifications.clear();
	}
}
