/*
 * Holds one import log entry: a template name, source and target crs strings, and an InfoLogObject
 * with the shared context fields. The entry is exposed as data-object properties, so a generic
 * initializer or writer can load or save it through getPropertyDefinitions, getPropertyValue and
 * setPropertyValue. It can also be flattened into two parallel string arrays, getHeaders for
 * column titles and getObjects for values, for tabular output. In both arrays the three own
 * columns come first, followed by the info columns.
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

public final class ImportLogObject implements I_DataObject {

	/**
	 * These definitions are created once per class and shared by every instance. The get/set
	 * dispatch compares them by reference, so callers must pass these exact objects, normally
	 * taken from getPropertyDefinitions. An equal but distinct definition ends in
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition infoDefinition;
	private static final DataPropertyDefinition templateDefinition;
	private static final DataPropertyDefinition crsDefinition;
	private static final DataPropertyDefinition crsTargetDefinition;

	private static final DataPropertyDefinition[] definitions;

	static {

		infoDefinition = new DataPropertyDefinition(
				"info",
				"inf",
				InfoLogObject.class.getCanonicalName(),
				false);
		templateDefinition = new DataPropertyDefinition(
				"template",
				"tem",
				"9",
				false);
		crsDefinition = new DataPropertyDefinition(
				"crs",
				"crs_s",
				"9",
				false);
		crsTargetDefinition = new DataPropertyDefinition(
				"crs_target",
				"crs_t",
				"9",
				false);

		// This order is the order the properties are published in. getHeaders and getObjects keep
		// their own column order independently of it.
		definitions = new DataPropertyDefinition[]{
			infoDefinition,
			templateDefinition,
			crsDefinition,
			crsTargetDefinition,};
	}

	private InfoLogObject info;
	private String template;
	private String crs;
	private String crsTarget;

	/**
	 * Copies field by field, so the copy shares the same InfoLogObject instance as the source. A
	 * null target crs becomes an empty string here, but only in this constructor.
	 */
	public ImportLogObject(ImportLogObject ilo) {
		this.info = ilo.info;
		this.template = ilo.template;
		this.crs = ilo.crs;
		this.crsTarget = ilo.crsTarget;
		
		if(crsTarget == null)
		{
			crsTarget = "";
		}
	}

	/**
	 * Captures the current context in a new InfoLogObject for this entry. Arguments are stored as
	 * given, so nulls stay null.
	 */
	public ImportLogObject(String userOrbit, String template, String crs, String crsTarget) {
		this.info = new InfoLogObject(userOrbit);
		this.template = template;
		this.crs = crs;
		this.crsTarget = crsTarget;
	}

	/**
	 * Every field stays null until the initializer calls setPropertyValue for it. A property the
	 * initializer never sets stays null.
	 */
	public ImportLogObject(I_DataObjectInitializer initializer)throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)throws PropertyNotFoundException {
		if(definition == infoDefinition) {
			setter.setObject(info);
		}else if(definition == templateDefinition){
			setter.setString(template);
		}else if(definition == crsDefinition){
			setter.setString(crs);
		}else if(definition == crsTargetDefinition){
			setter.setString(crsTarget);
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)throws PropertyNotFoundException, InvalidPropertyValueException{
		if(definition == infoDefinition) {
			info = (InfoLogObject)getter.getObject();
		}else if(definition == templateDefinition){
			template = getter.getString();
		}else if(definition == crsDefinition){
			crs = getter.getString();
		}else if(definition == crsTargetDefinition){
			crsTarget = getter.getString();
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	public final InfoLogObject getInfo() {
		return info;
	}

	public final String getTemplate() {
		return template;
	}

	public final String getCRS() {
		return crs;
	}

	public final String getCRSTarget() {
		return crsTarget;
	}

	/**
	 * Three own headers plus the six from InfoLogObject give nine entries. Each index lines up
	 * with the same index in getObjects.
	 */
	public final String[] getHeaders() {
		ArrayList<String> headers = new ArrayList<String>();

		headers.add("Template");
		headers.add("Source CRS");
		headers.add("Target CRS");

		String[] infoHeaders = info.getHeaders();
		for(int i = 0; i < infoHeaders.length; i++) {
			headers.add(infoHeaders[i]);
		}

		return headers.toArray(new String[0]);
	}

	public final String[] getObjects() {
		ArrayList<String> objs = new ArrayList<String>();

		// A null field is added as a null element, so the arrays keep their length and alignment.
		objs.add(template);
		objs.add(crs);
		objs.add(crsTarget);

		String[] infoObjs = info.getObjects();
		for(int i = 0; i < infoObjs.length; i++) {
			objs.add(infoObjs[i]);
		}

		return objs.toArray(new String[0]);
	}

}
