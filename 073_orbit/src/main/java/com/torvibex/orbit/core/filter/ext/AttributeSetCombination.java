package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * All the combinations of one set of attribute values taken from each of
 * several attribute sets of an object.
 */
public final class AttributeSetCombination
{
	/** Definitions of the combined attribute sets. */
	private AttributeSetDefinition definitions[];

	/** Sets of attribute values of the object, one list per definition. */
	private AttributeSet sets[][];

	/** Number of possible combinations. */
	private int combinationCount;

	/** Buffer reused for each returned combination. */
	private AttributeSet combinationBuffer[];


	/**
	 * Private constructor.
	 */
	private AttributeSetCombination(AttributeSetDefinition definitions[],
		AttributeSet sets[][])
	{
		int index;

		this.definitions = definitions;
		this.sets = sets;
		// The count is the product of the number of value sets per definition. With no definitions
		// it is 1, a single empty combination. If any definition has zero value sets it is 0.
		combinationCount = 1;
		for(index=0;index<this.sets.length;index++)
			combinationCount *= this.sets[index].length;
		// One buffer per instance, overwritten by every getCombination call. A caller that keeps a
		// combination must copy it first.
		combinationBuffer = new AttributeSet[this.sets.length];
	}


	/** Get the definitions of the combined attribute sets. */
	public final AttributeSetDefinition[] getDefinitions()
		{return definitions;}

	/** Get the number of possible combinations. */
	public final int getCombinationCount()
		{return combinationCount;}

	/**
	 * Get a combination; the index is decoded digit by digit, with the number
	 * of sets of each definition as base. The returned array is reused by the
	 * next call.
	 */
	public final AttributeSet[] getCombination(int index)
	{
		int setIndex,setCount;

		// The first definition varies fastest. With 2 and 3 value sets, index 4 picks set 4%2=0 of
		// the first, then 4/2=2 gives set 2%3=2 of the second. Valid indexes are 0 to
		// combinationCount-1.
		for(setIndex=0;setIndex<sets.length;setIndex++)
		{
			setCount = sets[setIndex].length;
			combinationBuffer[setIndex] = sets[setIndex][index%setCount];
			index /= setCount;
		}
		return combinationBuffer;
	}


	/** Create the combinations of the given attribute sets of an object. */
	public static AttributeSetCombination create(DataSet dataSet,
		ModelDefinition target, SpatialInformationObject object,
		AttributeSetDefinition definitions[], AttributeNameList usedAttributes)
		throws Exception
	{
		int index;
		AttributeSet sets[][];

		// sets[i] holds the value sets of definitions[i]; that parallel order is what filter
		// implementations rely on.
		sets = new AttributeSet[definitions.length][];
		for(index=0;index<definitions.length;index++)
			sets[index] = object.getMaskedAttributeSets
				(dataSet,target,definitions[index],usedAttributes);
		return new AttributeSetCombination(definitions,sets);
	}

	/**
	 * Create the combinations of the named attribute sets of an object.
	 * @return <b>null</b> if an attribute set isn't defined in the model.
	 */
	public static AttributeSetCombination create(DataSet dataSet,
		ModelDefinition target, SpatialInformationObject object,
		String names[], AttributeNameList usedAttributes) throws Exception
	{
		int index;
		AttributeSetDefinition definitions[];

		definitions = new AttributeSetDefinition[names.length];
		// Stops at the first unknown name and returns null before any value set of the object is
		// read.
		for(index=0;index<names.length;index++)
		{
			definitions[index] = target.findAttributeSet(names[index]);
			if(definitions[index] == null)
				return null;
		}
		return AttributeSetCombination.create
			(dataSet,target,object,definitions,usedAttributes);
	}

	/** Create the combinations of the named attribute sets of an object. */
	public static AttributeSetCombination create(DataSet dataSet,
		ModelDefinition target, SpatialInformationObject object, String names[])
		throws Exception
	{
		return AttributeSetCombination.create
			(dataSet,target,object,names,null);
	}


	/** Find a definition by name, ignoring case; -1 if not found. */
	public static int indexOf(AttributeSetDefinition definitions[], String name)
	{
		// The first match wins, so names that differ only in case resolve to the lowest index.
		int index;

		for(index=0;index<definitions.length;index++)
			if(definitions[index].getName().equalsIgnoreCase(name))
				return index;
		return -1;
	}

	/** Find a name, ignoring case; -1 if not found. */
	public static int indexOf(String names[], String name)
	{
		int index;

		for(index=0;index<names.length;index++)
			if(names[index].equalsIgnoreCase(name))
				return index;
		return -1;
	}
}
