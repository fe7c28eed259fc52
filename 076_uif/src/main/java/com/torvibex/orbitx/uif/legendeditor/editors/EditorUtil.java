/*
 * Static helpers for editors: reading and changing per-parameter enable flags kept in a map,
 * filtering parameter names by those flags or by a pattern, and moving or setting modifier values
 * in a ModifierSet. The map reserves two keys: DEFAULT is the fallback for names without their own
 * entry, and VALUETYPE controls value type editing.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.tool.pattern.Pattern;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.JLabel;

public final class EditorUtil {
	
	public static final String DEFAULT = "_DEFAULT_";
	public static final String VALUETYPE = "_VALUETYPE_";
	
	public static void enableLabel(JLabel label, boolean b) {
		if(label != null) {
			label.setEnabled(b);
		}
	}
	
	/**
	 * Builds a new set from the modifiers whose parameter name starts with oldPrefix, swapping
	 * that prefix for newPrefix: with prefixes "a." and "b.", "a.x" looks up "b.x". Names the
	 * manager does not know, or that have multiple values, are dropped, and oldSet is not changed.
	 */
	public static ModifierSet extractModifiers(ModifierSet oldSet, String oldPrefix, String newPrefix, ParameterManager manager) {
		ModifierSet newSet = new ModifierSet();
		Modifier[] modifiers = oldSet.list();
		for (int i = 0; i < modifiers.length; i++) {
			Modifier m = modifiers[i];
			String pName = m.getParameterName();
			if(pName.startsWith(oldPrefix)) {
				ParameterDescription pOld = manager.find(newPrefix + pName.substring(oldPrefix.length()));
				if(pOld != null && !pOld.hasMultipleValues()) {
					newSet.add(Modifier.create(pOld, m.getDefaultPValue(pOld)));
				}
			}
		}
		return newSet;
	}
	
	/**
	 * A name's own entry wins, then the DEFAULT entry, then true; with {DEFAULT=false, "w"=true},
	 * "w" gives true and "h" gives false.
	 */
	public static boolean isEnabled(Map<String, Boolean> enableMap, String parameterName) {
		if(enableMap == null) {
			return true;
		}
		Boolean b = enableMap.get(parameterName);
		if(b != null) {
			return b.booleanValue();
		}
		b = enableMap.get(DEFAULT);
		if(b == null) {
			return true;
		}
		return b.booleanValue();
	}
	
	public static boolean isEnabled(Map<String, Boolean> enableMap, String parameterName, boolean isLeaf) {
		return isEnabled(enableMap, parameterName) && isLeaf;
	}
	
	/**
	 * Keeps, in input order, the names whose enabled state equals enable; a null array gives null.
	 */
	public static String[] filterParameters(String[] parameterNames, Map<String, Boolean> enableMap, boolean enable) {
		if(parameterNames == null) {
			return null;
		}
		ArrayList<String> a = new ArrayList<String>();
		for (int i = 0; i < parameterNames.length; i++) {
			if(isEnabled(enableMap, parameterNames[i]) == enable) {
				a.add(parameterNames[i]);
			}
		}
		return a.toArray(new String[0]);
	}
	
	public static String[] filterParameters(ParameterManager manager, String pattern) {
		ArrayList<String> a = new ArrayList<String>();
		ParameterDescription[] pd = manager.list();
		for (int i = 0; i < pd.length; i++) {
			ParameterDescription d = pd[i];
			if(Pattern.matches(d.getName(), pattern)) {
				a.add(d.getName());
			}
		}
		return a.toArray(new String[0]);
	}
	
	/**
	 * Enabling removes the key rather than storing TRUE, because getValueTypeEditing reads a
	 * missing key as true; the map must be non-null and mutable.
	 */
	public static void setValueTypeEditing(Map<String, Boolean> enableMap, boolean b)  {
		if(b) {
			enableMap.remove(VALUETYPE);
		}
		else {
			enableMap.put(VALUETYPE, Boolean.FALSE);
		}
	}
	
	public static boolean getValueTypeEditing(Map<String, Boolean> enableMap)  {
		Boolean b = enableMap.get(VALUETYPE);
		if(b == null) {
			return true;
		}
		return b.booleanValue();
	}
	
	/**
	 * Updates an existing modifier in place, or adds a new one built from the manager's
	 * description when the set has none for this name.
	 */
	public static void setModifierValue(ParameterManager manager, ModifierSet set, String parameterName, Object value) {
		Modifier m = set.find(parameterName, null);
		if(m == null) {
			set.add(Modifier.create(manager.get(parameterName), value));
		}
		else {
			m.setDefaultValue(manager.get(parameterName), value);
		}
	}
	
}
