package com.torvibex.mapping3d.session.request;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The list of file names in a directory
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>FileNamePrefix (String)</li>=
 * The prefix for all file names
 * <li>FileName (String[] {@link #getFileNames}</li>=
 * a list of file names in the directory without the prefix
 * </ul>
 *
 */

public final class ListFilesResponse
	implements I_DataObject
{
	/**
	 * Matched by identity in getPropertyValue and setPropertyValue; any other instance is
	 * rejected.
	 */
	private static final DataPropertyDefinition fileNamePrefixDefinition  =
		new DataPropertyDefinition("FileNamePrefix", "p", "9", false);
	private static final DataPropertyDefinition fileNameDefinition  =
		new DataPropertyDefinition("FileName", "f", "9", true);
	private static final DataPropertyDefinition propertyDefinitions[] = { fileNamePrefixDefinition,
																		  fileNameDefinition};
	/**
	 * fileNames holds the names with fileNamePrefix removed, and getFileNames puts the prefix
	 * back.
	 */
	private String fileNamePrefix;
	private String fileNames[];	
	
	/**
	 * Constructor
	 *
	 * @param fileNamePrefix	the prefix shared by all file names
	 * @param fileNames	a list of file names in the directory without the prefix
	 */
	public ListFilesResponse(String fileNamePrefix, String fileNames[])
	{
		this.fileNamePrefix = fileNamePrefix;
		this.fileNames = fileNames;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		return dataObjectInitializer.setPropertyValues(new ListFilesResponse(null, null));
	}
	
	/*{{{	Implementation of I_DataObject*/
	/**
	 * @see I_DataObject#getPropertyDefinitions
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	/**
	 * @see I_DataObject#getPropertyValue
	 */
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// This sends the stored names without the prefix, unlike getFileNames.
		if (dataPropertyDefinition == fileNamePrefixDefinition)
			setter.setString(fileNamePrefix);
		else if (dataPropertyDefinition == fileNameDefinition)
			setter.setStrings(fileNames);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (dataPropertyDefinition == fileNamePrefixDefinition)
			fileNamePrefix = getter.getString();
		else if (dataPropertyDefinition == fileNameDefinition)
			fileNames = getter.getStrings();
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/

	/*{{{	Public interface*/
	/**
	 * Get the resulting file names from this response with the prefix prepended
	 *
	 * @return	the file names
	 */
	public final String[] getFileNames()
	{
		// A null or empty prefix returns the stored array itself, not a copy.
		if (fileNamePrefix == null || Strings.getLength(fileNamePrefix) == 0)
			return fileNames;
		if (fileNames == null)
			return null;
		if (fileNames.length == 0)
			return fileNames;
		// Only this path builds a new array. For example, prefix "road_" with {"a", "b"} gives
		// {"road_a", "road_b"}.
		String result[] = new String[fileNames.length];
		for (int i = 0; i < result.length; i ++)
			result[i] = fileNamePrefix + fileNames[i];
		return result;
	}
	/**
	 * Find the maximum prefix shared by all sourceNames
	 *
	 * @param sourceNames	the source names
	 * @return			the prefix, or null if there is none or fewer than two names
	 */
	public static String findPrefix(String sourceNames[])
	{
		if (sourceNames == null)
			return null;
		if (sourceNames.length < 2)
			return null;
		// The scan is bounded by the shortest name, so the prefix is never longer than any name.
		int length = Strings.getLength(sourceNames[0]);
		for (int i = 1; i < sourceNames.length; i ++)
			length = Numbers.minInt(Strings.getLength(sourceNames[i]), length);
		int prefixLength = 0;
		for (int pi = 0; pi < length; pi ++)
		{
			boolean same = true;
			int c = Strings.charCodeAt(sourceNames[0], pi);
			// Every name is compared at position pi, including the first against itself.
			for (String sourceName : sourceNames)
				if (Strings.charCodeAt(sourceName, pi) != c)
				{
					same = false;
					break;
				}
			// The scan stops at the first differing position, so only a common leading run counts.
			if (same)
				prefixLength ++;
			else
				break;
		}
		// If the names share no first character, the result is null rather than an empty string.
		if (prefixLength == 0)
			return null;
		// For example, {"road_a", "road_b"} gives "road_", and {"ab", "abc"} gives "ab", which is
		// a whole name.
		return Strings.substring(sourceNames[0], 0, prefixLength);
	}
	/**
	 * Get the names without prefix
	 *
	 * @param sourceNames	the source names
	 * @param prefix		the prefix to remove
	 * @return			the names without prefix
	 */
	public static String[] trimPrefix(String sourceNames[], String prefix)
	{
		// A null prefix, as findPrefix returns for fewer than two names, returns the input array
		// itself.
		if (prefix == null)
			return sourceNames;
		if (sourceNames == null)
			return null;
		// This cuts getLength(prefix) characters from each name without checking that the name
		// starts with prefix, so prefix should come from findPrefix on the same names. For
		// example, {"road_a", "road_b"} with "road_" gives {"a", "b"}.
		String result[] = new String[sourceNames.length];
		for (int i = 0; i < result.length; i ++)
			result[i] = Strings.substringFrom(sourceNames[i], Strings.getLength(prefix));
		return result;
	}
	/*}}}*/
}
