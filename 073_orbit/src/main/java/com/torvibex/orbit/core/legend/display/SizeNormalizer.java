/*
 * Builds a new modifier set for drawing a legend item from the given modifiers, looking each one
 * up in the parameter manager. Single-valued size modifiers are replaced by scaled system-unit
 * sizes built from LegendDisplayItem.PIXEL_SIZE. Single-valued double modifiers with a unit other
 * than SYSTEM are converted to SYSTEM. Other single-valued modifiers pass through as they are.
 */
package com.torvibex.orbit.core.legend.display;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * SizeNormalizer is used to normalize the size of the item in a legend
 *
 */
public final class SizeNormalizer
{

    /**
     * Not constructible
     */
    private SizeNormalizer()
    {
    }

    /**
     * Normalize a modifier set with specified parameter manager
     *
     * @param pm the parameter manager
     * @param modifierSet the modifier set to normalize
     * @return the normalized modifier set
     */
    public static ModifierSet normalize(ParameterManager pm, ModifierSet modifierSet)
    {
        // The input set is never changed; kept or replacement modifiers are collected here in
        // input order.
        ModifierSet resultSet = new ModifierSet();

        for (int i=0; i<modifierSet.size(); i++)
        {
            Modifier m = modifierSet.get(i);
            ParameterDescription pd = pm.find(m.getParameterName());

            // Modifiers whose parameter is unknown to the manager, or whose parameter takes
            // multiple values, are dropped from the result.
            if (pd != null)
            {
                if (!pd.hasMultipleValues())
                {
                    if (pd.getContentType().isInstanceOf(ParameterContentType.SIZE))
                    {
                        // The default value is cast to Double, so a size parameter with any other
                        // default type throws ClassCastException.
                        double sz = Modifier.toStandardUnit(
                                ((Double) m.getDefaultPValue(pd)).doubleValue(),
                                m.getValueUnit()
                        );
                        Modifier r;

                        // A zero size stays zero rather than becoming a one-pixel item.
                        if (sz == 0)
                        {
                            r = Modifier.createTyped(
                                    pd, 0.0, "SCALED", "SYSTEM"
                            );
                        }
                        else
                        {
                            // A scaled nonzero size is replaced by 1.0 whatever its value, so it
                            // becomes exactly one PIXEL_SIZE (0.0833…). An unscaled size keeps its
                            // standard-unit magnitude times this factor.
                            double isz = m.isUnscaled() ? sz * 2834.645669291339 : 1.0;

                            r = Modifier.createTyped(
                                    pd, new Double(isz * LegendDisplayItem.PIXEL_SIZE), "SCALED", "SYSTEM"
                            );
                        }

                        resultSet.add(r);
                    }
                    else if (pd.getContentType().isInstanceOf(ParameterContentType.DOUBLE))
                    {
                        Modifier r;

                        // Modifiers with no unit or already in SYSTEM are reused as they are.
                        if (m.getValueUnit() == null)
                        {
                            r = m; // Assume it is scalar. So no unit change needed.
                        }
                        else if (m.getValueUnit().equalsIgnoreCase("SYSTEM"))
                        {
                            r = m; // The unit is the system unit. Nothing to do.
                        }
                        else
                        {
                            double val = Modifier.toStandardUnit(
                                    ((Double) m.getDefaultPValue(pd)).doubleValue(),
                                    m.getValueUnit()
                            );
                            // Only the unit changes here; the original value type is kept.
                            r = Modifier.createTyped(
                                    pd, Double.valueOf(val), m.getValueType(), "SYSTEM"
                            );
                        }

                        resultSet.add(r);
                    }
                    else
                    {
                        resultSet.add(m);
                    }
                }
            }
        }

        return resultSet;
    }
}
