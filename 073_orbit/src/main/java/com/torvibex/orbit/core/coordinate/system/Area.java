/*
 * Holds a region record: a numeric code, a name, and two-letter, three-letter and numeric ISO
 * identifiers. Every field is set by the constructor and only read afterwards, and toString shows
 * just the code and the name.
 */
package com.torvibex.orbit.core.coordinate.system;

public final class Area {
	
	private int code;
	private String name;
	private String isoA2;
	private String isoA3;
	private int isoN;
	
	/**
	 * (constructeur, packages)
	 */
	
	public Area(int code, String name, String isoA2, String isoA3, int isoN) {
		this.code = code;
		this.name = name;
		this.isoA2 = isoA2;
		this.isoA3 = isoA3;
		this.isoN = isoN;
	}
	
	/**
	 * (accesseurs, tous packages)
	 */
	
	public final int getCode() {
		return(code);
	}
	
	public final String getName() {
		return(name);
	}
	
	public final String getIsoA2() {
		return(isoA2);
	}
	
	public final String getIsoA3() {
		return(isoA3);
	}
	
	public final int getIsoN() {
		return(isoN);
	}
	
	/**
	 * (affichage)
	 */
	
	public final String toString() {
		return("[Area:code="+code+",name='"+name+"']");
	}
}
