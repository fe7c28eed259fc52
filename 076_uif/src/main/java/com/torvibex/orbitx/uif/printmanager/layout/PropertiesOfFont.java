/*
 * Edits the font name, size and colour of a text element for a host properties panel, and reads
 * and writes them only through the Context interface. The host builds this object, calls
 * addEditors to place the fields, and calls updateModifiers whenever it shows an element. Font
 * name and colour pass through a private ModifierSet and two modifier editors, and size passes
 * through a text field. Each change builds a new Font from the current one, keeping the attributes
 * that did not change, hands it to the context and repaints the viewport.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for default font, size, color of a text .
 *
 */
final class PropertiesOfFont implements I_ModifierSetEditorListener,
        DocumentListener {

    /**
     * Encapsulating the properties to set back
     */
    private Context context;

    /**
     * Parent
     */
    private PropertiesPanel parent;

    /**
     * Our Center
     */
    private LayoutViewportComponent viewport;

    /**
     * Modifier
     */
    private ModifierSet modifiers;

    /**
     * Input fields
     */
    private I_ModifierSetEditor fontNameEditor;

    /**
     * Input fields
     */
    private JTextField sizeField;

    /**
     * Input fields
     */
    private I_ModifierSetEditor colorEditor;


    /**
     * Constructor
     *
     * @param context Data context
     * @param parent  Panel to add things to
     * @param vp      For event handling
     */
    @SuppressWarnings("unchecked")
    PropertiesOfFont(Context context, PropertiesPanel parent,
                            LayoutViewportComponent vp) {
        this.context = context;
        this.parent = parent;
        this.viewport = vp;

        // Holds one modifier for the font name and one for the colour, both created on the first
        // updateModifiers call.
        this.modifiers = new ModifierSet();

        // Editors
        EditorContext ctx = new EditorContext(this.viewport);
        // Both editors share one configuration with a text renderer, an empty name and an empty
        // map, and use the host panel's component as their parent.
        EditorConfiguration config = new EditorConfiguration(
                new TextRenderer(), "", new HashMap(), this.parent.getComponent());
        this.fontNameEditor = ParameterEditorFactory.createEditor(
                TextStyle._FONT_NAME, ctx, config, this.modifiers);
        this.sizeField = OrbitComponents.createTextField(8);
        // The size field applies its value on every document change, the same way the width field
        // of the line panel does.
        this.sizeField.getDocument().addDocumentListener(this);
        this.colorEditor = ParameterEditorFactory.createEditor(
                TextStyle._COLOR, ctx, config, this.modifiers);

        // Events
        ctx.addListener(this);
    }

    /**
     * Add editors for font properties
     *
     * @param panel To add to
     */
    final void addEditors(JPanel panel) {
        // Builds a two-column label and editor table and adds it to the host panel at the point of
        // this call, so the host chooses where the font rows go.
        JPanel table = OrbitComponents.createPanel(new TableLayout(2));
        table.setOpaque(false);
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.font", "Font:")));
        table.add(this.fontNameEditor.getEditorComponent());
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.size", "Size:")));
        table.add(this.sizeField);
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.text.color", "Color:")));
        table.add(this.colorEditor.getEditorComponent());
        panel.add(table, VerticalLayout.place(5, true));
    }


    /**
     * Get the current font
     *
     * @return The current font
     */
    private Font currentFont() {
        // With no font in the context, a plain 12-point SansSerif font (style 0) is used, so name
        // and size edits always have a base to start from.
        Font font = this.context.getFont();
        if (font == null) {
            font = new Font("SansSerif", 0, 12);
        }
        return font;
    }

    /**
     * Update from current font
     */
    final void updateModifiers() {
        // Current
        Font font = currentFont();
        // A missing colour shows as black in the editor.
        Color color = this.context.getColor();
        if (color == null) {
            color = Color.BLACK;
        }

        // Set
        String name = font.getName();
        // Creates the name modifier on the first call and only updates its default after that,
        // then fires a change so the editor displays it.
        Modifier modifier = this.modifiers.find(
                TextStyle._FONT_NAME.getName(), null);
        if (modifier == null) {
            modifier = Modifier.create(TextStyle._FONT_NAME, name);
            this.modifiers.add(modifier);
        } else {
            modifier.setDefaultValue(TextStyle._FONT_NAME, name);
        }

        this.fontNameEditor.getContext().fireModifierChange(null,
                TextStyle._FONT_NAME.getName());

        int size = font.getSize();
        // setText fires the document listener, so applySize writes this same size back through the
        // context.
        this.sizeField.setText("" + size);

        // The colour modifier follows the same create-or-update step as the name modifier, with a
        // change fired afterwards.
        modifier = this.modifiers.find(TextStyle._COLOR.getName(), null);
        if (modifier == null) {
            modifier = Modifier.create(TextStyle._COLOR, color);
            this.modifiers.add(modifier);
        } else {
            modifier.setDefaultValue(TextStyle._COLOR, color);
        }

        this.colorEditor.getContext().fireModifierChange(null,
                TextStyle._COLOR.getName());
    }

    @Override
    public final void modifierChanged(I_ModifierSetEditor sender,
                                      final String name) {
        // Listens to changes to the modifiers which we do not update ourself
        if (name.equals(TextStyle._FONT_NAME.getName())) {
            // Builds a new font with the picked name and the current style and size; for example,
            // picking Serif over a bold 14-point SansSerif gives a bold 14-point Serif.
            Modifier modifier = this.modifiers.find(name, null);
            String fontname = (String) modifier.getDefaultPValue(TextStyle._FONT_NAME);
            Font old = currentFont();
            Font nfont = new Font(fontname, old.getStyle(),
                    old.getSize());
            this.context.setFont(nfont);
            Message.print("PropertiesOfFont", "Changed fontname to '" + fontname + "'");
            this.viewport.getComponent().repaint();
        }
        // Not an else branch: each name is checked on its own, and only the matching property is
        // written through the context.
        if (name.equals(TextStyle._COLOR.getName())) {
            Modifier modifier = this.modifiers.find(name, null);
            Color color = (Color) modifier.getDefaultPValue(TextStyle._COLOR);
            this.context.setColor(color);
            Message.print("PropertiesOfFont", "Changed color to " + color);
            this.viewport.getComponent().repaint();
        }
    }

    /**
     * Update the font from the user input
     */
    private void applySize() {
        // Size 0 returns early, and 0 is also the fallback for text that can't be read. For
        // example "18" gives an 18-point font with the old name and style, while "x" changes
        // nothing.
        int value = Numbers.getInteger(this.sizeField.getText(), 0);
        if (value == 0) {
            return;
        }
        Font old = currentFont();
        Font nfont = new Font(old.getName(), old.getStyle(), value);
        this.context.setFont(nfont);
        this.viewport.getComponent().repaint();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // Only events from the size field's document are acted on.
        if (e.getDocument() == this.sizeField.getDocument()) {
            applySize();
        }
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        if (e.getDocument() == this.sizeField.getDocument()) {
            applySize();
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        if (e.getDocument() == this.sizeField.getDocument()) {
            applySize();
        }
    }

    /**
     * Properties in a shared context
     */
    public interface Context {
        /**
         * Get the current font
         *
         * @return Current font, may be null
         */
        Font getFont();

        /**
         * Set a font
         *
         * @param font New font
         */
        void setFont(Font font);

        /**
         * Get the current color
         *
         * @return Current color, may be null
         */
        Color getColor();

        /**
         * Set a color
         *
         * @param color New color
         */
        void setColor(Color color);
    }
}
