/*
 * Builds a one-setup legend for buffer shapes: a gray outline 0.5 wide in MM and a gray fill.
 * createLegend makes a path renderer, gathers modifiers tied to that renderer's parameter manager,
 * and pairs both under the caller's id in a new legend.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;

import java.awt.Color;

/**
 * Creation of a new legend for the buffers.
 *
 */
class LegendFactory {
   
    final static private Color outlineColor = Color.gray;
    final static private Color fillColor = Color.gray;
    
    
    static Legend createLegend(long legendId){

	     PathRenderer renderer = new PathRenderer();

	     // Every modifier below is created against this manager, so the set belongs to this
	     // renderer instance only.
	     ParameterManager pmanager = renderer.getParameterManager();

	     ModifierSet set = new ModifierSet();
	     
	     // add outline stuff
	     set.add(Modifier.createIntModifier(pmanager, "Outline.Visibility", 1));

	     set.add(Modifier.createColorModifier(pmanager, "Outline.Color", outlineColor));

             set.add(Modifier.createDoubleModifier(pmanager, "Outline.Width", "UNSCALED", "MM", 0.5));
	     
	     // add fill stuff
	     set.add(Modifier.createIntModifier(pmanager, "Fill.Visibility", 1));

	     set.add(Modifier.createColorModifier(pmanager, "Fill.Color", fillColor));	     

	     set.add(Modifier.createDoubleModifier(pmanager, "Fill.Transparency", "ABSOLUTE", null, 0.1));

	     Legend legend = Legend.create();
	     // Each call returns a fresh legend holding exactly one setup keyed by legendId.
	     legend.add(new LegendSetup(legendId, renderer, set));
	     return legend;
	   
	
   }	
}
