/*
 * Represents a parsed well-known-text element as a tree in which each node has a name and an
 * ordered list of child nodes. parse splits text such as NAME[arg,arg] into a name and argument
 * strings and parses each argument recursively, while plain values and quoted strings become leaf
 * nodes. asString writes a tree back in NAME[a,b] form, and the lookup methods find children by
 * position or, ignoring case, by name.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Strings;

import java.util.ArrayList;

/**
 * OGC CRS well-known-text spatial node implementation. 
 */
public final class WellKnownTextNode
{
	private String name;
	private ArrayList<WellKnownTextNode> arguments;
	public WellKnownTextNode(String name,ArrayList<WellKnownTextNode> arguments)
	{
		// The given list is kept, not copied, so later changes through it or through getArguments
		// show up in the node.
		if(arguments == null) arguments = new ArrayList<WellKnownTextNode>();
		this.name = name;
		this.arguments = arguments;
	}
	public final String getName()
	{
		return(name);
	}
	public final ArrayList<WellKnownTextNode> getArguments()
	{
		return(arguments);
	}
	public final void addArgument(WellKnownTextNode argument)
	{
		arguments.add(argument);
	}
	public final WellKnownTextNode getArgument(int index)
	{
		return(arguments.get(index));
	}
	public final WellKnownTextNode getOptionalArgument(int index)
	{
		WellKnownTextNode argument;
		argument = null;
		// Returns null past the end; a negative index still reaches get and throws.
		if(index < arguments.size()) argument = getArgument(index);
		return(argument);
	}
	public final WellKnownTextNode[] getArgumentsByName(String name)
	{
		ArrayList<WellKnownTextNode> list;
		list = new ArrayList<WellKnownTextNode>();
		// Matching ignores case and keeps argument order, so getArgumentByName returns the first
		// match.
		for(WellKnownTextNode arg:arguments)
			if(Strings.equalsIgnoreCase(arg.getName(),name))
				list.add(arg);
		return(list.toArray(new WellKnownTextNode[0]));
	}
	public final WellKnownTextNode getArgumentByName(String name)
	{
		WellKnownTextNode[] list;
		list = getArgumentsByName(name);
		if(list.length == 0) return(null);
		return(list[0]);
	}
	public final String asString()
	{
		StringBuilder text;
		text = new StringBuilder();

		text.append(name);
		// Arguments are always written in square brackets, so text parsed with '(' comes back with
		// '['; a leaf prints as its bare name, quotes included.
		if(arguments.size() > 0)
		{
			text.append("[");
			for(int i=0; i<arguments.size(); i++)
			{
				if(i>0) text.append(",");
				WellKnownTextNode argument = arguments.get(i);
				text.append(argument);
			}
			text.append("]");
		}

		return(text.toString());
	}
	@Override
	public final String toString()
	{
		return(asString());
	}
	public static WellKnownTextNode parse(String text) throws IllegalArgumentException
	{
		int indexA;
		int indexB;
		String content;
		String[] values;
		ArrayList<WellKnownTextNode> args;

		if((Strings.getLength(text) >= 2) && Strings.startsWith(text,"\"") && Strings.endsWith(text,"\""))
			return(new WellKnownTextNode(text,null));

		indexA = Strings.indexOf(text,"[");
		if(indexA < 0) indexA = Strings.indexOf(text,"(");
		// Round brackets are used only when no '[' appears anywhere; the closing bracket is the
		// last one found, so text after it is dropped.
		if(indexA < 0) return(new WellKnownTextNode(text,null));

		indexB = Strings.lastIndexOf(text,"]");
		if(indexB < 0) indexB = Strings.lastIndexOf(text,")");
		if(indexB < 0) throw new IllegalArgumentException("WellKnownTextNode : Invalid well-known-text '"+text+"' (missing closing bracket)");
		if(indexB < indexA) throw new IllegalArgumentException("WellKnownTextNode : Invalid well-known-text '"+text+"' (wrong bracket sequence)");

		content = Strings.substring(text,indexA+1,indexB);
		// E.g. UNIT["metre",1] yields node UNIT with the leaf arguments "metre", quotes kept, and
		// 1.
		values = Strings.splitAdvanced(content,",","[(","])","\"");
		args = new ArrayList<WellKnownTextNode>();
		for(int i=0; i<values.length; i++)
			args.add(parse(Strings.trim(values[i])));

		return(new WellKnownTextNode(Strings.trim(Strings.substring(text,0,indexA)),args));
	}
}
