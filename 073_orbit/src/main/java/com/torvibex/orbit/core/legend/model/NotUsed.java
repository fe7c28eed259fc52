package com.torvibex.orbit.core.legend.model;

/**
 * The attribute value is not used for mapping.
 */
public final class NotUsed implements AttributeUse
{
	/**
	 * Holds no state; the type alone marks the attribute as not used for mapping.
	 */
	public NotUsed()
	{
	}
}
