/*
 * Keeps an ordered, mutable list of InProcessLogObject entries and exposes it as a single
 * multi-valued data-object property for generic loading and saving. Callers can append one entry,
 * replace the whole list, clear it, or delete entries by position. getHeaders and getObjects turn
 * the list into a table: one header row, taken from the first entry, and one value row per entry,
 * with the last-appended entry first.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InProcessLogList implements I_DataObject {

	private static final DataPropertyDefinition inProcessObjectDefinition;

	private static final DataPropertyDefinition[] definitions;

	static {

		inProcessObjectDefinition = new DataPropertyDefinition("in_process_object",
				"in_pro_o",
				"com.torvibex.app.ext.mapping.logging.InProcessLogObject",
				true);

		definitions = new DataPropertyDefinition[]{
			inProcessObjectDefinition,};
	}

	/**
	 * The list is public and may be replaced outright by setPropertyValue or delete. After the
	 * initializer constructor it stays null until the property is set; setInProcessObject and
	 * setInProcessObjects handle that null case.
	 */
	public List<InProcessLogObject> inProcessObjects;

	/**
	 * Builds a new list of new entry objects, so removing items from the copy leaves the source
	 * untouched. Each copied entry still shares its InfoLogObject with the original.
	 */
	public InProcessLogList(InProcessLogList logList){
		inProcessObjects = new ArrayList<InProcessLogObject>(logList.inProcessObjects.size());
		for(InProcessLogObject ipo : logList.inProcessObjects){
			inProcessObjects.add(new InProcessLogObject(ipo));
		}
	}

	public InProcessLogList() {
		inProcessObjects = new ArrayList<InProcessLogObject>();
	}

	public InProcessLogList(InProcessLogObject[] inProcessObjects) {
		this.inProcessObjects = new ArrayList<InProcessLogObject>();
		setInProcessObjects(inProcessObjects);
	}

	public InProcessLogList(I_DataObjectInitializer initializer)throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)throws PropertyNotFoundException {
		if(definition == inProcessObjectDefinition) {
			setter.setObjects(inProcessObjects.toArray());
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)throws PropertyNotFoundException, InvalidPropertyValueException{
		if(definition == inProcessObjectDefinition) {
			// Replaces the whole list instead of appending to it, so any entries added earlier are
			// dropped.
			inProcessObjects = Types.getTypedList(getter.getObjects(), new InProcessLogObject[0]);
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	public final InProcessLogObject[] getInProcessObjects() {
		return inProcessObjects.toArray(new InProcessLogObject[0]);
	}

	/**
	 * Builds a fresh array on every call just to read its length.
	 */
	public final int size(){
		return getInProcessObjects().length;
	}

	public final void clear(){
		inProcessObjects.clear();
	}

	/**
	 * Positions arrive as decimal strings and are matched with contains. For example, with four
	 * entries and {"1", "3"}, entries 0 and 2 are kept. Strings that match no index are ignored,
	 * and the old list is swapped for a new one rather than edited in place.
	 */
	public final void delete(ArrayList<String> inProcessObjectsToDelete){
		List<InProcessLogObject> newInProcessObjects = new ArrayList<InProcessLogObject>();

		for(int i = 0; i < size(); i++){
			if(!inProcessObjectsToDelete.contains("" + i)){
				newInProcessObjects.add(inProcessObjects.get(i));
			}
		}
		inProcessObjects = newInProcessObjects;
	}

	/**
	 * A null array is rejected, but null elements are copied in. The existing list is cleared and
	 * refilled, so the list object itself is kept whenever one already exists.
	 */
	public final void setInProcessObjects(InProcessLogObject[] inProcessObjects) {
		if(inProcessObjects == null) {
			throw (new RuntimeException("The list of in_process objects cannot be null."));
		}
		if(this.inProcessObjects == null) {
			this.inProcessObjects = new ArrayList<InProcessLogObject>();
		}else{
			this.inProcessObjects.clear();
		}
		this.inProcessObjects.addAll(Arrays.asList(inProcessObjects));
	}

	public final void setInProcessObject(InProcessLogObject inProcessObject) {
		if(inProcessObject == null) {
			throw (new RuntimeException("The in_process object cannot be null."));
		}
		if(this.inProcessObjects == null) {
			this.inProcessObjects = new ArrayList<InProcessLogObject>();
		}
		this.inProcessObjects.add(inProcessObject);
	}

	/**
	 * Uses the first entry's layout for the whole table. This works because every
	 * InProcessLogObject returns the same header set.
	 */
	public final String[] getHeaders() {
		if(size() == 0)
		{
			return (new String[0]);
		}
		else
		{
			return inProcessObjects.get(0).getHeaders();
		}
	}

	public final ArrayList<String[]> getObjects() {
		if(size() == 0)
		{
			return (new ArrayList<String[]>());
		}
		else
		{
			ArrayList<String[]> objects = new ArrayList<String[]>();

			// Walks from the end, so the row order is the reverse of insertion order.
			for(int i = inProcessObjects.size() - 1; i >= 0; i--)
			{
				objects.add(inProcessObjects.get(i).getObjects());
			}

			return objects;
		}
	}

}
