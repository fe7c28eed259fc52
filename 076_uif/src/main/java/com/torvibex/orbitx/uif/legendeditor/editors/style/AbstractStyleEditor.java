package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorPreview;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstract implementation of a style editor.
 *
 */
public abstract class AbstractStyleEditor implements I_ModifierSetEditor {
    /** The context of this editor. */
    protected EditorContext context;
    /** The configuration of this editor. */
    protected EditorConfiguration configuration;
    /** The modifier set on which all changes are applied. */
    protected ModifierSet modifierSet;
    /** The style that is edited. */
    protected RenderStyle style;
    /** The parameter manager of the style. */
    protected ParameterManager parameterManager;
    /** The parameter editors of this editor. */
    protected I_ModifierSetEditor[] editors;
    /** The editor component of this object. */
    protected JComponent component;
    /** Whether this editor can be modified. */
    protected boolean enabled;
    /** The label of this editor. */
    private JLabel label;
    /** The previews of this editor; they are closed together with it. */
    protected ArrayList<I_ModifierSetEditorPreview> previewList;

    /**
     * Creates a new style editor.
     *
     * @param style         The style that is edited.
     * @param context       The context of the editor.
     * @param configuration The configuration of the editor.
     * @param modifierSet   The modifier set on which all changes are applied.
     */
    protected AbstractStyleEditor(RenderStyle style, EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        // The fields must be set before createComponents runs, because it reads style, context,
        // configuration and modifierSet.
        this.style = style;
        this.context = context;
        this.configuration = configuration;
        this.modifierSet = modifierSet;
        this.previewList = new ArrayList<I_ModifierSetEditorPreview>();
        // This calls the overridable getPreviewComponent while subclass fields are still unset, so
        // a subclass must build its preview without its own constructor state.
        createComponents();
    }

    /**
     * Creates a component made of labels and editors of all parameters.
     *
     * @param style  The style handling the parameter set.
     * @param prefix The parameter name prefix of the style.
     *
     * @return The resulting panel.
     */
    private JPanel createStylePanel(RenderStyle style, String prefix) {
        JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // This separate manager holds only this style's parameters under the given prefix. It
        // serves to decide which editors belong on this panel.
        ParameterManager subEditedParameters = new ParameterManager(style.getStyleName());
        style.addParameterDescriptions2(subEditedParameters, prefix, true, true, false);

        for (int i = 0; i < editors.length; i++) {
            I_ModifierSetEditor editor = editors[i];
            String[] parameters = editor.getParameterNames(true);
            // Each editor is placed by its first parameter name only. Editors whose first name is
            // not in this style's set are left out of this panel.
            ParameterDescription description = subEditedParameters.find(parameters[0]);
            if (description != null) {
                String parameterName = parameters[0];
                // The label drops the style prefix: prefix "p." and parameter "p.width" give the
                // label "width:".
                if (parameterName.startsWith(prefix)) {
                    parameterName = parameterName.substring(prefix.length());
                }
                // The two-column table pairs cells in add order, so the label must be added before
                // its editor.
                panel.add(OrbitComponents.createLabel(parameterName + ":"));
                panel.add(editor.getEditorComponent());
            }
        }
        return panel;
    }

    /**
     * Creates all editor objects to edit the style. This includes the parameter editors and the
     * component to visualize the editor. The component has to be a user interface element that is
     * displayed to the user.
     */
    protected void createComponents() {
        //Creating and arranging all sub editors in a double layout: on the one hand tabs (if
        //child styles are available), on the other hand the preview component on the left side.

        JPanel panel = OrbitComponents.createPanel(new BorderLayout());
        // This manager is built with the full style under the configured prefix. It is what
        // getParameterNames reports.
        parameterManager = new ParameterManager(style.getStyleName());
        style.addParameterDescriptions(parameterManager, configuration.getParameterPrefix());

        EditorConfiguration config = new EditorConfiguration(style, parameterManager,
                configuration.getParameterPrefix(), configuration.getEnableMap(), panel);
        // The editors must exist before any style panel is built, since createStylePanel iterates
        // over them.
        editors = ParameterEditorFactory.createEditors(context, config, modifierSet);

        JComponent comp = null;
        // Without child styles, a single panel is shown without tabs.
        if (style.getChildStyleCount() == 0) {
            comp = createStylePanel(style, configuration.getParameterPrefix());
        } else {
            OTabPanel tabs = OrbitComponents.createTabPanel();
            JPanel defaultPanel = createStylePanel(style, configuration.getParameterPrefix());
            tabs.addTab(style.getStyleName(), defaultPanel);
            for (int k = 0; k < style.getChildStyleCount(); k++) {
                // A child's prefix is the parent prefix followed by the child's own prefix, for
                // example "a." + "b." gives "a.b.". If an editor matches several panels, Swing
                // moves its component into the last one added.
                JPanel childPanel = createStylePanel(style.getChildStyle(k), configuration.getParameterPrefix() + style.getChildStyleParameterNamePrefix(k));
                tabs.addTab(style.getChildStyle(k).getStyleName(), childPanel);
            }
            comp = tabs;
        }

        panel.add(getPreviewComponent(), BorderLayout.WEST);
        panel.add(OrbitComponents.createScrollPane(comp), BorderLayout.CENTER);
        this.component = panel;
    }

    /** {@inheritDoc} */
    @Override
    public final EditorContext getContext() {
        return context;
    }

    /** {@inheritDoc} */
    @Override
    public final EditorConfiguration getConfiguration() {
        return configuration;
    }

    /** {@inheritDoc} */
    @Override
    public final String[] getParameterNames(boolean includingDisabledParameters) {
        String[] parameters = parameterManager.listNames();
        if (includingDisabledParameters) {
            return parameters;
        } else {
            // Only names enabled in the configuration's enable map are kept.
            return EditorUtil.filterParameters(parameters, configuration.getEnableMap(), true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final ModifierSet getModifierSet() {
        return modifierSet;
    }

    /** {@inheritDoc} */
    @Override
    public final void setModifierSet(ModifierSet modifierSet) {
        // All parameter editors are switched so they write into the same set as this editor.
        this.modifierSet = modifierSet;
        for (int i = 0; i < editors.length; i++) {
            editors[i].setModifierSet(modifierSet);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void updateModifierSet() {
        for (int i = 0; i < editors.length; i++) {
            editors[i].updateModifierSet();
        }
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getEditorComponent() {
        return component;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEditingEnabled() {
        return enabled;
    }

    /** {@inheritDoc} */
    @Override
    public void setEditingEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < editors.length; i++) {
            editors[i].setEditingEnabled(enabled);
        }
        EditorUtil.enableLabel(label, enabled);
    }

    /** {@inheritDoc} */
    @Override
    public JLabel getLabel() {
        return label;
    }

    /** {@inheritDoc} */
    @Override
    public void setLabel(JLabel label) {
        this.label = label;
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Previews are closed before the parameter editors.
        for (int i = 0; i < previewList.size(); i++) {
            previewList.get(i).close();
        }
        for (int i = 0; i < editors.length; i++) {
            editors[i].close();
        }
    }
}
