/*
 * Builds an editor panel for one tile-service format and turns the edited settings into text
 * lines. getDefinitionsPanel collects the general definitions, followed by the format-specific
 * ones, into a list. It adds a label and an editor for each editable definition. The editors'
 * listeners write user input straight back into those definition objects. getDefinitions then
 * hands the whole list, including entries that cannot be edited, to the formatter matching the
 * format name. getDefinitionsPanel must therefore run first, and because it clears the list, only
 * the most recently built panel's definitions are used.
 */
package com.torvibex.app.torvibex.tool.create.web_connection;

import com.torvibex.orbit.tool.image.otm.FormatWMS2;
import com.torvibex.plugin.wmts.orbit.FormatWMTS;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.toolx.image.ext.otm.FormatGeneric;
import com.torvibex.toolx.image.ext.otm.FormatGoogleMaps;
import com.torvibex.toolx.image.ext.otm.FormatOpenStreetMap;
import com.torvibex.toolx.image.ext.otm.FormatOracle;
import com.torvibex.toolx.image.ext.otm.FormatTileMapService;
import com.torvibex.toolx.image.ext.otm.FormatVirtualEarth;
import com.torvibex.toolx.image.ext.otm.OTMConfigDefinition;
import com.torvibex.toolx.image.ext.otm.OTMFileReader;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class WebResourceUtils {

	private final String loggerName = "WebResourceUtils";

	// Members
	private String format;
	/**
	 * Shared between the panel and getDefinitions; the editors mutate these same objects, so no
	 * separate read-back step exists.
	 */
	private ArrayList<OTMConfigDefinition> definitionList;

	public WebResourceUtils(String format) {
		this.format = format;
		this.definitionList = new ArrayList<OTMConfigDefinition>();
	}

	public String getFormat() {
		return format;
	}

	/**
	 * The definition type selects the editor: 0 is a text field, 1 an integer field, 2 a scrolled
	 * text area, 3 a decimal field, 4 an image-format combo box, 5 a check box and 6 a
	 * TileComponent. Any other type yields an empty panel.
	 */
	private JPanel createDefinitionEditor(final OTMConfigDefinition definition) {
		JPanel editorPanel = OrbitComponents.createPanel(new VerticalLayout());
		int type = definition.getType();
		if (type == 0) {
			final JTextField textField = OrbitComponents.createTextField(18);
			textField.setText((String) definition.getValue());
			textField.setToolTipText(definition.getTooltip());
			textField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					JTextField source = (JTextField) event.getSource();
					definition.setValue(source.getText());
				}
			});
			editorPanel.add(textField, VerticalLayout.place(0, true));
		} else if (type == 1) {
			final ONumericTextField textField = OrbitComponents.createNumericTextField(0d, //
					3, 4);
			// The value passes through a string, so anything that does not parse as an integer
			// shows as 0; for example, "abc" gives 0.
			textField.setText("" + Numbers.getInteger("" + definition.getValue(), 0));
			textField.setToolTipText(definition.getTooltip());
			textField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					JTextField source = (JTextField) event.getSource();
					// Each key release re-parses the whole text, so emptying the field stores 0
					// rather than leaving the old value.
					definition.setValue(Numbers.getInteger(source.getText(), 0));
				}
			});
			editorPanel.add(textField, VerticalLayout.place(0, true));
		} else if (type == 2) {
			final JTextArea textArea = OrbitComponents.createTextArea();
			textArea.setText((String) definition.getValue());
			textArea.setBorder(BorderFactory.createLineBorder(OrbitColor.GRAY_4));
			textArea.setToolTipText(definition.getTooltip());
			int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
			int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
			JScrollPane scrollPane = OrbitComponents.createScrollPane(textArea, v, h);
			// Gives the text area a fixed preferred viewport of 220 by 40 so the table row stays
			// small while scroll bars appear as needed.
			Components.setPreferredWidth(scrollPane, 220);
			Components.setPreferredHeight(scrollPane, 40);
			textArea.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					JTextArea source = (JTextArea) event.getSource();
					definition.setValue(source.getText());
				}
			});
			editorPanel.add(scrollPane, VerticalLayout.place(0, true));
		} else if (type == 3) {
			final ONumericTextField textField = OrbitComponents.createNumericTextField(0d, //
					6, 6);
			textField.setText("" + Numbers.getDouble("" + definition.getValue(), 0.0));
			textField.setToolTipText(definition.getTooltip());
			textField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					JTextField source = (JTextField) event.getSource();
					// Like the integer field, unparsable text such as "1.2.3" stores the fallback
					// 0.0.
					definition.setValue(Numbers.getDouble(source.getText(), 0.0));
				}
			});
			editorPanel.add(textField, VerticalLayout.place(0, true));
		} else if (type == 4) {
			final JComboBox cbIma = OrbitComponents.createComboBox();
			cbIma.setToolTipText(definition.getTooltip());
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// The choices come from the image formats that OTMFileReader reports, and the stored
			// value is preselected.
			String[] formats = OTMFileReader.getImageFormats();
			for (int i = 0; i < formats.length; i++) {
				model.addElement(formats[i]);
			}
			cbIma.setModel(model);
			cbIma.setSelectedItem((String) definition.getValue());
			cbIma.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires a deselect event for the old item and a select
					// event for the new one; only the select event updates the definition.
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						return;
					}
					JComboBox source = (JComboBox) e.getSource();
					definition.setValue(source.getSelectedItem());
				}
			});
			editorPanel.add(cbIma, VerticalLayout.place(0, true));
		} else if (type == 5) {
			// The value is cast to Boolean, so type 5 definitions must hold a Boolean.
			final JCheckBox checkBox = OrbitComponents.createCheckBox("", (Boolean) definition.getValue());
			checkBox.setToolTipText(definition.getTooltip());
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					JCheckBox source = (JCheckBox) event.getSource();
					boolean bValue = source.isSelected();
					definition.setValue(bValue);
				}
			});
			editorPanel.add(checkBox, VerticalLayout.place(0, true));
		} else if (type == 6) {
			// TileComponent receives the definition itself and does its own editing and
			// write-back.
			TileComponent component = new TileComponent(definition);
			editorPanel.add(component.getPanel(), VerticalLayout.place(0, true));
		}

		return editorPanel;
	}

	/**
	 * Format names match without regard to case, so "wms" picks the WMS formatter; a null or
	 * unrecognised format returns null.
	 */
	public String[] getDefinitions() {
		if (definitionList == null) {
			return null;
		}

		// GoogleMaps
		if (Strings.equalsIgnoreCase(format, "GoogleMaps")) {
			return FormatGoogleMaps.getDefinitions(definitionList);
		}
		// VirtualEarth
		else if (Strings.equalsIgnoreCase(format, "VirtualEarth")) {
			return FormatVirtualEarth.getDefinitions(definitionList);
		}
		// Oracle
		else if (Strings.equalsIgnoreCase(format, "Oracle")) {
			return FormatOracle.getDefinitions(definitionList);
		}
		// OpenStreetMap
		else if (Strings.equalsIgnoreCase(format, "OpenStreetMap")) {
			return FormatOpenStreetMap.getDefinitions(definitionList);
		}
		// Generic
		else if (Strings.equalsIgnoreCase(format, "Generic")) {
			return FormatGeneric.getDefinitions(definitionList);
		}
		// TileMapService
		else if (Strings.equalsIgnoreCase(format, "TileMapService")) {
			return FormatTileMapService.getDefinitions(definitionList);
		}
		// WMS
		else if (Strings.equalsIgnoreCase(format, "WMS")) {
			return FormatWMS2.getDefinitions(definitionList);
		}
		// WMTS
		else if (Strings.equalsIgnoreCase(format, "WMTS")) {
			return FormatWMTS.getDefinitions(definitionList);
		}
		// No format
		else {
			return null;
		}
	}

	public JPanel getDefinitionsPanel() {
		// Clear
		definitionList.clear();

		// Labels and editors are added in pairs, label first, so each editable definition fills
		// one row.
		JPanel defPanel = OrbitComponents.createPanel(new TableLayout(2, new Insets(1, 1, 1, 1), 3, 3));

		// Get general definitions
		OTMConfigDefinition[] generalDefinitions = OTMFileReader.getConfigDefinitions(format);
		for (int i = 0; i < generalDefinitions.length; i++) {
			OTMConfigDefinition def = generalDefinitions[i];
			// Non-editable definitions get no row but are still added to the list, so the
			// formatter sees every definition.
			if (def.isEditable()) {
				defPanel.add(OrbitComponents.createLabel(def.getDisplayName() + " : "));
				defPanel.add(createDefinitionEditor(def));
			}
			definitionList.add(def);
		}

		// Get format specific online resource definitions
		String format = this.format;
		OTMConfigDefinition[] configDefinitions = new OTMConfigDefinition[0];
		if (format != null) {
			// GoogleMaps
			if (Strings.equalsIgnoreCase(format, "GoogleMaps")) {
				configDefinitions = FormatGoogleMaps.getConfigDefinitions();
			}
			// VirtualEarth
			else if (Strings.equalsIgnoreCase(format, "VirtualEarth")) {
				configDefinitions = FormatVirtualEarth.getConfigDefinitions();
			}
			// Oracle
			else if (Strings.equalsIgnoreCase(format, "Oracle")) {
				configDefinitions = FormatOracle.getConfigDefinitions();
			}
			// Open Street Map
			else if (Strings.equalsIgnoreCase(format, "OpenStreetMap")) {
				configDefinitions = FormatOpenStreetMap.getConfigDefinitions();
			}
			// Generic
			else if (Strings.equalsIgnoreCase(format, "Generic")) {
				configDefinitions = FormatGeneric.getConfigDefinitions();
			}
			// TileMapService
			else if (Strings.equalsIgnoreCase(format, "TileMapService")) {
				configDefinitions = FormatTileMapService.getConfigDefinitions();
			}
			// WMS
			else if (Strings.equalsIgnoreCase(format, "WMS")) {
				configDefinitions = FormatWMS2.getConfigDefinitions();
			}
			// WMTS
			else if (Strings.equalsIgnoreCase(format, "WMTS")) {
				configDefinitions = FormatWMTS.getConfigDefinitions();
			}
		}
		// An unrecognised format name also leaves the array empty, so this loop adds nothing.
		for (int i = 0; i < configDefinitions.length; i++) {
			OTMConfigDefinition def = configDefinitions[i];
			if (def.isEditable()) {
				defPanel.add(OrbitComponents.createLabel(def.getDisplayName() + " : "));
				defPanel.add(createDefinitionEditor(def));
			}
			definitionList.add(def);
		}

		return defPanel;
	}
}
