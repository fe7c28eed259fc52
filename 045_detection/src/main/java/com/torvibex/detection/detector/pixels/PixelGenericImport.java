/*
 * Resolves which table columns hold the photo file name, an optional camera name and either a
 * pixel point (PixelX/PixelY) or a pixel rectangle (PixelMinX..PixelMaxY), then reads those values
 * row by row. A table file may have a sibling "<name>.import.ini" properties file. When it exists,
 * it decides whether the table has its own header row and maps each tag to a column name, a column
 * index or a DataKey path; without it, the table's own column names are matched against the fixed
 * tags. Rows are read through getValueInList by case-insensitive name lookup. The other helpers
 * read DataKey values with defaults, gather Attribute/Constant values from a shadow file, fetch
 * all table rows and scale coordinates to whole pixels.
 */
package com.torvibex.detection.detector.pixels;

import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stateless holder of static helpers; its only fields are constant tag names and format codes.
 */
public final class PixelGenericImport {


    /**
     * Format codes read by getTagsCoordinate and getTagsRectangle; the header and config checks
     * further down use their own codes instead, 0 for points and 1 for rectangles.
     */
    public static final int COORDINATES_WITHOUT_CAMERA_NAME = 3;
    public static final int COORDINATES_WITH_CAMERA_NAME = 4;
    public static final int RECTANGLES_WITHOUT_CAMERA_NAME = 5;
    public static final int RECTANGLES_WITH_CAMERA_NAME = 6;


    /** name of the table column with the name of the photo-file */
    private final static String fileNameTag = PhotoAttributes.FILE_NAME.getName();


    /** name of the table column with the name of the camera */
    private final static String cameraNameTag = PhotoAttributes.CAMERA_NAME.getName();


    /**
     * Builds the config path whether or not it exists, e.g. "dir/data.csv" gives
     * "dir/data.csv.import.ini" in the same directory.
     */
    public static File getImportFile2(final File tableFile)
	{
	return new File(tableFile.getParentFile(), (tableFile.getName() + ".import.ini"));
	}

    /**
     * Returns null when the config file is absent, so every caller reads null as "no import
     * config, use the table's own headers".
     */
    public static File getImportFile(final File tableFile)
	{
	File list = getImportFile2(tableFile);
	if (!list.exists()) return null;
	return list;
	}

	/**
	 * Only COORDINATES_WITH_CAMERA_NAME adds the camera column; any other code, rectangle codes
	 * included, gets the three-tag point layout.
	 */
	public static String[] getTagsCoordinate(int dataFormat)
	{
		if(dataFormat!=COORDINATES_WITH_CAMERA_NAME)
			return new String[] { fileNameTag, "PixelX", "PixelY" };
		else
			return new String[] { fileNameTag, cameraNameTag, "PixelX", "PixelY" };
	}

	/**
	 * Only RECTANGLES_WITH_CAMERA_NAME yields six tags; every other code, including point codes,
	 * gets the five-tag layout without camera.
	 */
	public static String[] getTagsRectangle(int dataFormat) {
		if(dataFormat==PixelGenericImport.RECTANGLES_WITH_CAMERA_NAME)
			return new String[] { fileNameTag, cameraNameTag, "PixelMinX", "PixelMinY", "PixelMaxX","PixelMaxY" };
		else
			return new String[] { fileNameTag, "PixelMinX", "PixelMinY", "PixelMaxX","PixelMaxY" };
	}

	/**
	 * Reads the DataKey path stored under "MainElement" and resolves it below destinationRoot;
	 * both a missing key and a path with no matches give null, so callers never see an empty
	 * array.
	 */
	public static DataKey[] getMainElements(Properties properties, DataKey destinationRoot)
	{
	String path;
	if ((path = properties.getProperty("MainElement", (String) null)) == null)
	    {
	    Message.printWarning("PixelGenericImport", "Can't read tag 'main element'!");
	    return null;
	    }
	else
	    Message.print("PixelGenericImport", "Tag 'main element' = "+path);
	DataKey[] list;
	if (((list = destinationRoot.getChildrenWithPath(path)) == null) || (list.length == 0)) return null;
	return list;
	}


	/**
	 * Same lookup as getMainElements but under the "Element" key.
	 */
	public static DataKey[] getElements(Properties properties, DataKey destinationRoot)
	{
	String path;
	if ((path = properties.getProperty("Element", (String) null)) == null)
		{
		Message.printWarning("PixelGenericImport", "Can't read tag 'element'!");
		return null;
		}
	else
		Message.print("PixelGenericImport", "Tag 'element' = "+path);
	DataKey[] list;
	if (((list = destinationRoot.getChildrenWithPath(path)) == null) || (list.length == 0)) return null;
	return list;
	}


	/**
	 * Also warns and returns null when the column exists but the row's value is null, because
	 * getValueInList cannot tell the two cases apart.
	 */
	public static String getOrbitFileName(final String[] names, final String[] values)
		{
		String value;
		if ((value = PixelGenericImport.getValueInList(fileNameTag, names, values)) == null)
			{
			Message.printWarning("PixelGenericImport", "No "+fileNameTag+" found!");
			return null;
			}
		return value;
		}


	/**
	 * The camera column is optional in every layout, so callers should expect null here for tables
	 * without it.
	 */
	public static String getOrbitCameraName(final String[] names, final String[] values)
		{
		String value;
		if ((value = PixelGenericImport.getValueInList(cameraNameTag, names, values)) == null)
			{
			Message.printWarning("PixelGenericImport", "No "+cameraNameTag+" found!");
			return null;
			}
		return value;
		}


	/**
	 * The column is found by case-insensitive name; a missing column gives a null string, which
	 * Numbers.getInteger receives with -1 as its default, as do the five getters below.
	 */
	public static int getX_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelX", columns, row);
		return Numbers.getInteger(value, -1);
		}


	public static int getY_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelY", columns, row);
		return Numbers.getInteger(value, -1);
		}


	/**
	 * Rectangle corners use the same lookup; callers must treat -1 as "not read" for any corner.
	 */
	public static int getMinX_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelMinX", columns, row);
		return Numbers.getInteger(value, -1);
		}


	public static int getMinY_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelMinY", columns, row);
		return Numbers.getInteger(value, -1);
		}


	public static int getMaxX_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelMaxX", columns, row);
		return Numbers.getInteger(value, -1);
		}


	public static int getMaxY_Value(final String[] columns, final String[] row)
		{
		String value = PixelGenericImport.getValueInList("PixelMaxY", columns, row);
		return Numbers.getInteger(value, -1);
		}


	/**
	 * Compares only the extensions returned by FileSystem.getExtension, ignoring case.
	 */
	public static boolean sameImageFormat(final String path1, final String path2)
		{
		final String ext1 = FileSystem.getExtension(path1);
		final String ext2 = FileSystem.getExtension(path2);
		return ext1.equalsIgnoreCase(ext2);
		}


	/**
	 * Defaults to true at every step: no config file, no readable properties or no "Headers" key
	 * all mean the table has its own header row; only an explicit "Headers" value can turn it off.
	 */
	public static boolean hasLocalFileHeaders(final File tableFile) throws Exception
		{
		File importFile = getImportFile(tableFile);
		if ( importFile== null) return true;
		Properties properties = Resources.getProperties(importFile.getAbsolutePath());
		if (properties == null) return true;
		String tag = properties.getProperty("Headers", (String) null);
		if (tag == null) return true;  // the table has local header
		return Numbers.getBoolean(tag, true);
		}


	/**
	 * Collects the names in definition order and logs each one; any exception while reading
	 * definitions makes the method return null rather than a partial array.
	 */
	public static String[] getColumnNames(final I_Table table)
		{
		try
			{
			ColumnDefinition[] definitions = table.getColumnDefinitions();
			String[] names = new String[definitions.length];
			for(int i = 0; i < definitions.length; i++)
				{
				String name = definitions[i].getName();
				Message.print("PixelGenericImport", "Column name = "+name);
				names[i] = name;
				}
			return names;
			}
		catch (Exception e)
			{
			Message.printError("PixelGenericImport", e, "No column names.");
			}
		return null;
		}


	/**
	 * A configured value can be a column index or a column name. Only an index from 0 to
	 * names.length-1 is taken as a position. Any other value is matched
	 * case-insensitively as a name, and an absent key falls back to the English tag itself.
	 */
	private static String findHeader(final Properties properties, final String[] names, final String englishName)
		{
		if (properties == null) return null;
		String name = properties.getProperty(englishName, (String) null);
		if (name == null)
			name = englishName;
		else
			{
			int index = Numbers.getInteger(name, -1);
			// Example: names {"Name","Cam","U","V"} and a configured "3" gives "V"; a configured
			// "7" is out of range, stays "7" and must then match a column literally.
			if ( ((index >= 0) && (names.length-1 >= index)) )
				name = names[index];
			}
		// Returns the configured spelling, not names[i]; a name taken by index always matches
		// itself here.
		for(int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return name;
		return null;
		}


	/**
	 * Unlike findHeader there is no name fallback: a null properties object, a missing key or a
	 * value Numbers.getInteger cannot read all give -1.
	 */
	private static int readIndex(final Properties properties, final String englishName)
		{
		if (properties == null) return -1;
		String index = properties.getProperty(englishName, (String) null);
		if (index == null)
			return -1;
		else
			return Numbers.getInteger(index, -1);
		}


	// dataFormat 0: coordinates, 1: rectangles
	public static String[] hasRequiredHeaders(final int dataFormat, final String[] columnNames)
		{
		// Each column name is compared once against every tag, case-insensitively, and only sets
		// flags. The result uses the canonical tag spellings, not the table's own, and any format
		// other than 0 or 1 gives null.
		if (dataFormat == 0)
			{
			boolean file = false;
			boolean camera = false;
			boolean x = false;
			boolean y = false;
			for(int i = 0; i < columnNames.length; i++)
				{
				String name = columnNames[i];
				if (name.equalsIgnoreCase(fileNameTag))
					file = true;
				else if (name.equalsIgnoreCase(cameraNameTag))
					camera = true;
				else if (name.equalsIgnoreCase("PixelX"))
					x = true;
				else if (name.equalsIgnoreCase("PixelY"))
					y = true;
				}
			// The camera variant is tested first, so a table with all four columns always gets the
			// four-tag layout; without a camera column but with file, x and y it falls through to
			// three tags.
			if (file && camera && x && y) return new String[] { fileNameTag, cameraNameTag, "PixelX", "PixelY" };
			if (file && x && y) return new String[] { fileNameTag, "PixelX", "PixelY" };
			}
		else if (dataFormat == 1)
			{
			boolean file = false;
			boolean camera = false;
			boolean minX = false;
			boolean minY = false;
			boolean maxX = false;
			boolean maxY = false;
			for(int i = 0; i < columnNames.length; i++)
				{
				String name = columnNames[i];
				if (name.equalsIgnoreCase(fileNameTag))
					file = true;
				else if (name.equalsIgnoreCase(cameraNameTag))
					camera = true;
				else if (name.equalsIgnoreCase("PixelMinX"))
					minX = true;
    			else if (name.equalsIgnoreCase("PixelMinY"))
    				minY = true;
    			else if (name.equalsIgnoreCase("PixelMaxX"))
    				maxX = true;
    			else if (name.equalsIgnoreCase("PixelMaxY"))
    				maxY = true;
				}
			// Same precedence as for points: all six columns win, otherwise five without camera,
			// otherwise null.
			if (file && camera && minX && minY && maxX && maxY) return new String[] { fileNameTag, cameraNameTag, "PixelMinX", "PixelMinY", "PixelMaxX", "PixelMaxY" };
			if (file && minX && minY && maxX && maxY) return new String[] { fileNameTag, "PixelMinX", "PixelMinY", "PixelMaxX", "PixelMaxY" };
			}
		return null;
		}


	/**
	 * The File argument is the table file; getImportFile derives the .ini from it. Without a
	 * config this falls back to hasRequiredHeaders, otherwise each tag is resolved through
	 * findHeader, so the result holds actual column names.
	 */
	public static String[] hasRequiredColumnNames(final int dataFormat, final String[] columnNames, final File importFile)
			throws Exception
		{
		File list;
		if ((list = getImportFile(importFile)) == null)
			{
			Message.print("PixelGenericImport", "Check required column names without import-config-file");
			return PixelGenericImport.hasRequiredHeaders(dataFormat, columnNames);
			}

		Message.print("PixelGenericImport", "Check required column names with import-config-file");
		Properties properties = Resources.getProperties(list.getAbsolutePath());
		Message.print("PixelGenericImport", "Import properties = " + properties.toString());
		if (dataFormat == 0)
			{
			String file = findHeader(properties, columnNames, fileNameTag);
			String camera = findHeader(properties, columnNames, cameraNameTag);
			String x = findHeader(properties, columnNames, "PixelX");
			String y = findHeader(properties, columnNames, "PixelY");
			// The camera column is optional: if only the camera is unresolved the three-name
			// layout is returned, otherwise every mapping is logged to show which tag failed.
			if ((file != null) && (camera != null) && (x != null) && (y != null))
				return new String[] { file, camera, x, y };
			else if ((file != null) && (x != null) && (y != null))
				return new String[] { file, x, y };
			Message.printError("PixelGenericImport", (fileNameTag+" ==> "+file));
			Message.printError("PixelGenericImport", (cameraNameTag+" ==> "+camera));
			Message.printError("PixelGenericImport", ("PixelX ==> "+x));
			Message.printError("PixelGenericImport", ("PixelY ==> "+y));
			}
		else if (dataFormat == 1)
			{
			String file = findHeader(properties, columnNames, fileNameTag);
			String camera = findHeader(properties, columnNames, cameraNameTag);
			String minX = findHeader(properties, columnNames, "PixelMinX");
			String minY = findHeader(properties, columnNames, "PixelMinY");
			String maxX = findHeader(properties, columnNames, "PixelMaxX");
			String maxY = findHeader(properties, columnNames, "PixelMaxY");
			// Rectangles follow the same rule: camera optional, the other five mandatory.
			if ((file != null) && (camera != null) && (minX != null) && (minY != null) && (maxX != null) && (maxY != null))
				return new String[] { file, camera, minX, minY, maxX, maxY };
			else if ((file != null) && (minX != null) && (minY != null) && (maxX != null) && (maxY != null))
				return new String[] { file, minX, minY, maxX, maxY };
			Message.printError("PixelGenericImport", (fileNameTag+" ==> "+file));
			Message.printError("PixelGenericImport", (cameraNameTag+" ==> "+camera));
			Message.printError("PixelGenericImport", ("PixelMinX ==> "+minX));
			Message.printError("PixelGenericImport", ("PixelMinY ==> "+minY));
			Message.printError("PixelGenericImport", ("PixelMaxX ==> "+maxX));
			Message.printError("PixelGenericImport", ("PixelMaxY ==> "+maxY));
			}
		return null;
		}


	/**
	 * Used for tables without usable names: the config must give numeric positions. Example:
	 * File=0, PixelX=2, PixelY=3 and no camera key gives {0,2,3}. The indexes are not checked
	 * against the table's width.
	 */
	public static int[] hasRequiredColumnIndexes(final int dataFormat, final File importFile) throws Exception
		{
		File list;
		if ((list = getImportFile(importFile)) == null) return null;

		Message.print("PixelGenericImport", "Check required column indexes with import-config-file");
		Properties properties = Resources.getProperties(list.getAbsolutePath());
		Message.print("PixelGenericImport", "Import properties = " + properties.toString());
		if (dataFormat == 0)
			{
			int file = readIndex(properties, fileNameTag);
			int camera = readIndex(properties, cameraNameTag);
			int x = readIndex(properties, "PixelX");
			int y = readIndex(properties, "PixelY");
			// Order of tests matters: with a camera index the four-element layout wins; without
			// it, three indexes still succeed.
			if ((file >= 0) && (camera >= 0) && (x >= 0) && (y >= 0))
				return new int[] { file, camera, x, y };
			else if ((file >= 0) && (x >= 0) && (y >= 0))
				return new int[] { file, x, y };
			Message.printError("PixelGenericImport", (fileNameTag+" ==> "+file));
			Message.printError("PixelGenericImport", (cameraNameTag+" ==> "+camera));
			Message.printError("PixelGenericImport", ("PixelX ==> "+x));
			Message.printError("PixelGenericImport", ("PixelY ==> "+y));
			}
		else if (dataFormat == 1)
			{
			int file = readIndex(properties, fileNameTag);
			int camera = readIndex(properties, cameraNameTag);
			int minX = readIndex(properties, "PixelMinX");
			int minY = readIndex(properties, "PixelMinY");
			int maxX = readIndex(properties, "PixelMaxX");
			int maxY = readIndex(properties, "PixelMaxY");
			// Same precedence for rectangles; any failing index makes the method log all six and
			// return null.
			if ((file >= 0) && (camera >= 0) && (minX >= 0) && (minY >= 0) && (maxX >= 0) && (maxY >= 0))
				return new int[] { file, camera, minX, minY, maxX, maxY };
			else if ((file >= 0) && (minX >= 0) && (minY >= 0) && (maxX >= 0) && (maxY >= 0))
				return new int[] { file, minX, minY, maxX, maxY };
			Message.printError("PixelGenericImport", (fileNameTag+" ==> "+file));
			Message.printError("PixelGenericImport", (cameraNameTag+" ==> "+camera));
			Message.printError("PixelGenericImport", ("PixelMinX ==> "+minX));
			Message.printError("PixelGenericImport", ("PixelMinY ==> "+minY));
			Message.printError("PixelGenericImport", ("PixelMaxX ==> "+maxX));
			Message.printError("PixelGenericImport", ("PixelMaxY ==> "+maxY));
			}
		return null;
		}


	/**
	 * Only the first column named "Tags" (any case) counts; its cell is turned into text by string
	 * concatenation, and null comes back when the column is absent or the cell is null. row must
	 * be at least as long as names.
	 */
	public static String getOptionalTags(final String[] names, final Object[] row)
		{
		for(int i = 0; i < names.length; i++)
			{
			String name = names[i];
			if (name.equalsIgnoreCase("Tags"))
				{
				Object object = row[i];
				if (object == null) return null;
				return ""+object;
				}
			}
		return null;
		}

	/**
	 * Returns the DataKey paths configured per tag, untrimmed; values are only trimmed to test for
	 * blanks. A blank camera is dropped, while a blank or missing required path gives null. With
	 * hasNames false only the coordinate paths come back, e.g. rectangles give {minX, minY, maxX,
	 * maxY}.
	 */
	public static String[] getNodePaths(final int dataFormat, final Properties properties, final boolean hasNames)
		{
		if (dataFormat == 0)
			{
			if (hasNames)
				{
				String file = properties.getProperty(fileNameTag, (String) null);
				if ((file == null) || (Strings.getLength(Strings.trim(file)) == 0)) return null;
				String camera = properties.getProperty(cameraNameTag, (String) null);
				if ((camera != null) && (Strings.getLength(Strings.trim(camera)) == 0)) camera = null;
				String x = properties.getProperty("PixelX", (String) null);
				if ((x == null) || (Strings.getLength(Strings.trim(x)) == 0)) return null;
				String y = properties.getProperty("PixelY", (String) null);
				if ((y == null) || (Strings.getLength(Strings.trim(y)) == 0)) return null;
				if (camera != null)
					return new String[] { file, camera, x, y };
				else
					return new String[] { file, x, y };
				}
			else
				{
				String x = properties.getProperty("PixelX", (String) null);
				if ((x == null) || (Strings.getLength(Strings.trim(x)) == 0)) return null;
				String y = properties.getProperty("PixelY", (String) null);
				if ((y == null) || (Strings.getLength(Strings.trim(y)) == 0)) return null;
				return new String[] { x, y };
				}
			}
		else if (dataFormat == 1)
			{
			if (hasNames)
				{
				String file = properties.getProperty(fileNameTag, (String) null);
				if ((file == null) || (Strings.getLength(Strings.trim(file)) == 0)) return null;
				String camera = properties.getProperty(cameraNameTag, (String) null);
				if ((camera != null) && (Strings.getLength(Strings.trim(camera)) == 0)) camera = null;
				String minX = properties.getProperty("PixelMinX", (String) null);
				if ((minX == null) || (Strings.getLength(Strings.trim(minX)) == 0)) return null;
				String minY = properties.getProperty("PixelMinY", (String) null);
				if ((minY == null) || (Strings.getLength(Strings.trim(minY)) == 0)) return null;
				String maxX = properties.getProperty("PixelMaxX", (String) null);
				if ((maxX == null) || (Strings.getLength(Strings.trim(maxX)) == 0)) return null;
				String maxY = properties.getProperty("PixelMaxY", (String) null);
				if ((maxY == null) || (Strings.getLength(Strings.trim(maxY)) == 0)) return null;
				if (camera != null)
					return new String[] { file, camera, minX, minY, maxX, maxY };
				else
					return new String[] { file, minX, minY, maxX, maxY };
				}
			else
				{
				String minX = properties.getProperty("PixelMinX", (String) null);
				if ((minX == null) || (Strings.getLength(Strings.trim(minX)) == 0)) return null;
				String minY = properties.getProperty("PixelMinY", (String) null);
				if ((minY == null) || (Strings.getLength(Strings.trim(minY)) == 0)) return null;
				String maxX = properties.getProperty("PixelMaxX", (String) null);
				if ((maxX == null) || (Strings.getLength(Strings.trim(maxX)) == 0)) return null;
				String maxY = properties.getProperty("PixelMaxY", (String) null);
				if ((maxY == null) || (Strings.getLength(Strings.trim(maxY)) == 0)) return null;
				return new String[] { minX, minY, maxX, maxY };
				}
			}
		return null;
		}


	/**
	 * Takes the first match below rootKey; only when there is none does it consult defaultRootKey,
	 * and there it needs exactly one match, so two default matches also yield defaultString.
	 */
	public static String getStringValue2(final DataKey rootKey, final String path, final DataKey defaultRootKey, final String defaultString)
		{
		if (path == null) return defaultString;
		DataKey[] list;
		if ((list = rootKey.getChildrenWithPath(path)).length == 0)
			{
			list = defaultRootKey.getChildrenWithPath(path);
			if (list.length != 1) return defaultString;
			return list[0].getValue();
			}
		return list[0].getValue();
		}


	/**
	 * A null path or no match gives defaultString; with several matches the first one's value
	 * wins.
	 */
	public static String getStringValue(final DataKey rootKey, final String path, final String defaultString)
		{
		if (path == null) return defaultString;
		DataKey[] list;
		if ((list = rootKey.getChildrenWithPath(path)).length == 0)
			{
			return defaultString;
			}
		return list[0].getValue();
		}


	/**
	 * Unlike the string getters there is no null-path check; defaultValue also serves as the
	 * fallback passed to Numbers.getDouble.
	 */
	public static double getDoubleValue(final DataKey rootKey, final String path, final double defaultValue)
		{
		DataKey[] list;
		if ((list = rootKey.getChildrenWithPath(path)).length == 0)
			{
			return defaultValue;
			}
		return Numbers.getDouble(list[0].getValue(), defaultValue);
		}


	/**
	 * names and values are parallel arrays; the first case-insensitive match wins, and values must
	 * be at least as long as names.
	 */
	public static String getValueInList(final String name, final String[] names, final String[] values)
		{
		for(int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return values[i];
		return null;
		}


	/**
	 * Keeps values of keys whose name starts with "Attribute", dropping duplicates while keeping
	 * first-seen order; list.contains makes this quadratic in the number of matching keys.
	 */
	public static ArrayList<String> getAttributes(final File shadowFile) throws Exception
		{
		ArrayList<String> list = new ArrayList<String>();
		DataKey[] keys= DataKeyStore.readFile(shadowFile.getPath());
		for(int i= 0; i < keys.length; i++)
			{
			DataKey key = keys[i];
			String name = key.getName();
			if (name.startsWith("Attribute"))
				{
				String value = key.getValue();
				if (!list.contains(value))
					list.add(value);
				}
			}
		return list;
		}


	/**
	 * Same scan as getAttributes but for keys whose name starts with "Constant".
	 */
	public static ArrayList<String> getConstants(final File shadowFile) throws Exception
		{
		ArrayList<String> list= new ArrayList<String>();
		DataKey[] keys= DataKeyStore.readFile(shadowFile.getPath());
		for(int i= 0; i < keys.length; i++)
			{
			DataKey key = keys[i];
			String name = key.getName();
			if (name.startsWith("Constant"))
				{
				String value = key.getValue();
				if (!list.contains(value))
					list.add(value);
				}
			}
		return list;
		}


    /**
     * Filters the query to the given attribute columns and copies each row's objects into the list
     * in query order; the result is closed after the last row.
     */
    public static ArrayList<Object[]> getAllDataRecords(I_Table table, final String[] attributes) throws Exception
		{
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		I_QueryResult queryResult = table.query(0, new ColumnFilter(attributes), null, null);
		while(queryResult.next())
			list.add(queryResult.getObjects());
		queryResult.close();
		return list;
		}


	/**
	 * When x_pixels is set, x is already in pixels and is only formatted with zero decimals and
	 * parsed back; otherwise x is a fraction of the width, e.g. 0.25 on an 800-wide image gives
	 * 200.
	 */
	public static int  getX(final boolean x_pixels, final double x, final Dimension dimension)
		{
		if (x_pixels)
			{
			return	Integer.parseInt(""+Numbers.doubleToString(x, 0));
			}
		else
			{
			double valueInPixels = x * dimension.getWidth();
			return	Integer.parseInt(""+Numbers.doubleToString(valueInPixels, 0));
			}
		}


	/**
	 * The flag keeps its x_pixels name but here decides whether y is already in pixels; a fraction
	 * is scaled by the height, e.g. 0.5 on a 600-high image gives 300.
	 */
	public static int  getY(final boolean x_pixels, final double y, final Dimension dimension)
		{
		if (x_pixels)
			{
			return	Integer.parseInt(""+Numbers.doubleToString(y, 0));
			}
		else
			{
			double valueInPixels = y * dimension.getHeight();
			return	Integer.parseInt(""+Numbers.doubleToString(valueInPixels, 0));
			}
		}

	} // End of class PixelGenericImport.
