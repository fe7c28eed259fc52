package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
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

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Legend editor for lines. It shows five outline parameter editors in a single titled table, and
 * all of them edit the given modifier set.
 */
public class SimpleLineLegendPanel extends AbstractSimpleEditor {
    private JComponent editorPanel; //The editorPanel displays the line parameters.
    private PathRenderer renderer; //The renderer used to manage the shape rendering.
    private ParameterManager parameterManager; //The parameterManager defines how to set and get the parameter from the renderer.

    public SimpleLineLegendPanel(EditorContext context, EditorConfiguration config, ModifierSet modifierSet) {
        super(context, config, modifierSet);
        // The editor panel is created before the parameter configuration because it is passed into
        // it.
        editorPanel = OrbitComponents.createPanel(new TableLayout(1));
        renderer = new PathRenderer();
        parameterManager = renderer.getParameterManager();
        // The list must be set before the addItem calls below, since each call appends to it.
        list = new ArrayList<ItemHolder>();
        EditorConfiguration parameterConfiguration = new EditorConfiguration(renderer, parameterManager,
                "", new HashMap<>(), editorPanel);
        // Rows appear in the table in the order they are added here.
        addItem(parameterConfiguration, "Outline.Visibility", "Line Visibility");
        addItem(parameterConfiguration, "Outline.Color", "Line Color");
        addItem(parameterConfiguration, "Outline.Width", "Line Width");
        addItem(parameterConfiguration, "Outline.PatternName", "Line Style");
        addItem(parameterConfiguration, "Outline.PatternLength", "Style Length");

        //We create the outlinePanel, which converts a ItemHolder list to a table.
        JPanel outlinePanel = OrbitComponents.createPanel(new TableLayout(2));
        // Each item fills one two-column row, label first and preview second. The cast holds
        // because addItem only stores editors.
        for (int i = 0; i < list.size(); i++) {
            ItemHolder item = list.get(i);
            I_ModifierSetEditor editor = (I_ModifierSetEditor) item.getObject();
            outlinePanel.add(OrbitComponents.createLabel(item.getTitle()));
            outlinePanel.add(editor.getPreviewComponent());
        }

        //Finally, we fill the editor sub-panel
        outlinePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.line.outline.title", "Line")));
        editorPanel.add(outlinePanel);
        // Lay out the added table before repainting so it is drawn at its final size.
        editorPanel.validate();
        editorPanel.repaint();
    }

    /**
     * Create an editor from the given parameterName and initialize the associated ItemHolder.
     *
     * @param config        the configuration used to create the editor
     * @param parameterName the name of the edited parameter
     * @param title         the title shown for the editor
     */
    private void addItem(EditorConfiguration config, String parameterName, String title) {
        I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName, context, config, modifierSet);
        ItemHolder holder = new ItemHolder(editor, title);
        list.add(holder);
    }

    @Override
    public JComponent getPreviewComponent() {
        // Returns a new, empty panel on every call, so this editor has no preview content.
        return OrbitComponents.createPanel();
    }

    @Override
    public JComponent getEditorComponent() {
        return editorPanel;
    }

    @Override
    public I_ModifierSetEditor copy() {
        // The copy builds a new renderer and new editors but shares the context, configuration and
        // modifier set with this panel.
        return new SimpleLineLegendPanel(context, configuration, modifierSet);
    }
}
