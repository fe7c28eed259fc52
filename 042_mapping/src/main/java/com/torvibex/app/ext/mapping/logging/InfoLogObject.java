/*
 * Captures context for a log entry: date, time, user OS, the user orbit value passed in, machine,
 * and version. The main constructor reads these from AccessLog and Versions.CURRENT_VERSION at
 * construction time. The object also exposes all six as string data-object properties through
 * reference-compared definitions. ImportLogObject and InProcessLogObject append its getHeaders and
 * getObjects arrays after their own columns, so both arrays must keep the same order.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.Versions;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class InfoLogObject implements I_DataObject {

	private static final DataPropertyDefinition dateDefinition;
	private static final DataPropertyDefinition timeDefinition;
	private static final DataPropertyDefinition userOsDefinition;
	private static final DataPropertyDefinition userOrbitDefinition;
	private static final DataPropertyDefinition machineDefinition;
	private static final DataPropertyDefinition versionDefinition;

	private static final DataPropertyDefinition[] definitions;

	static {

		// Each definition is a static singleton. getPropertyValue and setPropertyValue recognise a
		// property only when handed this exact instance.
		dateDefinition = new DataPropertyDefinition(
				"date",
				"dat",
				"9",
				false);
		timeDefinition = new DataPropertyDefinition(
				"time",
				"tim",
				"9",
				false);
		userOsDefinition = new DataPropertyDefinition(
				"user_os",
				"uos",
				"9",
				false);
		userOrbitDefinition = new DataPropertyDefinition(
				"user_orbit",
				"uor",
				"9",
				false);
		machineDefinition = new DataPropertyDefinition(
				"machine",
				"mac",
				"9",
				false);
		versionDefinition = new DataPropertyDefinition(
				"version",
				"ver",
				"9",
				false);

		// This array fixes the order the six properties are published in through
		// getPropertyDefinitions.
		definitions = new DataPropertyDefinition[]{
			dateDefinition,
			timeDefinition,
			userOsDefinition,
			userOrbitDefinition,
			machineDefinition,
			versionDefinition,};
	}

	private String date;
	private String time;
	private String userOs;
	private String userOrbit;
	private String machine;
	private String version;
	
	/**
	 * Only the user orbit value comes from the caller; the rest is read once, when the object is
	 * built. Two objects built at different moments can therefore hold different date and time
	 * values.
	 */
	public InfoLogObject(String userOrbit) {
		this.date = AccessLog.getDate();
		this.time = AccessLog.getTime();
		this.userOs = AccessLog.getUserOs();
		this.userOrbit = userOrbit;
		this.machine = AccessLog.getMachine();
		this.version = Versions.CURRENT_VERSION;
	}

	/**
	 * All six fields are strings, so copying the references gives a copy whose fields cannot
	 * change when the source changes.
	 */
	public InfoLogObject(InfoLogObject ilo) {
		this.date = ilo.date;
		this.time = ilo.time;
		this.userOs = ilo.userOs;
		this.userOrbit = ilo.userOrbit;
		this.machine = ilo.machine;
		this.version = ilo.version;
	}

	/**
	 * Each field stays null until the initializer supplies it through setPropertyValue. A missing
	 * property shows up as a null in getObjects.
	 */
	public InfoLogObject(I_DataObjectInitializer initializer)throws Exception {
		initializer.setPropertyValues(this);
	}
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)throws PropertyNotFoundException {
		if(definition == dateDefinition) {
			setter.setString(date);
		}else if(definition == timeDefinition) {
			setter.setString(time);
		}else if(definition == userOsDefinition) {
			setter.setString(userOs);
		}else if(definition == userOrbitDefinition) {
			setter.setString(userOrbit);
		}else if(definition == machineDefinition) {
			setter.setString(machine);
		}else if(definition == versionDefinition) {
			setter.setString(version);
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)throws PropertyNotFoundException, InvalidPropertyValueException{
		if(definition == dateDefinition) {
			date = getter.getString();
		}else if(definition == timeDefinition) {
			time = getter.getString();
		}else if(definition == userOsDefinition) {
			userOs = getter.getString();
		}else if(definition == userOrbitDefinition) {
			userOrbit = getter.getString();
		}else if(definition == machineDefinition) {
			machine = getter.getString();
		}else if(definition == versionDefinition) {
			version = getter.getString();
		}else {
			throw (new PropertyNotFoundException(definition));
		}
	}

	public final String getDate() {
		return date;
	}

	public final String getTime() {
		return time;
	}

	public final String getUserOs() {
		return userOs;
	}

	public final String getUserOrbit() {
		return userOrbit;
	}

	public final String getMachine() {
		return machine;
	}

	public final String getVersion() {
		return version;
	}

	/**
	 * This order must match getObjects index by index. Reordering one array without the other
	 * would put values under the wrong headers in every table built from these objects.
	 */
	public final String[] getHeaders() {
		return (new String[]{"Date", "Time", "User OS", "User Orbit", "Machine", "Version"});
	}

	public final String[] getObjects() {
		return (new String[]{date, time, userOs, userOrbit, machine, version});
	}
	
}
