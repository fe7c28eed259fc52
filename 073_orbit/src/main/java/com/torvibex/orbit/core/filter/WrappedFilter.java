package com.torvibex.orbit.core.filter;

/** <code>WrappedFilter</code> is implemented by <code>ObjectFilter</code>
  * classes which are wrapped around other filters to change their behaviour.
  *
  * @see ObjectFilter
  */

public interface WrappedFilter
{
	/**
	 * Returns the inner filter whose behaviour the wrapper changes.
	 */
	public ObjectFilter getFilter();
}
