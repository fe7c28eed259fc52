/*
 * Maps a renderer editor name to an editor instance. From a model definition's spatial object type
 * and geometry, it also picks the editor name and the parameter prefix to use. getEditorName and
 * getEditorParameterPrefix branch the same way, so for a given definition they agree. An unknown
 * name passed to createEditor logs a warning and returns null instead of throwing.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;

/**
 * Factory for the RendererEditor 
 */
public final class RendererEditorFactory {
	/**
	 * These five names are the only ones hasEditor and createEditor accept, and the match is exact
	 * and case-sensitive.
	 */
	public final static String POINT_RENDERER = "PointRenderer";
	public final static String LINE_RENDERER = "LineRenderer";
	public final static String AREA_RENDERER = "AreaRenderer";
	public final static String IMAGE_RENDERER = "ImageRenderer";
	public final static String TEXT_RENDERER = "TextRenderer";
	
    /**
     * The renderer argument is never read, so the answer depends on the name alone; a null name
     * throws a NullPointerException.
     */
    public static boolean hasEditor(Renderer renderer,String editorName) {
    	if (editorName.equals(AREA_RENDERER) || editorName.equals(LINE_RENDERER) ||
    			editorName.equals(POINT_RENDERER) || editorName.equals(IMAGE_RENDERER) ||
    			editorName.equals(TEXT_RENDERER)) {
    		return true;
    	}
    	return false;
    }
    
    public static I_ModifierSetEditor createEditor(String editorName,EditorContext context,
    		EditorConfiguration configuration,ModifierSet ms) {
    	if (editorName.equals(AREA_RENDERER)) {
            // Area and line names both create a PathRendererEditor and differ only in the first
            // constructor argument.
            return new PathRendererEditor(1,context, configuration,ms);
        } else if (editorName.equals(LINE_RENDERER)) {
            return new PathRendererEditor(2,context, configuration,ms);
        } else if (editorName.equals(POINT_RENDERER)) {
            return new PointRendererEditor(context, configuration,ms);
        } else if (editorName.equals(IMAGE_RENDERER)) {
            return new ImageRendererEditor(context, configuration,ms);
        } else if (editorName.equals(TEXT_RENDERER)) {
        	return new TextRendererEditor(context, configuration,ms);
        }
    	else {
    		// Callers must check for null, since unknown names only produce a warning.
    		Message.printWarning("RendererEditorFactory","No editor for '"+editorName+"'");
    		return null;
    	}
    }
    
    /**
     * Return the default renderer editor name for the given model definition.
     * @param md the model definition
     * @return the renderer editor name
     */
    public static String getEditorName(ModelDefinition md) {
    	int geometry = md.getSpatialGeometry();
    	int soType = md.getSpatialObjectType();
    	  
    	// The spatial object type is tested first, so a value of 3 selects the image editor
    	// whatever the geometry. Otherwise geometry 2, 1 and 0 select the area, line and point
    	// editors.
    	if (soType==3) {
        	return IMAGE_RENDERER;
        } else if (geometry==2) {
            return AREA_RENDERER;
        } else if (geometry==1) {
            return LINE_RENDERER;
        } else if (geometry == 0) {
            return  POINT_RENDERER;
        } else {
            // Any other geometry value throws, with the definition in the message.
            throw new RuntimeException("RendererEditorFactory : Spatial geometry not supported : " + md);
        }
    }
    
    /**
     * Returns the parameter name prefix used by the renderer editor given the
     * specified model def.
     * 
     * @param md the model definition
     * @return the parameter name prefix
     */
    public static String getEditorParameterPrefix(ModelDefinition md) {
    	
    	int geometry = md.getSpatialGeometry();
    	int soType = md.getSpatialObjectType();
    	  
    	// Only the point branch has a non-empty prefix, "Symbol.", so point parameters are named
    	// like "Symbol.Size" while image, area and line parameters have no prefix.
    	if (soType==3) {
        	return "";
        } else if (geometry==2) {
            return "";
        } else if (geometry==1) {
            return "";
        } else if (geometry == 0) {
            return  "Symbol.";
        } else {
            throw new RuntimeException("RendererEditorFactory : " +
            		"Spatial geometry not supported : " + md);
        }
    }
}
