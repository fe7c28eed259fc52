/*
 * Turns a LegendModel into a LegendDisplay of labelled items for a given renderer. create walks
 * the attribute nodes and skips any whose set or attribute is absent from the model definition. It
 * then emits one item per classification mapping, or one per label of a shown direct use. For each
 * item, buildParameterList starts from the base modifier set's copyDefaults result, overlays that
 * item's parameter values, and passes the normalized modifiers to LegendDisplayFactory.
 */
package com.torvibex.orbit.core.legend.model;

import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.legend.display.LegendDisplayFactory;
import com.torvibex.orbit.core.legend.display.LegendDisplayItem;
import com.torvibex.orbit.core.legend.display.ParameterValueList;
import com.torvibex.orbit.core.legend.display.SizeNormalizer;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;

public final class LegendModelDisplayFactory {

	/**
	 * Builds the parameter values for one legend item from the copied defaults plus the given
	 * overrides, normalized by SizeNormalizer before conversion. A null list adds no overrides, so
	 * the item shows the defaults alone.
	 */
	private static ParameterValueList buildParameterList(
			MappingParameterValueList mpvl, Renderer renderer,
			ModifierSet baseModifierSet) {
		String parameterName;
		Modifier mod;
		Object defaultValue;
		ParameterDescription pd;

		// create a 'copy' of the default modifier set
		ModifierSet modifierSet = baseModifierSet.copyDefaults();

		// add all the parameter values as modifiers to the modifier set
		int pcount = (mpvl == null) ? 0 : mpvl.size();
		MappingParameterValue pv;
		for (int i = 0; i < pcount; ++i) {
			pv = mpvl.get(i);
			parameterName = pv.getName();
			defaultValue = pv.getValue();
			// A parameter the renderer does not know is skipped; a known one either updates the
			// default of a modifier already in the copy or adds a new modifier seeded with the
			// given value.
			if ((pd = renderer.getParameterManager().find(parameterName)) != null) {
				if ((mod = modifierSet.find(parameterName, null)) == null) {
					// the modifier is not in the set yet, so add it
					mod = Modifier.create(pd, defaultValue);
					modifierSet.add(mod);
				} else {
					// just update the default parameter value...
					mod.setDefaultValue(pd, defaultValue);
				}
			}
		}

		// finally, build the parameter list based on the modifiers
		return LegendDisplayFactory.createParameterList(renderer,
				SizeNormalizer.normalize(renderer.getParameterManager(),
						modifierSet));
	}

	/**
	 * Returns null rather than an empty display when no item was produced, for example when every
	 * node is NotUsed, is a hidden DirectUse or names an attribute the definition lacks, so
	 * callers have to handle null.
	 */
	public static LegendDisplay create(LegendModel model,
			ModelDefinition modelDefinition, Renderer renderer,
			ModifierSet baseModifierSet) {
		AttributeNode an;
		AttributeSetDefinition asd;
		AttributeDefinition ad;
		LegendDisplay display = new LegendDisplay();
		for (int anit = 0; anit < model.getAttributeCount(); ++anit) {
			an = model.getAttribute(anit);

			if ((asd = modelDefinition.findAttributeSet(an
					.getAttributeSetName())) != null) {
				if ((ad = asd.find(an.getAttributeName())) != null) {
					AttributeUse attributeUse;
					if ((attributeUse = an.getAttributeUse()) instanceof ClassificationUse) {
						ClassificationUse classificationUse = (ClassificationUse) attributeUse;
						for (int mit = 0; mit < classificationUse
								.getMappingCount(); ++mit) {
							ClassificationUseMapping mapping;
							String mappingLabel;
							ParameterValueList minParams;
							ParameterValueList maxParams;

							mapping = classificationUse.getMapping(mit);
							mappingLabel = mapping.getLabel();

							minParams = buildParameterList(mapping
									.getMinParameters(), renderer,
									baseModifierSet);

							// Max parameters are built only when the classification has parameter
							// ranges; otherwise the item carries a null max list.
							maxParams = null;
							if (classificationUse.hasParameterRanges()) {
								maxParams = buildParameterList(mapping
										.getMaxParameters(), renderer,
										baseModifierSet);
							}

							display.add(new LegendDisplayItem(null,
									mappingLabel, minParams, maxParams));
						}
					} else if (attributeUse instanceof DirectUse) {
						DirectUse directUse = (DirectUse) attributeUse;

						// A direct use whose shown flag is off adds nothing. Each label becomes a
						// one-entry parameter list that pairs the use's parameter name with that
						// label's value, so a use with three labels yields three items.
						if (directUse.isShownInLegendDisplay()) {
							for (int directit = 0; directit < directUse
									.getLabelCount(); ++directit) {
								DirectUseLabel duLabel;
								String duLabelLabel;
								MappingParameterValueList mpvl;
								ParameterValueList pvl;

								duLabel = directUse.getLabel(directit);
								duLabelLabel = duLabel.getLabel();

								mpvl = new MappingParameterValueList();
								mpvl
										.add(new MappingParameterValue(directUse
												.getParameterName(), duLabel
												.getValue()));

								pvl = buildParameterList(mpvl, renderer,
										baseModifierSet);

								display.add(new LegendDisplayItem(null,
										duLabelLabel, pvl, null));
							}
						}
					}
				}
			}
		}

		if (display.size() == 0) {
			return null;
		}
		return display;
	}

	private LegendModelDisplayFactory() {
	}

}
