package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base for editors bound to one parameter of a modifier set. It also listens to the shared
 * context, so that when another editor changes the same parameter, this widget is refreshed.
 */
public abstract class AbstractParameterEditor implements I_ModifierSetEditor, I_ModifierSetEditorListener {

    protected EditorContext context;
    protected EditorConfiguration configuration;
    protected ModifierSet modifierSet;
    protected ParameterDescription parameter;
    protected JComponent component;
    protected JLabel label;

    protected AbstractParameterEditor(ParameterDescription parameter,
                                      EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        this.context = context;
        this.configuration = configuration;
        this.modifierSet = modifierSet;
        this.parameter = parameter;
        
        // This is a placeholder panel that subclass constructors replace. The editor and preview
        // accessors both return this same component.
        this.component = OrbitComponents.createPanel();
        
        // Registration happens before any subclass constructor runs. The editor stays registered
        // until close() removes it.
        this.context.addListener(this);
    }


    public final EditorContext getContext() {
        return context;
    }

    public final EditorConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns at most one name, this parameter's. A disabled parameter yields an empty array
     * unless getDisabledNames is true.
     */
    public final String[] getParameterNames(boolean getDisabledNames) {
        if (getDisabledNames || EditorUtil.isEnabled(configuration.getEnableMap(), parameter.getName())) {
            return new String[]{parameter.getName()};
        } else {
            return new String[0];
        }
    }

    public final ModifierSet getModifierSet() {
        return modifierSet;
    }

    /**
     * Replacing the set pushes its value into the widget through newValue.
     */
    public final void setModifierSet(ModifierSet modifierSet) {
        this.modifierSet = modifierSet;
        newValue();
    }

    /**
     * Does nothing by default. Subclasses may override this method to transfer the value from the editor to the
     * modifier set.
     */
    protected void updateValue() {
    }

    public final void updateModifierSet() {
        updateValue();
    }

    public final JComponent getEditorComponent() {
        return component;
    }

    public final JComponent getPreviewComponent() {
        return component;
    }

    /**
     * Read back from the component, so it reflects whatever setEditingEnabled last applied to it.
     */
    public boolean isEditingEnabled() {
        return getPreviewComponent().isEnabled();
    }

    public void setEditingEnabled(boolean isEditingEnabled) {
        Components.setEnabled(getEditorComponent(), isEditingEnabled);
        EditorUtil.enableLabel(label, isEditingEnabled);
        getEditorComponent().repaint();
    }

    protected boolean getValueTypeEditing() {
        boolean valueTypeEditing = EditorUtil.getValueTypeEditing(configuration.getEnableMap());
        return valueTypeEditing;
    }

    public final JLabel getLabel() {
        return label;
    }

    public final void setLabel(JLabel label) {
        this.label = label;
        // Reapplies the current enabled state so that the new label matches the component.
        setEditingEnabled(isEditingEnabled());
    }

    public void close() {
        context.removeListener(this);
    }

    /**
     * Retrieve the modifier associated with this editor
     * In the ModifierSet. If there is no such a modifier it will be created and added to the list.
     *
     * @return The Modifier
     */
    protected final Modifier getModifier() {
        // The lookup is by parameter name. A missing modifier is created with defaults and added,
        // so even a read through getValue can add to the set.
        Modifier m = modifierSet.find(parameter.getName(), null);
        if (m == null) {
            m = Modifier.createDefault(parameter);
            modifierSet.add(m);
        }
        return m;
    }

    /**
     * Get the value representing the parameter in the modifier.
     *
     * @return modifier parameter value
     */
    protected final Object getValue() {
        // A null set yields null. Subclasses map null to their own default value.
        if (modifierSet == null) return null;

        if (parameter.hasMultipleValues()) {
            return getModifier().getDefaultPValues(parameter);
        } else {
            return getModifier().getDefaultPValue(parameter);
        }
    }


    /**
     * Allows editors to verify whether a parameter is enabled or not
     *
     * @return false if the parameter is disabled else true
     */
    protected final boolean isEnabled() {
        return EditorUtil.isEnabled(configuration.getEnableMap(), parameter.getName());
    }

    /**
     * Set the value that represents the parameter in the modifier.
     * This method also fires the value change to all listeners.
     * <p/>
     * If the parameter is not enabled, the value will not be set. Use {@link #isEnabled()}
     * to verify if the parameter is enabled before setting its value.
     *
     * @param newValue parameter new value
     */
    protected final void setValue(Object newValue) {
        // Writes to a disabled parameter are dropped silently.
        if (!isEnabled()) {
            return;
        }

        // Multi-valued parameters can be read here but never set; setting one throws.
        if (parameter.hasMultipleValues()) {
            throw new RuntimeException(
                    "AbstractParameterEditor : Cannot set a value for parameter " + parameter
                            + " with multiple values");
        } else {
            // This check skips the write and the event when nothing changed. That stops a widget
            // update from newValue from echoing back as a new change.
            boolean equal = false;
            Object defVal = getModifier().getDefaultPValue(parameter);
            if (newValue == null) {
                equal = (defVal == null);
            } else {
                equal = newValue.equals(defVal);
            }

            if (!equal) {
                getModifier().setDefaultValue(parameter, newValue);
                // This editor is the source, so its own modifierChanged ignores the event.
                context.fireModifierChange(this, parameter.getName());
            }
        }
    }

    protected abstract void newValue();

    public void modifierChanged(I_ModifierSetEditor source, String paramName) {
        if (source == this) {
            return;
        }

        if (parameter != null) {
            // Names are matched case-insensitively.
            if (paramName.equalsIgnoreCase(parameter.getName())) {
                newValue();
            }
        }
    }
}
