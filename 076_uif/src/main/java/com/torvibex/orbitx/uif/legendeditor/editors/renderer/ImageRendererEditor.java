/*
 * Builds the image style editor and holds it in the component field. The constructor lets the base
 * class create the parameter editors, then lays out a toolbar with only the Transparency editor
 * above a single "Image" tab, with an empty preview panel on the left. Once built, the instance
 * registers itself as a listener on the shared context. close() removes that registration before
 * the base class closes the previews and parameter editors. Modifier change calls are accepted but
 * do nothing.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editeur de rendu sur les images.
 * 
 * Compose d'un onglet ("Image").
 * 
 */

public final class ImageRendererEditor extends AbstractRendererEditor
		implements I_ModifierSetEditorListener {

	/**
     * Construction de l'editeur.
     * @param context Contexte de l'editeur
     * @param configuration Configuration de l'editeur
     * @param modifierSet ModifierSet editable contenu dans un modele donne
     */
	public ImageRendererEditor(EditorContext context,
    		EditorConfiguration configuration,
            ModifierSet modifierSet)
    {
    	super(context,configuration,modifierSet);
        
    	// The layout is built inside the constructor, so every parameter editor exists before the
    	// instance is added to the context's listeners.
    	createComponents();

    	this.context.addListener(this);
    }
	
	@Override
	public final void close() {
		// Unregistering first stops the context from calling this editor while the base class
		// closes its parameter editors.
		this.context.removeListener(this);
		super.close();
	}
    
    /**
     * Creates all editor components. All editors are contained into one big panel.
     */
    protected final void createComponents() {
    	 createAllEditors();
     
    	 // The name is the configuration prefix plus "Transparency". If no editor reports that as
    	 // its first parameter name, getEditor throws and the constructor fails.
    	 I_ModifierSetEditor editor = getEditor(
    			 configuration.getParameterPrefix()+"Transparency");
    	 Dimension d = editor.getEditorComponent().getPreferredSize();
    	 // Only the width is forced, to 100 pixels; the height the editor reports is kept, so the
    	 // toolbar row keeps its natural height.
    	 editor.getEditorComponent().setPreferredSize(new Dimension(100,d.height));
    	 
    	 // TOOL BAR
        JPanel toolbarPanel = OrbitComponents.createPanel(new HorizontalLayout());
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        toolbarPanel.add(editor.getEditorComponent());
        
        // TABS
        
        JPanel imagePanel = OrbitComponents.createPanel();
        
        // panel
        OTabPanel tabPane = OrbitComponents.createTabPanel();
        tabPane.add(Settings.getLanguage(
        		"uif.legendeditor.imagestyle.tab.image","Image"),imagePanel);
        
        // UP
        JPanel upPanel = OrbitComponents.createPanel(new BorderLayout());
        upPanel.add(toolbarPanel, BorderLayout.NORTH);
        upPanel.add(tabPane, BorderLayout.CENTER);
        
        // MIDDLE
        JPanel middlePanel = OrbitComponents.createPanel(new BorderLayout());
        middlePanel.add(upPanel, BorderLayout.CENTER);
        
        // preview
        JComponent preview = getPreviewComponent();
        preview.setEnabled(false);
        
        JPanel previewPanel = OrbitComponents.createPanel(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        previewPanel.add(preview,BorderLayout.NORTH);
        
        middlePanel.add(previewPanel, BorderLayout.WEST);
        
        component = middlePanel;
    }
    
    @Override
    public final JComponent getPreviewComponent() {
    	// The preview is a plain empty panel and is not added to previewList, so close() has no
    	// image preview to close.
    	JPanel panel = OrbitComponents.createPanel();
        return panel;
    }
    
    @Override
    public final I_ModifierSetEditor copy() {
    	// The copy shares the context, configuration and ModifierSet but builds its own parameter
    	// editors and layout, and registers with the context on its own.
    	return new ImageRendererEditor(context,configuration,modifierSet);
    }

	@Override
	public final void modifierChanged(I_ModifierSetEditor editor, String modifierName) {	
		
	}

}
