package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorPreview;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Un editeur de ModifierSet qui gere un ensemble de petits
 * editeurs responsables chacun d'un parametre.
 */

public abstract class AbstractRendererEditor implements I_ModifierSetEditor {

	/** Contexte de l'editeur */
    protected EditorContext context;
	
    /** Configuration de l'editeur */
    protected EditorConfiguration configuration;
    
    /** Le ModifierSet manipule */
    protected ModifierSet modifierSet;

    /**
     * Null until createAllEditors runs. setModifierSet, updateModifierSet, setEditingEnabled and
     * close all loop over it, so they need it created first.
     */
    protected I_ModifierSetEditor[] editors;
    protected JComponent component;
    
    protected boolean enabled;
    protected JLabel label;

    /**
     * Previews that subclasses create in getPreviewComponent are added here so that close can
     * close them.
     */
    protected ArrayList<I_ModifierSetEditorPreview> previewList;

    
    /**
     * Construction d'un editeur de ModifierSet.
     * @param context Contexte de l'editeur
     * @param configuration Configuration de l'editeur
     * @param modifierSet ModifierSet editable contenu dans un modele donne
     */
    public AbstractRendererEditor(EditorContext context,
    		EditorConfiguration configuration,
            ModifierSet modifierSet)
    {
    	this.context = context;
    	this.configuration = configuration;
        this.modifierSet = modifierSet;
        this.previewList = new ArrayList<I_ModifierSetEditorPreview>();
    }
    
    /**
     * Creates all editors, one for every parameters supported by the underlying
     * {@code Modifier}. This method should only be called once in the lifetime
     * of the instance.
     */
    protected void createAllEditors() {
    	
    	// Calling this a second time throws. Subclasses call it once, before any getEditor lookup.
    	if (this.editors != null) {
    		throw new RuntimeException("AbstractRendererEditor : Should create editors only once");
    	}
    	
    	this.editors = ParameterEditorFactory.createEditors(
                context, configuration, modifierSet);
    }

    /**
     * Get an editor that is capable of treating the specified parameter. If such
     * editor couldn't be found, a RuntimeException is thrown.
     * @param parameterName name of the parameter
     * @return The editor.
     */
    protected I_ModifierSetEditor getEditor(String parameterName) {
    	// Linear search that matches only the first name each editor reports, counting disabled
    	// parameters too. If two editors share that name, the earlier one wins.
    	for (int k=0;k<editors.length;k++) {
    		I_ModifierSetEditor editor = editors[k];
    		
    		String[] names = editor.getParameterNames(true);
            if (names[0].equals(parameterName)) {
                return editor;
            }
    	}
    	// This method never returns null. An unknown name throws, and the message names the
    	// parameter manager that was searched.
    	throw new RuntimeException("AbstractRendererEditor : Unable to find parameter '" + parameterName + "' in editor list of " + configuration.getParameterManager());
    }
    
    /**
     * Get an editor that is capable of treating the specified parameter and
     * assign it the given label. If such editor couldn't be found, a
     * RuntimeException is thrown.
     * @param parameterName name of the parameter
     * @param l label given to the editor, may be null
     * @return The editor.
     */
    protected I_ModifierSetEditor getEditor(String parameterName,JLabel l) {
    	I_ModifierSetEditor editor = getEditor(parameterName);
        // The label is attached only when one is given. A null label leaves the editor's current
        // label in place.
        if (editor!=null && l!=null) {
            editor.setLabel(l);
        }

        return editor;
    }
    
    @Override
    public final EditorContext getContext() {
    	return context;
    }
    
    @Override
    public final EditorConfiguration getConfiguration() {
    	return configuration;
    }

	@Override
	public final String[] getParameterNames(boolean includingDisabled) {
		// With includingDisabled true, the full list from the parameter manager is returned.
		// Otherwise the names are filtered through the configuration's enable map.
		String[] array = configuration.getParameterManager().listNames();
		if (includingDisabled) {
			return array;
		}
		else {
			return EditorUtil.filterParameters(array,
					configuration.getEnableMap(),true);
		}
	}
	
	@Override
	public final ModifierSet getModifierSet() {
		return modifierSet;
	}
    
	@Override
	public void setModifierSet(ModifierSet modifierSet) {
        // The set is stored here before it is forwarded, so this editor and every child editor
        // refer to the same ModifierSet.
        this.modifierSet = modifierSet;
        
        // Update all editors with the new ModifierSet
        for (int k=0;k<editors.length;k++) {
        	editors[k].setModifierSet(modifierSet);
        }
    }
    
	@Override
    public final void updateModifierSet() {
        for (int k=0;k<editors.length;k++) {
        	// Only editors with editing enabled write back. Parameters behind disabled editors
        	// stay as they are in the ModifierSet.
        	if (editors[k].isEditingEnabled()) {
        		editors[k].updateModifierSet();
        	}
        }
    }
    
	@Override
    public final JComponent getEditorComponent() {
        return component;
    }
    
	/**
	 * The base preview is an empty panel. Subclasses override it to supply a real preview.
	 */
	@Override
	public JComponent getPreviewComponent() {
		JPanel panel = OrbitComponents.createPanel();
        return panel;
    }

	@Override
    public final boolean isEditingEnabled() {
    	return enabled;
    }
    
	@Override
    public final void setEditingEnabled(boolean enabled) {
		
        // The state is pushed to every child editor and then to this editor's own label.
        this.enabled = enabled;

        for(int k=0;k<editors.length;k++) {
            editors[k].setEditingEnabled(enabled);
        }
        
        // label
        EditorUtil.enableLabel(label, enabled);
    }

	@Override
    public final JLabel getLabel() {
        return label;
    }
    
	@Override
    public final void setLabel(JLabel label) {
        this.label = label;
    }

	@Override
	public void close() {
		// Previews are closed before the child editors.
		for (int k=0;k<previewList.size();k++) {
			previewList.get(k).close();
		}
		for (int k=0;k<editors.length;k++) {
			editors[k].close();
		}
	}

}
