package com.torvibex.orbit.core.legend.display;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.legend.model.LegendModelDisplayFactory;
import com.torvibex.orbit.core.legend.model.LegendModelFactory;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.LayoutRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;

/**
 * LegendDisplayFactory is the factory that creates the legend display
 * with the legend model if available.
 * If not : creates a default legend display
 *
 */
public final class LegendDisplayFactory
{
    /**
     * Not callable
     */
    private LegendDisplayFactory()
    {
    }


    /**
     * Create the parameter value list with the specified renderer and modifier set
     *
     * @param renderer the renderer
     * @param modifierSet the modifier set
     * @return a parameter value list
     */
    public static ParameterValueList createParameterList(Renderer renderer, ModifierSet modifierSet)
    {
        // Entries follow the order of the modifier set. A modifier whose parameter the renderer
        // does not know is skipped, so the list can be shorter than the set.
        ParameterValueList list = new ParameterValueList();

        for (int i=0; i<modifierSet.size(); i++)
        {
            Modifier m = modifierSet.get(i);

            String name = m.getParameterName();
            ParameterDescription pd = renderer.getParameterManager().find(name);

            if (pd != null)
            {
                Object val = m.getDefaultPValue(pd);
                String strVal = pd.valueToString(val);

                list.add(new ParameterValue(name, strVal));
            }
        }

        return list;
    }

    /**
     * Create the legend display with the specified model definition, renderer and modifier set
     *
     * @param modelDefinition the model definition
     * @param renderer the renderer
     * @param modifierSet the modifier set
     * @return a legend display
     */
    public static LegendDisplay create(ModelDefinition modelDefinition, Renderer renderer, ModifierSet modifierSet)
    {
        LegendModel model;

        // A model is attempted only when a definition is given. If the model or its display comes
        // back null, the default display below is built instead.
        if (modelDefinition != null &&
            (model  = LegendModelFactory.createModel(modelDefinition, renderer, modifierSet)) != null)
        {
            LegendDisplay display = LegendModelDisplayFactory.create(model, modelDefinition, renderer, modifierSet);

            if (display != null)
            {
                return display;
            }
        }

        // Only the default path normalizes sizes. The parameter is reassigned so the list below is
        // built from the normalized set, while the caller's set object is left as it was.
        modifierSet = SizeNormalizer.normalize(renderer.getParameterManager(), modifierSet);

        LegendDisplay display = new LegendDisplay();
        ParameterValueList list = createParameterList(renderer, modifierSet);

        // The default display holds a single item with no type, no label and no extent list.
        display.add(new LegendDisplayItem(null, null, list, null));

        return display;
    }

    /**
     * Creates the legend display of the specified legend setup, including the
     * displays of its layout renderers.
     * If the setup already has a legend display, nothing is done
     *
     * @param modelDefinition the model definition
     * @param st the legend setup
     */
    public static void checkDisplay(ModelDefinition modelDefinition, LegendSetup st)
    {
        // An existing display is kept as is and nothing is recomputed, so a stale display must be
        // cleared by the caller first.
        if (st.getLegendDisplay() != null)
        {
            return;
        }

        LegendDisplay display = create(modelDefinition, st.getRenderer(), st.getModifierSet());

        for (int j=0; j<st.getLayoutSetupCount(); j++)
        {
            LayoutSetup lst = st.getLayoutSetup(j);
            Renderer lr = lst.getRenderer();

            // Layout setups whose renderer is not a LayoutRenderer add nothing. Items from layouts
            // are appended after the main items, in layout order.
            if (lr instanceof LayoutRenderer)
            {
                ModifierSet mSet    = lst.getModifierSet();
                LegendDisplay ldis  = ((LayoutRenderer)lr).createLegendDisplay(modelDefinition, mSet);

                if (ldis != null)
                {
                    for (int k=0; k<ldis.size(); k++)
                    {
                        // Items are shared with the layout display, not copied.
                        display.add(ldis.get(k));
                    }
                }
            }
        }

        st.setLegendDisplay(display);
    }

}
