/*
 * Builds an image legend editor with two groups of child parameter editors, one for color and
 * grayscale images and one for black-and-white images. buildPanel runs from the constructor after
 * the list is created. It adds each editor both to the inherited list, which drives forwarding,
 * and to a group-specific temporary list, which drives layout. The children share one
 * configuration built from a fresh ImageRenderer, its parameter manager, an empty prefix, an empty
 * map and the main panel.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

//Ein Panel , das zum editieren von Eigenschaften eines ImageRenderers dient.
public class SimpleImageBWLegendPanel extends AbstractSimpleEditor {

    public SimpleImageBWLegendPanel(EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(context, configuration, modifierSet);
        // Created before buildPanel because addEditor appends to it.
        list = new ArrayList();
        buildPanel();
    }

    /**
     * Adds the holder to both lists; the inherited list lets the base class forward updates,
     * enabling and close to this child, while theTempList only decides which group shows it.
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
        List bwList = new ArrayList();
        List colorList = new ArrayList();
        String prefix = "";
        HashMap ht = new HashMap();
        // Children use this configuration rather than the constructor argument, which stays for
        // getConfiguration and copy.
        EditorConfiguration configuration_1 = new EditorConfiguration(imageRenderer, parameterManager, prefix, ht, mainPanel);
        // The first six editors form the color group and come before the black-and-white ones in
        // the inherited list.
        addEditor(colorList, configuration_1, "Image.Transparency", "Image Transparency");
        addEditor(colorList, configuration_1, "Image.UseTransparentColor", "Transparent Color Use");
        addEditor(colorList, configuration_1, "Image.TransparentColor", "Transparent Color");
        addEditor(colorList, configuration_1, "Image.TransparentColorMargin", "Transparent Color Margin");
        addEditor(colorList, configuration_1, "Image.Sharpen", "Sharpen Image");
        addEditor(colorList, configuration_1, "Image.Grayscale", "Grayscale");
        addEditor(bwList, configuration_1, "Image.BackgroundTransparency", "Background Transparency");
        addEditor(bwList, configuration_1, "Image.BackgroundColor", "Background Color");
        addEditor(bwList, configuration_1, "Image.ForegroundTransparency", "Foreground Transparency");
        addEditor(bwList, configuration_1, "Image.ForegroundColor", "Foreground Color");
        // Each holder contributes a label with its title, followed by the child's preview
        // component.
        JPanel bwPanel = OrbitComponents.createPanel(new TableLayout(2));
        for (Iterator i = bwList.iterator(); i.hasNext();) {
            ItemHolder holder = (ItemHolder) i.next();
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            bwPanel.add(OrbitComponents.createLabel(holder.getTitle()));
            bwPanel.add(editor.getPreviewComponent());
        }

        JPanel colorPanel = OrbitComponents.createPanel(new TableLayout(2));
        for (Iterator i = colorList.iterator(); i.hasNext();) {
            ItemHolder holder = (ItemHolder) i.next();
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            colorPanel.add(OrbitComponents.createLabel(holder.getTitle()));
            colorPanel.add(editor.getPreviewComponent());
        }
        // Borders use Settings.getLanguage with a language key and English text.
        colorPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.colorimages.title", "Color and Grayscale Images")));
        bwPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.bwimages.title", "Black & White Image")));
        // The color group is added before the black-and-white group, even though the latter was
        // built first.
        mainPanel.add(colorPanel);
        mainPanel.add(bwPanel);
        mainPanel.validate();
        mainPanel.repaint();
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
        // A copy rebuilds all child editors from scratch against the same context, configuration
        // and modifier set.
        return new SimpleImageBWLegendPanel(context, configuration, modifierSet);
    }
    private JComponent mainPanel;
    private ImageRenderer imageRenderer;
    private ParameterManager parameterManager;
}
