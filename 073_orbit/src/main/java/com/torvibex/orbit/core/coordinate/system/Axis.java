/*
 * Holds one axis of a coordinate system: its code, name, orientation text, abbreviation, unit code
 * and position in the axis order. Every field is set by the constructor and only read afterwards,
 * and toString prints them all.
 */
package com.torvibex.orbit.core.coordinate.system;

/**
 * (une axe d'un systeme de coordonnees)
 */

public final class Axis {
	
	private int code;
	private String axisName;
	private String axisOrientation;
	private String abbreviation;
	/**
	 * A numeric unit code rather than a unit object; CRS.getFirstAxisUnitCode returns it for the
	 * first axis of a CRS.
	 */
	private int unitCode;
	private int order;
	
	/**
	 * (constructeur, packages)
	 */
	
	public Axis(int code, String axisName, String axisOrientation,
		String abbreviation, int unitCode, int order)
	{
		this.code = code;
		this.axisName = axisName;
		this.axisOrientation = axisOrientation;
		this.abbreviation = abbreviation;
		this.unitCode = unitCode;
		this.order = order;
	}
	
	/**
	 * (accesseurs, tous packages)
	 */
	
	public final int getCode() {
		return(code);
	}
	
	public final String getAxisName() {
		return(axisName);
	}
	
	public final String getAxisOrientation() {
		return(axisOrientation);
	}
	
	public final String getAbbreviation() {
		return(abbreviation);
	}
	
	public final int getUnitCode() {
		return(unitCode);
	}
	
	public final int getOrder() {
		return(order);
	}
	
	/**
	 * (affichage)
	 */
	
	public final String toString() {
		return("[Axis:code="+code+",name='"+axisName+"',"+
			"orientation='"+axisOrientation+"',abbreviation='"+abbreviation+
			"',unit="+unitCode+",order="+order+"]");
	}
}
