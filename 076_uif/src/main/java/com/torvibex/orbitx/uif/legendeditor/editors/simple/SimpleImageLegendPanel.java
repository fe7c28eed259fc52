/*
 * Builds an image legend editor with a color group and an adjustment group of child parameter
 * editors, plus Compare and Reset buttons for the four adjustment parameters. Children are created
 * as in the other simple panels and registered both in the inherited list and in a per-group list.
 * Compare mode stores the current adjustment values in savedValues, switches them to their
 * defaults and disables the adjustment controls. Leaving compare mode writes the stored values
 * back. Each change fires a modifier-change event per key and then asks the context's manager to
 * apply the legend.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

//Ein Panel , das zum editieren von Eigenschaften eines ImageRenderers dient.
public class SimpleImageLegendPanel extends AbstractSimpleEditor {

    public SimpleImageLegendPanel(EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(context, configuration, modifierSet);
        // Created before buildPanel because addEditor appends to it.
        list = new ArrayList();
        buildPanel();
    }

    /**
     * The inherited list lets the base class forward calls to this child; theTempList only chooses
     * its group.
     */
    private void addEditor(List theTempList, EditorConfiguration configuration, String parameterName, String title) {
        I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName, context, configuration, modifierSet);
        ItemHolder holder = new ItemHolder(editor, title);
        list.add(holder);
        theTempList.add(holder);
    }

    private void buildPanel() {
        mainPanel = OrbitComponents.createPanel(new TableLayout(2));
        imageRenderer = new ImageRenderer();
        parameterManager = imageRenderer.getParameterManager();
        List colorList = new ArrayList();
        List adjustmentList = new ArrayList();
        String prefix = "";
        HashMap ht = new HashMap();
        // All children share this configuration, with a fresh renderer and its parameter manager;
        // setCompare and resetCompare instead look up descriptions through the constructor's
        // configuration.
        EditorConfiguration configuration_1 = new EditorConfiguration(imageRenderer, parameterManager, prefix, ht, mainPanel);
        addEditor(colorList, configuration_1, "Image.Transparency", "Image Transparency");
        addEditor(colorList, configuration_1, "Image.UseTransparentColor", "Transparent Color Use");
        addEditor(colorList, configuration_1, "Image.TransparentColor", "Transparent Color");
        addEditor(colorList, configuration_1, "Image.TransparentColorMargin", "Transparent Color Margin");
        addEditor(colorList, configuration_1, "Image.Sharpen", "Sharpen Image");
        addEditor(colorList, configuration_1, "Image.Grayscale", "Grayscale");
        // These four names match getAdjustmentKeys, since Compare and Reset act on that key list
        // rather than on these editors.
        addEditor(adjustmentList, configuration_1, "Image.BrightnessAdjustment", "Brightness");
        addEditor(adjustmentList, configuration_1, "Image.ContrastAdjustment", "Contrast");
        addEditor(adjustmentList, configuration_1, "Image.SaturationAdjustment", "Saturation");
        addEditor(adjustmentList, configuration_1, "Image.GammaAdjustment", "Gamma");
        JPanel colorPanel = OrbitComponents.createPanel(new TableLayout(2));
        for (Iterator i = colorList.iterator(); i.hasNext();) {
            ItemHolder holder = (ItemHolder) i.next();
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            colorPanel.add(OrbitComponents.createLabel(holder.getTitle()));
            colorPanel.add(editor.getPreviewComponent());
        }

        // Declared final so the toggle listener can pass it to setCompare, which disables and
        // enables its controls.
        final JPanel adjustmentItemsPanel = OrbitComponents.createPanel(new TableLayout(2));
        for (Iterator i = adjustmentList.iterator(); i.hasNext();) {
            ItemHolder holder = (ItemHolder) i.next();
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            adjustmentItemsPanel.add(OrbitComponents.createLabel(holder.getTitle()));
            adjustmentItemsPanel.add(editor.getPreviewComponent());
        }

        // The button labels are fixed text and are not looked up through Settings.
        final JToggleButton toggleButton = OrbitComponents.createToggleButton("Compare");
        final JButton resetButton = OrbitComponents.createButton("Reset");
        toggleButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting enters compare mode; deselecting leaves it and restores the saved
                // values.
                setCompare(resetButton, adjustmentItemsPanel, toggleButton.isSelected());
            }
        });
        resetButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reset writes the defaults without touching savedValues.
                resetCompare();
            }
        });
        JPanel compareButtonPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        compareButtonPanel.add(toggleButton);
        compareButtonPanel.add(resetButton, HorizontalLayout.place(5, 0.5f));
        JPanel adjustmentPanel = OrbitComponents.createPanel(new VerticalLayout());
        adjustmentPanel.add(adjustmentItemsPanel);
        adjustmentPanel.add(compareButtonPanel, VerticalLayout.place(5, 0.5f));
        colorPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.colorimages.title", "Color and Grayscale Images")));
        adjustmentPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.imageadjustment.title", "Image Adjustment")));
        mainPanel.add(colorPanel);
        mainPanel.add(adjustmentPanel);
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Returns a new list on each call, with the adjustment keys in the same order as the
     * adjustment editors.
     */
    private static List getAdjustmentKeys() {
        List keys = new ArrayList();
        keys.add("Image.BrightnessAdjustment");
        keys.add("Image.ContrastAdjustment");
        keys.add("Image.SaturationAdjustment");
        keys.add("Image.GammaAdjustment");
        return keys;
    }

    /**
     * Turning compare on disables the adjustment rows and Reset, so the defaults shown cannot be
     * edited while comparing.
     */
    protected void setCompare(JButton resetButton, JPanel adjustmentPanel, boolean aFlag) {
        if (aFlag) {
            Components.setEnabled(adjustmentPanel, false);
            Components.setEnabled(resetButton, false);
            if (savedValues == null) {
                savedValues = new HashMap();
            }
            // Cleared on each entry, so only the values saved by the latest compare remain.
            savedValues.clear();
            for (Iterator i = getAdjustmentKeys().iterator(); i.hasNext();) {
                String key = (String) i.next();
                ParameterDescription description = configuration.getParameterManager().find(key);
                Modifier modifier = modifierSet.find(key, null);
                // Saves the modifier's current value before replacing it with the parameter's
                // default; for example, a brightness of 20 is stored and the default is written in
                // its place.
                savedValues.put(key, modifier.getDefaultPValue(description));
                modifier.setDefaultValue(description, description.getDefaultValue());
                // One change event per key, fired after that key's value is written.
                context.fireModifierChange(this, key);
            }

        } else {
            Components.setEnabled(adjustmentPanel, true);
            Components.setEnabled(resetButton, true);
            String key;
            ParameterDescription description;
            Modifier modifier;
            // The for-update clause fires the change event after the body has restored each key,
            // so listeners see the restored value; this branch relies on savedValues having been
            // filled by an earlier call with the flag set.
            for (Iterator i = getAdjustmentKeys().iterator(); i.hasNext(); context.fireModifierChange(this, key)) {
                key = (String) i.next();
                Object value = savedValues.get(key);
                description = configuration.getParameterManager().find(key);
                modifier = modifierSet.find(key, null);
                modifier.setDefaultValue(description, value);
            }

        }
        // Both branches end by applying the legend once, after all four keys have changed.
        context.getManager().applyLegend(false);
    }

    /**
     * Unlike compare mode, resetting leaves savedValues untouched and keeps the controls enabled.
     */
    protected void resetCompare() {
        String key;
        ParameterDescription description;
        Modifier modifier;
        // As in setCompare, the event for a key fires after its default has been written.
        for (Iterator i = getAdjustmentKeys().iterator(); i.hasNext(); context.fireModifierChange(this, key)) {
            key = (String) i.next();
            description = configuration.getParameterManager().find(key);
            modifier = modifierSet.find(key, null);
            modifier.setDefaultValue(description, description.getDefaultValue());
        }

        context.getManager().applyLegend(false);
    }

    // Erzeugt eine Vorschau der Kmodifikatoren
    @Override
    public JComponent getPreviewComponent() {
        // Returns a new empty panel on every call.
        return OrbitComponents.createPanel();
    }

    // Gibt die Komponente des Editors zurueck
    @Override
    public JComponent getEditorComponent() {
        return mainPanel;
    }

    // Erzeugt eine Kopie des Editors
    @Override
    public I_ModifierSetEditor copy() {
        // The copy starts outside compare mode with no saved values, because savedValues belongs
        // to each instance.
        return new SimpleImageLegendPanel(context, configuration, modifierSet);
    }
    private JComponent mainPanel;
    private ImageRenderer imageRenderer;
    private ParameterManager parameterManager;
    /**
     * Null until compare mode is first entered; maps each adjustment key to the value it had at
     * that moment.
     */
    private Map savedValues;
}
