/*
 * Wizard step that collects the path of a dbf, txt or csv file and a source CRS string. Completion
 * is decided by the wizard: the step is complete when wizard.getTable(true) returns non-null, and
 * this is checked again after each key release in the file field, each accepted drop, each file
 * chosen in the dialog and each clear. The file button opens a read-file dialog and the CRS button
 * opens a CRS chooser; changing the CRS does not recheck completion.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A step in the geocode import wizard. Prompts the user to choose a
 * file to import and its source CRS.
 * 
 */
public class SelectFileStep extends AbstractWizardStep implements
		DropTextField.TargetListener, ActionListener, KeyListener {

	/**
	 * The constructor casts the wizard passed in to GeocodeWizard, so any other I_Wizard throws
	 * ClassCastException.
	 */
	private GeocodeWizard wizard;
	private JButton fileButton;
	private JTextField fileField;
	private JButton crsButton;
	private JTextField crsField;

	/**
	 * Prepares a <code>SelectFileStep</code> object which will prompt the user
	 * to choose the file and sourceCRS of the shape input.
	 * 
	 * @param wizard
	 */
	public SelectFileStep(I_Wizard wizard) {
		super(wizard, Settings.getLanguage(
				"uif.importgeocodewizard.selectfile.username", "File"),
				Settings.getLanguage(
						"uif.importgeocodewizard.selectfile.title",
						"Select File"));
		// Assigned before createWizardComponents, because the listeners it registers call
		// updateCompleted, which uses this field.
		this.wizard = (GeocodeWizard) wizard;

		createWizardComponents();
	}

	@Override
	protected void createWizardComponents() {
		fileField = OrbitComponents.createTextField(28);
		fileButton = OrbitLookAndFeel.getFileSelectionButton();

		crsField = OrbitLookAndFeel.getCRSSelectionTextField();
		crsButton = OrbitLookAndFeel.getCRSSelectionButton();

		// Registers this step as the drop target listener for the file field; the wrapper object
		// itself is not kept.
		new DropTextField(fileField, this);

		fileField.addKeyListener(this);
		fileButton.addActionListener(this);
		crsButton.addActionListener(this);

		JPanel pnlFileSelection = OrbitLookAndFeel.getFileSelectionPanel(
				fileField, fileButton);

		JPanel pnlCRSSelection = OrbitLookAndFeel.getCRSSelectionPanel(
				crsField, crsButton);

		JPanel c = super.generateBasicComponent();
		WizardStyle.text(
				c,
				Settings.getLanguage(
						"uif.importgeocodewizard.selectfile.description",
						"Select File"), 5);
		WizardStyle.component(c, pnlFileSelection);
		WizardStyle.component(c, pnlCRSSelection);
		super.setComponent(c);
	}

	/**
	 * Requires that the path exists and ends in one of the three accepted extensions.
	 */
	private static boolean isImportableFile(File f) {
		if (!f.exists()) {
			return false;
		}

		String[] acceptedExtensions = new String[] { "dbf", "txt", "csv" };

		for (int i = 0; i < acceptedExtensions.length; i++) {
			if (Files.hasExtension(f.getPath(), acceptedExtensions[i])) {
				return true;
			}
		}

		return false;
	}

	public void setSelectedFile(String file) {
		fileField.setText(file);
		// Every programmatic change of the file path rechecks completion.
		updateCompleted();
	}

	/**
	 * Gets the file entered in this wizard step.
	 * 
	 * @return
	 */
	public String getSelectedFile() {
		return fileField.getText();
	}

	/**
	 * Returns the source CRS.
	 * 
	 * @return
	 */
	public String getSourceCRS() {
		return crsField.getText();
	}

	private void updateCompleted() {
		// The step is complete only when the wizard can resolve a table.
		setCompleted(wizard.getTable(true) != null);
	}

	public void clear() {
		// Completion is rechecked here while the CRS field still holds its old text.
		setSelectedFile("");
		crsField.setText("");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.fileButton) {
			SelectFileStep step = this;
			String currentFile = getSelectedFile();
			String[] extensions = { "dbf", "txt", "csv" };
			String[] descriptions = { "Shape attribute format",
					"Ascii Text format",
					"Comma-Separated Values format" };
			String file;
			// A null return leaves the current path unchanged; the dialog starts from the text
			// already in the field.
			if ((file = FileSelection.selectReadFile(null, step.fileButton,
					currentFile, extensions, descriptions)) != null) {
				setSelectedFile(file);
			}
		} else if (e.getSource() == this.crsButton) {
			UIFDesktop desktop = wizard.getDesktop();

			String oldCRS = crsField.getText();
			// Blank or whitespace-only text is passed to the chooser as null.
			if (oldCRS == null || oldCRS.trim().length() == 0) {
				oldCRS = null;
			}

			String newCRS = CRSChooser.editCRS(desktop, desktop
					.getViewportComponent().getComponent(), oldCRS);
			// The chooser's result is written as is, and completion is not rechecked.
			crsField.setText(newCRS);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Completion is rechecked after every key, once the field holds the new text.
		updateCompleted();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public boolean dropText(JTextField dropped) {
		// Drops onto any other field are refused.
		if (fileField == dropped) {
			String t = dropped.getText();
			File f = new File(t);
			// Directories and paths that do not exist are refused before the extension check.
			if (!f.isFile()) {
				return false;
			}
			if (!isImportableFile(f)) {
				return false;
			}
			setSelectedFile(t);
			return true;
		}
		return false;
	}
}
