/*
 * Builds the Swing panel that edits a text annotation on a layout sheet: font name and color
 * through two modifier-set editors that share one ModifierSet, font size through a text field, and
 * the text itself through a wrapping text area. showProperties must run before any edit event
 * reaches the panel, because it sets the template component and the two print blocks that every
 * update writes to. Each edit is written to the annotations of both blocks and the viewport is
 * repainted. Font, size and text edits also ask the layout's side bar to refresh the component.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class allows to edit a text box on the layout sheet.
 * 
 */
public final class PropertiesText extends PropertiesPanel implements
		I_ModifierSetEditorListener, DocumentListener {

	/**
	 * Repainted after every edit so the sheet shows the new annotation values.
	 */
	private LayoutViewportComponent viewport;
	private PropertiesGlobal globalProperties;
	/**
	 * Shared store that the font and color editors read and write; showProperties seeds it from
	 * the annotation, and modifierChanged reads the edited values back out of it.
	 */
	private ModifierSet modifiers;
	private I_ModifierSetEditor fontEditor;
	private JTextField sizeField;
	private I_ModifierSetEditor colorEditor;
	private JTextArea textArea;
	private JPanel rootPanel;
	private DynamicComponent templateComponent;
	/**
	 * Block from getBlock(true); showProperties reads the displayed values from this one only.
	 */
	private AnnotationPrintBlock printBlock;
	/**
	 * Block from getBlock(false); it gets every edit made to printBlock but is never read when
	 * loading values.
	 */
	private AnnotationPrintBlock altPrintBlock;

	/**
	 * Creates the property panel for a property component.
	 */

	public PropertiesText(LayoutViewportComponent vc) {
		viewport = vc;

		// Create the root panel
		rootPanel = OrbitComponents.createPanel(new VerticalLayout());
		rootPanel.setOpaque(false);

		// Create the global properties editor
		globalProperties = new PropertiesGlobal(this);

		// Create a modifier store
		modifiers = new ModifierSet();

		// Create the editor context
		EditorContext context = new EditorContext(vc);
		// Empty variable map, so the editors are configured without any named variables.
		HashMap allVariables = new HashMap();
		EditorConfiguration config = new EditorConfiguration(new TextRenderer(),
				"", allVariables, rootPanel);

		// Create a panel for edit specs
		JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
		panel.setOpaque(false);

		// Create font and size
		fontEditor = ParameterEditorFactory.createEditor(TextStyle._FONT_NAME, context, config, modifiers);
		panel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.font","Font:")));
		// Fixes the font editor's preferred width at 110 so the two-column table does not size it
		// from its content.
		Components.setPreferredWidth(fontEditor.getEditorComponent(), 110);
		panel.add(fontEditor.getEditorComponent());

		sizeField = OrbitComponents.createTextField(8);
		sizeField.getDocument().addDocumentListener(this);
		panel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.size","Size:")));
		panel.add(sizeField);

		// Create color
		colorEditor = ParameterEditorFactory.createEditor(TextStyle._COLOR, context, config, modifiers);
		panel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.color","Color:")));
		panel.add(colorEditor.getEditorComponent());

		rootPanel.add(panel, VerticalLayout.place(5, true));
		// Registered only after both editors exist; from here on, editor changes arrive in
		// modifierChanged.
		context.addListener(this);

		// Create text area
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.getDocument().addDocumentListener(this);

		rootPanel.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.text","Text:")), VerticalLayout.place(5, true));
		rootPanel.add(textArea, VerticalLayout.place(5, true, true));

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
		printBlock = (AnnotationPrintBlock) c.getBlock(true);
		altPrintBlock = (AnnotationPrintBlock) c.getBlock(false);

		// Update checkboxes
		globalProperties.updateCheckBoxes();

		// Update fontName
		String fontName = (String) ScaledTexts.FONT_NAME.getValue(printBlock
				.getAnnotation());
		// Looks up an existing font modifier so that a second showProperties call updates its
		// default value instead of adding a duplicate entry.
		Modifier mod = modifiers.find(TextStyle._FONT_NAME.getName(), null);
		if (mod == null) {
			mod = Modifier.create(TextStyle._FONT_NAME, fontName);
			modifiers.add(mod);
		}
		else {
			mod.setDefaultValue(TextStyle._FONT_NAME, fontName);
		}
		// Tells listeners on the font editor's context that the font modifier changed, so the
		// editor shows the newly loaded name.
		fontEditor.getContext().fireModifierChange(null,
				TextStyle._FONT_NAME.getName());

		// Update font size
		Double fontSize = (Double) ScaledTexts.FONT_SIZE.getValue(printBlock
				.getAnnotation());
		// Setting the text fires document events, so updateFontSize runs and writes this size back
		// to both blocks, which copies printBlock's size into altPrintBlock.
		sizeField.setText(Numbers.doubleToString(fontSize, 2));

		// Update color
		Color color = ScaledTexts.COLOR.getColorValue(printBlock
				.getAnnotation());
		// Same find-or-create step as for the font, so each showProperties call keeps at most one
		// color modifier.
		mod = modifiers.find(TextStyle._COLOR.getName(), null);
		if (mod == null) {
			mod = Modifier.create(TextStyle._COLOR, color);
			modifiers.add(mod);
		}
		else {
			mod.setDefaultValue(TextStyle._COLOR, color);
		}
		colorEditor.getContext().fireModifierChange(null,
				TextStyle._COLOR.getName());

		// Update text
		String text = (String) ScaledTexts.TEXT.getValue(printBlock
				.getAnnotation());
		// Like the size field, this fires document events, so updateText copies printBlock's text
		// into altPrintBlock and refreshes the side bar.
		textArea.setText(text);
	}

	/**
	 * Gets the edited template component.
	 */

	public DynamicComponent getTemplateComponent() {
		return templateComponent;
	}

	/**
	 * This method is called when a modifier has changed.
	 */

	public void modifierChanged(I_ModifierSetEditor editor, String modifierName) {
		// Two separate checks on the modifier name; a name matching neither is ignored, and only
		// the font branch refreshes the side bar.
		if (modifierName.equals(TextStyle._FONT_NAME.getName())) {
			Modifier mod = modifiers.find(modifierName, null);
			// The modifier must already exist, which holds once showProperties has added it.
			String fontName = (String) mod.getDefaultPValue(TextStyle._FONT_NAME);
			ScaledTexts.FONT_NAME.setValue(printBlock.getAnnotation(), fontName);
			ScaledTexts.FONT_NAME.setValue(altPrintBlock.getAnnotation(), fontName);
			LayoutComponent lc = templateComponent.getTemplate().getLayoutComponent();
			lc.getSideBar().updateComponent(templateComponent, true);
			Message.print("PropertiesText", "Changed fontname to '"+fontName+"'");
			viewport.getComponent().repaint();
		}
		if (modifierName.equals(TextStyle._COLOR.getName())) {
			Modifier mod = modifiers.find(modifierName, null);
			Color color = (Color) mod.getDefaultPValue(TextStyle._COLOR);
			ScaledTexts.COLOR.setValue(printBlock.getAnnotation(), color);
			ScaledTexts.COLOR.setValue(altPrintBlock.getAnnotation(), color);
			Message.print("PropertiesText", "Changed color to "+color);
			viewport.getComponent().repaint();
		}
	}
	
	/**
	 * Update text of annotation.
	 */
	private void updateText() {
		String text = textArea.getText();
		ScaledTexts.TEXT.setValue(printBlock.getAnnotation(), text);
		ScaledTexts.TEXT.setValue(altPrintBlock.getAnnotation(), text);
		// The side bar entry for this component is refreshed after each keystroke, because the
		// text changed.
		LayoutComponent lc = templateComponent.getTemplate().getLayoutComponent();
		lc.getSideBar().updateComponent(templateComponent, true);
		viewport.getComponent().repaint();
	}

	/**
	 * Update font size of annotation.
	 */
	private void updateFontSize() {
		// Text that is empty, unparsable or exactly zero gives 0 and is skipped. For example,
		// clearing "12" gives "" and the annotations keep 12; typing "1" then "4" sets the size to
		// 1 and then to 14.
		double size = Numbers.getDouble(sizeField.getText(), 0.0);
		if (size == 0) {
			return;
		}
		ScaledTexts.FONT_SIZE.setValue(printBlock.getAnnotation(), size);
		ScaledTexts.FONT_SIZE.setValue(altPrintBlock.getAnnotation(), size);
		LayoutComponent lc = templateComponent.getTemplate().getLayoutComponent();
		lc.getSideBar().updateComponent(templateComponent, true);
		viewport.getComponent().repaint();
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void changedUpdate(DocumentEvent e) {
		// Each of the three document callbacks sends an event on the text area to updateText and
		// an event on the size field to updateFontSize.
		Object src = e.getDocument();
		if (src == textArea.getDocument()) {
			updateText();
		}
		if (src == sizeField.getDocument()) {
			updateFontSize();
		}
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void insertUpdate(DocumentEvent e) {
		// Insertions follow the same routing as changedUpdate, so every typed character updates
		// the annotation at once.
		Object src = e.getDocument();
		if (src == textArea.getDocument()) {
			updateText();
		}
		if (src == sizeField.getDocument()) {
			updateFontSize();
		}
	}

	/**
	 * This method is called when the text field has been changed.
	 */

	public void removeUpdate(DocumentEvent e) {
		// Deletions are routed the same way; a deletion that empties the size field leaves the
		// font size unchanged.
		Object src = e.getDocument();
		if (src == textArea.getDocument()) {
			updateText();
		}
		if (src == sizeField.getDocument()) {
			updateFontSize();
		}
	}

}
