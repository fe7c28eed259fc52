/*
 * Represents one processed log entry made of an info part and a run path, exposed as two
 * data-object properties and flattened into a table row. The row starts with a "Consolidated To"
 * column holding the name of the run path's parent directory, followed by the info part's own
 * columns in the order getHeaders gives. Both table methods need info and run to be set.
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

import java.io.File;
import java.util.ArrayList;

public final class ProcessedLogObject implements I_DataObject {
	private InfoLogObject info;
	private String run;

	/**
	 * Shallow copy: the new entry shares the source's InfoLogObject.
	 */
	public ProcessedLogObject(ProcessedLogObject processedObject) {
		this.info = processedObject.info;
		this.run = processedObject.run;
	}

	/**
	 * Wraps the raw info string in a new InfoLogObject and stores run as given.
	 */
	public ProcessedLogObject(String info, String run) {
		this.info = new InfoLogObject(info);
		this.run = run;
	}

	/**
	 * info and run stay null unless the initializer sets them; the table methods then throw
	 * NullPointerException.
	 */
	public ProcessedLogObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (propertyDefinition == infoDefinition) {
			propertyValueSetter.setObject(this.info);
		} else if (propertyDefinition == runDefinition) {
			propertyValueSetter.setString(this.run);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == infoDefinition) {
			// Throws ClassCastException if the getter returns something other than an
			// InfoLogObject.
			this.info = (InfoLogObject) propertyValueGetter.getObject();
		} else if (propertyDefinition == runDefinition) {
			this.run = propertyValueGetter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final InfoLogObject getInfo(){
		return this.info;
	}

	public final String getRun(){
		return this.run;
	}

	public final String[] getHeaders(){
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("Consolidated To");
		// The info headers are appended after the single fixed column; getObjects keeps the same
		// order.
		String[] aux = this.info.getHeaders();
		for (int i=0; i<aux.length; i++){
			headers.add(aux[i]);
		}
		return headers.toArray(new String[0]);
	}

	public final String[] getObjects(){
		ArrayList<String> objects = new ArrayList<String>();
		// Only the name of run's parent directory is shown, so "/data/out/batch7/run.txt" yields
		// "batch7". A run with no parent part, such as "run.txt", makes getParentFile return null
		// and this line throw NullPointerException, as does a null run.
		objects.add((new File(this.run)).getParentFile().getName());
		String[] aux = this.info.getObjects();
		for (int i=0; i<aux.length; i++){
			objects.add(aux[i]);
		}
		return objects.toArray(new String[0]);
	}
	
	private final static DataPropertyDefinition infoDefinition = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	private final static DataPropertyDefinition runDefinition = new DataPropertyDefinition("run", "run", "9", false);

	/**
	 * Must stay below both definitions it lists, because static fields are initialised in textual
	 * order.
	 */
	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] {
		infoDefinition,
		runDefinition
	};
}
