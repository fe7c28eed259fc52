/*
 * Holds one display item as four strings (id, label, value, unit) set once at construction, and
 * for foot units can turn the numeric value into a feet-and-inches string through UnitManager.
 */
package com.torvibex.orbitx.uif.viewer.measure2.info;

import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.Numbers;

/**
 * Object information item
 */
public class InfoProperty {
	private String id;
	private String label;
	private String unit;
	private String value;

	public InfoProperty(String id,String label,String value,String unit) {
		this.id = id;
		this.label = label;
		this.value = value;
		this.unit = unit;
	}

	public static InfoProperty createEmpty(String label) {
		return new InfoProperty("",label,"","");
	}
	
	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	public static InfoProperty getDefaultInfoProperty(){
		return new InfoProperty("","","","");
	}
	
	/**
	 * Only foot units give a result: the whole part becomes feet and the fraction times 12 becomes
	 * inches, so "5.5" gives 5 feet and 6.0 inches, while a value read as 0 returns null.
	 */
	public String getSpecialValue() {
		if (UnitManager.isFootUnitAbbr(unit)) {
			double value = Numbers.getDouble(this.value,0);
			if (value == 0) {
				return null;
			}else{
				int feet = (int)value;
				double inches = (value - feet)*12;
				return UnitManager.getFootAndInchNotation(feet,inches);
			}
		}else{
			return null;
		}		
	}
}
