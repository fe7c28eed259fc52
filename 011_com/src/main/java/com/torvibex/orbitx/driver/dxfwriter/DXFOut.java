package com.torvibex.orbitx.driver.dxfwriter;

/**
 * Generic interface for output to DXF-files or to binary-formated DXF-files.
 * 
 */
interface DXFOut
{

	/**
	 * Writes a group code (0 <= groupCode <= 9999 for ASCII DXF, 0 <= groupCode
	 * <= 255 for binary DXF)
	 */
	public void writeGroupCode(int groupCode) throws Exception;

	/**
	 * Writes a string value
	 */
	public void writeString(String value) throws Exception;

	/**
	 * Writes an integer value
	 */
	public void writeInt(int value) throws Exception;

	/**
	 * Writes a double precision floating point value
	 */
	public void writeDouble(double value) throws Exception;

}
