/*
 * Provides a Swing window for converting an image file, or a wildcard batch of files, from one
 * format into another chosen by the target file's extension. Editing or browsing the source and
 * target fields calls updateWriterOptions, which finds a writer for the target extension and shows
 * its options editor, and then updateEnabled, which decides whether Convert may run. Picking an
 * entry in the format combo rewrites the target extension and goes through the same two calls.
 * Convert starts a worker thread that runs doConversion, which calls convertFile once per file;
 * convertFile hands the work to ImageConvertor with the progress bar's monitor, so Cancel can
 * reach a running conversion. The suppressEvents flag stops the combo and text updates made by
 * these methods from feeding back into the listeners, and conversionThread is shared by the worker
 * and the UI to mark a conversion as running.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.WildcardHandler;
import com.torvibex.app.util.imageconvertor.ImageConvertor;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.image.ext.imageio.IIOWriter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ConvertImageFormat implements ComponentWindow.Content, ToolAction.Listener, ActionListener, KeyListener {

	/**
	 * Each of the four actions is created with this object as listener, and
	 * actionPerformed(ToolAction) tells them apart by reference, so these fields must keep the
	 * very instances whose buttons are placed in the panel.
	 */
	private ToolAction convertAction = ManageProjectUtils.getConvertAction(this);

	private ToolAction cancelAction = ManageProjectUtils
			.getCancelAction(this);

	private ToolAction browseSourceAction = ManageProjectUtils
			.getBrowseAction(this);

	private ToolAction browseTargetAction = ManageProjectUtils
			.getBrowseAction(this);

	private JPanel mainPanel;

	private JTextField sourceField;

	private JTextField targetField;

	private JPanel optionsPanel;

	/**
	 * Used both by the worker thread, which passes its monitor to the converter, and by the event
	 * thread, which finishes the task and requests cancels.
	 */
	ToolProgressBar progressBar;

	private JComboBox formatCombo;

	/**
	 * Lower-case extension of the target for which the options panel was last built; null when no
	 * writer matched, which makes the next updateWriterOptions call rebuild the panel.
	 */
	private String currentExtension;

	private WriteOptionsEditor writeOptionsEditor;

	/**
	 * Non-null only while a conversion runs; the worker's finally block clears it, and
	 * updateEnabled and the Convert branch read it to block a second concurrent run.
	 */
	Thread conversionThread;

	/** Selectable target formats */
	private List<ItemHolder> formatItems;

	/**
	 * Set while the UI is updated programmatically, so that events are ignored
	 */
	private boolean suppressEvents;

	public ConvertImageFormat() {
		sourceField = OrbitComponents.createTextField();
		targetField = OrbitComponents.createTextField();
		optionsPanel = OrbitComponents.createPanel(new BorderLayout());
		optionsPanel.setBorder(OrbitComponents.createTitledBorder(Settings.getLanguage("torvibex_tools.convertimage.targetformatoptions.title", "")));
		progressBar = new ToolProgressBar();
		formatCombo = OrbitComponents.createComboBox();
		// The combo items are computed once here, so writers registered later are not listed.
		formatItems = getFormatItems(true, true);
		formatCombo.setModel(new DefaultComboBoxModel(formatItems.toArray()));

		sourceField.addKeyListener(this);
		targetField.addKeyListener(this);
		formatCombo.addActionListener(this);

		JPanel conversionOptionsPanel = OrbitComponents
				.createPanel(new HorizontalLayout(5, 0.5f));
		conversionOptionsPanel
				.add(convertAction.createButton(true, true, true));
		conversionOptionsPanel.add(progressBar.getComponent(),
				HorizontalLayout.place(5, 0.5f, false, true));
		conversionOptionsPanel.add(cancelAction
				.createButton(true, true, true));

		mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));

		JPanel sourcePanel = OrbitComponents.createPanel(new VerticalLayout());
		sourcePanel.setBorder(ManageProjectUtils.getBorderSource());

		sourcePanel.add(buildFileRow(Settings.getLanguage("torvibex_tools.file.label")
				, sourceField, browseSourceAction), VerticalLayout
				.place(0, true, false));

		JPanel targetPanel = OrbitComponents.createPanel(new VerticalLayout(5,
				0));
		targetPanel.setBorder(ManageProjectUtils.getBorderTarget());

		targetPanel.add(buildFileRow(Settings.getLanguage("torvibex_tools.file.label")
				, targetField, browseTargetAction), VerticalLayout.place(5,
				true, false));

                String label = Settings.getLanguage("torvibex_tools.convertimage.targetformat.label");
		JPanel right = OrbitComponents
				.createPanel(new HorizontalLayout(5, 0.5f));
		right.add(new JLabel(label));
		right.add(formatCombo, HorizontalLayout.place(5, 0.5f, false, true));
		targetPanel.add(right);
		targetPanel.add(optionsPanel, VerticalLayout.place(5, true, true));

		mainPanel
				.add(sourcePanel, VerticalLayout.place(0, 0.5f, true, false));
		mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, true));
		mainPanel.add(conversionOptionsPanel, VerticalLayout.place(5, 0.5f,
				true, false));

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		mainPanel.setPreferredSize(new Dimension(400, 640));

		// Ready.
		updateEnabled();
		// updateEnabled runs before updateWriterOptions has set currentExtension, so the writer
		// lookup in updateEnabled starts from a null extension.
		updateWriterOptions();
	}

	
	private List<ItemHolder> getFormatItems(boolean noResolutionInfo,
			boolean auxiliaryInfo) {

		I_ImageWriter[] uniqueWriters;
		I_ImageWriter[] allWriters = ImageWriteManager.getAllWriters();

		// remove multiple instances
		ArrayList<I_ImageWriter> uw = new ArrayList<I_ImageWriter>();

		// use a low priority for the IIOWriter
		I_ImageWriter iio = null;
		// Collects every writer except those of class IIOWriter, holding one IIOWriter back so it
		// can be appended last; if several IIOWriter instances exist, only the last one seen is
		// kept.
		for (I_ImageWriter w : allWriters) {
			String n = w.getClass().getName();
			if (n.equals(IIOWriter.class.getName())) {
				iio = w;
			} else {
				uw.add(w);
			}
		}
		if (iio != null) {
			uw.add(iio);
		}
		uniqueWriters = uw.toArray(new I_ImageWriter[uw.size()]);

		// put all filter into a single array
		ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();
		HashMap<String,Boolean> exts = new HashMap<String,Boolean>();
		// Because only the first format for each lower-case extension is listed, writer order
		// decides which one wins: if another writer and the IIOWriter both offer "tif", the entry
		// from the other writer is kept.
		for (I_ImageWriter w : uniqueWriters) {
			ImageFormat[] formats = w.getFormats();
			for (ImageFormat format : formats) {

				format.isMultiResolution();
				format.isMultiResolution();

				String ext = format.getFileExtension().toLowerCase();
				if (exts.containsKey(ext)) {
                    continue;
                }

				// A format named "PNG" with extension "png" gets the title "PNG (.png)"; this
				// title is also the sort key below.
				String label = format.getName() + " (." + ext + ")";

				items.add(new ItemHolder(format, label));
				exts.put(ext, true);
			}
		}

		// sort the item list
		Collections.sort(items, new Comparator<ItemHolder>() {
			@Override
			public int compare(ItemHolder a, ItemHolder b) {
				return a.getTitle().compareTo(b.getTitle());
			}
		});

		return items;
	}

	/**
	 * Creates a panel for a labeled file text field with browse button.
	 * 
	 * 
	 * @param label
	 * @param filename
	 * @param browseAction
	 * 
	 * @return a new panel
	 */
	private static JPanel buildFileRow(String label, JTextField filename,
			ToolAction browseAction) {

		// The text field gets the stretching placement, so it takes the row's spare width while
		// the label and browse button keep their natural size.
		JPanel panel = OrbitComponents.createPanel(new HorizontalLayout(5,
				0.5f));
		panel.add(new JLabel(label));
		panel.add(filename, HorizontalLayout.place(5, 0.5f, false, true));
		panel.add(browseAction.createButton(true, false, true));
		return panel;
	}

	/**
	 * Creates a panel row.
	 * 
	 * 
	 * @param c
	 * 
	 * @return a new panel
	 */
	private static JPanel wrapInColumn(JComponent c) {
		// Used to show single message labels, such as "No user options available.", inside the
		// options panel.
		JPanel row = Components.assembleRow(null, 0.5f, true, c);
		JPanel col = Components.assembleColumn(new Insets(0, 0, 0, 0), 0.5f,
				true, row);
		return col;
	}


	public void actionPerformed(final ToolAction action) {

		// //////////////////////////////////////////////////////////////////////
		// BROWSE SOURCE

		if (action == browseSourceAction) {

			String currentFile = sourceField.getText();
			// After a file is chosen, an empty target is filled with the same path;
			// updateWriterOptions is then needed so the options panel matches that copied
			// extension.
			String file = DataLicenseTypeRestrictions.selectReadImage(
					null, mainPanel, currentFile, true,
					true, null, null);
			if (file != null) {
				sourceField.setText(file);
				if (targetField.getText().equals("")) {
					targetField.setText(file);
					updateWriterOptions();
				}
			}
			updateEnabled();
			return;
		}

		// //////////////////////////////////////////////////////////////////////
		// BROWSE TARGET

		if (action == browseTargetAction) {

			String currentFile = targetField.getText();
                        if(currentFile.equals("")){
                            // With an empty target, the file chooser starts from ".omi" as its
                            // suggested name.
                            currentFile=".omi";
                        }
			String file = FileSelection.selectWriteImage(null,
					mainPanel, currentFile, true, true, null, null);
			if (file != null) {
				targetField.setText(file);
				updateWriterOptions();
			}
			updateEnabled();
			return;
		}

		// //////////////////////////////////////////////////////////////////////
		// CONVERT

		if (action == convertAction) {

			// start new thread?
			if (conversionThread != null) {
				// Guards against a second click while the worker is still running.
				return;
			}

			// run the conversion in a worker thread
			conversionThread = new Thread(new Runnable() {
				public void run() {
					try {
						doConversion();
					} catch (Exception e) {
						Message.printError(
								"ConvertImageFormat", e,
								"Error converting image format.");
						MessageDialog
								.showErrorDialog("Error during image conversion.");
					} finally {
						// The finally block clears the thread reference and schedules the
						// progress-bar finish and a state refresh on the event thread, whether the
						// conversion succeeded, failed or was cancelled.
						conversionThread = null;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressBar.finishTask(null);
								updateEnabled();
							}
						});
					}
				}
			});
			conversionThread.start();

			// Ready.
			updateEnabled();
			return;
		}

		// //////////////////////////////////////////////////////////////////////
		// CANCEL

		if (action == cancelAction) {

			// Cancel works only through the monitor given to ImageConvertor.convertImage; it
			// neither stops nor joins the thread.
			progressBar.getMonitor().requestCancel();
			return;
		}
	}

	/**
	 * Performs the conversion with options from the UI.
	 * 
	 * 
	 * @throws Exception
	 */
	protected void doConversion() throws Exception {

		// get options
		Properties options = null;
		// Without an editor, or when its properties are null, a minimal option set with only
		// "type" set to the current extension is used.
		if (writeOptionsEditor == null
				|| writeOptionsEditor.getProperties() == null) {
			options = new Properties();
			options.put("type", currentExtension);
		} else {
			options = writeOptionsEditor.getProperties();
		}

		// get filenames
		String sourceFilename = sourceField.getText();
		String targetFilename = targetField.getText();

		// handle wildcards
		WildcardHandler wildcard = WildcardHandler.create(sourceFilename,
				targetFilename);
		// A non-null handler means the source and target names are a wildcard pair; each matching
		// source file is mapped to its own target file.
		if (wildcard != null) {

			File[] sfiles = wildcard.getSourceFiles();
			Message.print("ConvertImageFormat", "Converting " + sfiles.length + " files.");
			for (File sfile : sfiles) {

				// create and destination filename
				File tfile = wildcard.getTargetFile(sfile);
				// Targets that already exist are skipped and never overwritten; a status with
				// error code 1 ends the whole batch, whereas other codes only report and go on to
				// the next file.
				if (!tfile.exists()) {
					WriteStatus ws = convertFile(sfile.getPath(),
							tfile.getPath(), options);
					if (ws != null && ws.getErrorCode() == 1) {
						break;
					}
				}
			}

			return;
		}

		// single file without wildcards
		convertFile(sourceFilename, targetFilename, options);
	}

	/**
	 * Performs the actual conversion.
	 * 
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	private WriteStatus convertFile(String sourceFilename,
			String targetFilename, Properties options) throws Exception {

		// filenames
		Message.print("ConvertImageFormat",
				"Converting file " + sourceFilename + "\n to "
						+ targetFilename);
		// Blocks until the conversion ends; the progress monitor is the channel through which
		// Cancel reaches it.
		WriteStatus writeStatus = ImageConvertor.convertImage(sourceFilename,
				targetFilename, options, progressBar.getMonitor());
		if (writeStatus != null) {

			// Only codes 2 to 6 are reported here, each both in the log and in a dialog; any other
			// code, including 1, passes silently and is left to the caller.
			switch (writeStatus.getErrorCode()) {
			case 2:
				Message.printError("ConvertImageFormat",
						"Invalid image type : "
								+ writeStatus.getErrorMessage());
                                MessageDialog.showErrorDialog(null, "Invalid image type : "
								+ writeStatus.getErrorMessage(), Settings.getLanguage("gim.error", "Error"));
				break;
			case 3:
				Message.printError("ConvertImageFormat",
                                    "Invalid pixelsize : "+ writeStatus.getErrorMessage());
				MessageDialog.showErrorDialog(null, "Invalid pixelsize : "+ writeStatus.getErrorMessage(), 
                                Settings.getLanguage("gim.error", "Error"));
				break;
			case 4:
				Message.printError("ConvertImageFormat",
                                    "The given image is too large (+500MB uncompressed) for this (free) version of the ECW compressor");
				MessageDialog.showErrorDialog(null, Settings.getLanguage("gim.ecw.file.too.large",
                                        "The given image is too large (+500MB uncompressed) for this (free) version of the ECW compressor"), 
                                        Settings.getLanguage("gim.error", "Error"));
				break;
			case 5:
				Message.printError("ConvertImageFormat",
                                    "The given image is too small : " + 
                                    writeStatus.getErrorMessage());
				MessageDialog.showErrorDialog(null, "The given image is too small : "
                                        + writeStatus.getErrorMessage(),
                                        Settings.getLanguage("gim.error", "Error"));
				break;
			case 6:
                        	Message.printError("ConvertImageFormat",
                                    "Undefined error : "
								+ writeStatus.getErrorMessage());
				MessageDialog.showErrorDialog(null, "Undefined error : "
								+ writeStatus.getErrorMessage(),
								Settings.getLanguage("gim.error", "Error"));
				break;

			}
		}
		return writeStatus;
	}

	/**
	 * Rebuilds the write options panel for the extension of the target file.
	 */
	private void updateWriterOptions() {
		try {
			suppressEvents = true;

			// update the format option panel
			String filename = targetField.getText();
			String extension = Files.getExtension(filename);
			// The panel is rebuilt only when the extension changes, so typing "out.pn" then
			// "out.png" rebuilds twice, but further edits to the name part of "out.png" do not.
			if (currentExtension == null
					|| !currentExtension.equals(extension)) {

				// remove old options
				optionsPanel.removeAll();

				// add available writer options
				I_ImageWriter w = ImageWriteManager
						.createWriter("dummy." + extension);
				if (w == null) {
					// no compatible writer for output type            
					currentExtension = null;
					writeOptionsEditor = null;
					// With an empty extension, for example a target such as "out", the panel is
					// left empty instead of showing a "no writer" message.
					if (extension.length() != 0) {
						JPanel c = wrapInColumn(OrbitComponents
								.createH4Label("No writer available for '" + extension
										+ "' files."));
						optionsPanel.add(c);
					}
				} else {
					// we have compatible writer, find file format filter
					try {
						suppressEvents = true;
                                                // Selects the first combo entry whose format accepts
                                                // the target name; events are suppressed so the
                                                // combo listener does not rewrite the target while
                                                // it is being matched.
                                                for (ItemHolder h : formatItems) {
                                                        ImageFormat format = (ImageFormat) h.getObject();
                                                        if (!format.acceptsFile(targetField.getText())) {
                                                            continue;
                                                        }
                                                        formatCombo.setSelectedItem(h);
                                                        break;
                                                    }
						
					} finally {
						suppressEvents = false;
					}

					currentExtension = extension;
					// The editor is kept so that doConversion can read its properties later; a
					// null editor makes doConversion fall back to the minimal options.
					writeOptionsEditor = w.getWriteOptionsEditor(extension);
					if (writeOptionsEditor != null
							&& writeOptionsEditor.getComponent() != null) {
						JScrollPane sp = OrbitComponents
								.createScrollPane(writeOptionsEditor.getComponent());
						sp.setBorder(new EmptyBorder(5, 5, 5, 5));
						optionsPanel.add(sp, BorderLayout.CENTER);
					} else {
						JPanel c = wrapInColumn(OrbitComponents
								.createH4Label("No user options available."));
						optionsPanel.add(c);
					}

				}
			}
		} finally {
			// Reset in the outer finally as well, so the flag cannot stay set if building the
			// panel throws.
			suppressEvents = false;
			optionsPanel.revalidate();
			optionsPanel.repaint();
			optionsPanel.doLayout();
		}
	}

	/**
	 * Enables the actions according to the current state.
	 */
	protected void updateEnabled() {
		boolean ready = conversionThread == null;
		boolean input_file_ok = false;
		// Uses currentExtension as set by the last updateWriterOptions call, so the target field
		// must be processed before this check means anything.
		boolean goodWriter = ImageWriteManager.createWriter("dummy." + currentExtension) != null;

		// check files
		String sfname = sourceField.getText();
		String tfname = targetField.getText();

		final boolean file_exists = (new File(sfname)).exists();

		// A plain conversion needs an existing source file and an existing parent directory for
		// the target; otherwise a valid wildcard pair is enough.
		if (file_exists
                       && pathExists(tfname)) {
			// file exists.
			input_file_ok = true;
		} else if (WildcardHandler.create(sfname, tfname) != null) {
			// wildcard handling
			input_file_ok = true;
		}

		// update actions
		convertAction.setEnabled(ready && input_file_ok && goodWriter);
		// Cancel is enabled only while a conversion thread is running.
		cancelAction.setEnabled(!ready);
	}

	// a target without a parent directory counts as not existing
	private static boolean pathExists(String filename) {
		// For example, "/img/out.png" checks "/img", while a bare "out.png" has no parent and so
		// gives false.
		File parent = new File(filename).getParentFile();
		return parent != null && parent.exists();
	}

	@Override
	public void addedToWindow(ComponentWindow window) {
	}

	@Override
	public ComponentWindow getComponentWindow() {
		// No window reference is kept; the window given to addedToWindow is ignored.
		return null;
	}

	@Override
	public JComponent getWindowComponent() {
		return mainPanel;
	}

	@Override
	public Cursor getWindowCursor() {
		return null;
	}

	@Override
	public String getWindowTitle() {
		return "Image Format Conversion";
	}

	
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (suppressEvents) {
			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Reacting on key release means the field text already includes the typed character.
		if (suppressEvents) {
			return;
		}

		// key pressed target field
		if (e.getSource() == targetField) {
			// Target edits may change the extension, so the options are rebuilt before the enabled
			// state is computed from currentExtension.
			updateWriterOptions();
			updateEnabled();
		} else if (e.getSource() == sourceField) {
			// Source edits only affect whether the input check passes, so the options panel is
			// left alone.
			updateEnabled();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (suppressEvents) {
			return;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (suppressEvents) {
			return;
		}

		// change extension in target if format is picked in
		// combo
		if (e.getSource() == formatCombo) {

			// Assumes every combo item is an ItemHolder wrapping an ImageFormat, as built by
			// getFormatItems.
			ItemHolder h = (ItemHolder) formatCombo.getSelectedItem();
			ImageFormat f = (ImageFormat) h.getObject();
			String ext = f.getFileExtension().toLowerCase();

			try {
				// Suppressing events here keeps listeners from reacting to the programmatic
				// setText.
				suppressEvents = true;
				// Choosing PNG turns "a/b.tif" into "a/b.png"; when Files.getExtension returns
				// null, ".png" is appended instead.
				String filename = targetField.getText();
				// set the extension of the output file
                                if (null!=Files.getExtension(targetField.getText()))
                                    targetField.setText(Files.replaceExtension(filename,
								ext));
                                else
                                    targetField.setText(targetField.getText()+"."+ext);

			} finally {
				suppressEvents = false;
			}

			// Rebuilding the options after changing the extension keeps the editor and the enabled
			// state in step with the new target name.
			updateWriterOptions();
			updateEnabled();
		}

	}

}
