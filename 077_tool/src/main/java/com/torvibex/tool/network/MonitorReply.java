/*
 * A reply data object carrying one string array property, the lines, read and written through
 * getPropertyValue and setPropertyValue by matching the single LINES definition, with the array
 * handed over without copying.
 */
package com.torvibex.tool.network;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply to a MonitorRequest: lines of text describing the state of the service.
 */
public final class MonitorReply implements I_DataObject {

	/**
	 * Matched by reference below, so only this exact instance selects the lines property.
	 */
	private static final DataPropertyDefinition LINES = new DataPropertyDefinition("Lines", "l", "9", true);
	private static final DataPropertyDefinition[] PROPERTIES = {LINES};

	private String[] lines;

	public MonitorReply(String[] lines) {
		// Stored as given, not copied, so the caller's later changes to the array show in this
		// reply.
		this.lines = lines;
	}

	public MonitorReply(I_DataObjectInitializer initializer) {
		// lines stays null until the initializer calls setPropertyValue with LINES.
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Definitions are compared with ==, so any other definition instance throws
		// PropertyNotFoundException.
		if (definition == LINES)
			setter.setStrings(lines);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		// The getter's array replaces the field whole, under the same identity check as reads.
		if (definition == LINES)
			lines = getter.getStrings();
		else
			throw new PropertyNotFoundException(definition);
	}

}
