/*
 * Builds the simple legend editor for raster images. A fresh ImageRenderer supplies the
 * ParameterManager, and ParameterEditorFactory creates one editor per image parameter against that
 * renderer and the shared modifierSet. Six editors go through addItem, which puts each holder in
 * both the inherited list and a local list that buildPanel turns into a label and preview table.
 * Six more, for missing and background samples, are created directly and grouped three to a row.
 * The constructor must create list before buildPanel runs, because addItem appends to it.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimpleImageRasterLegendPanel extends AbstractSimpleEditor {
    private JComponent editorPanel; //The editorPanel displays the image parameters.
    private ImageRenderer renderer; //The renderer used to manage the image rendering.
    private ParameterManager parameterManager; //The parameterManager defines how to set and get the parameter from the renderer.


    public SimpleImageRasterLegendPanel(EditorContext context, EditorConfiguration config, ModifierSet modifierSet) {
        super(context, config, modifierSet);
        list = new ArrayList<ItemHolder>();
        buildPanel();
    }

    /**
     * Builds editorPanel as a two-column table holding two titled sub-panels side by side in one
     * row: the parameter table and the sample panel.
     */
    private void buildPanel() {
        editorPanel = OrbitComponents.createPanel(new TableLayout(2));
        renderer = new ImageRenderer();
        parameterManager = renderer.getParameterManager();
        // Every editor built here shares this configuration, so they all read and write through
        // the same renderer and parameterManager. An empty prefix string, an empty map and
        // editorPanel complete the arguments.
        EditorConfiguration parameterConfiguration = new EditorConfiguration(renderer, parameterManager, "", new HashMap<>(), editorPanel);
        List<ItemHolder> outList = new ArrayList<ItemHolder>(); //The out list collects the image parameters shown in the outlinePanel.
        // The order of these calls fixes the row order in outlinePanel, since both list and
        // outList keep insertion order.
        addItem(outList, parameterConfiguration, "Image.Transparency", "Image Transparency");
        addItem(outList, parameterConfiguration, "Image.UseTransparentColor", "Transparent Color Use");
        addItem(outList, parameterConfiguration, "Image.TransparentColor", "Transparent Color");
        addItem(outList, parameterConfiguration, "Image.TransparentColorMargin", "Transparent Color Margin");
        addItem(outList, parameterConfiguration, "Image.Sharpen", "Sharpen Image");
        addItem(outList, parameterConfiguration, "Image.Grayscale", "Grayscale");

        //We create the outlinePanel, which converts a ItemHolder list to a table.
        JPanel outlinePanel = OrbitComponents.createPanel(new TableLayout(2));
        // Each holder becomes one table row, with its title as a label in the first column and the
        // editor's preview component in the second, so six holders give twelve cells in six rows.
        for (ItemHolder item : outList) {
            I_ModifierSetEditor editor = (I_ModifierSetEditor) item.getObject();
            outlinePanel.add(OrbitComponents.createLabel(item.getTitle()));
            outlinePanel.add(editor.getPreviewComponent());
        }

        //We add the missing and background sample editors
        I_ModifierSetEditor missingUseEditor = ParameterEditorFactory.createEditor("Image.HasMissingSample", context,
                parameterConfiguration, modifierSet);
        I_ModifierSetEditor missingValueEditor = ParameterEditorFactory.createEditor("Image.MissingSampleValue", context,
                parameterConfiguration, modifierSet);
        I_ModifierSetEditor missingColorEditor = ParameterEditorFactory.createEditor("Image.MissingSampleColor", context,
                parameterConfiguration, modifierSet);
        // The three missing-sample editors (use flag, value and color) are not added to list or
        // outList. They appear only as preview components laid out horizontally in this panel.
        JPanel missingPanel = OrbitComponents.createPanel(new HorizontalLayout(2, 0.5f));
        missingPanel.add(missingUseEditor.getPreviewComponent());
        missingPanel.add(missingValueEditor.getPreviewComponent());
        missingPanel.add(missingColorEditor.getPreviewComponent());

        // Same pattern as the missing-sample group, applied to the background-sample parameters.
        I_ModifierSetEditor backgroundUseEditor = ParameterEditorFactory.createEditor("Image.HasBackgroundSample", context,
                parameterConfiguration, modifierSet);
        I_ModifierSetEditor backgroundValueEditor = ParameterEditorFactory.createEditor("Image.BackgroundSampleValue", context,
                parameterConfiguration, modifierSet);
        I_ModifierSetEditor backgroundColorEditor = ParameterEditorFactory.createEditor("Image.BackgroundSampleColor", context,
                parameterConfiguration, modifierSet);
        JPanel backgroundPanel = OrbitComponents.createPanel(new HorizontalLayout(2, 0.5f));
        backgroundPanel.add(backgroundUseEditor.getPreviewComponent());
        backgroundPanel.add(backgroundValueEditor.getPreviewComponent());
        backgroundPanel.add(backgroundColorEditor.getPreviewComponent());

        // Two rows, each a translated label followed by its three-editor panel: first missing
        // samples, then background samples.
        JPanel imagePanel = OrbitComponents.createPanel(new TableLayout(2));
        imagePanel.add(OrbitComponents.createLabel(Settings.getLanguage("legendeditor.rasterimages.sample.missing", "Missing Sample")));
        imagePanel.add(missingPanel);
        imagePanel.add(OrbitComponents.createLabel(Settings.getLanguage("legendeditor.rasterimages.sample.background", "Background Sample")));
        imagePanel.add(backgroundPanel);

        //Finally, we fill the editor sub-panel with the outlinePanel and the imagePanel
        outlinePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.rasterimages.title", "Color and Grayscale Images")));
        imagePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.rasterimages.sample.title", "Raster Image")));
        editorPanel.add(outlinePanel);
        editorPanel.add(imagePanel);
        // Recomputes the layout and redraws now that both sub-panels have been added.
        editorPanel.validate();
        editorPanel.repaint();
    }

    /**
     * Create an editor from the given parameterName and initialize the associated ItemHolder.
     *
     * @param outList       the list that also receives the new ItemHolder
     * @param config        the configuration used to create the editor
     * @param parameterName the name of the edited parameter
     * @param title         the title shown for the editor
     */
    private void addItem(List<ItemHolder> outList, EditorConfiguration config, String parameterName, String title) {
        // The editor is stored in one ItemHolder that both lists share, so a change made through
        // either list reaches the same holder.
        I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName, context, config, modifierSet);
        ItemHolder holder = new ItemHolder(editor, title);
        list.add(holder);
        outList.add(holder);
    }

    @Override
    public JComponent getPreviewComponent() {
        // Returns a new empty panel on each call, so this editor shows no preview of its own.
        return OrbitComponents.createPanel();
    }

    @Override
    public JComponent getEditorComponent() {
        return editorPanel;
    }

    @Override
    public I_ModifierSetEditor copy() {
        // Builds a separate instance from the same context, configuration and modifierSet, so the
        // copy gets its own renderer, editors and panels instead of sharing this one's.
        return new SimpleImageRasterLegendPanel(context, configuration, modifierSet);
    }
}
