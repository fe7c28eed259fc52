package com.torvibex.tool.license;

/**
 * License tag.
 * 
 */
public final class LicenseTag {
	private String name;
	private String value;
	
	/**
	 * Creates a new tag.
	 * @param name Name
	 * @param value Value
	 */
	public LicenseTag(String name, String value) {
            // Both fields are checked here, so a new tag never starts with a null name or value.
            // The name has no setter, so getName() never returns null.
            if(name == null) {throw new IllegalArgumentException("LicenseTag : Tag name cannot be null");}
            this.name = name;
            if(value == null) {throw new IllegalArgumentException("LicenseTag : Tag value cannot be null");}
            this.value = value;
	}
	
	/**
	 * Gets tag name.
	 * @return Name
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Gets tag value.
	 * @return Value
	 */
	public final String getValue() {
		return this.value;
	}
	
	/**
	 * Sets tag value.
	 * @param value Value
	 */
	public final void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Converts tag to string.
	 * @return String
	 */
	@Override
	public final String toString() {
		return "[LicenseTag:name='" + this.name + "',value='" + this.value + "']";
	}
}
