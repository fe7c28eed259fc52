/*
 * Records one in-process editing action as an action string plus an InfoLogObject holding the
 * shared context. Like the other log objects, it publishes both as data-object properties through
 * reference-compared definitions. It also flattens into a header array and a value array of
 * matching length, for use by InProcessLogList.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class InProcessLogObject implements I_DataObject {

	private static final DataPropertyDefinition infoDefinition;
	private static final DataPropertyDefinition actionDefinition;

	private static final DataPropertyDefinition[] definitions;

	static {

		infoDefinition = new DataPropertyDefinition(
				"info",
				"inf",
				"com.torvibex.app.ext.mapping.logging.InfoLogObject",
				false);
		actionDefinition = new DataPropertyDefinition(
				"action",
				"ac",
				"9",
				false);

		definitions = new DataPropertyDefinition[]{
			infoDefinition,
			actionDefinition,};
	}

	/**
	 * These are the stored action values that getObjects turns into readable labels. Any other
	 * string is still accepted and stored.
	 */
	public static final String ACTION_DELETE_SEGMENT = "delete_segment";
	public static final String ACTION_ADJUST_PART = "adjust_part";
	public static final String ACTION_REMOVE_PART = "remove_part";

	private InfoLogObject info;
	private String action;
	
	/**
	 * The copy shares the same InfoLogObject instance and only takes the action string by value.
	 */
	public InProcessLogObject(InProcessLogObject ipo){
		this.info = ipo.info;
		this.action = ipo.action;
	}

	public InProcessLogObject(String userOrbit, String action) {
		this.info = new InfoLogObject(userOrbit);
		this.action = action;
	}

	/**
	 * Fields stay null until the initializer calls setPropertyValue for each property.
	 */
	public InProcessLogObject(I_DataObjectInitializer initializer)throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)throws PropertyNotFoundException {
		// Dispatch is by reference to the static definitions. Any other definition throws
		// PropertyNotFoundException.
		if(definition == infoDefinition) {
			setter.setObject(info);
		}else if(definition == actionDefinition) {
			setter.setString(action);
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)throws PropertyNotFoundException, InvalidPropertyValueException{
		if(definition == infoDefinition) {
			info = (InfoLogObject)getter.getObject();
		}else if(definition == actionDefinition) {
			action = getter.getString();
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	public final InfoLogObject getInfo() {
		return info;
	}

	public final String getAction() {
		return action;
	}

	/**
	 * Gives one Action column followed by the six info columns, seven in all. This lines up with
	 * getObjects.
	 */
	public final String[] getHeaders() {
		ArrayList<String> headers = new ArrayList<String>();

		headers.add("Action");

		String[] infoHeaders = info.getHeaders();
		for(int i = 0; i < infoHeaders.length; i++) {
			headers.add(infoHeaders[i]);
		}

		return headers.toArray(new String[0]);
	}

	public final String[] getObjects() {
		ArrayList<String> objs = new ArrayList<String>();

		// Known action constants become display labels, for example "adjust_part" becomes "Adjust
		// Part". Any other action text is output unchanged.
		if(action.equals(ACTION_DELETE_SEGMENT))
		{
			objs.add("Delete Segment");
		}
		else if(action.equals(ACTION_ADJUST_PART))
		{
			objs.add("Adjust Part");
		}
		else if(action.equals(ACTION_REMOVE_PART))
		{
			objs.add("Remove Part");
		}
		else
		{
			objs.add(action);
		}

		String[] infoObjs = info.getObjects();
		for(int i = 0; i < infoObjs.length; i++) {
			objs.add(infoObjs[i]);
		}

		return objs.toArray(new String[0]);
	}

}
