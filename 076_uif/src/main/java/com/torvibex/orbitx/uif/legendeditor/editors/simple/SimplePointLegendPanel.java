/*
 * Builds the simple legend editor for point symbols. A fresh PointRenderer supplies the
 * ParameterManager, and addItem asks ParameterEditorFactory for one editor per symbol parameter,
 * storing each in the inherited list. The constructor then turns list into a titled two-column
 * table of labels and preview components and places that table as the only child of a vertically
 * laid-out editorPanel.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimplePointLegendPanel extends AbstractSimpleEditor {
    /**
     * Vertical container returned by getEditorComponent, whose only child is symbolPanel.
     */
    private JComponent editorPanel;
    private PointRenderer renderer;  //The renderer used to manage the point rendering.
    private ParameterManager parameterManager; //The parameterManager defines how to set and get the parameter from the renderer.

    /**
     * Table of the six symbol parameters. It is kept as a field but used only inside the
     * constructor.
     */
    private JPanel symbolPanel;

    public SimplePointLegendPanel(EditorContext context, EditorConfiguration config, ModifierSet modifierSet) {
        super(context, config, modifierSet);
        editorPanel = OrbitComponents.createPanel(new VerticalLayout());
        renderer = new PointRenderer();
        parameterManager = renderer.getParameterManager();
        // list must exist before the addItem calls below, which append to it.
        list = new ArrayList<ItemHolder>();
        // All six editors share this configuration and therefore the same renderer and
        // parameterManager.
        EditorConfiguration parameterConfiguration = new EditorConfiguration(renderer, parameterManager,
                "", new HashMap<>(), editorPanel);
        // Call order sets the row order in symbolPanel, because the loop below walks list from
        // index 0.
        addItem(parameterConfiguration, "Symbol.Library", "Symbol Library");
        addItem(parameterConfiguration, "Symbol.Name", "Name");
        addItem(parameterConfiguration, "Symbol.Size", "Symbol Size");
        addItem(parameterConfiguration, "Symbol.FillColor", "Symbol Fill Color");
        addItem(parameterConfiguration, "Symbol.OutlineColor", "Symbol Outline Color");
        addItem(parameterConfiguration, "Symbol.Transparency", "Transparency");

        symbolPanel = OrbitComponents.createPanel(new TableLayout(2));
        // Each holder gives a label cell with its title and a cell with the editor's preview
        // component, so six holders fill six rows.
        for (int i = 0; i < list.size(); i++) {
            ItemHolder item = list.get(i);
            I_ModifierSetEditor editor = (I_ModifierSetEditor) item.getObject();
            symbolPanel.add(OrbitComponents.createLabel(item.getTitle()));
            symbolPanel.add(editor.getPreviewComponent());
        }

        symbolPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.symbolparameters.title", "Symbol")));
        editorPanel.add(symbolPanel);
    }

    /**
     * Create an editor from the given parameterName and initialize the associated ItemHolder.
     *
     * @param config        the configuration used to create the editor
     * @param parameterName the name of the edited parameter
     * @param title         the title shown for the editor
     */
    private void addItem(EditorConfiguration config, String parameterName, String title) {
        // The holder pairs the editor with its display title and goes only into the inherited
        // list.
        I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName, context, config, modifierSet);
        ItemHolder holder = new ItemHolder(editor, title);
        list.add(holder);
    }

    @Override
    public JComponent getPreviewComponent() {
        // A new empty panel is returned on each call, so no symbol preview is drawn here.
        return OrbitComponents.createPanel();
    }

    @Override
    public JComponent getEditorComponent() {
        return editorPanel;
    }

    @Override
    public I_ModifierSetEditor copy() {
        // The copy uses the same construction arguments, so it builds its own renderer, editors
        // and panels.
        return new SimplePointLegendPanel(context, configuration, modifierSet);
    }
}
