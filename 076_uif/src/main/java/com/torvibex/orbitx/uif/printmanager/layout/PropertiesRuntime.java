/*
 * Edits runtime text elements of a print layout, such as scale, date, title, object properties and
 * the information texts, which are backed by StubPrintBlock. A combo box picks the reference name,
 * which is written to both the shown block and the template block. The panel serves as the Context
 * of its own PropertiesOfFont, so font and colour edits go to the text overrides of both blocks.
 * showProperties stores the blocks and then refreshes the font editors, the checkboxes and the
 * combo box; edits depend on it having run.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.content.StubPrintBlock;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel for properties of runtime text
 *
 */
public final class PropertiesRuntime extends PropertiesPanel
        implements
        PropertiesOfFont.Context,
        ItemListener {


    /**
     * Our Center
     */
    private LayoutViewportComponent viewport;


    /**
     * Global properties
     */
    private PropertiesGlobal globalProperties;


    /**
     * Input fields
     */
    private JComboBox typeCombo;


    /**
     * Font properties
     */
    private PropertiesOfFont fontProperties;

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
    private StubPrintBlock block;

    /**
     * Changes go here too
     */
    private StubPrintBlock templateBlock;


    /**
     * Constructor
     *
     * @param viewport owner
     */
    public PropertiesRuntime(LayoutViewportComponent viewport) {
        this.viewport = viewport;
        this.panel = OrbitComponents.createPanel(new VerticalLayout());
        this.panel.setOpaque(false);
        // The global checkbox helper gets this panel, so it works on the element showProperties
        // last stored.
        this.globalProperties = new PropertiesGlobal(this);

        // Input fields
        JPanel table = OrbitComponents.createPanel(new TableLayout(2));
        table.setOpaque(false);


        // Each ItemHolder pairs the key stored as the block's reference name with a translated
        // label; only the key is written to the block.
        this.typeCombo = OrbitComponents.createComboBox(new Object[]
                {
                        new ItemHolder("SCALE", Settings.getLanguage("printlayout.runtime.scale", "Scale")),
                        new ItemHolder("DATE", Settings.getLanguage("printlayout.runtime.date", "Date")),
                        new ItemHolder("TITLE", Settings.getLanguage("printlayout.runtime.title", "Title")),
                        new ItemHolder("OBJECT_PROPERTIES", Settings.getLanguage("printlayout.runtime.object.properties", "Object Properties")),
                        new ItemHolder("INFORMATION1", Settings.getLanguage("printlayout.runtime.information1", "Information1")),
                        new ItemHolder("INFORMATION2", Settings.getLanguage("printlayout.runtime.information2", "Information2")),
                        new ItemHolder("INFORMATION3", Settings.getLanguage("printlayout.runtime.information3", "Information3"))
                });
        this.typeCombo.addItemListener(this);
        table.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.runtime.type", "Type:")));
        table.add(this.typeCombo);
        this.panel.add(table, VerticalLayout.place(5, true));

        // Font
        this.fontProperties = new PropertiesOfFont(this, this, this.viewport);
        // Adding the font rows after the type table and before the global checkboxes sets their
        // order in the vertical layout.
        this.fontProperties.addEditors(this.panel);

        // Final touch
        this.globalProperties.addCheckBoxes(this.panel);
    }


    @Override
    public final JComponent getComponent() {
        return this.panel;
    }

    @Override
    public final void showProperties(DynamicComponent component) {
        this.templateComponent = component;
        this.block = (StubPrintBlock) component.getBlock(true);
        this.templateBlock = (StubPrintBlock) component.getBlock(false);

        // updateModifiers reads the override font and colour through getFont and getColor, so the
        // block has to be set just before this call.
        this.fontProperties.updateModifiers();
        this.globalProperties.updateCheckBoxes();
        // When the block's reference name matches none of the keys, the combo box keeps its
        // previous selection. A change of selection fires itemStateChanged, which writes the same
        // name back to both blocks.
        int pos = Components.findItemHolder(this.typeCombo.getModel(), false, this.block.getReferenceName());
        if (pos >= 0) {
            this.typeCombo.setSelectedIndex(pos);
        }
    }

    @Override
    public final DynamicComponent getTemplateComponent() {
        return this.templateComponent;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Swing sends one item event for the deselected item and one for the selected item, and
        // both write the currently selected key.
        if (e.getSource() == this.typeCombo) {
            ItemHolder item = (ItemHolder) this.typeCombo
                    .getSelectedItem();
            String value = (String) item.getObject();
            this.block.setReferenceName(value);
            this.templateBlock.setReferenceName(value);
            this.viewport.getComponent().repaint();
        }
    }

    @Override
    public final Font getFont() {
        return this.block.getTextOverrideFont();
    }

    @Override
    public final void setFont(Font font) {
        // Reads the override colour of the shown block, so changing the font keeps the current
        // colour on both blocks.
        this.block.setTextOverrides(font, getColor());
        this.templateBlock.setTextOverrides(font, getColor());
    }

    @Override
    public final Color getColor() {
        return this.block.getTextOverrideColor();
    }

    @Override
    public final void setColor(Color color) {
        // Likewise keeps the shown block's override font when only the colour changes.
        this.block.setTextOverrides(getFont(), color);
        this.templateBlock.setTextOverrides(getFont(), color);
    }


}
