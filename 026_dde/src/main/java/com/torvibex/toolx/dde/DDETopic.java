/*
 * Holds the topic name given at construction; getName returns it, and subclasses may read the
 * protected field.
 */
package com.torvibex.toolx.dde;

/**
 * A topic of a DDE server, known by its name.
 */
public class DDETopic
{
	protected String name;

	/**
	 * Creates a topic.
	 *
	 * @param name The topic name.
	 */
	public DDETopic(String name)
	{
		this.name = name;
	}

	/** Returns the topic name. */
	public String getName()
	{
		return name;
	}
}
