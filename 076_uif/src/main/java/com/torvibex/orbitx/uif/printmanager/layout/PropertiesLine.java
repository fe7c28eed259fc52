/*
 * Edits a line element of a print layout through a width text field and a colour editor.
 * showProperties reads both values from the annotation of the shown block and keeps the element,
 * the template component and both print blocks in fields. Edits are written to the annotations of
 * both blocks, and the viewport is then repainted. Colour goes through a private ModifierSet:
 * showProperties stores the colour as that modifier's default and fires a change so the editor
 * shows it, and modifierChanged copies the modifier's default back. showProperties must run before
 * any edit, because the blocks are only set there.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.LineRenderer;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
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
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Properties of a line element within a print layout.
 *
 */
public final class PropertiesLine extends PropertiesPanel implements I_ModifierSetEditorListener,
        DocumentListener {


    /**
     * Our Center
     */
    private LayoutViewportComponent viewport;

    /**
     * Global properties
     */
    private PropertiesGlobal globalProperties;

    /**
     * Modifier
     */
    private ModifierSet modifiers;

    /**
     * Input fields
     */
    private JTextField widthField;

    /**
     * Input fields
     */
    private I_ModifierSetEditor colorEditor;

    /**
     * Main components
     */
    private JPanel panel;

    /**
     * Currently shown
     */
    private DynamicComponent templateComponent;

    /**
     * Currently shown
     */
    private AnnotationPrintBlock block;

    /**
     * Changes go here too
     */
    private AnnotationPrintBlock templateBlock;


    /**
     * Constructor
     *
     * @param viewport owner
     */
    @SuppressWarnings("unchecked")
    public PropertiesLine(LayoutViewportComponent viewport) {
        this.viewport = viewport;
        this.panel = OrbitComponents.createPanel(new VerticalLayout());
        this.panel.setOpaque(false);

        // The global checkbox helper gets this panel, so it works on whatever element
        // showProperties last stored.
        this.globalProperties = new PropertiesGlobal(this);

        // Holds only the colour modifier, which showProperties creates on first use and updates
        // afterwards, so the colour editor always has a modifier to work on.
        this.modifiers = new ModifierSet();

        // Define a context for the editor
        EditorContext context = new EditorContext(viewport);
        // The configuration uses a line renderer with an empty name and an empty map, and gives
        // the editor this panel as its parent component.
        EditorConfiguration config = new EditorConfiguration(
                new LineRenderer(), "", new HashMap(), this.panel);

        // Input fields
        JPanel table = OrbitComponents.createPanel(new TableLayout(2));
        table.setOpaque(false);
        this.widthField = OrbitComponents.createTextField(8);
        // Every change to the text fires a document event, and each one applies the width at once;
        // no Enter key is needed.
        this.widthField.getDocument().addDocumentListener(this);
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.line.width", "Width:")));
        table.add(this.widthField);
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.line.color", "Color:")));
        // The colour editor works on the shared modifiers set, and its changes come back through
        // the context listener added below.
        this.colorEditor = ParameterEditorFactory.createEditor(LineStyle._COLOR, context, config, modifiers);
        table.add(this.colorEditor.getEditorComponent());
        this.panel.add(table, VerticalLayout.place(5, true));

        // Final touch
        context.addListener(this);
        this.globalProperties.addCheckBoxes(this.panel);
    }

    @Override
    public final JComponent getComponent() {
        return this.panel;
    }

    @Override
    public final void showProperties(DynamicComponent component) {
        templateComponent = component;
        // The block from getBlock(true) is the one being shown; the block from getBlock(false)
        // belongs to the template and gets every change as well.
        this.block = (AnnotationPrintBlock) component.getBlock(true);
        this.templateBlock = (AnnotationPrintBlock) component.getBlock(false);
        this.globalProperties.updateCheckBoxes();

        Double width = (Double) Lines.WIDTH.getValue(this.block.getAnnotation());
        // setText fires the document listener, so updateWidth writes the width it just read back
        // to both blocks. The blank text in between parses to 0 and is skipped.
        this.widthField.setText(Numbers.doubleToString(width, 2));

        Color color = Lines.COLOR.getColorValue(this.block.getAnnotation());
        // Reusing the existing modifier keeps a single colour entry in the set. Only the first
        // element shown creates it; later elements just replace its default value.
        Modifier modifier = modifiers.find(LineStyle._COLOR.getName(), null);
        if (modifier == null) {
            modifier = Modifier.create(LineStyle._COLOR, color);
            modifiers.add(modifier);
        } else {
            modifier.setDefaultValue(LineStyle._COLOR, color);
        }
        // Fires a change with no sender for the colour name so the colour editor refreshes to the
        // new default.
        this.colorEditor.getContext().fireModifierChange(null, LineStyle._COLOR.getName());
    }

    @Override
    public final DynamicComponent getTemplateComponent() {
        return this.templateComponent;
    }

    @Override
    public final void modifierChanged(I_ModifierSetEditor sender,
                                      final String name) {
        // Listens to changes to the modifiers which we do not update ourself
        if (name.equals(LineStyle._COLOR.getName())) {
            // Reads the modifier's default value as the colour the user picked, which is the same
            // value showProperties seeds.
            Modifier modifier = this.modifiers.find(name, null);
            Color color = (Color) modifier.getDefaultPValue(LineStyle._COLOR);
            // Writing to both annotations keeps the shown block and the template in step.
            Lines.COLOR.setValue(this.block.getAnnotation(), color);
            Lines.COLOR.setValue(this.templateBlock.getAnnotation(), color);
            Message.print("PropertiesLine", "Changed color to " + color);
            this.viewport.getComponent().repaint();
        }
    }

    /**
     * Update the line width from the user input
     */
    private void updateWidth() {
        // Text that yields 0 leaves the width unchanged; 0 is also the default passed for text
        // that can't be read. For example "1.5" sets 1.5 and "abc" does nothing.
        double value = Numbers.getDouble(this.widthField.getText(), 0);
        if (value == 0) {
            return;
        }

        // The shown block and the template block both get the new width.
        Lines.WIDTH.setValue(block.getAnnotation(), value);
        Lines.WIDTH.setValue(this.templateBlock.getAnnotation(), value);

        Message.print("PropertiesLine", "Changed width to " + value);
        this.viewport.getComponent().repaint();

    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // Insert, remove and attribute changes all go through the same parse-and-apply step.
        updateWidth();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        updateWidth();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        updateWidth();
    }
}
