/*
 * Builds a Swing side panel that creates grid data sets from one source file or from every
 * matching file in a source directory. The constructor assembles the source, target, options and
 * action sections. Each user event (radio buttons, key releases in the fields, drops and browse
 * dialogs) ends in updateEnabled, which works out from the current field values which controls are
 * enabled and whether Start is allowed. getTargetFile derives output names from source names, and
 * getTargetFiles lists the paths used both by the overwrite check and by the run. startCreation
 * pairs sources with targets by index and hands them to GridDataSet.createData on a worker thread.
 * A non-null workerThread is the shared flag that locks the panel, and the end-of-run callback
 * clears it and refreshes the panel on the Swing thread.
 */
package com.torvibex.app.torvibex.tool.grid;

import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

// Side panel for creating grid data sets
public class GridDataSetSidePanel
	implements ToolAction.Listener, DropTextField.TargetListener, ActionListener, KeyListener
{
	// Extensions of the source files
	private final static String[] sourceExtensions = {"ovf", "ovt", "opc"};
	/**
	 * Display names parallel to sourceExtensions by index; both arrays are passed together to the
	 * read dialogs.
	 */
	private final static String[] sourceExtensionNames = {"Orbit Vector File", "Orbit Vector Tiled", "Orbit Point Cloud"};
	// Extensions of the target files (grid)
	private final static String[] targetExtensions = {"ovf", "ovt"};
	/**
	 * Parallel to targetExtensions. There is no opc entry, because getTargetFile and the target
	 * browse both turn an opc name into ovf.
	 */
	private final static String[] targetExtensionNames = {"Orbit Vector File", "Orbit Vector Tiled"};

	/**
	 * Used only in the constructor to obtain the desktop.
	 */
	private Application application;

	private JPanel panel;
	/**
	 * Passed to the worker for closing, reading back and adding result data sets, and to
	 * GridDataSet.createData.
	 */
	UIFDesktop desktop;

	/**
	 * Both buttons are in one ButtonGroup, and the selected one decides single-file or directory
	 * mode in every method below.
	 */
	private JRadioButton sourceFileButton, sourceDirectoryButton;
	/**
	 * Not editable, so they change only through the browse dialogs or a drop.
	 */
	private JTextField sourceFileField, sourceDirectoryField;
	/**
	 * In file mode this holds the output file path; in directory mode it holds the output
	 * directory, and each grid is written there under a derived name.
	 */
	private JTextField targetField;

	/**
	 * The three browse actions are separate instances, so actionPerformed can tell them apart by
	 * reference.
	 */
	private ToolAction browseSourceFileAction, browseSourceDirectoryAction, browseTargetAction, 
					   startAction, cancelAction;

	/**
	 * The bar's monitor is shared with the worker thread for progress messages and cancel
	 * requests.
	 */
	ToolProgressBar progressBar;
	/**
	 * Size mode becomes grid type 1 with width and height in metres; count mode becomes grid type
	 * 2 with column and row counts.
	 */
	private JRadioButton sizeCellsButton, numberCellsButton;
	private JLabel overwriteLabel, 
				   widthLabel, heightLabel, widthUnitLabel, heightUnitLabel, cellSeparatorLabel;
	private JCheckBox overwriteCheckBox, addResultCheckBox;
	private JCheckBox rejectCellCheckBox;
	/**
	 * Parsed both in updateEnabled (to allow Start) and in startCreation (to get the values passed
	 * to the run).
	 */
	private ONumericTextField cellWidthField, cellHeightField, cellXField, cellYField;
	
	// Thread that is running the grid creation
	Thread workerThread;

	/**
	 * The actions and fields are created before the panels that hold them. The last two calls run
	 * updateTargetPath and then updateEnabled, so the first validation sees the derived, here
	 * empty, target.
	 */
	public GridDataSetSidePanel(Application application) {
		this.application = application;
		desktop = this.application.getDesktop();

		// Passing this as listener routes every action to actionPerformed(ToolAction).
		startAction = ManageProjectUtils.getStartAction(this);
		cancelAction = ManageProjectUtils.getCancelAction(this);
		browseSourceFileAction = ManageProjectUtils.getBrowseAction(this);
		browseSourceDirectoryAction = ManageProjectUtils.getBrowseAction(this);
		browseTargetAction = ManageProjectUtils.getBrowseAction(this);

		// Source text field
		sourceFileField = OrbitComponents.createTextFieldNotEditable();
		sourceDirectoryField = OrbitComponents.createTextFieldNotEditable();
		// Target text field
		targetField = OrbitComponents.createTextField();
		// Typing a target path re-validates in keyReleased, since the target is the only editable
		// path field.
		targetField.addKeyListener(this);
		// Drag text field
		new DropTextField(sourceFileField, this);
		// With this as TargetListener, dropText decides whether each drop is accepted.
		new DropTextField(sourceDirectoryField, this);
		new DropTextField(targetField, this);

		// Source radio buttons
		sourceFileButton = ManageProjectUtils.getRadioButtonSourceFile(this);
		// File mode is the default.
		sourceFileButton.setSelected(true);
		sourceDirectoryButton = ManageProjectUtils.getRadioButtonSourceDirectory(this);

		ButtonGroup sourceButtonGroup = new ButtonGroup();
		sourceButtonGroup.add(sourceFileButton);
		sourceButtonGroup.add(sourceDirectoryButton);

		JPanel sourceFilePanel = ManageProjectUtils.fileSelectionPanel(sourceFileField, browseSourceFileAction);
		JPanel sourceDirectoryPanel = ManageProjectUtils.fileSelectionPanel(sourceDirectoryField, browseSourceDirectoryAction);
		JPanel targetPanel = ManageProjectUtils.fileSelectionPanel(targetField, browseTargetAction);

		overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(this);
		// Read by the worker after createData to decide whether results are added to the data set
		// list.
		addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);

		rejectCellCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
			"torvibex_tools.grid.checkbox.reject_cell", "Reject cell if no data inside") );

		sizeCellsButton = OrbitComponents.createRadioButton(Settings.getLanguage(
			"torvibex_tools.grid.radiobutton.size_cells", "Size of cells"));
		sizeCellsButton.setSelected(true);
		// Switching cell mode reruns updateEnabled so the matching fields become editable.
		sizeCellsButton.addActionListener(this);
		numberCellsButton = OrbitComponents.createRadioButton(Settings.getLanguage(
			"torvibex_tools.grid.radiobutton.number_cells", "Number of cells"));
		numberCellsButton.addActionListener(this);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(sizeCellsButton);
		buttonGroup.add(numberCellsButton);

		overwriteLabel = ManageProjectUtils.getRedDotLabelOverwriteExisting();

		widthLabel = OrbitComponents.createLabel(Settings.getLanguage(
			"torvibex_tools.grid.label.width", "Width"));
		heightLabel = OrbitComponents.createLabel(Settings.getLanguage(
			"torvibex_tools.grid.label.height", "Height"));
		widthUnitLabel = OrbitComponents.createLabel("m");
		heightUnitLabel = OrbitComponents.createLabel("m");
		cellSeparatorLabel = OrbitComponents.createLabel("x");

		// Cell width and height both start at 10.0 m, which passes the greater-than-zero check in
		// updateEnabled.
		cellWidthField = OrbitComponents.createNumericTextField(10.0, 6, 6);
		cellWidthField.addKeyListener(this);
		cellHeightField = OrbitComponents.createNumericTextField(10.0, 6, 6);
		cellHeightField.addKeyListener(this);

		// Size cell panel
		JPanel sizeCellPanel = OrbitComponents.createPanel(new TableLayout(3));
		// The left inset of 10 indents the fields under their radio button.
		sizeCellPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		sizeCellPanel.add(widthLabel);
		sizeCellPanel.add(cellWidthField);
		sizeCellPanel.add(widthUnitLabel);
		sizeCellPanel.add(heightLabel);
		sizeCellPanel.add(cellHeightField);
		sizeCellPanel.add(heightUnitLabel);

		// Column and row counts both start at 5.
		cellXField = OrbitComponents.createNumericTextField(5.0, 3, 4);
		cellXField.setToolTipText(Settings.getLanguage(
			"torvibex_tools.grid.textfield.cell_x.tooltip", "Fill in the column"));
		cellXField.addKeyListener(this);
		cellYField = OrbitComponents.createNumericTextField(5.0, 3, 4);
		cellYField.setToolTipText(Settings.getLanguage(
			"torvibex_tools.grid.textfield.cell_y.tooltip", "Fill in the row"));
		cellYField.addKeyListener(this);

		// Number cell panel
		JPanel numberCellPanel = OrbitComponents.createPanel(new TableLayout(3));
		numberCellPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		// The Y (row) field comes first, so the panel reads rows x columns.
		numberCellPanel.add(cellYField);
		numberCellPanel.add(cellSeparatorLabel);
		numberCellPanel.add(cellXField);

		progressBar = new ToolProgressBar();

		/*
		 * Source Panel
		 */

		// Create source panel
		JPanel sourceEntryPanel = OrbitLookAndFeel.createSideBarPanel();
		sourceEntryPanel.add(sourceFileButton, VerticalLayout.place(0, true, false));
		sourceEntryPanel.add(sourceFilePanel, VerticalLayout.place(0, true, false));
		sourceEntryPanel.add(sourceDirectoryButton, VerticalLayout.place(5, true, false));
		sourceEntryPanel.add(sourceDirectoryPanel, VerticalLayout.place(0, true, false));

		// Source panel
		JPanel sourcePanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
		sourcePanel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
		sourcePanel.add(sourceEntryPanel, VerticalLayout.place(5, true));

		/*
		 * Target Panel
		 */

		// Overwrite panel
		JPanel overwritePanel = OrbitComponents.createPanel(new HorizontalLayout());
		overwritePanel.add(overwriteCheckBox, HorizontalLayout.place(0));
		overwritePanel.add(overwriteLabel, HorizontalLayout.place(0));

		// Create target panel
		JPanel targetEntryPanel = OrbitLookAndFeel.createSideBarPanel();
		targetEntryPanel.add(targetPanel, VerticalLayout.place(0, true, false));
		targetEntryPanel.add(overwritePanel, VerticalLayout.place(2, true, false));
		targetEntryPanel.add(addResultCheckBox, VerticalLayout.place(0, true, false));

		// Target panel
		JPanel resultPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
		resultPanel.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
		resultPanel.add(targetEntryPanel, VerticalLayout.place(5, true));

		/*
		 * Options Panel
		 */

		// Create options panel
		JPanel optionsEntryPanel = OrbitLookAndFeel.createSideBarPanel();
		optionsEntryPanel.add(sizeCellsButton, VerticalLayout.place(0));
		optionsEntryPanel.add(sizeCellPanel, VerticalLayout.place(2));
		optionsEntryPanel.add(numberCellsButton, VerticalLayout.place(10));
		optionsEntryPanel.add(numberCellPanel, VerticalLayout.place(2));
		optionsEntryPanel.add(rejectCellCheckBox, VerticalLayout.place(10));

		// Options panel
		JPanel optionsPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
		optionsPanel.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0, true));
		optionsPanel.add(optionsEntryPanel, VerticalLayout.place(5, true));

		/*
		 * Action Panel
		 */

		// Action Panel
		JPanel actionPanel = ManageProjectUtils.actionPanel( OrbitNaming.getCreateText(), 
			startAction.createButton(), cancelAction.createButton(), progressBar.getComponent());

		/*
		 * Complete panel
		 */

		panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
		panel.add(sourcePanel, VerticalLayout.place(0, 0.5f, true, false));
		panel.add(resultPanel, VerticalLayout.place(5, 0.5f, true, false));
		panel.add(optionsPanel, VerticalLayout.place(5, 0.5f, true, true));
		panel.add(actionPanel, VerticalLayout.place(5, 0.5f, true, false));

		// This must run before updateEnabled, which validates the target text this sets.
		updateTargetPath();

		// Resets the progress bar as well.
		updateEnabled(true);
	}

	/**
	 * Returns the fully assembled panel for the host to embed.
	 */
	public JPanel getPanel()
	{
		return panel;
	}

	// Update enabled status
	protected void updateEnabled(boolean resetProgress)
	{
		// While a run is active, every input is locked and only Cancel stays enabled.
		if(workerThread != null)
		{
			// In calculation
			sourceFileButton.setEnabled(false);
			sourceDirectoryButton.setEnabled(false);
			browseSourceFileAction.setEnabled(false);
			sourceFileField.setEnabled(false);
			browseSourceDirectoryAction.setEnabled(false);
			sourceDirectoryField.setEnabled(false);
			browseTargetAction.setEnabled(false);
			targetField.setEnabled(false);

			sizeCellsButton.setEnabled(false);
			numberCellsButton.setEnabled(false);
			widthLabel.setEnabled(false);
			heightLabel.setEnabled(false);
			widthUnitLabel.setEnabled(false);
			heightUnitLabel.setEnabled(false);
			cellSeparatorLabel.setEnabled(false);
			cellWidthField.setEnabled(false);
			cellHeightField.setEnabled(false);
			cellXField.setEnabled(false);
			cellYField.setEnabled(false);

			overwriteCheckBox.setEnabled(false);
			addResultCheckBox.setEnabled(false);
			rejectCellCheckBox.setEnabled(false);

			startAction.setEnabled(false);
			cancelAction.setEnabled(true);
		}
		else
		{
			// Idle branch: rebuilds the enabled state from the chosen mode and the current field
			// values.
			boolean sourceFileEnabled = sourceFileButton.isSelected();
			boolean sourceDirectoryEnabled = sourceDirectoryButton.isSelected();
			boolean sourceFileHasInput = ManageProjectUtils.hasInput(sourceFileField);
			boolean sourceDirectoryHasInput = ManageProjectUtils.hasInput(sourceDirectoryField);
			boolean validInput;

			sourceFileButton.setEnabled(true);
			sourceDirectoryButton.setEnabled(true);
			browseSourceFileAction.setEnabled(sourceFileEnabled);
			sourceFileField.setEnabled(sourceFileEnabled);
			browseSourceDirectoryAction.setEnabled(sourceDirectoryEnabled);
			sourceDirectoryField.setEnabled(sourceDirectoryEnabled);
			// The target stays locked until the chosen source mode has some input.
			if( (sourceFileEnabled && !sourceFileHasInput) || (sourceDirectoryEnabled && !sourceDirectoryHasInput) )
			{
				browseTargetAction.setEnabled(false);
				targetField.setEnabled(false);
			}
			else
			{
				browseTargetAction.setEnabled(true);
				targetField.setEnabled(true);
			}

			// File mode is valid only if all of these hold: the source has a source extension and
			// exists, the target's parent directory exists, the extensions match with opc counted
			// as ovf, and the two paths differ. Example: scan.opc to scan_grid.ovf passes, but
			// scan.opc to scan_grid.ovt fails.
			if(sourceFileButton.isSelected())
			{
				String source = sourceFileField.getText();
				if(hasSourceExtension(source))
				{
					File sourceFile = new File(source);
					String target = targetField.getText();
					File targetFile = new File(target);
					// Valid if source exists and target directory exists
					if(sourceFile.exists() && targetFile.getParentFile() != null &&
						targetFile.getParentFile().exists())
					{
						// Valid if extensions of source and target match
						String sourceExt = Files.getExtension(source);
						if(sourceExt.equalsIgnoreCase("opc"))
						{
							sourceExt = "ovf";
						}
						String targetExt = Files.getExtension(target);
						// Compares the path strings as given, so two different spellings of the
						// same file count as different.
						if( sourceExt.equalsIgnoreCase(targetExt) && !sourceFile.getPath().equals(targetFile.getPath()) )
						{
							validInput = true;
						}
						else
						{
							validInput = false;
						}
					}
					else
					{
						validInput = false;
					}
				}
				else
				{
					validInput = false;
				}
			}
			else if(sourceDirectoryButton.isSelected())
			{
				String source = sourceDirectoryField.getText();
				String target = targetField.getText();
				// Directory mode only checks that the source is an existing directory and that the
				// target's parent exists. The target directory itself need not exist: /data/out is
				// valid when /data exists.
				if(source != null && target != null)
				{
					File sourceFile = new File(source);
					File targetFile = new File(target);
					// Is the source a directory and does the parent of the target exist?
					if(sourceFile.exists() && sourceFile.isDirectory() && targetFile.getParentFile() != null &&
						targetFile.getParentFile().exists())
					{
						validInput = true;
					}
					else
					{
						validInput = false;
					}
				}
				else
				{
					validInput = false;
				}
			}
			else
			{
				validInput = false;
			}

			// All option controls follow validInput, and the cell fields also follow the selected
			// cell mode.
			sizeCellsButton.setEnabled(validInput);
			numberCellsButton.setEnabled(validInput);

			// Enable size or number panel
			boolean sizeCellsSelected = sizeCellsButton.isSelected();
			widthLabel.setEnabled(sizeCellsSelected && validInput);
			heightLabel.setEnabled(sizeCellsSelected && validInput);
			widthUnitLabel.setEnabled(sizeCellsSelected && validInput);
			heightUnitLabel.setEnabled(sizeCellsSelected && validInput);
			cellWidthField.setEnabled(sizeCellsSelected && validInput);
			cellHeightField.setEnabled(sizeCellsSelected && validInput);

			boolean numberCellsSelected = numberCellsButton.isSelected();
			cellSeparatorLabel.setEnabled(numberCellsSelected && validInput);
			cellXField.setEnabled(numberCellsSelected && validInput);
			cellYField.setEnabled(numberCellsSelected && validInput);

			overwriteCheckBox.setEnabled(validInput);
			addResultCheckBox.setEnabled(validInput);
			rejectCellCheckBox.setEnabled(validInput);

			// Are the cell values ok?
			boolean cellOk;
			// Text that cannot be parsed falls back to 0, which fails the greater-than-zero
			// checks. For example, a width of "abc" becomes 0.0, so cellOk is false and Start
			// stays off.
			if(sizeCellsButton.isSelected())
			{
				double width = Numbers.getDouble(cellWidthField.getText(), 0.0);
				if(width <= 0.0)
				{
					cellOk = false;
				}
				else
				{
					double height = Numbers.getDouble(cellHeightField.getText(), 0.0);
					if(height <= 0.0)
					{
						cellOk = false;
					}
					else
					{
						cellOk = true;
					}
				}
			}
			else if(numberCellsButton.isSelected())
			{
				int x = Numbers.getInteger(cellXField.getText(), 0);
				if(x > 0)
				{
					int y = Numbers.getInteger(cellYField.getText(), 0);
					if(y > 0)
					{
						cellOk = true;
					}
					else
					{
						cellOk = false;
					}
				}
				else
				{
					cellOk = false;
				}
			}
			else
			{
				cellOk = false;
			}

			// Valid if all input is valid
			boolean validAll = validInput && cellOk;

			// Overwrite
			boolean validOverwrite = ManageProjectUtils.
				checkOverwriteExistingRedDot(overwriteCheckBox, overwriteLabel, validAll, getTargetFiles());
			// Start
			startAction.setEnabled(validOverwrite);
			// Cancel
			cancelAction.setEnabled(false);

			// Only the end-of-run callback passes false, so the bar keeps the state that
			// finishTask and any cancel message left on it.
			if(resetProgress)
			{
				progressBar.resetTask();
			}
		}
	}

	// True if text has a source extension
	private static boolean hasSourceExtension(String text)
	{
		// Returns on the first extension Files.hasExtension accepts; false if none match.
		for(int i = 0; i < sourceExtensions.length; i++)
		{
			if(Files.hasExtension(text, sourceExtensions[i]))
			{
				return true;
			}
		}

		return false;
	}

	// True if text has a target extension
	private static boolean hasTargetExtension(String text)
	{
		// Used only when validating a file dropped onto the target field in file mode.
		for(int i = 0; i < targetExtensions.length; i++)
		{
			if(Files.hasExtension(text, targetExtensions[i]))
			{
				return true;
			}
		}

		return false;
	}

	// True if file is one of the given target files
	private static boolean isTargetFile(File file, File[] targetFiles)
	{
		// Compares absolute forms, so a relative and an absolute path to the same location match.
		// Paths with ".." or links are not resolved.
		for(int i = 0; i < targetFiles.length; i++)
		{
			if(file.getAbsoluteFile().equals(targetFiles[i].getAbsoluteFile()))
			{
				return true;
			}
		}

		return false;
	}

	// Get the corresponding target file for a source file
	private static File getTargetFile(String sourceFile)
	{
		// sourceFileName_grid.ext
		String sourceNameNoExt = FileSystem.getName(sourceFile, false);
		String sourceNameExt = Files.getExtension(sourceFile);
		if(sourceNameExt.equalsIgnoreCase("opc"))
		{
			sourceNameExt = "ovf";
		}
		String targetName = sourceNameNoExt + "_grid" + '.' + sourceNameExt;
		// The grid is placed in the source file's own directory; in directory mode, getTargetFiles
		// keeps only this name and moves it to the target directory.
		return new File(new File(sourceFile).getParentFile(), targetName);
	}

	// Set the target path automatic based on the source path
	private void updateTargetPath()
	{
		// Overwrites whatever target the user typed each time it runs. In file mode it derives the
		// full output file; in directory mode it copies the source directory, so grids go next to
		// their sources by default.
		if(sourceFileButton.isSelected())
		{
			String sourceFile = sourceFileField.getText();
			// Blank text or a wrong extension clears the target, which keeps Start disabled.
			if(sourceFile.trim().length() == 0 || !hasSourceExtension(sourceFile))
			{
				// Wrong source
				targetField.setText("");
			}
			else
			{
				File targetFile = getTargetFile(sourceFile);
				String targetName = targetFile.getPath();
				targetField.setText(targetName);
			}
		}
		else if(sourceDirectoryButton.isSelected())
		{
			String sourceDirectory = sourceDirectoryField.getText();
			if(!FileSystem.exists(sourceDirectory))
			{
				// Wrong source
				targetField.setText("");
			}
			else
			{
				targetField.setText(sourceDirectory);
			}
		}
		else
		{
			// Wrong source
			targetField.setText("");
		}
	}

	// Get the list of corresponding target files for source files
	private String[] getTargetFiles()
	{
		// Returns an empty array when the target is blank; otherwise one entry per output file the
		// run would write.
		ArrayList<String> list = new ArrayList<String>();

		String targetPath = targetField.getText();
		if(targetPath != null && targetPath.trim().length() != 0)
		{
			if(sourceFileButton.isSelected())
			{
				// The target browse already turns opc into ovf; this catches an opc name typed or
				// dropped into the field.
				String targetExt = Files.getExtension(targetPath);
				if(targetExt.equalsIgnoreCase("opc"))
				{
					targetPath = Files.replaceExtension(targetPath, "ovf");
				}

				list.add(targetPath);
			}
			else if(sourceDirectoryButton.isSelected())
			{
				String sourceDirectory = sourceDirectoryField.getText();
				if(sourceDirectory != null && sourceDirectory.trim().length() > 0)
				{
					File sourceFile = new File(sourceDirectory);
					File[] sourceFiles = sourceFile.listFiles();
					// Applies the same filter as startCreation, and the run pairs the two lists by
					// index. Example: a directory holding a.ovf and b.opc, with target /out, gives
					// /out/a_grid.ovf and /out/b_grid.ovf.
					for(int i = 0; i < sourceFiles.length; i++)
					{
						// Add source file
						File file = sourceFiles[i];
						if( file.isFile() && hasSourceExtension(file.getAbsolutePath()) )
						{
							// Get target file
							File targetFile = getTargetFile(file.getPath());
							// Place it in the target directory
							sourceFile = new File(targetPath + '/' + targetFile.getName());
							list.add(sourceFile.getPath());
						}
					}
				}
			}

			// Empty when the directory holds no matching regular files.
			return list.toArray(new String[0]);
		}
		else
		{
			return new String[0];
		}
	}

	// Start grid creation
	private void startCreation()
	{
		// The sources are collected the same way as the targets, then validated, paired and
		// captured before the worker starts.
		String sourcePath;
		// List of source paths
		ArrayList<String> list = new ArrayList<String>();

		if(sourceFileButton.isSelected())
		{
			sourcePath = sourceFileField.getText();
			if(sourcePath != null && sourcePath.trim().length() > 0)
			{
				list.add(sourcePath);
			}
		}
		else if(sourceDirectoryButton.isSelected())
		{
			// Includes only regular files with a source extension, as in getTargetFiles;
			// subdirectories are not searched.
			sourcePath = sourceDirectoryField.getText();
			if(sourcePath != null && sourcePath.trim().length() > 0)
			{
				File sourceFile = new File(sourcePath);
				File[] sourceFiles = sourceFile.listFiles();
				for(int i = 0; i < sourceFiles.length; i++)
				{
					// Add source file
					File file = sourceFiles[i];
					if( file.isFile() && hasSourceExtension(file.getAbsolutePath()) )
					{
						list.add(file.getAbsolutePath());
					}
				}
			}
		}

		final File[] sourceFiles;
		String[] result = list.toArray(new String[0]);
		Message.print("GridDataSetSidePanel", "Source files = " + result.length);
		// Returns before any thread is created, so workerThread stays null and the panel stays
		// unlocked.
		if(result.length == 0)
		{
			progressBar.getMonitor().setMessage(Settings.getLanguage(
				"torvibex_tools.grid.source_files", "No source files."));
			return;
		}
		else
		{
			sourceFiles = new File[result.length];
			for(int i = 0; i < sourceFiles.length; i++)
			{
				sourceFiles[i] = new File(result[i]);
			}
		}

		final File[] targetFiles;

		result = getTargetFiles();
		Message.print("GridDataSetSidePanel", "Target files = " + result.length);
		if(result.length == 0)
		{
			progressBar.getMonitor().setMessage(Settings.getLanguage(
				"torvibex_tools.grid.target_files", "No target files."));
			return;
		}
		else
		{
			targetFiles = new File[result.length];
			for(int i = 0; i < targetFiles.length; i++)
			{
				targetFiles[i] = new File(result[i]);
			}
		}

		// Both lists come from separate directory listings, so they must be the same length before
		// they can be paired by index.
		if(sourceFiles.length != targetFiles.length)
		{
			progressBar.getMonitor().setMessage(Settings.getLanguage(
				"torvibex_tools.grid.number_files", "Wrong number."));
			return;
		}

		// A source that is also a target of this run, such as a grid left by an earlier run in the
		// source directory, would be deleted before being read, so its pair is skipped.
		ArrayList<File> keptSources = new ArrayList<File>();
		ArrayList<File> keptTargets = new ArrayList<File>();
		// Example: source directory /d holds a.ovf and a_grid.ovf, and the target is /d. The
		// targets are then /d/a_grid.ovf and /d/a_grid_grid.ovf. a_grid.ovf is itself a target, so
		// its pair is dropped, and only a.ovf to a_grid.ovf is run.
		for(int i = 0; i < sourceFiles.length; i++)
		{
			if(!isTargetFile(sourceFiles[i], targetFiles))
			{
				keptSources.add(sourceFiles[i]);
				keptTargets.add(targetFiles[i]);
			}
		}
		final File[] runSourceFiles = keptSources.toArray(new File[0]);
		final File[] runTargetFiles = keptTargets.toArray(new File[0]);

		// Type 1 uses the sizes, type 2 uses the counts, and 0 means neither button is selected;
		// fields that do not apply to the type are zeroed.
		final int gridType;
		final double sizeWidth, sizeHeight;
		final int cellX, cellY;

		if(sizeCellsButton.isSelected())
		{
			// Grid size type
			gridType = 1;
			sizeWidth = Numbers.getDouble(cellWidthField.getText(), 0.0);
			sizeHeight = Numbers.getDouble(cellHeightField.getText(), 0.0);
			cellX = 0;
			cellY = 0;
		}
		else if(numberCellsButton.isSelected())
		{
			// Grid number type
			gridType = 2;
			sizeWidth = 0.0;
			sizeHeight = 0.0;
			cellX = Numbers.getInteger(cellXField.getText(), 0);
			cellY = Numbers.getInteger(cellYField.getText(), 0);
		}
		else
		{
			gridType = 0;
			sizeWidth = 0.0;
			sizeHeight = 0.0;
			cellX = 0;
			cellY = 0;
		}

		Message.print("GridDataSetSidePanel", "Grid type = " + gridType);
		Message.print("GridDataSetSidePanel", "Size width = " + sizeWidth);
		Message.print("GridDataSetSidePanel", "Size height = " + sizeHeight);
		Message.print("GridDataSetSidePanel", "Grid cell X = " + cellX);
		Message.print("GridDataSetSidePanel", "Grid cell Y = " + cellY);

		// All settings are read here, on the calling thread, and captured as finals for the
		// worker.
		final boolean rejectCell = rejectCellCheckBox.isSelected();

		Message.print("GridDataSetSidePanel", "Reject cell = " + rejectCell);

		// Allows only one run at a time; a second Start while a run is active does nothing.
		if(workerThread == null)
		{
			workerThread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// A client is opened for each run and closed after the results are
							// added.
							I_OrbitClient client = OrbitClientFactory.create();
							client.open();

							// The targets are closed in the data set list before they are deleted,
							// and deleted before createData writes them anew.
							ManageProjectUtils.closeTargetResultInDataSetList(desktop, runTargetFiles);
							ManageProjectUtils.deleteTargetFiles(runTargetFiles);

							GridDataSet.createData( desktop, 
								client, 
								runSourceFiles,
								runTargetFiles,
								gridType,
								sizeWidth,
								sizeHeight,
								cellX,
								cellY,
								rejectCell,
								progressBar.getMonitor() );

							// Whether results are added depends on addResultCheckBox, read here on
							// the worker thread.
							ManageProjectUtils.addTargetResultToDataSetList(desktop, addResultCheckBox, runTargetFiles, false);

							client.close();
						}
						catch(Exception ex)
						{
							// The return inside the catch still runs the finally block, so the
							// panel is unlocked after an error too.
							Message.printError("GridDataSetSidePanel", ex, "Error creating grid data.");
							
							String title = Settings.getLanguage("torvibex_tools.grid.dialog.error.title", "Create");
							String text = Settings.getLanguage("torvibex_tools.grid.dialog.error.import.message", "Error while creating grid data.");
							MessageDialog.showErrorDialog(null, text, title);
							return;
						}
						finally
						{
							// Cleared before the update is posted, so updateEnabled sees the idle
							// state.
							workerThread = null;

							// All bar and control updates after the run are posted to the Swing
							// event thread.
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										// Finish task
										progressBar.finishTask(null);
										// Shows the cancel message if one was requested, then
										// clears the flag so the next run does not start canceled.
										if(progressBar.getMonitor().shouldCancel())
										{
											progressBar.getMonitor().setMessage("Canceled...");
										}
										progressBar.getMonitor().resetCancel();
										updateEnabled(false);
									}
								});
						}
					}
				});
			// workerThread is assigned before start, so the updateEnabled call below locks the
			// panel.
			workerThread.start();

			updateEnabled(true);
		}
	}

	// Button pressed
	public void actionPerformed(ToolAction action)
	{
		if(action == browseSourceFileAction)
		{
			String path = sourceFileField.getText();
			String title = Settings.getLanguage("torvibex_tools.grid.select.file.title", "Select File");
			// A null result leaves the field and target unchanged, but validation still runs.
			path = DataLicenseTypeRestrictions.selectReadFile(title, panel, path, sourceExtensions, sourceExtensionNames);
			if(path != null)
			{
				// Valid extension
				if(!hasSourceExtension(path))
				{
					// A chosen file without a source extension empties the field, and
					// updateTargetPath then clears the target.
					path = "";
				}
				sourceFileField.setText(path);
				
				updateTargetPath();
			}
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(action == browseSourceDirectoryAction)
		{
			String path = sourceDirectoryField.getText();
			String title = Settings.getLanguage("torvibex_tools.grid.select.dir.title", "Select Directory");
			path = DataLicenseTypeRestrictions.selectReadDirectoryExt(title, panel, path, sourceExtensions, sourceExtensionNames, null);
			if(path != null)
			{
				// Exists
				if(!new File(path).exists())
				{
					// A directory that does not exist empties the field, and updateTargetPath then
					// clears the target.
					path = "";
				}
				sourceDirectoryField.setText(path);
				
				updateTargetPath();
			}
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(action == browseTargetAction)
		{
			if(sourceFileButton.isSelected())
			{
				// Select file
				String path = targetField.getText();

				// Add overwrite option
				Properties properties = new Properties();
				// The overwrite flag goes into the dialog through Properties and is read back from
				// it, so a change made in the dialog is copied to the checkbox.
				properties.put("overwrite", Boolean.valueOf(overwriteCheckBox.isSelected()));

				String title = Settings.getLanguage("torvibex_tools.grid.save.file.title", "Save File");
				path = FileSelection.selectWriteFile(title, panel, path, targetExtensions, targetExtensionNames, properties);
				if(path != null)
				{
					// Get overwrite option
					boolean overwrite = ((Boolean)properties.get("overwrite")).booleanValue();
					overwriteCheckBox.setSelected(overwrite);

					String blockExt = Files.getExtension(path);
					// An opc output name is turned into ovf, matching getTargetFile.
					if(blockExt.equalsIgnoreCase("opc"))
					{
						// .opc output not allowed
						path = Files.replaceExtension(path, "ovf");
					}

					targetField.setText(path);
				}
				// Update ok button
				updateEnabled(true);
				return;
			}
			else if(sourceDirectoryButton.isSelected())
			{
				// Use directory
				String path = targetField.getText();

				String title = Settings.getLanguage("torvibex_tools.grid.save.directory.title", "Save Directory");
				// In directory mode the target is a directory, so no extension handling is needed.
				path = FileSelection.selectWriteDirectory(title, panel, path);

				if(path != null)
				{
					targetField.setText(path);
				}
				// Update ok button
				updateEnabled(true);
				return;
			}
		}
		else if(action == startAction)
		{
			// Start grid data generation
			startCreation();
		}
		else if(action == cancelAction)
		{
			// Cancel
			cancelAction.setEnabled(false);
			// Cancel is disabled at once and the request goes through the monitor; the panel is
			// unlocked only by the worker's end-of-run callback.
			progressBar.getMonitor().requestCancel();
		}
	}

	// Source file or source directory radio buttons pressed
	// Size of cell or number of cells radio buttons pressed
	public void actionPerformed(ActionEvent event)
	{
		// A change of source mode derives the target again before re-validating.
		if(sourceFileButton == event.getSource())
		{
			updateTargetPath();
			updateEnabled(true);
			return;
		}
		else if(sourceDirectoryButton == event.getSource())
		{
			updateTargetPath();
			updateEnabled(true);
			return;
		}
		else if(sizeCellsButton == event.getSource())
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(numberCellsButton == event.getSource())
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(overwriteCheckBox == event.getSource())
		{
			// Reached because getCheckBoxOverwriteExisting was given this as its listener.
			updateEnabled(true);
		}
	}

	// Not used
	public void keyPressed(KeyEvent event)
	{
	}

	// Update ok button
	public void keyReleased(KeyEvent event)
	{
		// Uses key release so the field text already includes the key.
		if(event.getSource() == targetField)
		{
			updateEnabled(true);
			return;
		}
		else if(event.getSource() == cellWidthField)
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(event.getSource() == cellHeightField)
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(event.getSource() == cellXField)
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
		else if(event.getSource() == cellYField)
		{
			// Update ok button
			updateEnabled(true);
			return;
		}
	}

	// Not used
	public void keyTyped(KeyEvent event)
	{
	}

	// Dropped a file into text field
	public boolean dropText(JTextField field)
	{
		// Creation running ?
		if(workerThread != null)
		{
			// Drops are refused while a run is active, matching the locked controls.
			return false;
		}

		if(sourceFileField == field)
		{
			// The dropped path is read back from the field's text.
			String fileName = field.getText();
			// Valid file ?
			if(!DataLicenseTypeRestrictions.checkFileName(fileName))
			{
				return false;
			}
			// Source exists
			File sourceFile = new File(fileName);
			if(!sourceFile.isFile())
			{
				return false;
			}
			// Valid extension
			if(!hasSourceExtension(fileName))
			{
				return false;
			}
		}
		else if(sourceDirectoryField == field)
		{
			// Source exists
			File sourceDirectory = new File(field.getText());
			if(!sourceDirectory.isDirectory())
			{
				return false;
			}
		}
		else if(targetField == field)
		{
			// Target enabled ?
			if(!targetField.isEnabled())
			{
				return false;
			}
		}
		else
		{
			return false;
		}

		// Second phase: the drop is valid, so the mode and target are brought in line with it.
		if(sourceFileField == field)
		{
			// A disabled field means the other mode is active, so the drop switches mode.
			// setSelected fires no ActionEvent, so updateTargetPath is called directly.
			if(!sourceFileField.isEnabled())
			{
				// Set source file button
				sourceFileButton.setSelected(true);
			}
			updateTargetPath();
		}
		else if(sourceDirectoryField == field)
		{
			if(!sourceDirectoryField.isEnabled())
			{
				// Set source directory button
				sourceDirectoryButton.setSelected(true);
			}
			updateTargetPath();
		}
		else if(targetField == field)
		{
			String path = null;
			File file = new File(field.getText());
			// In file mode the drop must be an existing file with a target extension. In directory
			// mode a directory is used as is, and any other path is replaced by its parent:
			// /out/x.ovf becomes /out.
			if(sourceFileButton.isSelected())
			{
				// Source file
				if(file.isFile() && hasTargetExtension(file.getPath()))
				{
					path = file.getPath();
				}
			}
			else if(sourceDirectoryButton.isSelected())
			{
				// Source directory
				if(file.isDirectory())
				{
					path = file.getPath();
				}
				else
				{
					path = file.getParent();
				}
			}
			// Null means the target drop was rejected, and the field is not changed.
			if(path == null)
			{
				return false;
			}
			targetField.setText(path);
		}
		else
		{
			return false;
		}

		// Update enabled
		updateEnabled(true);
		// True tells the drop field the drop was accepted.
		return true;
	}
}
