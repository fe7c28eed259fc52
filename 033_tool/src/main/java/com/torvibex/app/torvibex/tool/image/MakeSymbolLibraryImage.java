/*
 * Builds a Swing form that renders a chosen symbol library into an image file at a scaled size,
 * running the render on a background thread. The constructor creates the convert, cancel and
 * browse actions with this object as their listener, then lays out the form and sets the initial
 * button state. Edits to the target file name and choices in the format list keep each other in
 * step through updateFormatFromTarget, with the updating flag stopping the component events those
 * changes fire from re-entering. updateEnabled ties the buttons to whether a worker thread exists
 * and whether a target name has been entered.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.orbit.core.render.symbol.SymbolLibraryImage;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.image.ext.imageio.IIOWriter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MakeSymbolLibraryImage implements ComponentWindow.Content, ToolAction.Listener, ActionListener, KeyListener {
	private JPanel panel;
	JComboBox libraryCombobox;
	NumericJTextField sizeFactorField;
	JTextField targetTextfield;
	private JComboBox formatCombobox;
	ToolProgressBar progressBar;

	private ToolAction convertAction;
	private ToolAction cancelAction;
	private ToolAction browseAction;
	
	/**
	 * Non-null only while a conversion runs; it is set on the event thread when Convert is pressed
	 * and cleared by the worker itself in its finally block, which is what lets Convert be enabled
	 * again.
	 */
	Thread worker;

	private List<ItemHolder> formats;
	
	/**
	 * True while this class changes the target text or the format selection itself, so the key and
	 * action handlers ignore the events those changes fire.
	 */
	private boolean updating;
	/**
	 * Extension for which a writer was last found; updateFormatFromTarget skips the format lookup
	 * while the typed extension still equals it.
	 */
	private String lastExtension;

	public MakeSymbolLibraryImage() {
		convertAction = ManageProjectUtils.getConvertAction(this);
		cancelAction = ManageProjectUtils.getCancelAction(this);
		browseAction = ManageProjectUtils.getBrowseAction(this);
		buildLayout();
		updateEnabled();
	}

	private void buildLayout() {
		List<ItemHolder> libraryItems = new ArrayList<ItemHolder>();
		for (SymbolLibraryWrapper library : SymbolLibraryManager.getLibraries()) {
			libraryItems.add(new ItemHolder(library, library.getName()));
		}
		libraryCombobox = OrbitComponents.createComboBox(libraryItems.toArray());
		progressBar = new ToolProgressBar();
		sizeFactorField = new NumericJTextField(1.0, 3, 10);

		formatCombobox = OrbitComponents.createComboBox();
		targetTextfield = OrbitComponents.createTextField();

		formats = listWriterFormats(true, false);
		formatCombobox.setModel(new DefaultComboBoxModel<Object>(formats.toArray()));

		libraryCombobox.addActionListener(this);
		targetTextfield.addKeyListener(this);
		formatCombobox.addActionListener(this);

		JPanel actionPanel = OrbitComponents.createPanel(new HorizontalLayout(5, .5f));
		actionPanel.add(convertAction.createButton(true, true, true));
		actionPanel.add(progressBar.getComponent(), HorizontalLayout.place(5, .5f, false, true));
		actionPanel.add(cancelAction.createButton(true, true, true));
		
		JPanel composite = OrbitComponents.createPanel(new VerticalLayout(5, .5f));

		JPanel libraryPanel = OrbitComponents.createPanel(new VerticalLayout());
		libraryPanel.setBorder(ManageProjectUtils.getBorderSource());
		libraryPanel.add(labeledRow("Symbol Library", libraryCombobox), VerticalLayout.place(0, true, false));

		JPanel targetPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0));
		targetPanel.setBorder(ManageProjectUtils.getBorderTarget());
		JPanel fileRow = OrbitComponents.createPanel(new HorizontalLayout(5, .5f));
		fileRow.add(new JLabel(Settings.getLanguage("torvibex_tools.file.label")));
		fileRow.add(targetTextfield, HorizontalLayout.place(5, .5f, false, true));
		fileRow.add(browseAction.createButton(true, false, true));
		targetPanel.add(fileRow, VerticalLayout.place(5, true, false));
		targetPanel.add(labeledRow("Format", formatCombobox));
		targetPanel.add(labeledRow("Size Factor (standard: 32px/symbol)", sizeFactorField));

		composite.add(libraryPanel, VerticalLayout.place(0, .5f, true, false));
		composite.add(targetPanel, VerticalLayout.place(5, .5f, true, true));
		composite.add(actionPanel, VerticalLayout.place(5, .5f, true, false));
		panel = composite;
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.setPreferredSize(new Dimension(400, 640));
	}

	/**
	 * Builds the format choices from every registered writer, one entry per lower-cased file
	 * extension, skipping multi-resolution formats. Because the ImageIO writer is moved to the
	 * end, another writer offering the same extension wins: if both list png, only the other
	 * writer's png format is kept. The final alphabetical sort by title means writer order decides
	 * only which duplicate survives, not where entries appear.
	 */
	private List<ItemHolder> listWriterFormats(boolean includeImageIORaster,
			boolean multiResolution) {
		List<I_ImageWriter> writers = new ArrayList<I_ImageWriter>();
		{
			I_ImageWriter imageIOWriter = null;
			for (I_ImageWriter writer : ImageWriteManager.getAllWriters()) {
				if (writer.getClass().getName().equals(IIOWriter.class.getName())) {
					imageIOWriter = writer;
				} else {
					writers.add(writer);
				}
			}
			if (imageIOWriter != null) {
				// We move the ImageIO writer to the last position.
				writers.add(imageIOWriter);
			}
		}

		List<ItemHolder> formats = new ArrayList<ItemHolder>();
		Map<String, Boolean> extensions = new HashMap<String, Boolean>();
		for (I_ImageWriter writer : writers) {
			for (ImageFormat format : writer.getFormats()) {
				if (format.isMultiResolution()) {
					continue;
				}

				String extension = format.getFileExtension().toLowerCase();
				if (!extensions.containsKey(extension)) {
					formats.add(new ItemHolder(format, format.getName()
							+ " (." + extension + ")"));
					extensions.put(extension, true);
				}
			}

		}
		Collections.sort(formats, new Comparator<ItemHolder>() {
			public int compare(ItemHolder f1, ItemHolder f2) {
				return f1.getTitle().compareTo(f2.getTitle());
			}
		});
		return formats;
	}

	private static JPanel labeledRow(String label, JComponent component) {
		JPanel composite = OrbitComponents.createPanel(new HorizontalLayout(5, .5f));
		composite.add(new JLabel(label));
		composite.add(component, HorizontalLayout.place(5, .5f, false, true));
		return composite;
	}

	@Override
	public void actionPerformed(ToolAction action) {
		if (action == browseAction) {
			// Select a new target file.
			String initial = targetTextfield.getText();
			// With no target typed yet, the chooser starts from the bare name ".omi".
			if (initial.equals("")) {
				initial = ".omi";
			}
			String file = FileSelection.selectWriteImage(null, panel, initial,
					true, false, null, null);
			if (file != null) {
				targetTextfield.setText(file);
				updateFormatFromTarget();
			}

			updateEnabled();

		} else if (action == convertAction) {
			// Only one conversion runs at a time; pressing Convert again while a worker exists
			// does nothing.
			if (worker != null) {
				return;
			}
			
			worker = new Thread(new Runnable() {
				public void run() {
					try {
						// The library, target and size factor are read from the form when the
						// thread starts, so edits made afterwards do not reach a running
						// conversion.
						ItemHolder selection = (ItemHolder) libraryCombobox.getSelectedItem();
						SymbolLibraryWrapper library;
						library = (SymbolLibraryWrapper) selection.getObject();
						SymbolLibraryImage.make(library.getName(), targetTextfield.getText(), sizeFactorField.getInteger());

					} catch (Exception e) {
						MessageDialog
								.showErrorDialog("Error during image conversion.");
						Message.printError("MakeSymbolLibrarySnapshot", e, "Error converting image format.");

					} finally {
						// Cleared before the UI refresh is queued, so updateEnabled, running later
						// on the event thread, sees no worker and enables Convert while disabling
						// Cancel.
						worker = null;

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progressBar.finishTask(null);
								updateEnabled();
							}
						});
					}
				}
			});
			worker.start();
			// Now that worker is set, this disables Convert and enables Cancel.
			updateEnabled();

		} else if (action == cancelAction) {
			// Asks the progress bar's monitor to cancel; the worker thread is not interrupted
			// here.
			progressBar.getMonitor().requestCancel();
		}
	}

	private void updateFormatFromTarget() {
		try {
			updating = true;
			String target = targetTextfield.getText();
			String extension = Files.getExtension(target);
			// Nothing is looked up while the extension is unchanged, so typing in the base name
			// does not reselect the format.
			if (lastExtension == null || !lastExtension.equals(extension)) {
				formatCombobox.setEnabled(false);
				// A throwaway file name with the typed extension tests whether any writer handles
				// it; if none does, the list stays disabled and lastExtension is left as it was,
				// so the next keystroke checks again.
				I_ImageWriter writer = ImageWriteManager.createWriter("dummy." + extension);
				if (writer != null) {
					formatCombobox.setEnabled(true);
					// Select the first format that accepts the target file name.
					try {
						updating = true;
						// The labelled block stops the search at the first match; formats is
						// sorted by title, so the alphabetically first format that accepts the
						// name is chosen.
						compare: {
							for (ItemHolder item2 : formats) {
								ImageFormat format2 = (ImageFormat) item2.getObject();
								if (format2.acceptsFile(targetTextfield.getText())) {
									// Because updating is set, the combo box's resulting action
									// event returns early instead of rewriting the target name.
									formatCombobox.setSelectedItem(item2);
									break compare;
								}
							}
						}
					} finally {
						updating = false;
					}
					lastExtension = extension;
				}
			}
		} finally {
			updating = false;
		}
	}

	protected void updateEnabled() {
		boolean notRunning = (worker == null);
		boolean hasTargetFile = targetTextfield.getText().length() > 0;

		// Convert needs an idle form and a non-empty target; Cancel is enabled only while a worker
		// exists.
		convertAction.setEnabled(notRunning && hasTargetFile);
		cancelAction.setEnabled(!notRunning);
	}

	@Override
	public void addedToWindow(ComponentWindow window) {
	}

	@Override
	public ComponentWindow getComponentWindow() {
		return null;
	}

	@Override
	public JComponent getWindowComponent() {
		return panel;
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
		if (updating) {
			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (updating) {
			return;
		}
		// Each released key in the target field re-derives the format from the extension and
		// refreshes Convert, which depends on the name being non-empty.
		if (e.getSource() == targetTextfield) {
			updateFormatFromTarget();
			updateEnabled();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (updating) {
			return;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}
		// Selections in the library combo box also arrive here and have no effect.
		if (e.getSource() == formatCombobox) {
			ItemHolder holder = (ItemHolder) formatCombobox
					.getSelectedItem();
			ImageFormat format = (ImageFormat) (holder.getObject());

			// Replace the extension of the target file with that of the format.
			String extension = format.getFileExtension().toLowerCase();
			try {
				updating = true;
				// A name without an extension is left unchanged, so choosing a format does not add
				// one.
				if (Files.getExtension(targetTextfield.getText()) != null) {
					targetTextfield
							.setText(Files.replaceExtension(targetTextfield.getText(), extension));
				}
			} finally {
				updating = false;
			}
			// Re-runs the lookup on the new extension; this can select a different, earlier entry
			// if another format also accepts the file name.
			updateFormatFromTarget();
			updateEnabled();
		}
	}

}
