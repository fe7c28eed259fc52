package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.content.ScaleBarPrintBlock;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class allows to edit a scale bar on the layout sheet.
 * 
 */
public final class PropertiesScaleBar extends PropertiesPanel
	implements ItemListener, DocumentListener {

	private LayoutViewportComponent viewport;
	private PropertiesGlobal globalProperties;
	private JComboBox typeCombo;
	private JTextField unitField;
	private JPanel rootPanel;
	private DynamicComponent templateComponent;
	private ScaleBarPrintBlock printBlock;
	/**
	 * The second block from getBlock(false); every edit below writes the same value to both blocks
	 * so they stay identical.
	 */
	private ScaleBarPrintBlock altPrintBlock;

	/**
	 * Creates the property panel for a property component.
	 */

	public PropertiesScaleBar(LayoutViewportComponent vc) {
		viewport = vc;

		// Create the root panel
		rootPanel = OrbitComponents.createPanel(new VerticalLayout());
		rootPanel.setOpaque(false);

		// Create the global properties editor
		globalProperties = new PropertiesGlobal(this);

		// Create scale bar editor
		JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
		panel.setOpaque(false);

		// Create type combo
		Object[] options = new Object[8];
		// One entry per scale bar type 0 to 7. Each entry holds the type number, and its label is
		// the localized prefix plus that number, so type 3 shows the prefix followed by 3.
		for (int i = 0; i < 8; i++) {
			options[i] = new ItemHolder(i,
					Settings.getLanguage("printlayout.scalebar.type.item", "Item")+i);
		}
		typeCombo = OrbitComponents.createComboBox(options);
		typeCombo.addItemListener(this);
		panel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.scalebar.type","Type:")));
		panel.add(typeCombo);

		// Create unit field
		unitField = OrbitComponents.createTextField(8);
		unitField.getDocument().addDocumentListener(this);
		panel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.scalebar.unit","Unit:")));
		panel.add(unitField);

		rootPanel.add(panel, VerticalLayout.place(5, true));
		globalProperties.addCheckBoxes(rootPanel);
	}

	/**
	 * Gets the Swing component.
	 */
	public JComponent getComponent() {
		return rootPanel;
	}

	/**
	 * Sets the template component that should be edited.
	 */

	public void showProperties(DynamicComponent c) {
		templateComponent = c;
		// Both blocks are set before the controls are updated, because the combo and text
		// listeners write into these fields.
		printBlock = (ScaleBarPrintBlock) c.getBlock(true);
		altPrintBlock = (ScaleBarPrintBlock) c.getBlock(false);

		// Update checkboxes
		globalProperties.updateCheckBoxes();

		// Update combo
		int index = Components.findItemHolder(typeCombo.getModel(), false, printBlock
				.getType());
		// A type outside 0 to 7 is not found, and the combo keeps its previous selection.
		if (index >= 0) {
			typeCombo.setSelectedIndex(index);
		}

		// Update unit field
		unitField.setText(printBlock.getUnitLabel());
	}

	/**
	 * Gets the edited template component.
	 */

	public DynamicComponent getTemplateComponent() {
		return templateComponent;
	}

	/**
	 * This method is called when the combo is changed.
	 */

	public void itemStateChanged(ItemEvent event) {
		Object src = event.getSource();
		if (src == typeCombo) {
			// The cast to Integer holds because each ItemHolder was built from an int index.
			Integer type = (Integer) ((ItemHolder) typeCombo.getSelectedItem())
					.getObject();
			printBlock.setType(type);
			altPrintBlock.setType(type);
			viewport.getComponent().repaint();
		}
	}

	/**
	 * Update unit of scale bar.
	 */
	private void updateUnitLabel() {
		// An empty field is written as an empty unit label; no value is rejected.
		String unit = unitField.getText();
		printBlock.setUnitLabel(unit);
		altPrintBlock.setUnitLabel(unit);
		viewport.getComponent().repaint();
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void changedUpdate(DocumentEvent e) {
		// All three document callbacks route to the same update, so typing, deleting and attribute
		// changes all reach both blocks.
		Object src = e.getDocument();
		if (src == unitField.getDocument()) {
			updateUnitLabel();
		}
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void insertUpdate(DocumentEvent e) {
		Object src = e.getDocument();
		if (src == unitField.getDocument()) {
			updateUnitLabel();
		}
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void removeUpdate(DocumentEvent e) {
		Object src = e.getDocument();
		if (src == unitField.getDocument()) {
			updateUnitLabel();
		}
	}

}
