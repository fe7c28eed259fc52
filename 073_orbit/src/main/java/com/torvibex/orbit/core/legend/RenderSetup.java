package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;

/**
 * Abstract render setup.
 */
public interface RenderSetup {

    //Get the renderer.
    /**
     * The renderer associated with this setup.
     * @return The setup renderer.
     */
    public Renderer getRenderer();
    /**
     * Set the renderer associated with this setup.
     * @param r Renderer to associate.
     */
    public void setRenderer(Renderer r);

    //Modifier set access.
    /**
     * The renderer modifier set.
     * @return The associated modifier set.
     */
    public ModifierSet getModifierSet();
    /**
     * Set the modifier set associated with this setup.
     * @param ms Modifier set to associate.
     */
    public void setModifierSet(ModifierSet ms);
}
