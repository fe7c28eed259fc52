/*
 * Gathers static helpers for the tool and extension side panels, in three groups. The first builds
 * headings, borders, actions, buttons and titled panels from the shared naming and look and feel.
 * The second checks sources and targets, shows the red overwrite dot, writes the end messages of a
 * run, and opens or closes results in the data set list. The third lays out extension projects on
 * disk, deriving every path from the source file: extensionDirectory, then a numbered project
 * folder chosen through listProjectDirectories and projectNumber, then the project file and
 * Analyze folder inside it, with getSourceFile walking the same layout back. No state is kept;
 * every call works only from its arguments, the file system, the client and the settings.
 */
package com.torvibex.orbitx.uif.util.project;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Shared pieces of the tool and extension side panels: headings, borders, buttons and panels in
 * one style; the source, target and overwrite checks; and the folders of extension projects.
 * <p>An extension keeps its projects beside the source data set, in a folder named after the
 * source and the extension ("points.opc_clearance_checker"); each project is a numbered folder
 * ("Project_1") holding the project file (named after the folder, with the extension's type)
 * and an "Analyze" folder.
 */
public final class ManageProjectUtils {

	/**
	 * A project folder is this prefix followed by a positive number; any other name in the
	 * extension folder is not treated as a project.
	 */
	private static final String PROJECT_PREFIX = "Project_";
	private static final String ANALYZE = "Analyze";

	private ManageProjectUtils() {
	}

	/*
	 * Headings, labels and borders
	 */

	public static JLabel getHeadingSource() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextSource()); }

	/**
	 * Each heading and label wraps a localized text from OrbitNaming; the borders below are titled
	 * borders with the same texts.
	 */
	public static JLabel getHeadingTarget() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextTarget()); }

	public static JLabel getHeadingOptions() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextOptions()); }

	public static JLabel getHeadingTargetOptions() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextTargetOptions()); }

	public static JLabel getHeadingInput() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextInput()); }

	public static JLabel getHeadingOutput() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextOutput()); }

	public static JLabel getHeadingAreaDelimitation() { return OrbitLookAndFeel.createSideBarHeadingForTools(OrbitNaming.getTextAreaDelimitation()); }

	public static JLabel getLabelChooseFormat() { return OrbitComponents.createLabel(OrbitNaming.getTextChooseFormat()); }

	public static JLabel getLabelFilenameFilter() { return OrbitComponents.createLabel(OrbitNaming.getTextFilenameFilter()); }

	public static JLabel getLabelSurface() { return OrbitComponents.createLabel(OrbitNaming.getTextSurface() + " : "); }

	public static Border getBorderSource() { return OrbitBorders.createTitledBorder(OrbitNaming.getTextSource()); }

	public static Border getBorderTarget() { return OrbitBorders.createTitledBorder(OrbitNaming.getTextTarget()); }

	public static Border getBorderOptions() { return OrbitBorders.createTitledBorder(OrbitNaming.getTextOptions()); }

	public static Border getBorderEditor() { return OrbitBorders.createTitledBorder(OrbitNaming.getTextEditor()); }

	/** A red dot telling that the target exists and will be overwritten */
	public static JLabel getRedDotLabelOverwriteExisting() {
		JLabel label = OrbitLookAndFeel.createLabelRedDot(Settings.getLanguage("uif.manage.project.overwrite.tooltip", "The target exists and will be overwritten"));
		// The dot starts hidden; checkOverwriteExistingRedDot shows it once a target exists.
		label.setVisible(false);
		return label;
	}

	public static JLabel getRedDotLabelWithTooltip(String tooltip) {
		return OrbitLookAndFeel.createLabelRedDot(tooltip);
	}

	/*
	 * Actions, buttons and check boxes
	 */

	public static ToolAction getStartAction(ToolAction.Listener listener) {
		// Every action built here gets a command name, a settings key and its text, and only the
		// browse action also gets a tooltip text.
		return ToolActionFactory.create("Start", "uif.manage.project.start", OrbitNaming.getStartText(), null, listener);
	}

	public static ToolAction getCancelAction(ToolAction.Listener listener) {
		return ToolActionFactory.create("Cancel", "uif.manage.project.cancel", OrbitNaming.getCancelText(), null, listener);
	}

	public static ToolAction getConvertAction(ToolAction.Listener listener) {
		return ToolActionFactory.create("Convert", "uif.manage.project.convert", OrbitNaming.getConvertText(), null, listener);
	}

	public static ToolAction getBrowseAction(ToolAction.Listener listener) {
		return ToolActionFactory.create("Browse", "uif.manage.project.browse", "...", Settings.getLanguage("uif.manage.project.browse.tooltip", "Browse"), listener);
	}

	public static ToolAction getSourceFileAction(ToolAction.Listener listener) {
		return ToolActionFactory.create("SourceFile", "uif.manage.project.source.file", OrbitNaming.getTextSourceFile(), null, listener);
	}

	public static ToolAction getSourceDirectoryAction(ToolAction.Listener listener) {
		return ToolActionFactory.create("SourceDirectory", "uif.manage.project.source.directory", OrbitNaming.getTextSourceDirectory(), null, listener);
	}

	public static JButton getStartButton(ActionListener listener) {
		return button(OrbitNaming.getStartText(), listener);
	}

	public static JButton getStopButton(ActionListener listener) {
		return button(OrbitNaming.getStopText(), listener);
	}

	public static JButton getOpenFileLocationButton(ActionListener listener) {
		return button(Settings.getLanguage("uif.manage.project.button.open_location", "Open Location"), listener);
	}

	public static JButton getOpenProcedureButton(ActionListener listener) {
		return button(Settings.getLanguage("uif.manage.project.button.open_procedure", "Open Procedure"), listener);
	}

	private static JButton button(String text, ActionListener listener) {
		JButton button = OrbitComponents.createButton(text);
		// A null listener is allowed; the control is then returned without one, and the check box
		// and radio helpers behave the same way.
		if (listener != null) button.addActionListener(listener);
		return button;
	}

	public static JCheckBox getCheckBoxOverwriteExisting(ActionListener listener) {
		return checkBox(Settings.getLanguage("uif.manage.project.checkbox.overwrite", "Overwrite existing"), false, listener);
	}

	public static JCheckBox getCheckBoxAddResultToDataSetList(ActionListener listener, boolean selected) {
		return checkBox(Settings.getLanguage("uif.manage.project.checkbox.add_result", "Add result to data set list"), selected, listener);
	}

	public static JCheckBox getCheckBoxIncludeSubfolders(ActionListener listener) {
		return checkBox(Settings.getLanguage("uif.manage.project.checkbox.include_subfolders", "Include subfolders"), false, listener);
	}

	private static JCheckBox checkBox(String text, boolean selected, ActionListener listener) {
		JCheckBox box = OrbitComponents.createCheckBox(text, selected);
		if (listener != null) box.addActionListener(listener);
		return box;
	}

	public static JRadioButton getRadioButtonSourceFile(ActionListener listener) {
		return radio(OrbitNaming.getTextSourceFile(), listener);
	}

	public static JRadioButton getRadioButtonSourceDirectory(ActionListener listener) {
		return radio(OrbitNaming.getTextSourceDirectory(), listener);
	}

	private static JRadioButton radio(String text, ActionListener listener) {
		JRadioButton radio = OrbitComponents.createRadioButton(text);
		if (listener != null) radio.addActionListener(listener);
		return radio;
	}

	/*
	 * Panels
	 */

	/** A row with the path field and its browse button */
	public static JPanel fileSelectionPanel(JTextField field, ToolAction browseAction) {
		return OrbitLookAndFeel.getFileSelectionPanel(field, OrbitLookAndFeel.getFileSelectionButton(browseAction));
	}

	/** A panel with the component centred in it */
	public static JPanel centerPanel(JComponent component) {
		JPanel panel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(component);
		return panel;
	}

	/** The panel with the buttons below a tool: start, optionally cancel, and the progress */
	public static JPanel actionPanel(String title, JButton startButton, JButton cancelButton, JComponent progressBar) {
		JPanel buttons = getButtonPanel();
		buttons.add(startButton);
		// The cancel button is optional; the shorter form passes null and shows only start.
		if (cancelButton != null) buttons.add(cancelButton);
		JPanel panel = OrbitLookAndFeel.createSideBarTitledPanel(title, buttons);
		panel.add(progressBar, VerticalLayout.place(5, true));
		return panel;
	}

	public static JPanel actionPanel(String title, JButton startButton, JComponent progressBar) {
		return actionPanel(title, startButton, null, progressBar);
	}

	public static JPanel getButtonPanel() {
		return OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
	}

	public static JPanel getProgressPanel(JPanel buttonPanel, JProgressBar progressBar) {
		return progressPanel(buttonPanel, progressBar);
	}

	public static JPanel getProgressPanel(JPanel buttonPanel, ToolProgressBar progressBar) {
		return progressPanel(buttonPanel, progressBar.getComponent());
	}

	private static JPanel progressPanel(JPanel buttonPanel, JComponent progressBar) {
		JPanel panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
		panel.add(buttonPanel, VerticalLayout.place(0, true));
		panel.add(progressBar, VerticalLayout.place(5, true));
		return panel;
	}

	public static JPanel sourceOptionsPanel(JPanel panel) { return titled(OrbitNaming.getTextSourceOptions(), panel); }

	public static JPanel getPanelOptions(JPanel panel) { return titled(OrbitNaming.getTextOptions(), panel); }

	public static JPanel getPanelProcess(JPanel panel) { return titled(OrbitNaming.getTextProcess(), panel); }

	public static JPanel getPanelProject(JPanel panel) { return titled(OrbitNaming.getTextProject(), panel); }

	public static JPanel getPanelPreferences(JPanel panel) { return titled(OrbitNaming.getTextPreferences(), panel); }

	public static JPanel getPanelAction(JPanel panel) { return titled(OrbitNaming.getTextAction(), panel); }

	public static JPanel getPanelTarget(JPanel panel) { return titled(OrbitNaming.getTextTarget(), panel); }

	public static JPanel getPanelSource(JPanel panel) { return titled(OrbitNaming.getTextSource(), panel); }

	public static JPanel getPanelAnalyze(JPanel panel) { return titled(OrbitNaming.getTextAnalyze(), panel); }

	public static JPanel getPanelImport(JPanel panel) { return titled(OrbitNaming.getTextImport(), panel); }

	public static JPanel getPanelDetector(JPanel panel) { return titled(OrbitNaming.getTextDetector(), panel); }

	public static JPanel getPanelAnnotationType(JPanel panel) { return titled(OrbitNaming.getTextAnnotationType(), panel); }

	public static JPanel getPanelOrbitContextInsightsJob(JPanel panel) { return titled(OrbitNaming.getTextOrbitContextInsightsJob(), panel); }

	public static JPanel getPanelSelection(JPanel panel) { return titled(OrbitNaming.getTextSelection(), panel); }

	public static JPanel getPanelViewSettings(JPanel panel) { return titled(OrbitNaming.getTextViewSettings(), panel); }

	public static JPanel getPanelTest(JPanel panel) { return titled(OrbitNaming.getTextTest(), panel); }

	private static JPanel titled(String title, JPanel panel) {
		return OrbitLookAndFeel.createSideBarTitledPanel(title, panel);
	}

	/*
	 * Source and target checks
	 */

	public static boolean hasInput(JTextField field) {
		// Text of only spaces counts as no input, and so does a null field.
		return field != null && field.getText().trim().length() > 0;
	}

	public static boolean isFileWithExtension(String[] extensions, String fileName) {
		// Without a list or a name nothing matches.
		if (extensions == null || fileName == null) return false;
		String extension = Files.getExtension(fileName);
		for (String e : extensions) {
			// Extensions are compared ignoring case, so "LAS" and "las" match each other.
			if (e.equalsIgnoreCase(extension)) return true;
		}
		return false;
	}

	public static boolean isFileWithExtension(String[] extensions, File file) {
		return file != null && isFileWithExtension(extensions, file.getName());
	}

	/**
	 * True if the resource is (or describes itself as) of the content type, e.g. "PointCloud".
	 */
	public static boolean correctContentType(String path, String contentType) {
		if (path == null || contentType == null) return false;
		// The descriptor is the resource's path with its extension replaced by "ord"; finding the
		// content type anywhere in its text is enough.
		File descriptor = new File(Files.replaceExtension(path, "ord"));
		if (descriptor.isFile()) {
			try {
				String text = Files.readText(descriptor);
				if (text.contains(contentType)) return true;
			} catch (Exception e) {
				// A descriptor that can't be read is logged, and the check falls through to the
				// extension test.
				Message.printError("ManageProjectUtils", e, "Error while reading '" + descriptor + "'");
			}
		}
		// Only "PointCloud" has a fallback on the file extension; any other type needs the
		// descriptor.
		if (contentType.equalsIgnoreCase("PointCloud")) {
			return isFileWithExtension(new String[] {"opc", "las", "laz", "e57", "xyz", "pts", "ply"}, path);
		}
		return false;
	}

	/** One holder per extension (the extension is the object, in capitals the title) */
	public static List<ItemHolder> getFormatHolders(String[] extensions) {
		List<ItemHolder> holders = new ArrayList<ItemHolder>();
		// For {"las", "e57"} the holders carry "las" and "e57" as objects with "LAS" and "E57" as
		// titles.
		for (String extension : extensions) holders.add(new ItemHolder(extension, extension.toUpperCase()));
		return holders;
	}

	/**
	 * The source files: the chosen file, or the files of the chosen format in the chosen
	 * directory (and its subfolders when asked).
	 */
	public static ArrayList<String> getFileList(boolean fileSelected, boolean directorySelected, JTextField sourceFileField,
			JTextField sourceDirectoryField, JComboBox formatComboBox, boolean includeSubfolders) {
		ArrayList<String> files = new ArrayList<String>();
		if (fileSelected) {
			// In file mode only an existing regular file is added, as its trimmed path; otherwise
			// the list stays empty.
			if (hasInput(sourceFileField) && new File(sourceFileField.getText().trim()).isFile()) files.add(sourceFileField.getText().trim());
		} else if (directorySelected && hasInput(sourceDirectoryField)) {
			Object item = formatComboBox.getSelectedItem();
			// The combo must hold ItemHolders with string objects, as getFormatHolders builds
			// them; anything else yields no files.
			String extension = item instanceof ItemHolder ? (String) ((ItemHolder) item).getObject() : null;
			if (extension != null) {
				// For "las" the pattern is "*.las", searched in subfolders too when
				// includeSubfolders is set.
				files.addAll(Arrays.asList(Files.listFiles(new File(sourceDirectoryField.getText().trim()), "*." + extension, includeSubfolders)));
			}
		}
		return files;
	}

	/**
	 * For a source directory, properties telling the extension of its first supported file
	 * ("file_extension"); null otherwise.
	 */
	public static Properties getSourceFileProperties(boolean directorySelected, JTextField sourceDirectoryField,
			String[] extensions, boolean includeSubfolders) {
		// Null in file mode or with an empty directory field.
		if (!directorySelected || !hasInput(sourceDirectoryField)) return null;
		File directory = new File(sourceDirectoryField.getText().trim());
		// The order of the array decides: for {"opc", "las"} a folder holding both kinds reports
		// "opc".
		for (String extension : extensions) {
			if (Files.listFiles(directory, "*." + extension, includeSubfolders).length > 0) {
				Properties properties = new Properties();
				properties.setProperty("file_extension", extension);
				return properties;
			}
		}
		return null;
	}

	/**
	 * Completes the properties of a browsed source directory with its "file_extension".
	 */
	public static Properties checkSourceFileProperties(Properties properties, boolean directorySelected, JTextField sourceDirectoryField,
			String[] extensions, boolean includeSubfolders) {
		// Properties that already name a file extension are kept without scanning the folder.
		if (properties != null && properties.getProperty("file_extension") != null) return properties;
		Properties found = getSourceFileProperties(directorySelected, sourceDirectoryField, extensions, includeSubfolders);
		// When the scan finds nothing the given properties, possibly null, come back unchanged.
		if (found == null) return properties;
		if (properties == null) return found;
		// The found "file_extension" is added to the caller's properties, which are changed in
		// place and returned.
		properties.putAll(found);
		return properties;
	}

	/**
	 * A target in the folder of the current target, named after the chosen file, with the
	 * extension of the write format; null without a chosen file.
	 */
	public static String getNewTargetWithSelectedFilename(ItemHolder holder, JTextField targetField, String writeFormat) {
		if (holder == null) return null;
		// A string object is preferred; otherwise the holder's title gives the name.
		String selected = holder.getObject() instanceof String ? (String) holder.getObject() : holder.getTitle();
		if (selected == null || selected.trim().length() == 0) return null;
		File target = new File(targetField.getText().trim());
		// A target field naming a folder keeps the new file inside it; one naming a file uses that
		// file's folder.
		File directory = target.isDirectory() ? target : target.getParentFile();
		String name = Files.trimPathAndExtension(selected) + "." + writeFormat;
		// A target without any folder part leaves the directory null, and the bare new name is
		// returned.
		return directory == null ? name : new File(directory, name).getPath();
	}

	/**
	 * Shows the red dot when a target exists; it is then only valid when overwriting is chosen.
	 */
	public static boolean checkOverwriteExistingRedDot(JCheckBox overwriteCheckBox, JLabel redDotLabel, boolean valid, String targetPath) {
		// A null path becomes an empty array, so nothing exists and the result is just valid.
		return checkOverwriteExistingRedDot(overwriteCheckBox, redDotLabel, valid, targetPath == null ? new String[0] : new String[] {targetPath});
	}

	public static boolean checkOverwriteExistingRedDot(JCheckBox overwriteCheckBox, JLabel redDotLabel, boolean valid, String[] targetPaths) {
		boolean exists = false;
		for (String path : targetPaths) {
			// A single existing target among several is enough to show the dot.
			if (path != null && path.trim().length() > 0 && new File(path.trim()).exists()) exists = true;
		}
		if (redDotLabel != null) redDotLabel.setVisible(exists);
		// An invalid form stays invalid; a valid one fails only when a target exists and
		// overwriting is not checked.
		return valid && (!exists || overwriteCheckBox.isSelected());
	}

	/** True if the target does not exist yet or may be overwritten */
	public static boolean overwriteExisting(JCheckBox overwriteCheckBox, File target) {
		// A null target passes, and the check box is only read when the target exists.
		return target == null || !target.exists() || overwriteCheckBox.isSelected();
	}

	public static void setProgressMonitorOverwriteExists(ProgressMonitor monitor) {
		// Ends the monitor's task with this message, so the bar shows why nothing ran.
		monitor.finishTaskWithMessage(Settings.getLanguage("uif.manage.project.overwrite.exists", "The target exists; overwriting is not chosen"));
	}

	public static void deleteTargetFiles(File[] targetFiles) {
		for (File target : targetFiles) {
			// A failed delete is logged and the loop goes on with the remaining targets.
			if (target.exists() && !Files.deleteFile(target, true)) Message.printError("ManageProjectUtils", "Unable to delete '" + target + "'");
		}
	}

	/*
	 * Progress of analyses
	 */

	public static void clearProgressMonitor(ToolProgressBar progressBar) {
		// resetTask also clears the stop and cancel requests, not just the bar.
		progressBar.resetTask();
	}

	public static void finishedAnalyzing(ToolProgressBar progressBar) {
		progressBar.getMonitor().finishTaskWithMessage(OrbitNaming.getDoneText());
	}

	public static void failedAnalyzing(ToolProgressBar progressBar) {
		progressBar.getMonitor().finishTaskWithMessage(OrbitNaming.getFailedText());
	}

	public static void cancelledAnalyzing(ToolProgressBar progressBar) {
		progressBar.getMonitor().finishTaskWithMessage(OrbitNaming.getCancelledText());
	}

	public static void stoppedAnalyzing(ToolProgressBar progressBar) {
		progressBar.getMonitor().finishTaskWithMessage(OrbitNaming.getStoppedText());
	}

	/*
	 * Results in the data set list
	 */

	/**
	 * Closes the targets that are open, before they are written again.
	 */
	public static void closeTargetResultInDataSetList(UIFDesktop desktop, File[] targets) {
		I_OrbitClient client = desktop.getOrbitClient();
		// Without a client there is nothing to close.
		if (client == null) return;
		for (File target : targets) {
			// Only targets that the client already has open are closed; an error is logged and the
			// other targets are still tried.
			if (target == null || client.findDataSet(target.getPath()) == null) continue;
			try {
				client.closeDataSet(target.getPath());
			} catch (Exception e) {
				Message.printError("ManageProjectUtils", e, "Error while closing '" + target + "'");
			}
		}
	}

	/**
	 * Opens the targets that exist in the data set list when the check box is selected.
	 * @param select True to select the last one in the list.
	 */
	public static void addTargetResultToDataSetList(UIFDesktop desktop, JCheckBox addCheckBox, File[] targets, boolean select) {
		// A null check box means the results are always added.
		if (addCheckBox != null && !addCheckBox.isSelected()) return;
		for (File target : targets) {
			if (target != null && target.exists()) openTargetResultInDataSetList(desktop, target.getPath(), select);
		}
	}

	/**
	 * Opens the target in the data set list (if not open yet).
	 * @param select True to select it in the list.
	 */
	public static void openTargetResultInDataSetList(UIFDesktop desktop, String target, boolean select) {
		I_OrbitClient client = desktop.getOrbitClient();
		if (client == null || target == null) return;
		try {
			// A data set already open is not opened again, but it is still selected when select is
			// set.
			if (client.findDataSet(target) == null) client.openDataSet(target);
			if (select) selectDataSetInDatasetList(desktop.getDataSetList(), target);
		} catch (Exception e) {
			Message.printError("ManageProjectUtils", e, "Error while opening '" + target + "'");
		}
	}

	public static void selectDataSetInDatasetList(DataSetList dataSetList, String dataSetName) {
		if (dataSetList == null || dataSetName == null) return;
		// The item is looked up by the given string; when none is found the selection is left as
		// it is.
		DataSetItem item = dataSetList.find(dataSetName);
		if (item != null) dataSetList.setSelected(item);
	}

	public static void activateDataSetInDataSetList(DataSetList dataSetList, I_DataSet dataSet) {
		// A null data set selects nothing.
		if (dataSet != null) selectDataSetInDatasetList(dataSetList, dataSet.getDataSetName());
	}

	/*
	 * Messages
	 */

	public static void showErrorNoFeatureDetector(String title) {
		Message.printError("ManageProjectUtils", "No feature detector available");
		MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.no_detector", "No feature detector available."), title);
	}

	public static void showErrorNoDetectorParameters(String title) {
		Message.printError("ManageProjectUtils", "No detector parameters available");
		MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.no_parameters", "No detector parameters available."), title);
	}

	public static void printExtensionDir(File extensionDirectory) {
		Message.print("ManageProjectUtils", "Extension directory : " + (extensionDirectory == null ? null : extensionDirectory.getPath()));
	}

	public static void printProjectDir(File projectDirectory) {
		Message.print("ManageProjectUtils", "Project directory : " + (projectDirectory == null ? null : projectDirectory.getPath()));
	}

	/*
	 * Sources of projects
	 */

	public static boolean hasSourceFile(String sourceFile) {
		// Any existing path passes, file or folder; a missing one is logged with its path.
		boolean exists = sourceFile != null && new File(sourceFile).exists();
		if (!exists) Message.printError("ManageProjectUtils", "Source file not found : " + sourceFile);
		return exists;
	}

	public static boolean hasSourceDirectory(File directory) {
		return exists(directory, "Source directory");
	}

	public static boolean hasProjectDirectory(File directory) {
		return exists(directory, "Project directory");
	}

	public static boolean hasAnalyzeDirectory(File directory) {
		return exists(directory, "Analyze directory");
	}

	private static boolean exists(File directory, String what) {
		// Only an existing folder counts, and a missing one is logged under the given description.
		boolean exists = directory != null && directory.isDirectory();
		if (!exists) Message.printError("ManageProjectUtils", what + " not found : " + directory);
		return exists;
	}

	/** True if the source data set could be opened */
	public static boolean cantOpenSourceDataSet(I_DataSet dataSet) {
		// Logs only in the null case; the result is true exactly when there is a data set.
		if (dataSet == null) Message.printError("ManageProjectUtils", "The source data set can't be opened");
		return dataSet != null;
	}

	/**
	 * The source data set of a project: found open, or opened, and selected in the data set list;
	 * null (after telling the user) when it is not there.
	 */
	public static I_DataSet checkSourceResource(String sourcePath, I_OrbitClient client, DataSetList dataSetList, String title) {
		// A missing path is shown to the user, and nothing is opened.
		if (sourcePath == null || !new File(sourcePath).exists()) {
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.source", "The source of the project is not found :") + "\n" + sourcePath, title);
			return null;
		}
		try {
			I_DataSet dataSet = client.findDataSet(sourcePath);
			// A data set that is already open is reused instead of being opened a second time.
			if (dataSet == null) dataSet = client.openDataSet(sourcePath);
			// Found or newly opened, the data set is selected in the list before it is returned.
			activateDataSetInDataSetList(dataSetList, dataSet);
			return dataSet;
		} catch (Exception e) {
			Message.printError("ManageProjectUtils", e, "Error while opening '" + sourcePath + "'");
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.open_source", "The source of the project can't be opened :") + "\n" + sourcePath, title);
			return null;
		}
	}

	/*
	 * Folders of extension projects
	 */

	/** The name of the folder of the extension beside the source */
	public static String getExtensionDirectoryName(File source, String extensionName) {
		// Source "points.opc" with extension "clearance" gives "points.opc_clearance".
		return source.getName() + "_" + extensionName;
	}

	private static File extensionDirectory(File source, String extensionName) {
		// The absolute form gives even a bare relative name a parent folder, the current one, so
		// the extension folder is never without a parent.
		return new File(source.getAbsoluteFile().getParentFile(), getExtensionDirectoryName(source, extensionName));
	}

	/**
	 * The folder of the extension beside the source, made if needed; null (after telling the
	 * user) when it can't be made.
	 */
	public static File createExtensionDirectory(File source, String extensionName, String title) {
		File directory = extensionDirectory(source, extensionName);
		// An existing folder is reused; mkdirs also makes any missing parents.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.create_directory", "Unable to create the directory :") + "\n" + directory, title);
			return null;
		}
		return directory;
	}

	/**
	 * The existing folder of the extension beside the source; null (after telling the user) when
	 * it is not there.
	 */
	public static File getExtensionDirectory(File source, String extensionName, String title) {
		File directory = extensionDirectory(source, extensionName);
		if (!directory.isDirectory()) {
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.no_directory", "The directory is not found :") + "\n" + directory, title);
			return null;
		}
		return directory;
	}

	/**
	 * The folder of the extension for a run, in the given folder, made if needed; null when it
	 * can't be made.
	 */
	public static File getExtensionTargetDirectory(File parent, String runFileName, String extensionName) {
		// Only the name of the run file is used, so "runs/a.las" with "ext" gives "a.las_ext"
		// inside the given parent.
		File directory = new File(parent, getExtensionDirectoryName(new File(runFileName), extensionName));
		if (!directory.isDirectory() && !directory.mkdirs()) {
			Message.printError("ManageProjectUtils", "Unable to create '" + directory + "'");
			return null;
		}
		return directory;
	}

	/**
	 * The project folder in the extension folder: a new numbered one when create is set, else the
	 * last existing one (a new one when there is none). Null (after telling the user) when it
	 * can't be made.
	 */
	public static File checkProjectDirectory(File extensionDirectory, boolean create, String title) {
		File directory = null;
		// Without create the highest number wins: with Project_1 and Project_3 present this picks
		// Project_3.
		if (!create) {
			int last = 0;
			for (File child : listProjectDirectories(extensionDirectory)) {
				int number = projectNumber(child);
				if (number > last) {
					last = number;
					directory = child;
				}
			}
		}
		// With create set, or with no project yet, the next number is used, Project_4 in that
		// example.
		if (directory == null) directory = getNewProjectDirectory(extensionDirectory);
		if (!directory.isDirectory() && !directory.mkdirs()) {
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.create_directory", "Unable to create the directory :") + "\n" + directory, title);
			return null;
		}
		return directory;
	}

	/**
	 * The folder of a project given by its folder or its file; null (after telling the user, with
	 * a title) when it is not in the extension folder.
	 */
	public static File getProjectDirectory(File extensionDirectory, File project, String title) {
		// A project file stands for its own folder, and a folder stands for itself.
		File directory = project == null ? null : project.isFile() ? project.getAbsoluteFile().getParentFile() : project;
		if (directory == null || !directory.isDirectory()) {
			Message.printError("ManageProjectUtils", "Project directory not found : " + directory);
			// Without a title the missing folder is only logged, with no dialog.
			if (title != null) MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.project.error.no_directory", "The directory is not found :") + "\n" + directory, title);
			return null;
		}
		return directory;
	}

	/**
	 * A project folder that does not exist yet in the folder: the next number.
	 */
	public static File getNewProjectDirectory(File directory) {
		int last = 0;
		// Gaps are not filled: with Project_1 and Project_5 present the new folder is Project_6.
		for (File child : listProjectDirectories(directory)) last = Math.max(last, projectNumber(child));
		return new File(directory, PROJECT_PREFIX + (last + 1));
	}

	private static File[] listProjectDirectories(File directory) {
		// Only folders whose name gives a positive number are kept; a missing or unreadable folder
		// yields an empty array, not null.
		File[] children = directory == null ? null : directory.listFiles(f -> f.isDirectory() && projectNumber(f) > 0);
		return children == null ? new File[0] : children;
	}

	private static int projectNumber(File directory) {
		String name = directory.getName();
		// "Project_12" gives 12; any other name gives 0.
		if (!name.startsWith(PROJECT_PREFIX)) return 0;
		try {
			// "Project_" or "Project_x" fail to parse and give 0, and "Project_-1" gives -1; the
			// listing drops all of them.
			return Integer.parseInt(name.substring(PROJECT_PREFIX.length()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static File getAnalyzeDirectory(File projectDirectory) {
		return new File(projectDirectory, ANALYZE);
	}

	/** The project file in the project folder */
	public static File getProjectFile(File projectDirectory, String type) {
		// Folder Project_2 with type "occ" gives Project_2/Project_2.occ.
		return new File(projectDirectory, projectDirectory.getName() + "." + type);
	}

	public static File getPathFile(String projectDirectory, String type) {
		return getProjectFile(new File(projectDirectory), type);
	}

	/**
	 * The projects of the extension for the source data set: the project folders with a project
	 * file.
	 */
	public static ArrayList<OpenProject> getProjectFiles(String sourcePath, String extensionName, String type) {
		ArrayList<OpenProject> projects = new ArrayList<OpenProject>();
		if (sourcePath == null) return projects;
		for (File directory : listProjectDirectories(extensionDirectory(new File(sourcePath), extensionName))) {
			File file = getProjectFile(directory, type);
			// Project folders without their project file are skipped.
			if (file.isFile()) projects.add(new OpenProject(file));
		}
		return projects;
	}

	/**
	 * The source data set of a project file, from the name of its extension folder.
	 */
	public static String getSourceFile(File projectFile, String type, String extensionName) {
		// Two levels up from the project file: its project folder, then the extension folder.
		File extensionDirectory = projectFile.getAbsoluteFile().getParentFile().getParentFile();
		String suffix = "_" + extensionName;
		if (extensionDirectory == null || !extensionDirectory.getName().endsWith(suffix)) return null;
		// For ".../data/points.opc_ext/Project_1/Project_1.occ" and extension "ext" this gives
		// "data/points.opc"; a folder without the "_ext" suffix gives null.
		String sourceName = extensionDirectory.getName().substring(0, extensionDirectory.getName().length() - suffix.length());
		return new File(extensionDirectory.getParentFile(), sourceName).getPath();
	}

	public static String getNameProject(File projectFile) {
		return projectFile == null ? null : Files.trimPathAndExtension(projectFile.getPath());
	}

	public static boolean sameProjectFile(File projectFile, File otherFile) {
		// Compared as absolute paths, so a relative and an absolute spelling of the same file are
		// equal.
		return projectFile != null && otherFile != null && projectFile.getAbsoluteFile().equals(otherFile.getAbsoluteFile());
	}

	/** True if a project is open (its file is set) and it is the other file */
	public static boolean isProjectFileOpen(File openProjectFile, File otherFile) {
		return sameProjectFile(openProjectFile, otherFile);
	}

}
