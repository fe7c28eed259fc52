/*
 * Shows Swing JFileChooser dialogs for files, directories, data sets and images, and returns
 * absolute paths or null on cancel. The public selectors build extension and description lists,
 * often from the registered data set drivers or image readers and writers. filters turns those
 * lists into file filters, and choose runs the dialog. choose works out the starting directory and
 * fills in a missing extension. It asks before overwriting and records where the user went. That
 * location is kept in a static field and in the settings, so it is shared by every dialog and by
 * later runs.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File and directory selection dialogs of the application. Every dialog starts in the given file
 * or directory, else in the last location used, and remembers the location of what was chosen.
 * All methods return null when the user cancels.
 */
public final class FileSelection {

	/** Setting holding the last location used */
	private static final String LAST_LOCATION = "uif.fileselection.last.location";
	/** Key of the write properties holding the overwrite flag (a Boolean) */
	private static final String OVERWRITE = "overwrite";

	/**
	 * Loaded from the settings on first use and then cached; setLastLocation updates both.
	 */
	private static String lastLocation;

	private FileSelection() {
	}

	/**
	 * Gets the directory used last, by default the user's home directory.
	 */
	public static String getLastLocation() {
		// The settings value wins over the home directory, which is used only when nothing is
		// stored.
		if (lastLocation == null) lastLocation = Settings.get(LAST_LOCATION, System.getProperty("user.home"));
		return lastLocation;
	}

	/**
	 * Sets the directory used last; a file sets the directory holding it.
	 */
	public static void setLastLocation(String location) {
		// A null or empty path leaves the last location unchanged.
		if (location == null || location.length() == 0) return;
		setLastLocation(new File(location));
	}

	/**
	 * Sets the directory used last; a file sets the directory holding it.
	 */
	public static void setLastLocation(File location) {
		if (location == null) return;
		// An existing file stores its directory. A path that does not exist is not a file, so it
		// is stored as given.
		if (location.isFile()) location = location.getAbsoluteFile().getParentFile();
		if (location == null) return;
		lastLocation = location.getAbsolutePath();
		Settings.add(LAST_LOCATION, lastLocation);
	}

	/*
	 * Files
	 */

	public static String selectReadFile(String title, Component parent, String initial, String[] extensions, String... descriptions) {
		// Single selection: first returns the only path, or null on cancel.
		return first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, false, false, null));
	}

	/**
	 * Selects a file to read, several when multiSelect is set; the first chosen file is returned.
	 */
	public static String selectReadFile(String title, Component parent, String initial, String[] extensions, String[] descriptions, boolean multiSelect) {
		// With multiSelect the dialog allows several files, but only the first path is returned
		// and the rest are dropped.
		return first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, false, multiSelect, null));
	}

	public static String[] selectReadFiles(String title, Component parent, String initial, String[] extensions, String... descriptions) {
		return choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, false, true, null);
	}

	public static String selectWriteFile(String title, Component parent, String initial, String[] extensions, String... descriptions) {
		return first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, true, false, null));
	}

	/**
	 * Selects a file to write. The write properties may hold an "overwrite" Boolean: the dialog
	 * shows it as a check box and writes the user's choice back.
	 */
	public static String selectWriteFile(String title, Component parent, String initial, String[] extensions, String[] descriptions, Properties properties) {
		return first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, true, false, properties));
	}

	/**
	 * Selects a file to write; with askOverwrite an existing file must be confirmed.
	 */
	public static String selectWriteFile(String title, Component parent, String initial, String[] extensions, String[] descriptions, boolean askOverwrite) {
		Properties properties = null;
		// Without askOverwrite the properties carry overwrite = true, so choose shows an Overwrite
		// check box, checked at first, and asks only if the user unchecks it; with askOverwrite no
		// box is shown and an existing file must always be confirmed.
		if (!askOverwrite) {
			properties = new Properties();
			properties.put(OVERWRITE, Boolean.TRUE);
		}
		return first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.FILES_ONLY, true, false, properties));
	}

	/*
	 * Directories
	 */

	public static String selectDirectory(String title, Component parent, String initial) {
		return first(choose(title, parent, initial, null, JFileChooser.DIRECTORIES_ONLY, false, false, null));
	}

	public static String selectReadDirectory(String title, Component parent, String initial) {
		return selectDirectory(title, parent, initial);
	}

	public static String selectWriteDirectory(String title, Component parent, String initial) {
		return first(choose(title, parent, initial, null, JFileChooser.DIRECTORIES_ONLY, true, false, null));
	}

	/**
	 * Selects a directory while showing the files of the given formats in it. The extension of the
	 * first such file in the chosen directory is put in the properties as "file_extension".
	 */
	public static String selectReadDirectoryExt(String title, Component parent, String initial, String[] extensions, String[] descriptions, Properties properties) {
		// The filters only show matching files while browsing; the selection mode still returns a
		// directory.
		String directory = first(choose(title, parent, initial, filters(extensions, descriptions), JFileChooser.DIRECTORIES_ONLY, false, false, null));
		if (directory != null && properties != null && extensions != null) {
			// The first matching file in listFiles order decides; that order is not sorted, so
			// with several formats present the extension chosen can vary.
			File[] files = new File(directory).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// File extensions are lowercased before comparing, so the given extensions must be
				// lowercase to match.
				String extension = Files.getExtension(files[i].getName()).toLowerCase();
				if (files[i].isFile() && Arrays.asList(extensions).contains(extension)) {
					properties.put("file_extension", extension);
					break;
				}
			}
		}
		return directory;
	}

	/*
	 * Data sets and images
	 */

	/**
	 * Selects a data set to read in one of the formats the registered drivers can read, or in the
	 * given formats.
	 */
	public static String selectReadDataset(String title, Component parent, String initial, String[] extensions, String[] descriptions) {
		// Caller extensions win; only when none are given are the read formats of the drivers
		// used, file-based ones only and without duplicates.
		if (extensions == null) {
			List<String> names = new ArrayList<String>();
			List<String> labels = new ArrayList<String>();
			addFormats(ResourceDriverManager.getReadFormats(), null, null, names, labels);
			extensions = names.toArray(new String[0]);
			descriptions = labels.toArray(new String[0]);
		}
		return selectReadFile(title, parent, initial, extensions, descriptions);
	}

	/**
	 * Selects a vector data set to read.
	 */
	public static String selectReadVectorFile(String title, Component parent, String initial) {
		List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		// Unlike addFormats, this list is neither filtered to file-based formats nor checked for
		// duplicate names.
		for (ResourceFormat format : ResourceDriverManager.getReadFormatsNoImageAndDatabaseBased()) {
			names.add(format.getName().toLowerCase());
			labels.add(format.getDescription());
		}
		return selectReadFile(title, parent, initial, names.toArray(new String[0]), labels.toArray(new String[0]));
	}

	/**
	 * Selects a data set to write in a format the registered drivers can write.
	 * @param limited Only these extensions are offered, or null for all.
	 * @param excluded These extensions are never offered, or null.
	 * @param withCSV True to offer the Comma-Separated Values format too.
	 */
	public static String selectWriteDataset(String title, Component parent, String initial, String[] limited, String[] excluded, boolean withCSV) {
		List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		addFormats(ResourceDriverManager.getWriteFormats(), limited, excluded, names, labels);
		// CSV is added last and only if no driver already offers it.
		if (withCSV && !names.contains("csv")) {
			names.add("csv");
			labels.add("Comma-Separated Values format");
		}
		return selectWriteFile(title, parent, initial, names.toArray(new String[0]), labels.toArray(new String[0]));
	}

	/**
	 * Selects an image to read, in the given formats or those of the registered image readers.
	 * @param worldFile True if the image should come with a world file: a warning is logged when
	 * the chosen image has none.
	 */
	public static String selectReadImage(String title, Component parent, String initial, boolean worldFile, boolean multiSelect, String[] extensions, String[] descriptions) {
		if (extensions == null) {
			List<String> names = new ArrayList<String>();
			List<String> labels = new ArrayList<String>();
			// Both single- and multi-resolution formats are offered, and raster support is not
			// required.
			addImageFormats(ImageReadManager.getAllFormats(), true, true, false, names, labels);
			extensions = names.toArray(new String[0]);
			descriptions = labels.toArray(new String[0]);
		}
		String image = selectReadFile(title, parent, initial, extensions, descriptions, multiSelect);
		// A missing world file gives only a logged warning; the image is still returned.
		if (image != null && worldFile && !hasWorldFile(image)) {
			Message.printWarning("FileSelection", "No world file found for image '" + image + "'");
		}
		return image;
	}

	/**
	 * Selects an image to write in a format of the registered image writers.
	 * @param multiResolution True to offer the multi-resolution formats.
	 * @param singleResolution True to offer the single-resolution formats.
	 */
	public static String selectWriteImage(String title, Component parent, String initial, boolean multiResolution, boolean singleResolution, String[] extensions, String[] descriptions) {
		return selectWriteImage(title, parent, initial, multiResolution, singleResolution, false, extensions, descriptions);
	}

	/**
	 * Selects a raster (value image) to write in a format of the registered image writers that
	 * supports rasters.
	 */
	public static String selectWriteRaster(String title, Component parent, String initial, boolean multiResolution, boolean singleResolution, String[] extensions, String[] descriptions) {
		return selectWriteImage(title, parent, initial, multiResolution, singleResolution, true, extensions, descriptions);
	}

	private static String selectWriteImage(String title, Component parent, String initial, boolean multiResolution, boolean singleResolution, boolean raster, String[] extensions, String[] descriptions) {
		if (extensions == null) {
			List<String> names = new ArrayList<String>();
			List<String> labels = new ArrayList<String>();
			// The raster flag keeps only formats that support rasters; caller extensions skip all
			// this filtering.
			addImageFormats(ImageWriteManager.getAllFormats(), multiResolution, singleResolution, raster, names, labels);
			extensions = names.toArray(new String[0]);
			descriptions = labels.toArray(new String[0]);
		}
		return selectWriteFile(title, parent, initial, extensions, descriptions);
	}

	/*
	 * Helpers
	 */

	private static void addFormats(ResourceFormat[] formats, String[] limited, String[] excluded, List<String> names, List<String> labels) {
		for (ResourceFormat format : formats) {
			// Formats that are not file based cannot be picked in a file dialog and are skipped.
			if (!format.isFileBased()) continue;
			String name = format.getName().toLowerCase();
			// Names are lowercased before this check, so formats that differ only in case give a
			// single filter entry; the first one seen keeps its description.
			if (names.contains(name)) continue;
			// limited is applied before excluded, and both compare with the lowercased name, so
			// their entries must be lowercase.
			if (limited != null && !Arrays.asList(limited).contains(name)) continue;
			if (excluded != null && Arrays.asList(excluded).contains(name)) continue;
			names.add(name);
			labels.add(format.getDescription());
		}
	}

	private static void addImageFormats(ImageFormat[] formats, boolean multiResolution, boolean singleResolution, boolean raster, List<String> names, List<String> labels) {
		for (ImageFormat format : formats) {
			// A multi-resolution format is kept only when multiResolution is set, and a
			// single-resolution format only when singleResolution is set; with both false the list
			// is empty.
			if (format.isMultiResolution() ? !multiResolution : !singleResolution) continue;
			if (raster && !format.supportsRaster()) continue;
			String name = format.getFileExtension().toLowerCase();
			if (names.contains(name)) continue;
			names.add(name);
			labels.add(format.getName());
		}
	}

	private static boolean hasWorldFile(String image) {
		String extension = Files.getExtension(image);
		// Checks three world file names beside the image: ".wld", first and last letter of the
		// extension plus "w" (tif gives "tfw", jpg gives "jgw"), and the whole extension plus "w"
		// ("tifw"). An extension shorter than 2 letters uses plain "w" for the middle one.
		String[] candidates = {"wld", extension.length() >= 2 ? "" + extension.charAt(0) + extension.charAt(extension.length() - 1) + "w" : "w", extension + "w"};
		for (String candidate : candidates) {
			if (new File(Files.replaceExtension(image, candidate)).exists()) return true;
		}
		return false;
	}

	/**
	 * One filter per extension with a description; the extensions without description share one
	 * filter. With several filters an "all supported" filter comes first.
	 */
	private static List<FileFilter> filters(String[] extensions, String[] descriptions) {
		List<FileFilter> filters = new ArrayList<FileFilter>();
		if (extensions == null || extensions.length == 0) return filters;
		// A single description with several extensions means one filter for them all;
		// {"tif","tiff"} with {"TIFF"} gives just one "TIFF" filter.
		if (descriptions != null && descriptions.length == 1 && extensions.length > 1) {
			filters.add(new DefaultFileFilter(descriptions[0] == null ? "" : descriptions[0], extensions.clone()));
			return filters;
		}
		for (int i = 0; i < extensions.length; i++) {
			// A missing description falls back to the upper-case extension; {"jpg","png"} with
			// {"JPEG", null} gives filters "JPEG" and "PNG".
			String description = descriptions != null && i < descriptions.length && descriptions[i] != null ? descriptions[i] : extensions[i].toUpperCase();
			filters.add(new DefaultFileFilter(description, new String[] {extensions[i]}));
		}
		// The combined filter is put first, so it is also the one choose selects at the start; a
		// single extension gets no combined filter.
		if (filters.size() > 1) {
			filters.add(0, new DefaultFileFilter(Settings.getLanguage("uif.fileselection.all.supported", "All supported formats"), extensions.clone(), false));
		}
		return filters;
	}

	private static String first(String[] files) {
		return files == null || files.length == 0 ? null : files[0];
	}

	/**
	 * Shows the chooser and returns the absolute paths chosen, or null when cancelled.
	 */
	private static String[] choose(String title, Component parent, String initial, List<FileFilter> filters, int mode, boolean save, boolean multiSelect, Properties properties) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(mode);
		chooser.setMultiSelectionEnabled(multiSelect);
		if (title != null && title.length() > 0) chooser.setDialogTitle(title);
		if (filters != null && filters.size() > 0) {
			// With filters present the chooser's own accept-all filter is removed, so only the
			// given formats can be browsed.
			chooser.setAcceptAllFileFilterUsed(false);
			for (FileFilter filter : filters) chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filters.get(0));
		}

		// Start in the given file or directory, else in the last location
		File start = initial == null || initial.length() == 0 ? null : new File(initial);
		// A relative initial path is taken relative to the last location, not the working
		// directory.
		if (start != null && !start.isAbsolute()) start = new File(getLastLocation(), initial);
		if (start == null) {
			chooser.setCurrentDirectory(new File(getLastLocation()));
		} else if (start.isDirectory()) {
			chooser.setCurrentDirectory(start);
		} else {
			chooser.setCurrentDirectory(start.getParentFile());
			// The name is pre-filled only if something remains after its extension is removed, so
			// a proposal that is just an extension leaves the name field empty.
			if (!Files.trimExtension(start.getName()).isEmpty()) chooser.setSelectedFile(start);
		}

		JCheckBox overwriteBox = null;
		// The check box appears only in save dialogs whose properties already hold a Boolean under
		// "overwrite"; its initial state is that value.
		if (save && properties != null && properties.get(OVERWRITE) instanceof Boolean) {
			overwriteBox = new JCheckBox(Settings.getLanguage("uif.fileselection.overwrite", "Overwrite"), (Boolean) properties.get(OVERWRITE));
			chooser.setAccessory(overwriteBox);
		}

		// Loops so that declining to overwrite shows the chooser again instead of cancelling.
		while (true) {
			int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
			if (answer != JFileChooser.APPROVE_OPTION) return null;
			File[] files = multiSelect ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
			// Anything but an approved dialog with at least one file gives null.
			if (files == null || files.length == 0 || files[0] == null) return null;

			// A typed name without extension gets the extension of the chosen filter
			if (save && mode == JFileChooser.FILES_ONLY && Files.getExtension(files[0].getName()).length() == 0
					&& chooser.getFileFilter() instanceof DefaultFileFilter) {
				String[] filterExtensions = ((DefaultFileFilter) chooser.getFileFilter()).getExtensions();
				// The extension is added only when the active filter has exactly one; under the
				// combined filter a name typed without extension stays as typed. Typing "map"
				// under the PNG filter gives "map.png".
				if (filterExtensions.length == 1) files[0] = new File(files[0].getPath() + "." + filterExtensions[0]);
			}

			if (save && mode == JFileChooser.FILES_ONLY && files[0].exists()) {
				// The check box wins when shown, otherwise the overwrite property; with neither
				// set the user is asked.
				boolean overwrite = overwriteBox != null ? overwriteBox.isSelected() : properties != null && Boolean.TRUE.equals(properties.get(OVERWRITE));
				if (!overwrite) {
					String message = Settings.getLanguage("uif.fileselection.overwrite.question", "The file already exists. Overwrite it?") + "\n" + files[0].getPath();
					// Unless the question dialog returns 1, the file is not taken and the chooser
					// opens again.
					if (MessageDialog.showQuestionDialog(parent, message, chooser.getDialogTitle(), 2) != 1) continue;
				}
			}
			// The box state is written back only once a file is accepted, so a cancelled dialog
			// leaves the properties as they were.
			if (overwriteBox != null) properties.put(OVERWRITE, overwriteBox.isSelected());

			String[] paths = new String[files.length];
			for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
			// A chosen directory becomes the last location itself; for files the directory of the
			// first file is stored.
			setLastLocation(mode == JFileChooser.DIRECTORIES_ONLY ? files[0] : files[0].getAbsoluteFile().getParentFile());
			return paths;
		}
	}

}
