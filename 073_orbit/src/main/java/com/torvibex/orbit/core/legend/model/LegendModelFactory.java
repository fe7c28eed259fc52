/*
 * Converts between a renderer's modifier set and a LegendModel, in both directions. createModel
 * visits every attribute of every attribute set, then the model's meta attribute set, and gathers
 * the modifiers whose single-selection attribute query points at that attribute. It classifies
 * each group as NotUsed, a DirectUse or a ClassificationUse. applyModel goes the other way: it
 * strips attribute queries, value ranges and value labels from every modifier, rebuilds value
 * ranges from classification nodes, then applies direct-use labels, adding default modifiers for
 * parameters the set lacks.
 */
package com.torvibex.orbit.core.legend.model;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueLabel;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class LegendModelFactory {

	/**
	 * Picks the use from the modifiers bound to one attribute. No modifiers gives NotUsed, and one
	 * modifier with no value ranges gives a DirectUse. Otherwise the modifiers must agree on range
	 * count and on the attributes of each range, and the result is a ClassificationUse. Returns
	 * null after a warning when they disagree, or when several modifiers have no ranges.
	 */
	private static AttributeUse createAttributeUse(
			AttributeSetDefinition attributeSetDef,
			AttributeDefinition attributeDef, Renderer renderer,
			Modifier[] modifiers) {
		AttributeUse use;

		// If no modifiers then the attribute is not used at all
		if (modifiers.length == 0) {
			use = new NotUsed();
		}

		else {

			ParameterManager pm = renderer.getParameterManager();
			Modifier firstMod;

			// Check that the modifiers all have the same value range count
			int vrCount = modifiers[0].getValueRangeCount();
			// Every modifier must have as many value ranges as the first, so counts of 3 and 3
			// pass while 3 and 2 fail, because mapping i later reads range i from each modifier.
			for (int i = 1; i < modifiers.length; ++i) {
				if (modifiers[i].getValueRangeCount() != vrCount) {
					Message
							.printWarning("LegendModelFactory",
									"Attribute '"
											+ attributeSetDef.getName()
											+ ":"
											+ attributeDef.getName()
											+ "' has different value range counts for parameters: '"
											+ modifiers[0].getParameterName()
											+ "' has " + vrCount + ", '"
											+ modifiers[i].getParameterName()
											+ "' has "
											+ modifiers[i]
													.getValueRangeCount());
					return null;
				}
			}

			// Are we dealing with a direct use
			if (modifiers.length == 1 && vrCount == 0) {
				Modifier m;
				String pname;
				ParameterDescription pd;
				DirectUseLabel dlabels[];
				ValueLabel vl;

				m = modifiers[0];
				pname = m.getParameterName();
				pd = pm.get(pname);

				dlabels = new DirectUseLabel[m.getValueLabelCount()];
				for (int i = 0; i < dlabels.length; ++i) {
					vl = m.getValueLabel(i);
					dlabels[i] = new DirectUseLabel(vl.getValue(pd), vl
							.getLabel());
				}

				// A direct use is shown in the legend only when its modifier had at least one
				// value label.
				boolean shown = (dlabels.length > 0) ? true : false;

				return new DirectUse(pname, shown, dlabels);
			} else {
				// Reaching this point with vrCount 0 means two or more modifiers map the attribute
				// directly, which a single DirectUse cannot hold.
				if (vrCount == 0) {
					Message.printWarning("LegendModelFactory", "Attribute '"
							+ attributeSetDef.getName() + ":"
							+ attributeDef.getName()
							+ "' has a direct mapping for multiple parameters");
					return null;
				}
			}

			// Make sure the attributes and values of all the modifiers match
			firstMod = modifiers[0];
			for (int i = 1; i < modifiers.length; ++i) {
				Modifier mi = modifiers[i];
				for (int j = 0; j < vrCount; ++j) {
					ValueRange vr0 = firstMod.getValueRange(j);
					ValueRange vri = mi.getValueRange(j);
					if (!vr0.sameAttributes(vri)) {
						Message
								.printWarning("LegendModelFactory",
										"Attribute '"
												+ attributeSetDef.getName()
												+ ":"
												+ attributeDef.getName()
												+ "' has different value range "
												+ j + " for parameters: '"
												+ firstMod.getParameterName()
												+ "' and '"
												+ mi.getParameterName() + "'");
						return null;
					}
				}
			}

			// Compute max attribute and max parameter
			boolean hasAttributeRanges = false;
			boolean hasParameterRanges = false;
			// Attribute ranges exist if any range of the first modifier has a max attribute;
			// parameter ranges exist if any modifier's range has a max parameter.
			for (int i = 0; i < vrCount; ++i) {
				ValueRange vri;

				vri = firstMod.getValueRange(i);
				if (vri.hasMaxAttribute()) {
					hasAttributeRanges = true;
				}

				for (int j = 0; j < modifiers.length; ++j) {
					vri = modifiers[j].getValueRange(i);
					if (vri.hasMaxParameter()) {
						hasParameterRanges = true;
					}
				}
			}
			// Parameter ranges are kept only together with attribute ranges, so a single-value
			// classification never stores max parameters.
			if (!hasAttributeRanges) {
				hasParameterRanges = false;
			}

			// Create parameter names for model
			String[] parameterNames = new String[modifiers.length];
			for (int i = 0; i < modifiers.length; ++i) {
				parameterNames[i] = modifiers[i].getParameterName();
			}

			// Create model
			ClassificationUse model = new ClassificationUse(
					hasAttributeRanges, hasParameterRanges, null, parameterNames);

			// Add mappings
			for (int i = 0; i < vrCount; ++i) {
				// Get label
				String label = firstMod.getValueRange(i).getLabel();

				// Get attributes
				Object minAttribute = firstMod.getValueRange(i).getMinAttribute(
						attributeDef);
				Object maxAttribute;
				// maxAttribute stays null unless attribute ranges exist, and
				// ClassificationUseMapping.contains then treats the mapping as a single value.
				if (hasAttributeRanges) {
					maxAttribute = firstMod.getValueRange(i).getMaxAttribute(
							attributeDef);
				} else {
					maxAttribute = null;
				}

				// Get min/max parameter lists
				MappingParameterValueList minParam = new MappingParameterValueList();
				MappingParameterValueList maxParam = new MappingParameterValueList();
				Modifier mi;
				ValueRange vrij;
				ParameterDescription pd;
				Object minParameter, maxParameter;
				for (int j = 0; j < modifiers.length; ++j) {
					mi = modifiers[j];
					String pname = mi.getParameterName();
					// A parameter unknown to the parameter manager gets no entry, so a mapping's
					// lists can hold fewer values than parameterNames has names. The min and max
					// lists always grow together in the same order, with null max values when
					// there are no parameter ranges.
					if ((pd = pm.find(pname)) == null) {
						continue;
					}
					vrij = mi.getValueRange(i);
					minParameter = vrij.getMinParameter(pd);
					if (hasParameterRanges) {
						maxParameter = vrij.getMaxParameter(pd);
					} else {
						maxParameter = null;
					}
					minParam.add(new MappingParameterValue(pname, minParameter));
					maxParam.add(new MappingParameterValue(pname, maxParameter));
				}

				// Add mapping to model
				ClassificationUseMapping mapping = new ClassificationUseMapping(
						minAttribute, maxAttribute, minParam, maxParam, label);
				model.addMapping(mapping);
			}
			use = model;
		}

		return use;
	}

	/**
	 * Adds one node per attribute, in array order, and an attribute that no modifier selects still
	 * gets a NotUsed node. If a modifier's query has other than one selection, or
	 * createAttributeUse returns null, the method returns at once, so the remaining attributes of
	 * this array get no nodes.
	 */
	private static void addAttributeNodes(ArrayList<AttributeNode> nodes,
			AttributeSetDefinition attributeSetDef,
			AttributeDefinition[] attributeDefs, Renderer renderer,
			ModifierSet modifierSet) {
		for (int i = 0; i < attributeDefs.length; ++i) {
			AttributeDefinition attributeDef = attributeDefs[i];
			String attributeSetName = attributeSetDef.getName();
			String attributeName = attributeDef.getName();

			// Find the modifiers whose single attribute query selects this
			// attribute
			ArrayList<Modifier> found = new ArrayList<Modifier>();
			ParameterManager pm = renderer.getParameterManager();
			for (int j = 0; j < modifierSet.size(); ++j) {
				Modifier mod = modifierSet.get(j);
				ParameterDescription pd;
				AttributeQuery query;
				// A modifier whose parameter the renderer does not know, or which has no attribute
				// query, cannot point at an attribute and is ignored.
				if ((pd = pm.find(mod.getParameterName())) == null
						|| (query = mod.getAttributeQuery()) == null) {
					continue;
				}
				if (query.getSelectionCount() != 1) {
					Message.print("LegendModelFactory",
							"Attribute query for parameter '"
							+ mod.getParameterName() + "' has "
							+ query.getSelectionCount() + " selections");
					return;
				}
				// Set and attribute names are matched ignoring case, the same rule
				// LegendModel.findAttribute uses.
				if (query.getAttributeSetName().equalsIgnoreCase(attributeSetName)
						&& query.getSelection(0).getName().equalsIgnoreCase(
								attributeName)) {
					found.add(mod);
				}
			}
			Modifier modifiers[] = found.toArray(new Modifier[0]);

			// Create the attribute use
			AttributeUse attributeUse;
			if ((attributeUse = createAttributeUse(attributeSetDef,
					attributeDef, renderer, modifiers)) == null) {
				return;
			}

			// Create the attribute node
			nodes.add(new AttributeNode(attributeSetDef.getName(),
					attributeDef.getName(), attributeUse));
		}
	}

	/**
	 * Node order follows the definition: for each attribute set, its regular attributes and then
	 * its meta attributes, and finally the attributes of the model's meta attribute set.
	 */
	public static LegendModel createModel(ModelDefinition modelDef,
			Renderer renderer, ModifierSet modifierSet) {
		AttributeSetDefinition metaAttributeSet;

		ArrayList<AttributeNode> nodes = new ArrayList<AttributeNode>();
		for (int i = 0; i < modelDef.getAttributeSetCount(); ++i) {
			AttributeSetDefinition asd = modelDef.getAttributeSet(i);

			addAttributeNodes(nodes, asd, asd.list(), renderer, modifierSet);

			addAttributeNodes(nodes, asd, asd.getMetaAttributes(), renderer,
					modifierSet);
		}

		metaAttributeSet = modelDef.getMetaAttributeSet();
		addAttributeNodes(nodes, metaAttributeSet,
				metaAttributeSet.list(), renderer, modifierSet);

		return new LegendModel(nodes
				.toArray(new AttributeNode[0]));
	}

	/**
	 * Returns the modifier already in the set for this parameter, or adds a default one so that
	 * later steps have a modifier to configure. Returns null only when the renderer has no such
	 * parameter, and the set is then left unchanged.
	 */
	private static Modifier findOrCreateModifier(String parameterName,
			ModifierSet modifierSet, ParameterManager pm) {

		// Try and find the modifier
		Modifier mod;
		if ((mod = modifierSet.find(parameterName, null)) != null) {
			return mod;
		}

		// Ok, we need to create the modifier
		ParameterDescription pd;
		if ((pd = pm.find(parameterName)) == null) {
			return null;
		}
		mod = Modifier.createDefault(pd);
		modifierSet.add(mod);

		return mod;
	}

	/**
	 * Rewrites the modifier set in place so that it reflects the legend model. Clearing every
	 * attribute query, range and label first means a modifier that no node names ends up with none
	 * of them.
	 */
	public static void applyModel(LegendModel legendModel,
			ModelDefinition modelDef, Renderer renderer,
			ModifierSet modifierSet) {
		/*
		 * 1. Remove all attribute-queries and value-ranges from the modifier
		 * set.
		 */

		// Remove all attribute queries and value ranges from modifier set..
		Modifier mi;
		ParameterManager pm = renderer.getParameterManager();
		for (int i = 0; i < modifierSet.size(); ++i) {
			mi = modifierSet.get(i);
			mi.setAttributeQuery(null);
			mi.clearValueRanges();
			mi.clearValueLabels();
		}

		/*
		 * 2. Apply the display model to the model set
		 */

		// Apply each attribute to the modifier set
		AttributeNode an;
		for (int anit = 0; anit < legendModel.getAttributeCount(); ++anit) {
			an = legendModel.getAttribute(anit);

			// Get classification-use
			if (an.getAttributeUse() instanceof ClassificationUse) {
				ClassificationUse classificationUse = (ClassificationUse) an
						.getAttributeUse();

				// Make sure attribute/set exists

				// * Find attribute-set...
				AttributeSetDefinition asd;
				if ((asd = modelDef.findAttributeSet(an.getAttributeSetName())) == null) {
					Message.printWarning("LegendModelFactory",
							"Attribute-set '" + an.getAttributeSetName()
							+ "' not found in model " + modelDef);
					continue;
				}

				// * Find attribute...
				AttributeDefinition ad;
				if ((ad = asd.find(an.getAttributeName())) == null) {
					Message.printWarning("LegendModelFactory",
							"Attribute '" + an.getAttributeName()
							+ "' not found in " + asd);
					continue;
				}

				// Loop over all the parameters
				String[] parameterNames = classificationUse.getParameterNames();
				for (int jit = 0; jit < parameterNames.length; ++jit) {
					String pname;
					ParameterDescription pd;

					// * Find the modifier...
					pname = parameterNames[jit];
					// Every named parameter receives this node's attribute query and one value
					// range per mapping, added in mapping order.
					if ((mi = findOrCreateModifier(pname, modifierSet, pm)) == null) {
						continue;
					}

					// * Find parameter description...
					if ((pd = pm.find(pname)) == null) {
						continue;
					}

					// Initialize modifier to point to the correct attribute
					// set.

					mi.setAttributeQuery(AttributeQuery.create(an
							.getAttributeSetName(), an.getAttributeName()));

					// Add all the mappings to the modifier...
					for (int mapit = 0; mapit < classificationUse
							.getMappingCount(); ++mapit) {
						ClassificationUseMapping cum;
						Object minAttribute, maxAttribute;
						Object minParameter, maxParameter;
						Object defaultValue;
						String vrLabel;

						cum = classificationUse.getMapping(mapit);

						minAttribute = cum.getMinAttribute();
						// Without attribute ranges the stored max attribute is ignored, so every
						// range becomes a single-value match.
						if (!classificationUse.hasAttributeRanges()) {
							// Single value mappings
							maxAttribute = null;
						} else {
							// Possible min/max value mappings
							maxAttribute = cum.getMaxAttribute();
						}

						String modifierParameterName = mi.getParameterName();
						// The modifier's current default, read as multiple values when the
						// parameter has them, is passed to findValue with the parameter name when
						// looking up both the min and the max value.
						if (pd.hasMultipleValues()) {
							defaultValue = mi.getDefaultPValues(pd);
						} else {
							defaultValue = mi.getDefaultPValue(pd);
						}

						minParameter = cum.getMinParameters().findValue(
								modifierParameterName, defaultValue);

						if (classificationUse.hasParameterRanges()) {
							maxParameter = cum.getMaxParameters().findValue(
									modifierParameterName, defaultValue);
						} else {
							maxParameter = null;
						}

						vrLabel = cum.getLabel();

						mi
								.addValueRange(new ValueRange(0, ad,
										minAttribute, maxAttribute, pd,
										minParameter, maxParameter, vrLabel));
					}
				}
			}
		}

		/*
		 * 3. Apply the direct labels
		 */
		for (int anit = 0; anit < legendModel.getAttributeCount(); ++anit) {
			DirectUseLabel labels[];
			DirectUseLabel duLabel;
			String pname;
			ParameterDescription pd;
			AttributeNode an2;

			an2 = legendModel.getAttribute(anit);

			// Incorrect attribute use type
			if (!(an2.getAttributeUse() instanceof DirectUse)) {
				continue;
			}

			// Can't find/create the modifier
			DirectUse directUse = (DirectUse) an2.getAttributeUse();
			pname = directUse.getParameterName();
			if ((mi = findOrCreateModifier(pname, modifierSet, pm)) == null) {
				continue;
			}

			// Can't find parameter description
			if ((pd = pm.find(pname)) == null) {
				continue;
			}

			// Set up modifiers
			mi.setAttributeQuery(AttributeQuery.create(an2
					.getAttributeSetName(), an2.getAttributeName()));
			// Direct uses are applied after all classifications, and this clear drops any ranges
			// step 2 put on the same modifier, so a direct use wins when both kinds name one
			// parameter.
			mi.clearValueRanges();
			// A null label array still leaves the modifier bound to the attribute, with no ranges
			// and no labels.
			if ((labels = directUse.getLabels()) == null) {
				continue;
			}
			// Each label becomes a ValueLabel built with the parameter description, added in label
			// order.
			for (int labelit = 0; labelit < labels.length; ++labelit) {
				duLabel = labels[labelit];
				mi.addValueLabel(new ValueLabel(pd, duLabel.getValue(), duLabel
						.getLabel()));
			}
		}

	}

	private LegendModelFactory() {
	}

}
