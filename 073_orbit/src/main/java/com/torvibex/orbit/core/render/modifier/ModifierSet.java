package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * This class identifies a set of modifiers that are assigned to the parameters to be displayed. For a given parameter,
 * the modifier set defines how the parameter value varies according to the object attributes.
 * <P>
 * The modifiers are assigned to parameters according to their parameter name. The parameters are identified by their
 * parameter description.
 */
public final class ModifierSet implements I_DataObject {
    /** Property definition */
    private static final DataPropertyDefinition modifierProperty = new DataPropertyDefinition("Modifier", "m", Modifier.class.getName(), true);
    /**
     * Only this one property exists. It carries the whole modifier list as an array of Modifier
     * objects.
     */
    private static final DataPropertyDefinition[] definitions = { modifierProperty };
    /** The modifier list */
    private ArrayList<Modifier> modifiers = new ArrayList<Modifier>();

    /**
     * The factory interface representing the static function for the creation of ModifierSet
     * @param projectFactory The current factory
     * @return The new object
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer projectFactory) {
        // The set starts empty. The initializer fills the list through setPropertyValue, so no
        // add() call runs during creation.
        return projectFactory.setPropertyValues(new ModifierSet());
    }

    /** Create an empty modifier set */
    public ModifierSet() {
    }

    @Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        // Definitions are matched by reference. Only the static modifierProperty instance is
        // accepted; any other definition throws PropertyNotFoundException.
        if (dataPropertyDefinition == modifierProperty) {
            // toArray builds a new array, so changing it does not change this set. The Modifier
            // objects inside it are shared.
            propertyValueSetter.setObjects(modifiers.toArray());
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    @Override
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == modifierProperty) {
            // The stored list object is replaced as a whole. add() is bypassed here, so entries
            // are not merged by parameter name.
            modifiers = Types.getTypedList(propertyValueGetter.getObjects(), new Modifier[0]);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /** Find the index of the specified parameter in the modifier set */
    private int indexOfParameter(String parameterName) {
        // Called only from inside synchronized(modifiers) blocks. Names are compared ignoring
        // case, and only the first match is returned.
        for (int i = 0, n = modifiers.size(); i < n; i++) {
            String name;
            if (Strings.equalsIgnoreCase(name = modifiers.get(i).getParameterName(), parameterName)) {
                return i;
            }
        }
        return -1;
    }

    /** Add a modifier. A modifier for the same parameter is replaced */
    public final void add(Modifier m) {
        // A null modifier is ignored, so add() never puts a null entry into the list.
        if (m == null) {
            return;
        }
        //Search if a similar modifier already exixts
        synchronized (modifiers) { //To avoid modification during the list access
            int modifierIndex;
            // A replacement keeps the old position. List order, and so the order used by
            // addUsedAttributes, stays stable. "Width" replaces "width" because names are compared
            // ignoring case.
            if ((modifierIndex = indexOfParameter(m.getParameterName())) >= 0) {
                modifiers.set(modifierIndex, m); //Replace the previous modifier
            } else { //The modifier does not exist
                modifiers.add(m); //Add the new modifier
            }
        }
    }

    /** Remove a modifier from the set. This function operates the reverse process of the add() function. */
    public final void remove(Modifier m) {
        if (m == null) {
            return;
        }
        synchronized (modifiers) {
            // Removal goes through List.remove(Object), which uses Modifier.equals and not the
            // parameter name. Only the first equal entry is removed.
            modifiers.remove(m);
        }
    }

    /** Clear the modifier set */
    public final void clear() {
        synchronized (modifiers) {
            modifiers.clear();
        }
    }

    /** Number of modifiers */
    public final int size() {
        synchronized (modifiers) {
            return modifiers.size();
        }
    }

    /** Return the specified modifier */
    public final Modifier get(int index) {
        synchronized (modifiers) {
            return modifiers.get(index);
        }
    }

    /** Return the modifier list (for browsing) */
    public final Modifier[] list() {
        synchronized (modifiers) {
            // The array is sized from the list inside the lock, so its length matches the
            // snapshot.
            return modifiers.toArray(new Modifier[modifiers.size()]);
        }
    }

    /** Assign the parameter descriptions for use in the next operations */
    public final void setParameterDescriptions(ParameterManager parameterManager) {
        synchronized (modifiers) {
            for (int i = 0; i < modifiers.size(); i++) {
                // Each modifier resolves its own parameter description through the manager. This
                // has to run before operations that rely on those descriptions.
                modifiers.get(i).setParameterDescription(parameterManager);
            }
        }
    }

    /** Find the modifier that relates to the specified parameter. Return the default modifier if not found. */
    public final Modifier find(String parameterName, Modifier defaultModifier) {
        synchronized (modifiers) {
            int modifierIndex;
            // A miss returns defaultModifier unchanged, which may be null (peekModifier passes
            // null).
            if ((modifierIndex = indexOfParameter(parameterName)) < 0) {
                return defaultModifier;
            } else {
                return modifiers.get(modifierIndex);
            }
        }
    }

    /**
     * Return the modifier associated to a parameter description.
     * @param parameterDescription The parameter
     * @return The modifier or null if no modifier found
     */
    public final Modifier peekModifier(ParameterDescription parameterDescription) {
        // parameterDescription must be non-null. Its name is used as the lookup key.
        return find(parameterDescription.getName(), null);
    }

    /**
     * Return the modifier associated to a parameter description, or create a new if it does not exists.
     * @param parameterDescription The parameter
     * @return The modifier, or the new created modifier
     */
    public final Modifier getModifier(ParameterDescription parameterDescription) {
        Modifier modifier;
        // A missing modifier is created from the parameter's default value and stored, so later
        // calls return that same instance.
        if ((modifier = peekModifier(parameterDescription)) == null) {
            modifier = Modifier.create(parameterDescription, parameterDescription.getDefaultValue());
            add(modifier);
        }
        return modifier;
    }

    /** Set a modifier in the modifier set, related to the specified parameter description */
    public final void setModifier(ParameterDescription parameterDescription, Modifier modifier) {
        // A null modifier means the current modifier for this parameter is removed. A non-null one
        // goes through add(), which takes the key from the modifier's own parameter name, not from
        // parameterDescription.
        if (modifier == null) {
            Modifier previousModifier;
            if ((previousModifier = find(parameterDescription.getName(), null)) != null) {
                remove(previousModifier);
            }
        } else {
            add(modifier);
        }
    }

    /** Test if this modifier set includes a modifier with an attribute query. Return true if the case */
    public final boolean hasAttributeQuery() {
        synchronized (modifiers) {
            for (int i = 0; i < modifiers.size(); i++) {
                // The loop stops at the first modifier that reports an attribute query.
                if (modifiers.get(i).hasAttributeQuery()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Add the attributes used in this modifier set to the specified list. The attributes are identified by their name.
     * The attribute are listed in the order they appear in the ModifierSet. */
    public final void addUsedAttributes(AttributeNameList attributeNameList) {
        synchronized (modifiers) {
            //Add the used modifiers to the list
            for (int i = 0; i < modifiers.size(); i++) {
                // Names are appended in list order. Each modifier decides which names it adds.
                modifiers.get(i).addUsedAttributes(attributeNameList);
            }
        }
    }

    /**
     * Add the model attributes used in this modifier set to the specified list. The attributes are identified by their name.
     * The attribute are listed in the order they appear in the ModifierSet. */
    public final void addUsedModelAttributes(ModelDefinition modelDefinition, AttributeNameList attributeNameList) {
        synchronized (modifiers) {
            //Add the used modifiers to the list
            for (int i = 0; i < modifiers.size(); i++) {
                modifiers.get(i).addUsedModelAttributes(modelDefinition, attributeNameList);
            }
        }
    }

    /**
     * Return the default value for the specified parameter. The value is returned from this modifier set. If the modifier
     * set does not contain a modifier for this parameter, the default value of the parameter is returned.
     * */
    public final Object getDefaultValue(ParameterDescription parameterDescription) {
        Modifier modifier;
        // This is the same fallback as getModifierValue, applied to a single set.
        if ((modifier = find(parameterDescription.getName(), null)) == null) {
            //We don't have a modifier for the parameter. So we return the parameter default value.
            return parameterDescription.getDefaultValue();
        } else {
            //We return the default value as resolved in the modifier object
            return modifier.getDefaultPValue(parameterDescription);
        }
    }

    /** Return a modifier set made of the default copies of the modifiers. */
    public final ModifierSet copyDefaults() {
        ModifierSet copy = new ModifierSet();
        // The new list is filled directly, bypassing add(), so order and entries are kept one for
        // one. This loop does not take the lock.
        for (int i = 0; i < modifiers.size(); i++) {
            copy.modifiers.add(modifiers.get(i).copyDefault());
        }
        return copy;
    }

    /** Return a copy of this modifier set. The created set is independent from the source one. */
    public final ModifierSet copy() {
        ModifierSet copy = new ModifierSet();
        for (Modifier m : modifiers) {
            // Each modifier is duplicated with Modifier.copy() rather than shared with the source
            // set.
            copy.modifiers.add(m.copy());
        }
        return copy;
    }

    @Override
	public final String toString() {
        StringBuilder s = new StringBuilder();
        s.append("[ModifierSet:modifiers=(");
        for (int i = 0, n = modifiers == null ? 0 : modifiers.size(); i < n; i++) {
            if (i > 0) {
                s.append(",");
            }
            s.append(modifiers.get(i));
        }
        s.append(")]");
        return s.toString();
    }

    /**
     * Find the modifier associated to the specified parameter in the specified
     * modifier sets. If the first modifier does not exist, we search for one in
     * the second modifier set. If the second modifier exists, it is returned.
     * If none modifier is found, null is returned. This modifiers are searched
     * taking their names as queries, prefixed with the specified prefix.
     *
     * @param projectRenderModifier The first modifier set
     * @param featureSetModifier    The second modifier set
     * @param parameterDescription  The parameter description
     * @param prefix                A prefix to distinguish the modifiers query source (identify the parameters source)
     * @return The modifier or null
     */
    public static Modifier findModifier(ModifierSet projectRenderModifier, ModifierSet featureSetModifier, ParameterDescription parameterDescription, String prefix) {
        Modifier modifier = null;
        if (projectRenderModifier != null) {
            // The project set takes precedence. The key is prefix plus name: with prefix "p." and
            // parameter "Width" the lookup is for "p.Width", ignoring case.
            modifier = projectRenderModifier.find(prefix + parameterDescription.getName(), null);
        }
        // The feature set is searched only when the project set is null or has no match.
        if (modifier == null && featureSetModifier != null) { //We have not found the modifier in the project rendering
            modifier = featureSetModifier.find(prefix + parameterDescription.getName(), null);
        }
        return modifier;
    }

    /**
     * Get the modifier value associated to the specified parameter. The two
     * modifier sets are searched to find values for the parameter,
     * independently if it corresponds to the project rendering or the feature
     * set rendering.
     *
     * @param projectRenderModifier The first modifier set
     * @param featureSetModifier    The second modifier set
     * @param parameterDescription  The parameter description
     * @param prefix                A prefix to distinguish the modifiers query source
     * @return The modifier default value, or the parameter default value if no modifier is found
     */
    public static Object getModifierValue(ModifierSet projectRenderModifier, ModifierSet featureSetModifier, ParameterDescription parameterDescription, String prefix) {
        Modifier modifier;
        // If neither set has a match, the parameter's own default value is used.
        if ((modifier = findModifier(projectRenderModifier, featureSetModifier, parameterDescription, prefix)) == null) {
            return parameterDescription.getDefaultValue();
        } else {
            return modifier.getDefaultPValue(parameterDescription);
        }
    }
}
