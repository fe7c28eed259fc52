package com.torvibex.app.torvibex.tool.image;

import com.torvibex.app.orbit.oid.OIDMaker;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.util.imageconvertor.ImageConvertor;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
	This dialog allows the user to convert an image to an OMI image.
	The source image can be:
	<ul>
	<li>An image source file for a single resolution image.</li>
	<li>An OID image database on the file system.</li>
	<li>A directory of images, which will be read as an OID image database.</li>
	</ul>
*/
public class MakeMultiresolutionImage implements
	ComponentWindow.Content,
	ToolAction.Listener,
	KeyListener
{
	private JPanel mainPanel;

	private ToolAction sourceDirectoryAction;
	private ToolAction sourceOidAction;
	private ToolAction sourceFileAction;
	private ToolAction browseDirectoryAction;
	private ToolAction browseOidAction;
	private ToolAction browseImageAction;
	private ToolAction browseTargetAction;
        private ToolAction convertAction;
        private ToolAction cancelAction;

	private JTextField directoryField;
	private JTextField oidField;
	private JTextField imageField;
	private JTextField targetField;
	ToolProgressBar progressBar;

	private JPanel writerOptionsPanel;
	private WriteOptionsEditor writeOptionsEditor;

	private JRadioButton directoryRadio;
	private JRadioButton oidRadio;
	private JRadioButton imageRadio;

	Thread conversionThread;

	public MakeMultiresolutionImage()
	{

            convertAction=ManageProjectUtils.getConvertAction(this);
            this.cancelAction=ManageProjectUtils.getCancelAction(this);
                this.sourceDirectoryAction = ManageProjectUtils.getSourceDirectoryAction(this);
                // Unlike the other actions, this one is built directly from a language key.
                this.sourceOidAction = ToolActionFactory.create("","torvibex_tools.makemultires.sourceoid","","",this);
                this.sourceFileAction = ManageProjectUtils.getSourceFileAction(this);
                // Four separate browse actions so actionPerformed can tell by identity which field
                // a Browse button belongs to.
                this.browseDirectoryAction = ManageProjectUtils.getBrowseAction(this);
                this.browseOidAction = ManageProjectUtils.getBrowseAction(this);
                this.browseImageAction = ManageProjectUtils.getBrowseAction(this);
                this.browseTargetAction = ManageProjectUtils.getBrowseAction(this);
		directoryField= OrbitComponents.createTextField();
		oidField= OrbitComponents.createTextField();
		imageField= OrbitComponents.createTextField();
		targetField= OrbitComponents.createTextField();

		writerOptionsPanel= OrbitComponents.createPanel(new BorderLayout());
		String writeOptionsString = Settings.getLanguage("torvibex_tools.makemultires.targetformatoptions.title");
		writerOptionsPanel.setBorder(OrbitComponents.createTitledBorder(writeOptionsString));

		progressBar= new ToolProgressBar();

		// ----------------------------------------------------------------
		// Act on key modification of text fields.
		// ----------------------------------------------------------------
		directoryField.addKeyListener(this);
		oidField.addKeyListener(this);
		imageField.addKeyListener(this);
		targetField.addKeyListener(this);

		// Button Panel.
		JPanel buttonPanel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.50f));
		buttonPanel.add(convertAction.createButton(true, true, true));
		buttonPanel.add(progressBar.getComponent(), HorizontalLayout.place(5, 0.5f, false, true));
                buttonPanel.add(cancelAction.createButton(true, true, true));

		mainPanel= OrbitComponents.createPanel(new VerticalLayout(5, 0.50f));

		directoryRadio= sourceDirectoryAction.createRadioButton(false, true, false, true);
		oidRadio= sourceOidAction.createRadioButton(false, true, false, true);
		imageRadio= sourceFileAction.createRadioButton(false, true, false, true);

		JPanel sourcePanel= OrbitComponents.createPanel(new VerticalLayout());
                sourcePanel.setBorder(ManageProjectUtils.getBorderSource());
		sourcePanel.add(createSourceRow(directoryRadio, directoryField, browseDirectoryAction),
			VerticalLayout.place(3, true, false));
		sourcePanel.add(createSourceRow(oidRadio, oidField, browseOidAction),
			VerticalLayout.place(3, true, false));
		sourcePanel.add(createSourceRow(imageRadio, imageField, browseImageAction),
			VerticalLayout.place(3, true, false));

		JPanel targetPanel= OrbitComponents.createPanel(new VerticalLayout());
                targetPanel.setBorder(ManageProjectUtils.getBorderTarget());
            String fileString = Settings.getLanguage("torvibex_tools.file.label");
            targetPanel.add(createLabeledRow(fileString, targetField, browseTargetAction), VerticalLayout.place(5, true, false));
		targetPanel.add(writerOptionsPanel, VerticalLayout.place(5, true, true));

		mainPanel.add(sourcePanel, VerticalLayout.place(0, 0.5f, true, false));
		mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, true));
		mainPanel.add(buttonPanel, VerticalLayout.place(5, 0.5f, true, false));
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		mainPanel.setPreferredSize(new Dimension(400, 640));

		// Add the radio buttons to a button group.
		ButtonGroup group= new ButtonGroup();
		group.add(directoryRadio);
		group.add(oidRadio);
		group.add(imageRadio);

		// Must run after the radio buttons and actions are created, since it reads and enables all
		// of them.
		updateEnabled();
		// Fills the target options panel and sets writeOptionsEditor, which makeOMI later reads.
		updateWriterOptions();
	}

	/**
	* Create a row in the dialog with a source radio button.
	* @param source the radio button.
	* @param textWidget the text input widget to enter the file name.
	* @param action the action associated with browsing for a file.
	* @return a panel row.
	*/
	private static JPanel createSourceRow(
		JRadioButton source,
		JTextField textWidget,
		ToolAction action)
	{
		JPanel panel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
		panel.add(source);
		panel.add(textWidget, HorizontalLayout.place(5, 0.5f, false, true));
		panel.add(action.createButton(true, false, true));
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
	private static JPanel createLabeledRow(String label, JTextField textWidget,
		ToolAction action)
	{
		JPanel panel= OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
		panel.add(new JLabel(label));
		panel.add(textWidget, HorizontalLayout.place(5, 0.5f, false, true));
		panel.add(action.createButton(true, false, true));
		return panel;
	}

	/**
	* Wrap a component in a row inside a column.
	* @param name the component to wrap.
	* @return the wrapping panel.
	*/
        private static JPanel wrapInColumn(JComponent name) {
            return Components.assembleColumn(new Insets(0, 0, 0, 0), 0.5f, true,
                    Components.assembleRow(null, 0.5f, true, name));
        }

		/**
		* Update whether buttons are enabled
		* based on current settings.
		*/
		protected void updateEnabled()
		{
			// Source radio buttons.
			directoryField.setEnabled(directoryRadio.isSelected());
			browseDirectoryAction.setEnabled(directoryRadio.isSelected());
			oidField.setEnabled(oidRadio.isSelected());
			browseOidAction.setEnabled(oidRadio.isSelected());
			imageField.setEnabled(imageRadio.isSelected());
			browseImageAction.setEnabled(imageRadio.isSelected());

			// Convert button.
			boolean notConverting= (conversionThread == null);
			boolean inputExists= false;

			// Make sure an image writer is available.
			boolean validFormat= true;
			// Checks that a writer exists for an .omi name; when none does, Convert stays
			// disabled.
			I_ImageWriter writer= ImageWriteManager.createWriter("dummy.omi");
			if (writer == null)
				validFormat= false;

			if (imageRadio.isSelected())
			{
				File file= new File(imageField.getText());
				// The image and OID sources must be readable regular files, while the directory
				// source must be a readable directory.
				if (file.exists() && file.isFile() && file.canRead())
					inputExists= true;
			}
			else if (directoryRadio.isSelected())
			{
				File directory= new File(directoryField.getText());
				if (directory.exists() && directory.isDirectory() && directory.canRead())
					inputExists= true;
			}
			else if (oidRadio.isSelected())
			{
				File file= new File(oidField.getText());
				if (file.exists() && file.isFile() && file.canRead())
					inputExists= true;
			}

			boolean targetExists= false;
			// The target file need not exist; it only needs an .omi extension, and this flag is
			// also false whenever the input is missing.
			if (inputExists && Files.hasExtension(targetField.getText(), "omi"))
				targetExists= true;

			// inputExists reaches this test only through targetExists.
			convertAction.setEnabled(notConverting && targetExists && validFormat);

			// Cancel button.
			cancelAction.setEnabled(!notConverting);
		}

	// =========================================================================
	/* @name ToolAction.Listener Implementation
	 *  Methods for the ToolAction.Listener Interface.
	 */
	//@{

	public void actionPerformed(ToolAction action)
	{
		// ---------------------------------------------------------------
		// Source Image actions.
		// ---------------------------------------------------------------
		if (action == sourceDirectoryAction)
		{
			updateEnabled();
		}
		else if (action == sourceOidAction)
		{
			updateEnabled();
		}
		else if (action == sourceFileAction)
		{
			updateEnabled();
		}
		else if (action == browseDirectoryAction)
		{
			String directory= directoryField.getText();
			// Change source directory.
			directory = DataLicenseTypeRestrictions.selectReadDirectory(null, mainPanel, directory);
			if (directory != null)
				directoryField.setText(directory);
			updateEnabled();
		}
		else if (action == browseOidAction)
		{
			String fileName= oidField.getText();
			// Change image file.
			fileName= FileSelection.selectReadFile(null, mainPanel, fileName,
				new String[] { "oid" }, "Orbit Image Database");
			if (fileName != null)
			{
				oidField.setText(fileName);
				// The target is filled in only when empty, so a path the user typed is kept; for
				// example "/data/a.oid" proposes "/data/a.omi".
				if (targetField.getText().equals(""))
					targetField.setText(Files.replaceExtension(fileName, "omi"));
			}
			updateEnabled();
		}
		else if (action == browseImageAction)
		{
			String fileName= imageField.getText();

			fileName= DataLicenseTypeRestrictions.selectReadImage(null, mainPanel, fileName, true, true, null,
				new String[] { "omi" });
			if (fileName != null)
			{
				imageField.setText(fileName);
				if (targetField.getText().equals(""))
					targetField.setText(Files.replaceExtension(fileName, "omi"));
			}
			updateEnabled();
		}

		// ---------------------------------------------------------------
		// Target Image actions.
		// ---------------------------------------------------------------
		else if (action == browseTargetAction)
		{
			String fileName= targetField.getText();
			// Change image file.
			fileName= FileSelection.selectWriteImage(null, mainPanel, fileName, true, true,
				new String[] { "omi" }, null);
			if (fileName != null)
			{
				targetField.setText(fileName);
				// Options are rebuilt after choosing a target, although the writer is always
				// looked up for "omi".
				updateWriterOptions();
			}
			updateEnabled();
		}

		// ---------------------------------------------------------------
		// Conversion actions.
		// ---------------------------------------------------------------
		else if (action == convertAction)
		{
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
							// Any exception from makeOMI ends up here; errors reported through
							// WriteStatus are shown inside makeOMI instead.
							makeOMI();
						}
						catch (Exception e)
						{
							Message.printError("ImageMakeMultiresolution", e, "Error converting image format.");
							MessageDialog.showErrorDialog("Error during image conversion.");
						}
						finally
						{
							// Cleared before the invokeLater below, so updateEnabled sees no
							// running conversion.
							conversionThread= null;

							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									progressBar.finishTask(null);
									updateEnabled();
								}
							});
						}
					}
				});
				conversionThread.start();
				updateEnabled();
			}
		}
		else if (action == cancelAction)
		{
			progressBar.getMonitor().requestCancel();
		}
	}

	/**
	* Make an OMI based on the dialog options.
	* @throws Exception if an error occurs making the OMI.
	*/
	protected void makeOMI()
		throws Exception
	{
		// OID used as an intermediate image.
		boolean usingTempOid= false;
		String sourceFile= null;
		String oidFile= null;
		String omiFile= targetField.getText();

		try
		{
			// Create a properties with just the file type if none
			// were selected in the write options editor.
			Properties properties= null;
			// Falls back to a bare type=omi property set when the editor supplies none.
			if (writeOptionsEditor != null && writeOptionsEditor.getProperties() != null)
				properties= writeOptionsEditor.getProperties();
			else
			{
				properties= new Properties();
				properties.put("type", "omi");
			}

			// Create the OID.
			if (imageRadio.isSelected())
			{
				sourceFile= imageField.getText();
				// An image source gets an intermediate OID beside it with the same base name, so
				// "/data/a.tif" uses "/data/a.oid".
				oidFile= Files.replaceExtension(sourceFile, "oid");
				usingTempOid= !new File(oidFile).exists();
			}
			else if (directoryRadio.isSelected())
			{
				sourceFile= directoryField.getText();
				// A directory source gets its intermediate OID inside that directory as
				// "images.oid".
				oidFile= new File(sourceFile, "images.oid").getPath();
				usingTempOid= !new File(oidFile).exists();
			}
			else if (oidRadio.isSelected())
			{
				sourceFile= oidField.getText();
				// An OID source is converted in place and is never deleted afterward.
				oidFile= sourceFile;
			}

			// Create OID file from source image.
			if (new File(oidFile).exists() == false)
			{
				Message.print("ImageMakeMultiresolution", "Creating OID");
				Message.print("ImageMakeMultiresolution", " Source = '" + sourceFile + "'");
				Message.print("ImageMakeMultiresolution", " Target = '" + oidFile + "'");
				OIDMaker.make(sourceFile, oidFile);
			}

			// Convert OID to OMI
			Message.print("ImageMakeMultiresolution", "Converting OID to OMI");
			WriteStatus status= ImageConvertor.convertImage(oidFile, omiFile, properties,
				progressBar.getMonitor());
			// A non-null status means the conversion failed; it is reported here without throwing,
			// so the caller shows no second dialog.
			if (status != null)
			{
				Message.printError("ImageMakeMultiresolution", "Convert to OMI error: " + status.getErrorMessage());
				MessageDialog.showErrorDialog(null, "Convert to OMI", "Error: " + status.getErrorMessage());
			}
		}
		finally
		{
			// Runs even after failure or cancel. For image and directory sources the derived OID
			// path is deleted only when this run created it.
			if (usingTempOid)
			{
				Message.print("ImageMakeMultiresolution", "Removing temporary OID file.");
				(new File(oidFile)).delete();
			}
		}
	}

	/**
	 * Update the image write options panel to current settings.
	 */
	private void updateWriterOptions()
	{
		// Holds the extension only; it is turned into a file name by prefixing "dummy.".
		String fileName= "omi";
		// Cleared first so repeated calls replace the panel contents instead of adding to them.
		writerOptionsPanel.removeAll();

		I_ImageWriter writer= ImageWriteManager.createWriter("dummy." + fileName);
		if (writer != null)
		{
			// Kept so makeOMI can read the user's properties; it stays set even when the editor
			// has no component.
			writeOptionsEditor= writer.getWriteOptionsEditor(fileName);
			if (writeOptionsEditor != null &&
				writeOptionsEditor.getComponent() != null)
			{
				JScrollPane scrollPane= OrbitComponents.createScrollPane(writeOptionsEditor.getComponent());
				scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
				writerOptionsPanel.add(scrollPane, BorderLayout.CENTER);
			}
			else
			{
				writerOptionsPanel.add(wrapInColumn(OrbitComponents.createH4Label( "No user options available.")));
			}
		}
		else
		{
			// Reset so no editor from an earlier call is left behind.
			writeOptionsEditor= null;
			if (fileName.length() != 0)
			{
				writerOptionsPanel.add(wrapInColumn(OrbitComponents.createH4Label( "No writer available for '" + fileName + "' files.")));
			}
		}
		// The panel may already be showing, so it has to be laid out and painted again after its
		// children change.
		writerOptionsPanel.revalidate();
		writerOptionsPanel.repaint();
		writerOptionsPanel.doLayout();
	}

	//@}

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
		return "Image Make Multiresolution";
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
		// Keys in any of the four fields re-check the buttons, since both source and target paths
		// decide whether Convert is enabled.
		updateEnabled();
	}

	public void keyTyped(KeyEvent event)
	{
	}

	//@}
}
