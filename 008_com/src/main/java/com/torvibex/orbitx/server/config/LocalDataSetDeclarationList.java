/*
 * Holds the local data-set declarations as an ordered list keyed by name without regard to case,
 * persisted as one multi-valued data-object property. Adding a declaration whose name already
 * exists replaces it in place. Lookups and listing return array copies taken under a lock on the
 * list. isValid first checks each entry on its own and then every pair for overlap.
 */
package com.torvibex.orbitx.server.config;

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

public final class LocalDataSetDeclarationList implements I_DataObject
{
	private final static DataPropertyDefinition dataSetProperty=
		new DataPropertyDefinition("DataSet", "d", LocalDataSetDeclaration.class.getName(), true);

	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[] {dataSetProperty};

	/**
	 * This list is also the lock object for every synchronized method. setPropertyValue swaps in a
	 * new list, after which later calls lock the new instance.
	 */
	private ArrayList<LocalDataSetDeclaration> declarations;

	public LocalDataSetDeclarationList()
	{
		declarations=new ArrayList<LocalDataSetDeclaration>();
	}
	
	public LocalDataSetDeclarationList(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(propertyDef==dataSetProperty)
			setter.setObjects(declarations.toArray());
		else
			throw new PropertyNotFoundException(propertyDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Replaces the whole list with the objects supplied, typed as LocalDataSetDeclaration;
		// unlike add, no merging by name happens here.
		if(propertyDef==dataSetProperty)
			declarations=Types.getTypedList(getter.getObjects(), new LocalDataSetDeclaration[0]);
		else
			throw new PropertyNotFoundException(propertyDef);
	}
	
	/**
	 * Does a linear, case-insensitive match on getName and returns -1 when nothing matches. It
	 * reads the list without locking, so callers must hold the lock on declarations.
	 */
	private int indexOfName(String declarationName)
	{
		LocalDataSetDeclaration declaration;
		for(int i=0;i<declarations.size();i++)
		{
			if((declaration=declarations.get(i)).getName().equalsIgnoreCase(declarationName))
				return i;
		}
		return -1;
	}
	
	/**
	 * A new name is inserted at the front when first is true, otherwise appended. An existing name
	 * is overwritten at its current index, so first has no effect then: with [A, B], adding b with
	 * first set replaces B at index 1.
	 */
	public final void add(LocalDataSetDeclaration declaration, boolean first)
	{
		if(declaration==null)
			return;
		synchronized(declarations)
		{
			int fi;
			if((fi=indexOfName(declaration.getName()))<0)
			{
				if(first)
					declarations.add(0, declaration);
				else
					declarations.add(declaration);
			}
			else
				declarations.set(fi, declaration);
		}
	}
	
	public final void add(LocalDataSetDeclaration declaration)
	{
		add(declaration, false);
	}
	
	/**
	 * Matches by the element's equals, unlike the name lookup used by add and find.
	 */
	public final void remove(LocalDataSetDeclaration declaration)
	{
		if(declaration==null)
			return;
		synchronized(declarations)
		{
			declarations.remove(declaration);
		}
	}
	
	/**
	 * Each element goes through add, so null entries are skipped and a later entry replaces an
	 * earlier one with the same name.
	 */
	public final void addAll(LocalDataSetDeclaration[] declarations)
	{
		for(int i=0;i<declarations.length;i++)
			add(declarations[i]);
	}
	
	public final void clear()
	{
		synchronized(declarations)
		{
			declarations.clear();
		}
	}
	
	public final LocalDataSetDeclaration[] list()
	{
		synchronized(declarations)
		{
			return declarations.toArray(new LocalDataSetDeclaration[0]);
		}
	}

	/**
	 * The result follows the order of names. Unknown names are skipped, and a name given twice
	 * yields the entry twice: with A stored, [x, A, a] gives [A, A].
	 */
	public final LocalDataSetDeclaration[] list(String[] names)
	{
		if(names==null)
			return list();
		synchronized(declarations)
		{
			int fi;
			ArrayList<LocalDataSetDeclaration> returned=new ArrayList<LocalDataSetDeclaration>();
			for(int i=0;i<names.length;i++)
			{
				if((fi=indexOfName(names[i]))>=0)
					returned.add(declarations.get(fi));
			}
			return returned.toArray(new LocalDataSetDeclaration[0]);
		}
	}
	
	public final LocalDataSetDeclaration find(String declarationName)
	{
		synchronized(declarations)
		{
			int fi;
			return (fi=indexOfName(declarationName))<0 ? null : declarations.get(fi);
		}
	}
	
	public final boolean isEmpty()
	{
		synchronized(declarations)
		{
			return (declarations.size()==0);
		}
	}
	
	/**
	 * Returns the first error found, or null when every entry is valid and no pair overlaps.
	 */
	public final String isValid()
	{
		synchronized(declarations)
		{
			LocalDataSetDeclaration source;
			String error;
			for(int i=0;i<declarations.size();i++)
			{
				if((error=declarations.get(i).isValid())!=null)
					return error;
			}
			// Compares each entry with every earlier one, so three entries check the pairs (0,1),
			// (0,2) and (1,2); checkOverlap is called on the earlier entry of each pair.
			for(int i=1;i<declarations.size();i++)
			{
				source=declarations.get(i);
				for(int j=0;j<i;j++)
				{
					if((error=declarations.get(j).checkOverlap(source))!=null)
						return error;
				}
			}
			return null;
		}
	}
	
	public final String toString()
	{
		synchronized(declarations)
		{
			return "[LocalDataSetDeclarationList:datasetcount="+declarations.size()+"]";
		}
	}
}
