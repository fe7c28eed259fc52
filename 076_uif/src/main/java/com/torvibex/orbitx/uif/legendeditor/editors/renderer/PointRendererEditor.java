/*
 * Builds the point symbol editor and keeps its shadow section in step with the chosen shadow type.
 * The constructor lets the base class create the parameter editors. createComponents then lays out
 * a toolbar for visibility, library and transparency, and a "Symbol" tab with name, size, pixel
 * resolution, orientation and color rows. It also adds a "Shadow" tab whose rows createShadowPanel
 * fills, and a preview on the left. As a context listener, modifierChanged handles two cases. A
 * new symbol name re-applies the enable map to the outline and fill color editors, and a new
 * shadow type rebuilds the shadow rows.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.SymbolNameParameterEditor;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class PointRendererEditor extends AbstractRendererEditor
		implements I_ModifierSetEditorListener {
	
	/**
	 * Holds the shadow rows built by createShadowPanel; each rebuild replaces its single child. It
	 * must be created before createShadowPanel first runs.
	 */
	private JPanel shadowPanel;
	
	 /**
     * Construction de l'editeur.
     * @param context Contexte de l'editeur
     * @param configuration Configuration de l'editeur
     * @param modifierSet ModifierSet editable contenu dans un modele donne
     */
	public PointRendererEditor(EditorContext context,
    		EditorConfiguration configuration,
            ModifierSet modifierSet)
    {
    	super(context,configuration,modifierSet);
        
    	createComponents();
    	this.context.addListener(this);
    }
    
    @Override
	public final void close() {
    	// Removing the listener first means neither shadow rebuilds nor color updates reach this
    	// editor while the base class closes its previews and parameter editors.
    	this.context.removeListener(this);
    	super.close();
	}
    
    /**
     * Builds the shadow editors matching the current shadow type and shows them
     * in the shadow panel.
     */
	private void createShadowPanel() {
    	
    	// The full name is the configuration prefix plus "Shadow.Type". With the "Symbol." prefix
    	// that the factory gives point geometry, this becomes "Symbol.Shadow.Type".
    	String shadowType = configuration.getParameterPrefix()+"Shadow.Type";
    	ParameterDescription pd = configuration.getParameterManager().find(shadowType);
    	
    	// The current type is read as the default value of that ModifierSet entry for the
    	// parameter description. It must be a non-null Integer, since the comparisons below unbox
    	// it.
    	Integer i = (Integer)modifierSet.find(shadowType,null).getDefaultPValue(pd);
    	
    	// Type 0 shows the visibility, style, direction, distance, color, transparency and blur
    	// rows. Type 1 swaps direction and distance for light angle and length. Any other value
    	// leaves the rows already shown unchanged.
    	if (i==0) {
    		
        	String configurationPrefix = configuration.getParameterPrefix();
    		
    		// With two columns, each label added goes in the first column and the editor component
    		// added after it sits beside it on the same row.
    		JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
    		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    		String prefix = configurationPrefix+"Shadow.";
    		
    		// Each row overwrites this.label, so after a rebuild the label field holds the last
    		// label created, which is the one setEditingEnabled enables or greys.
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.visibility","Visibility")+" : ");
    		panel.add(this.label);
    		// getEditor throws when no editor handles a name, so every shadow parameter named here
    		// must exist in the configuration's parameter set.
    		panel.add(this.getEditor(prefix+"Visibility").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.style","Style")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Type").getEditorComponent());
        	
        	this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.direction","Direction")+" : ");
        	panel.add(this.label);
        	panel.add(this.getEditor(prefix+"Direction").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.distance","Distance")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Distance").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.color","Color")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Color").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.transparency","Transparency")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Transparency").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.blur","Blur")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"BlurIterations").getEditorComponent());
    		// Swaps this table into shadowPanel, replacing the rows of the previous type.
    		showShadowPanel(panel);
    		
    	} else if (i==1) {
    		
        	String configurationPrefix = configuration.getParameterPrefix();
    		
    		JPanel panel = OrbitComponents.createPanel(new TableLayout(2));
    		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    		String prefix = configurationPrefix+"Shadow.";
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.visibility","Visibility")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Visibility").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.style","Style")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Type").getEditorComponent());
        	
        	this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.light_angle","Light Angle")+" : ");
        	panel.add(this.label);
        	// Light angle and length take the places that direction and distance hold in type 0;
        	// the other rows are the same.
        	panel.add(this.getEditor(prefix+"LightAngle").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.length","Length")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Length").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.color","Color")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Color").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.transparency","Transparency")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"Transparency").getEditorComponent());
    		
    		this.label = OrbitComponents.createLabel(
        			Settings.getLanguage("uif.legendeditor.label.blur","Blur")+" : ");
    		panel.add(this.label);
    		panel.add(this.getEditor(prefix+"BlurIterations").getEditorComponent());
    		showShadowPanel(panel);
    		
    	}
    }
    
    private void showShadowPanel(JPanel panel) {
    	// The old child is removed and the new one added between invalidate and validate, so Swing
    	// lays the container out again with the new rows.
    	shadowPanel.invalidate();
    	shadowPanel.removeAll();
    	shadowPanel.add(panel,BorderLayout.CENTER);
    	shadowPanel.validate();
    }

    /**
     * Creates all editor components. All editors are contained into one big panel.
     */
    protected final void createComponents() {
     
    	 // The parameter editors must exist before any getEditor call below, and calling this a
    	 // second time throws.
    	 createAllEditors();
    
    	 I_ModifierSetEditor editor = getEditor(
    			 configuration.getParameterPrefix()+"Transparency");
    	 Dimension d = editor.getEditorComponent().getPreferredSize();
    	 // Forces the toolbar transparency editor to 100 pixels wide and keeps the height it
    	 // reports.
    	 editor.getEditorComponent().setPreferredSize(new Dimension(100,d.height));
    	 
    	 // TOOL BAR
    	 
    	 JPanel toolbarPanel = OrbitComponents.createPanel(new HorizontalLayout());
    	 toolbarPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         // Visibility
         JLabel label = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Visibility","Visibility"));
         toolbarPanel.add(label,HorizontalLayout.place(0,0.5f));

         // Passing the label makes getEditor call setLabel on the parameter editor, which ties the
         // label to that editor.
         toolbarPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Visibility",label).getEditorComponent(),
         		HorizontalLayout.place(2,0.5f));
         
         // Symbol Library
         JLabel symbolLibraryLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Library","Library"));
         toolbarPanel.add(symbolLibraryLabel,HorizontalLayout.place(10,0.5f));

         toolbarPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Library",symbolLibraryLabel).getEditorComponent(),
         		HorizontalLayout.place(2,0.5f));
         
         // Symbol Transparency
         JLabel symbolTransparencyLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Transparency","Transparency"));
         toolbarPanel.add(symbolTransparencyLabel,HorizontalLayout.place(10,0.5f));

         toolbarPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Transparency",symbolTransparencyLabel).getEditorComponent(),
         		HorizontalLayout.place(2,0.5f));

         // TABS
         
         JPanel symbolPanel = OrbitComponents.createPanel(new TableLayout(2));
         symbolPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
         
         // Symbol Style
         JLabel symbolStyleLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Name","Symbol"));
         symbolPanel.add(symbolStyleLabel);
         symbolPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Name",symbolStyleLabel).getEditorComponent());

         // Symbol Size
         JLabel symbolSizeLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Size","Size"));
         symbolPanel.add(symbolSizeLabel);
         symbolPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Size",symbolSizeLabel).getEditorComponent());

         JPanel sizePanel = OrbitComponents.createPanel(new HorizontalLayout(5,0.5f));
         // The pixel resolution editor gets the size label too, so both size editors are linked to
         // the same label.
         sizePanel.add(getEditor(
         		configuration.getParameterPrefix()+"PixelResolution",symbolSizeLabel).getEditorComponent());
         sizePanel.add(OrbitComponents.createLabel("Draw icons 1:1"));
         
         // An empty label fills the first column so the pixel resolution row sits under the size
         // editor in the second column.
         symbolPanel.add(OrbitComponents.createLabel(""));
         symbolPanel.add(sizePanel);
         
         // Symbol Orientation
         JLabel symbolOrientationLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.Orientation","Orientation"));
         symbolPanel.add(symbolOrientationLabel);
         symbolPanel.add(getEditor(
         		configuration.getParameterPrefix()+"Orientation",symbolOrientationLabel).getEditorComponent());
         
         // Symbol Outline Color
         JLabel symbolOutlineColorLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.OutlineColor","OutlineColor"));
         symbolPanel.add(symbolOutlineColorLabel);
         symbolPanel.add(getEditor(
        		 configuration.getParameterPrefix()+"OutlineColor",
        		 symbolOutlineColorLabel).getEditorComponent());

         // Symbol Fill Color
         JLabel symbolFillColorLabel = OrbitComponents.createLabel(
         		Settings.getLanguage("uif.legendeditor.symbolstyle.FillColor","FillColor"));
         symbolPanel.add(symbolFillColorLabel);
         symbolPanel.add(getEditor(
        		 configuration.getParameterPrefix()+"FillColor",
        		 symbolFillColorLabel).getEditorComponent());
         
         JScrollPane symbolPane = OrbitComponents.createScrollPane(symbolPanel);
         symbolPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         
        this.context.addListener(this);
        
    	 // Shadow
         shadowPanel = OrbitComponents.createPanel(new BorderLayout());
         
         JComponent shadowTab = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
         shadowTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
         
         shadowTab.add(shadowPanel);
         // Fills the shadow tab with the rows for the shadow type currently stored in the
         // ModifierSet.
         createShadowPanel();
         
         // TABS
         
         // panel
         OTabPanel tabPane = OrbitComponents.createTabPanel();
         tabPane.addTab(Settings.getLanguage(
        		"uif.legendeditor.symbolstyle.tab.symbol","Symbol"), symbolPane);
         tabPane.addTab(
        		Settings.getLanguage("uif.legendeditor.symbolstyle.tab.symbolshadow","Shadow"),
        		shadowTab);
         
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
    	// Each call creates a new preview and adds it to previewList, so close() can close every
    	// preview made.
    	RendererEditorPreview preview = new RendererEditorPreview(1,this,
    			configuration.getParameterManager());
    	previewList.add(preview);
        return preview;
    }
    
    @Override
    public final I_ModifierSetEditor copy() {
    	// The copy shares the context, configuration and ModifierSet but builds its own editors,
    	// layout and shadow panel.
    	return new PointRendererEditor(context,configuration,modifierSet);
    }
    

	@Override
	public final void modifierChanged(I_ModifierSetEditor editor, String modifierName) {
		
    	// Parameter names are the configuration prefix plus a suffix, for example "Symbol.Name"
    	// when the prefix is "Symbol.".
    	String symbolPrefix = configuration.getParameterPrefix();
		
		// if the symbol has changed, refresh the enabled state of the
		// color parameters from the enable map
		if (modifierName.equalsIgnoreCase(symbolPrefix+"Name")) {
			
			// update gray
			PointRendererEditor self = this;
			
			// The cast requires that the editor for the Name parameter be a
			// SymbolNameParameterEditor, otherwise a ClassCastException is thrown.
			SymbolNameParameterEditor symbolEditor = 
					(SymbolNameParameterEditor)self.getEditor(symbolPrefix+"Name");

			Map<String,Boolean> ent = self.configuration.getEnableMap();
			
			Symbol symbol = symbolEditor.getSelectedSymbol();
        	if (symbol!=null && !symbol.getType().equals("VECTOR")) {
        		symbol.getType().equals("TEXT");
        	}
			
			// Both color editors take their enabled state from the configuration's enable map,
			// looked up by the full parameter name.
			String parameterName = symbolPrefix+"OutlineColor";
            I_ModifierSetEditor parameterEditor = self.getEditor(parameterName);
            if(parameterEditor != null){
            	parameterEditor.setEditingEnabled(EditorUtil.isEnabled(ent,parameterName,true));
            }
            parameterName = symbolPrefix+"FillColor";
            parameterEditor = self.getEditor(parameterName);
            if(parameterEditor != null){
                parameterEditor.setEditingEnabled(EditorUtil.isEnabled(ent,parameterName,true));
            }
		}
		
		// update the shadow component
		if (modifierName.equals(symbolPrefix+"Shadow.Type")) {
			// Rebuilds the shadow rows from the ModifierSet. This name match is case-sensitive,
			// while the symbol-name check above ignores case.
			createShadowPanel();
		}
		
	}

}
