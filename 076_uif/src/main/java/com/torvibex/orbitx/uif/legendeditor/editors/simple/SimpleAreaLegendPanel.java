/*
 * Builds an editor panel for area rendering, with eight child parameter editors for fill and
 * outline settings. The constructor creates a fresh PathRenderer and passes its parameter manager,
 * an empty prefix, an empty map and the panel itself to every child through one shared
 * configuration. The first three children are laid out in a fill group and the rest in an outline
 * group, each child as a label followed by its control. The order of the addEditor calls therefore
 * decides both the grouping and the row order.
 */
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

//Ein Panel , das zum editieren von Eigenschaften eines AreaRenderers dient.
public class SimpleAreaLegendPanel extends AbstractSimpleEditor {

    public SimpleAreaLegendPanel(EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(context, configuration, modifierSet);
        editorPanel = OrbitComponents.createPanel(new TableLayout(1));
        pathRenderer = new PathRenderer();
        parameterManager = pathRenderer.getParameterManager();
        // Must exist before the addEditor calls, which append to it.
        list = new ArrayList();
        String prefix = "";
        HashMap ht = new HashMap();
        // Children use this locally built configuration, not the one passed to the constructor;
        // that one is kept only for getConfiguration and copy.
        EditorConfiguration configuration_1 = new EditorConfiguration(pathRenderer, parameterManager, prefix, ht, editorPanel);
        // Parameter names are joined with a dot, so Fill plus Visibility gives Fill.Visibility;
        // the title becomes the row label.
        addEditor(configuration_1, (new StringBuilder()).append("Fill").append(".").append("Visibility").toString(), "Fill Area");
        addEditor(configuration_1, (new StringBuilder()).append("Fill").append(".").append("Color").toString(), "Fill Color");
        addEditor(configuration_1, (new StringBuilder()).append("Fill").append(".").append("Transparency").toString(), "Fill Transparency");
        addEditor(configuration_1, (new StringBuilder()).append("Outline").append(".").append("Visibility").toString(), "Show Outline");
        addEditor(configuration_1, (new StringBuilder()).append("Outline").append(".").append("Color").toString(), "Outline Color");
        addEditor(configuration_1, (new StringBuilder()).append("Outline").append(".").append("Width").toString(), "Outline Width");
        addEditor(configuration_1, (new StringBuilder()).append("Outline").append(".").append("PatternName").toString(), "Outline Style");
        addEditor(configuration_1, (new StringBuilder()).append("Outline").append(".").append("PatternLength").toString(), "Style Length");
        JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
        // Indices 0 to 2 are the three Fill entries, so moving or adding a fill addEditor call
        // shifts this boundary.
        for (int i = 0; i < 3; i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            panel.add(OrbitComponents.createLabel(holder.getTitle()));
            panel.add(editor.getPreviewComponent());
        }
        editorPanel.add(panel);
        JPanel panel_1 = OrbitComponents.createPanel(new TableLayout(2));
        // The remaining entries, indices 3 to 7, are the five Outline parameters.
        for (int i = 3; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor editor = (I_ModifierSetEditor) holder.getObject();
            panel_1.add(OrbitComponents.createLabel(holder.getTitle()));
            panel_1.add(editor.getPreviewComponent());
        }
        editorPanel.add(panel_1);
        // Group titles are looked up through Settings.getLanguage with a language key and English
        // text.
        panel_1.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.area.outline.title", "Outline")));
        panel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("legendeditor.area.fill.title", "Area Fill")));
        // Revalidate and repaint so the newly added groups are laid out.
        editorPanel.validate();
        editorPanel.repaint();
    }

    private void addEditor(EditorConfiguration configuration, String parameterName, String title) {
        // Each child is created by the parameter editor factory against the current modifier set
        // and wrapped with its title, so the layout and the forwarding code can reach it.
        I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName, context, configuration, modifierSet);
        ItemHolder holder = new ItemHolder(editor, title);
        list.add(holder);
    }

    // Erzeugt eine Vorschau der Kmodifikatoren
    @Override
    public JComponent getPreviewComponent() {
        // Returns a new empty panel on each call; this editor shows its controls only through
        // getEditorComponent.
        return OrbitComponents.createPanel();
    }

    // Gibt die Komponente des Editors zurueck
    @Override
    public JComponent getEditorComponent() {
        return editorPanel;
    }

    // Erzeugt eine Kopie des Editors
    @Override
    public I_ModifierSetEditor copy() {
        // Builds a new panel with its own renderer and child editors but the same context,
        // configuration and modifier set.
        return new SimpleAreaLegendPanel(context, configuration, modifierSet);
    }

    private JComponent editorPanel;
    private PathRenderer pathRenderer;
    private ParameterManager parameterManager;
}
