package com.torvibex.tool.text_import;

import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.status.Code;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * This class handles imported text files.
 */
public final class TextImport {

	/**
	 * This method checks if the file can be handled as a text file. Currently
	 * this means check for the file extension of (.txt or .csv).
	 * 
	 * @param fileName
	 *            name of the file
	 * @return true if file can be used as text, false otherwise
	 */
	public static boolean checkTextImportFile(String fileName) {
		// The extension match ignores case, so "DATA.CSV" qualifies. A null name throws
		// NullPointerException.
		if (fileName.toLowerCase().endsWith(".txt")) {
			return true;
		} else if (fileName.toLowerCase().endsWith(".csv")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method returns the default import settings file for a directory. The
	 * file is a Java property file containing name, value pairs.
	 * 
	 * @param dir
	 *            name of directory
	 * @return name of default import settings file
	 */
	public static String getTextImportFileName(String dir) {
		// Joined with "/" whatever the platform separator is.
		return dir + "/text_import.ini";
	}

	/**
	 * This method returns the default import settings file for a directory. The
	 * file is a Java property file containing name, value pairs.
	 * 
	 * @param dir
	 *            name of directory
	 * @return name of default import settings file
	 */
	public static File getTextImportFile(File dir) {
		return new File(dir, "text_import.ini");
	}

	/**
	 * This method checks if a default import settings file exists.
	 * 
	 * @param fileName
	 *            complete file name including directory
	 * @return true if it exists, false otherwise
	 */
	public static boolean existsTextImportFile(String fileName) {
		return FileSystem.exists(fileName);
	}

	/**
	 * This method reads properties from a Java property file.
	 * 
	 * @param propertiesFileName
	 *            name of file
	 * @return Java properties object
	 */
	public static Properties getProperties(String propertiesFileName)
		throws Exception {

		return Resources.getProperties(propertiesFileName);
	}

	/**
	 * This method reads names of columns from a Java properties object.
	 * 
	 * @param properties
	 *            Java properties object
	 * @return array of names
	 */
	public static String[] getColumnNames(Properties properties) {
		if (properties == null) {
			// No properties defined at all
			return new String[] { "x", "y", "z" };
		}

		// Entries are separated by ';'. String.split drops trailing empty entries, so "a;b;"
		// yields two names.
		return properties.getProperty("ColumnNames", "x;y;z").split(";");
	}

	/**
	 * This method reads separator character from a Java properties object. The
	 * default separator is the space character. Please note that a single char
	 * must be specified even if a property object is given, meaning if it is
	 * intended to use multiple separator characters, these have to be handled
	 * while reading in the rows (using trim or something similar).
	 * 
	 * @param properties
	 *            Java properties object
	 * @return separator
	 */
	public static String getSeparator(Properties properties) {
		if (properties == null) {
			// Use space!
			return " ";
		}
		// The property holds a decimal character code, not the character itself: 32 gives a space,
		// 59 gives ";". A non-numeric value throws NumberFormatException.
		return "" + (char) Integer.parseInt(properties.getProperty(
			"Separator", "32"));
	}

	/**
	 * This method reads a flag indicating whether the first line has to be
	 * skipped from a Java properties object. The default value is false.
	 * 
	 * @param properties
	 *            Java properties object
	 * @return true if first line has to be skipped, false otherwise
	 */
	public static boolean getSkipFirstLine(Properties properties) {
		if (properties == null) {
			return false;
		}
		// Any value other than "true", in any case, means false.
		return properties.getProperty("SkipFirstLine", "false")
			.equalsIgnoreCase("true");
	}

	/**
	 * This method is used to write a text file import settings file.
	 * 
	 * @param inputFile
	 *            file being imported, used to derive the settings file name
	 * @param dataType
	 *            The column names written to the settings file.
	 * @throws IOException
	 *             if error during writing file
	 */
	public static void writeImportConfigFile(String inputFile, String dataType)
		throws IOException {

		String importSettingsFile = getImportSettingsFileName(inputFile);
		// FileWriter replaces any existing settings file.
		BufferedWriter out = new BufferedWriter(new FileWriter(
			importSettingsFile), 1024);
		// Key and value are separated by a space, which the Java property file format accepts as a
		// separator.
		out.write("ColumnNames " + dataType);
		out.newLine();
		// ASCII 59 is ";"
		out.write("Separator 59");
		out.newLine();
		out.write("SkipFirstLine true");
		out.newLine();
		out.close();
	}

	/**
	 * Determine the import settings filename from the input filename.
	 * 
	 * @param inputFile
	 *            File being imported, including path and extension.
	 * @return The import settings filename suitable for saving import settings.
	 */
	public static String getImportSettingsFileName(String inputFile) {
		return Files.replaceExtension(inputFile, "import.ini");
	}

	/**
	 * Indicate whether the import file has an import settings filename for the
	 * original filename.
	 * 
	 * @param inputFile
	 *            File being imported, including path and extension.
	 * @return True if the file has import settings, false otherwise.
	 */
	public static boolean hasImportSettingsFileName(String inputFile) {
		return FileSystem.exists(getImportSettingsFileName(inputFile));
	}

	/**
	 * This method logs that the text file for import was not found and returns
	 * an error code.
	 * 
	 * @param directoryName
	 *            name of the missing text file
	 * @return status code
	 */
	public static Code getErrorCode(String directoryName) {
		Message.printError("TextImport", "Text file for import '"
			+ directoryName + "' not found!");
		// Now return an error code when the file is not found....
		return new Code(1, "No file 'text_import.ini' found!");
	}

}
