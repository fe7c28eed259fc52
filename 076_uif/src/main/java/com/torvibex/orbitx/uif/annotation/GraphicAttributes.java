/*
 * Groups the GraphicAttribute entries used with one renderer and derives from them a per-object
 * attribute set definition, default attribute sets and modifier sets for legends and editing. The
 * constructor attaches every attribute, numbering object attributes consecutively and taking
 * parameter types from the renderer's parameter manager, so every attribute name must be known to
 * that manager. The set definition is built lazily with id 2L, the id
 * GraphicAttribute.getGraphicAttributes looks for. writeModifiers copies an object's current
 * values into modifiers, and readModifiers writes edited values of editable object attributes back
 * to the object.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Graphic attributes describe a set of GraphicAttributes use in a renderer.
 *
 */
public final class GraphicAttributes {
    /**
     * Passed as the identifier of the LegendSetup created in addLegend.
     */
    private long id;
    private Renderer renderer;
    private GraphicAttribute[] attributes;

    /**
     * Cached on first use by getAttributeSetDefinition.
     */
    private AttributeSetDefinition attributeSetDefinition;

    /**
     * Constructor.
     * @param id Unique identifier of these attributes.
     * @param renderer Used with these attributes.
     * @param attributes Array of graphic attributes.
     */
    public GraphicAttributes(long id, Renderer renderer, GraphicAttribute[] attributes) {
        this.id = id;
        this.renderer = renderer;
        this.attributes = attributes;
        ParameterManager manager = this.renderer.getParameterManager();
        // objectIndex advances only for object attributes, keeping their indices dense and in
        // array order. A name the manager does not know fails here when getType is called on the
        // description.
        for (int index = 0, objectIndex = 0; index < this.attributes.length; index++) {
            GraphicAttribute a = this.attributes[index];
            ParameterDescription description = manager.get(a.getName());
            a.attach(this, a.isObjectAttribute() ? objectIndex++ : -1, description.getType());
        }
    }

    public final Renderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the attribute set definition for these graphic attributes.
     */
    public final AttributeSetDefinition getAttributeSetDefinition() {
        // Built once from the object attributes in array order, so definition positions match the
        // indices assigned in the constructor.
        if (attributeSetDefinition == null) {
            ParameterManager manager = renderer.getParameterManager();
            ArrayList definitions = new ArrayList();
            for (int index = 0; index < attributes.length; index++) {
                GraphicAttribute a = attributes[index];
                if (a.isObjectAttribute()) {
                    ParameterDescription description = manager.get(a.getName());
                    definitions.add(new AttributeDefinition(a.getName(), description.getDescription(), a.getAttributeType(), null));
                }
            }
            // The id 2L is what GraphicAttribute.getGraphicAttributes matches, so objects carrying
            // this set are found by those lookups.
            attributeSetDefinition = AttributeSetDefinition.create(2L, "GraphicAttributes", "The graphic attributes", definitions);
        }
        return attributeSetDefinition;
    }

    /**
     * Collects the default of each object attribute in the same order as the set definition, so
     * each value lands at its attribute's index.
     */
    public final AttributeSet createAttributeSet() {
        ArrayList values = new ArrayList();
        for (int index = 0; index < attributes.length; index++) {
            GraphicAttribute a = attributes[index];
            if (a.isObjectAttribute()) {
                values.add(a.getDefaultValue());
            }
        }
        return AttributeSet.create(getAttributeSetDefinition(), 1L, values.toArray(), true);
    }

    /**
     * Builds one modifier per attribute. A master attribute takes precedence and binds the query
     * to the master's name, object attributes bind to their own name, and only the remaining
     * attributes use their own query and ranges.
     */
    public final ModifierSet createModifierSet() {
        ParameterManager manager = renderer.getParameterManager();
        ModifierSet modifiers = new ModifierSet();
        for (int index = 0; index < attributes.length; index++) {
            GraphicAttribute a = attributes[index];
            // Defaults are stored in attribute form, so for parameter type 4 the ARGB Integer
            // becomes a Color before it reaches the modifier.
            Object defaultValue = a.toParameterValue(a.getDefaultValue());
            Modifier modifier = Modifier.createModifier(manager, a.getName(), defaultValue);
            modifier.setValueType(a.getValueType());
            modifier.setValueUnit(null);
            GraphicAttribute ma;
            if ((ma = a.getMasterAttribute()) != null) {
                modifier.setAttributeQuery(AttributeQuery.create("GraphicAttributes", ma.getName()));
            } else {
                if (a.isObjectAttribute()) {
                    modifier.setAttributeQuery(AttributeQuery.create("GraphicAttributes", a.getName()));
                } else {
                    a.adjustModifier(modifier);
                }
            }
            modifiers.add(modifier);
        }
        return modifiers;
    }

    public final void addLegend(Legend legend) {
        legend.add(new LegendSetup(id, renderer, createModifierSet()));
    }

    public final void writeModifiers(SpatialInformationObject object, ModifierSet modifiers) {
        // Clears the set first, so afterwards it holds exactly one modifier per attribute,
        // carrying the object's stored value or, for non-object attributes, the default.
        modifiers.clear();
        ParameterManager manager = renderer.getParameterManager();
        for (int index = 0; index < attributes.length; index++) {
            GraphicAttribute a = attributes[index];
            Object value = a.toParameterValue(a.getValue(object));
            Modifier m = Modifier.createModifier(manager, a.getName(), value);
            m.setValueType(a.getValueType());
            m.setValueUnit(null);
            modifiers.add(m);
        }
    }

    /**
     * Only editable object attributes are written back. A missing modifier or a parameter unknown
     * to the manager skips that attribute without error, leaving its stored value unchanged.
     */
    public final void readModifiers(SpatialInformationObject object, ModifierSet modifiers) {
        ParameterManager manager = renderer.getParameterManager();
        for (int index = 0; index < attributes.length; index++) {
            GraphicAttribute a = attributes[index];
            if (!a.isObjectAttribute() || !a.isEditable()) {
                continue;
            }
            Modifier m;
            if ((m = modifiers.find(a.getName(), null)) == null) {
                continue;
            }
            ParameterDescription description;
            if ((description = manager.get(m.getParameterName())) == null) {
                continue;
            }
            // The modifier's value is converted back to attribute form, e.g. a Color to its ARGB
            // Integer, before it is stored.
            a.setValue(object, a.toAttributeValue(m.getDefaultPValue(description)));
        }
    }

    /**
     * Starts with "_DEFAULT_" disabled and value type editing turned off through EditorUtil, then
     * enables only the editable attributes by name.
     */
    public final Map<String, Boolean> getEnableMap(){
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("_DEFAULT_", Boolean.FALSE);
        EditorUtil.setValueTypeEditing(map, false);
        for (int index = 0; index < attributes.length; index++) {
            GraphicAttribute att;
            if ((att = attributes[index]).isEditable()) {
                map.put(att.getName(), Boolean.TRUE);
            }
        }
        return map;
    }
}
