/*
 * Turns a legend display file picked by the user into an image in a chosen format, scaled by a
 * size factor. The constructor builds the source, format and button panels and wires key and combo
 * listeners so updateEnabled keeps Convert and Cancel in step with the file field and any running
 * conversion. Convert starts one background thread that passes the file path, the selected
 * format's extension, the size factor and the progress monitor to LegendDisplayImage.make. When
 * that thread ends it clears conversionThread and refreshes the buttons on the event thread, while
 * Cancel only flags the shared progress monitor.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.LegendDisplayImage;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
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
import java.io.File;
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

/**
 * This dialog let user convert a legend display scene (*.olg) into an output image.
 */
public class MakeLegendDisplayImage implements
	ComponentWindow.Content,
	ToolAction.Listener,
	ActionListener,
	KeyListener
{
	private JPanel mainPanel;
	JTextField fileField;
	ToolProgressBar progressBar;

        /**
         * Field initializers run before the constructor body, so these actions exist with this
         * dialog as listener before any button is built from them.
         */
        private ToolAction convertAction= ManageProjectUtils.getConvertAction(this);
        private ToolAction cancelAction=ManageProjectUtils.getCancelAction(this);
        private ToolAction browseAction= ManageProjectUtils.getBrowseAction(this);

	JComboBox formatCombo;
	NumericJTextField sizeField;
	
	/**
	 * Non-null exactly while a conversion runs; it blocks a second Convert and decides which of
	 * Convert and Cancel is enabled.
	 */
	Thread conversionThread;
	private java.util.List<ItemHolder> formatItems;
	
	public MakeLegendDisplayImage()
	{
		fileField= OrbitComponents.createTextField();
		progressBar= new ToolProgressBar();
		
		sizeField= new NumericJTextField(1.0, 3, 10);
		
		formatCombo= OrbitComponents.createComboBox();

		// With conversionWritable true and multiResolutionWritable false, only single-resolution
		// formats reach the combo box.
		formatItems = buildFormatItems(true, false);
		// Each entry is an ItemHolder wrapping its ImageFormat, which the conversion thread
		// unwraps again.
		formatCombo.setModel(new DefaultComboBoxModel(formatItems.toArray()));
		
		// ----------------------------------------------------------------
		// Act on modifications.
		// ----------------------------------------------------------------
		fileField.addKeyListener(this);
		formatCombo.addActionListener(this);

		// Button Panel.
		JPanel buttonPanel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
		
		buttonPanel.add(convertAction.createButton(true, true, true));
		buttonPanel.add(progressBar.getComponent(), HorizontalLayout.place(5, 0.5f, false, true));
		buttonPanel.add(cancelAction.createButton(true, true, true));

		mainPanel= OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
		
		JPanel sourcePanel= OrbitComponents.createPanel(new VerticalLayout());

            sourcePanel.setBorder(ManageProjectUtils.getBorderSource());
        String fileString = Settings.getLanguage("torvibex_tools.file.label");
        sourcePanel.add(createLabeledRow(fileString, fileField, browseAction), VerticalLayout.place(5, true, false));

		JPanel formatPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));

                formatPanel.setBorder(ManageProjectUtils.getBorderTarget());
                formatPanel.add(createLabeledRow("Format",
			formatCombo));
		formatPanel.add(createLabeledRow("Size Factor",
			sizeField));
		
		mainPanel.add(sourcePanel,
			VerticalLayout.place(0, 0.5f, true, false));
		mainPanel.add(formatPanel,
			VerticalLayout.place(5, 0.5f, true, true));
		mainPanel.add(buttonPanel,
			VerticalLayout.place(5, 0.5f, true, false));
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		mainPanel.setPreferredSize(new Dimension(400, 640));

		// An empty file field gives new File(""), which does not exist, so Convert starts disabled
		// and Cancel too.
		updateEnabled();
	}
	
	/**
	 * Orders writers with IIOWriter last, filters formats by the two flags, keeps the first format
	 * seen per lowercase extension, then sorts by title. Since sorting reorders everything, moving
	 * IIOWriter last only decides which writer's format survives a duplicate extension; for
	 * example, if another writer and IIOWriter both offer "tif", the other writer's entry "Name
	 * (.tif)" is kept.
	 */
	private List<ItemHolder> buildFormatItems(boolean conversionWritable,
		boolean multiResolutionWritable)
	{
		// Put the IIOWriter at the end to see other formats first.
		I_ImageWriter iioWriter = null;
		List<I_ImageWriter> writers = new ArrayList<I_ImageWriter>();
		for (I_ImageWriter writer : ImageWriteManager.getAllWriters())
		{
			// Compares exact class names, so a subclass of IIOWriter is not moved to the end.
			if (writer.getClass().getName().equals(IIOWriter.class.getName()))
				iioWriter = writer;
			else
				writers.add(writer);
		}
		if (iioWriter != null)
			writers.add(iioWriter);

		// I_Image formats that have already appeared in the list.
		Map<String,Boolean> exts = new HashMap<String,Boolean>();

		List<ItemHolder> items = new ArrayList<ItemHolder>();
		for (I_ImageWriter writer : writers)
		{
			ImageFormat[] formats = writer.getFormats();
			for (ImageFormat item : formats)
			{
				ImageFormat format = item;
				// Passing false for both flags drops every format and leaves the list empty.
				if (!conversionWritable && format.isMultiResolution() == false)
					continue;
				if (!multiResolutionWritable && format.isMultiResolution())
					continue;

				// Only put a file extension in the combo box one time.
				String ext = format.getFileExtension().toLowerCase();
				// Extensions are lowercased first, so "TIF" and "tif" count as the same extension.
				if (exts.containsKey(ext))
					continue;

				items.add(new ItemHolder(format, format.getName()
					+ " (." + ext + ")"));
				exts.put(ext, Boolean.TRUE);
			}
		}

		// Sort the formats by title.
		Collections.sort(items, new Comparator<ItemHolder>()
		{
			public int compare(ItemHolder item1, ItemHolder item2)
			{
				// String.compareTo is case-sensitive, so titles starting with an uppercase letter
				// sort before lowercase ones.
				return item1.getTitle().compareTo(item2.getTitle());
			}
		});

		return items;
	}

	/**
	Create a row in the dialog with a label and 
	a text input widget.
	@param label the label.
	@param textWidget the text input widget.
	@return a panel row.
	*/
	private static JPanel createLabeledRow(String label, JComponent textWidget)
	{
		JPanel panel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.50f));
		panel.add(new JLabel(label));
		panel.add(textWidget, HorizontalLayout.place(5, 0.50f, false, true));
		return panel;
	}
	
	/**
	Create a row in the dialog with a label,
	a text input widget and a button.
	@param label the label.
	@param textWidget the text input widget.
	@param action the action associated with the button.
	@return a panel row.
	*/
	private static JPanel createLabeledRow(String label, JComponent textWidget,
		ToolAction action)
	{
		JPanel panel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.50f));
		panel.add(new JLabel(label));
		panel.add(textWidget, HorizontalLayout.place(5, 0.50f, false, true));
		panel.add(action.createButton(true, false, true));
		return panel;
	}

	public void actionPerformed(ToolAction action)
	{
		if (action == browseAction)
		{
			String fileName= fileField.getText();
			// A null result leaves the field unchanged; only .olg files are offered.
			fileName = FileSelection.selectReadFile(null, mainPanel, fileName, 
				new String[] { "olg" }, "Orbit Legend file");
			// Change legend file.
			if (fileName != null)
				fileField.setText(fileName);
			// Runs even when the selection is abandoned, because the text may have been edited
			// before browsing.
			updateEnabled();
		}
		else if (action == convertAction)
		{
			// A Convert request while a thread is still set is ignored.
			if (conversionThread == null)
			{
				// ----------------------------------------
				// Start a conversion thread.
				// ----------------------------------------
				conversionThread= new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// The format is read when the thread runs, not when Convert was
							// pressed.
							ItemHolder holder = (ItemHolder) formatCombo.getSelectedItem();
							ImageFormat format = (ImageFormat) holder.getObject();

							// Only the format's file extension is passed on, not the ImageFormat
							// itself.
							LegendDisplayImage.make(fileField.getText(), format.getFileExtension(),
								sizeField.getValue(), progressBar.getMonitor());
						}
						catch (Exception e)
						{
							// Any exception is reported to the user and logged, and the thread
							// still reaches the finally block.
							MessageDialog.showErrorDialog("Error during image conversion.");
							Message.printError("MakeLegendDisplaySnapshot", e, "Error converting image format.");
						}
						finally
						{
							// Cleared before the invokeLater task so that updateEnabled sees no
							// conversion and re-enables Convert.
							conversionThread= null;

							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// Progress bar and button updates are posted to the Swing
									// event thread because this code runs on the worker thread.
									progressBar.finishTask(null);
									updateEnabled();
								}
							});
						}
					}
				});
				conversionThread.start();
				// conversionThread is already set here, so this disables Convert and enables
				// Cancel at once.
				updateEnabled();
			}
		}
		else if (action == cancelAction)
		{
			// Only flags the shared monitor; the thread is not interrupted and conversionThread
			// stays set until the worker's finally block runs.
			progressBar.getMonitor().requestCancel();
		}
	}

	protected void updateEnabled()
	{
		boolean notConverting= (conversionThread == null);
		boolean inputFileExists= true;
		String fileName= fileField.getText();
		// Checks existence only, so a directory path also enables Convert.
		if (new File(fileName).exists() == false)
			inputFileExists= false;
		convertAction.setEnabled(notConverting && inputFileExists);
		cancelAction.setEnabled(!notConverting);
	}

	// =========================================================================
	/* @name ComponentWindow.Content Implementation
	 *  Methods for the ComponentWindow.Content Interface.
	 */
	//@{

	public void addedToWindow(ComponentWindow window) {}

	public ComponentWindow getComponentWindow()
	{
		return null;
	}

	public JComponent getWindowComponent()
	{
		return mainPanel;
	}

	public Cursor getWindowCursor()
	{
		return null;
	}

	public String getWindowTitle()
	{
		return "Image Format Conversion";
	}

	//@}

	// =========================================================================
	/* @name KeyListener Implementation
	 *  Methods for the KeyListener Interface.
	 */
	//@{

	public void keyPressed(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event)
	{
		// Only edits in the file field re-check the buttons.
		if (event.getSource() == fileField)
			updateEnabled();
	}

	public void keyTyped(KeyEvent event)
	{
	}

	//@}

	// =========================================================================
	/* @name ActionListener Implementation
	 *  Methods for the ActionListener Interface.
	 */
	//@{

	public void actionPerformed(ActionEvent event)
	{
		// A new format choice re-runs the same checks, which depend on the file field and the
		// conversion state, not on the format.
		if (event.getSource() == formatCombo)
		{
			updateEnabled();
		}
	}

	//@}
}
