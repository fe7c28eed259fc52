package com.torvibex.script.runtime;

import java.awt.Component;

/**
 * Executable script context.
 */
public interface RuntimeContext
{

	/**
	 * Return a context parameter value by name.
	 */
	public Object getParameterValue(String name);
	

	/**
	 * Set a new context parameter value.
	 */
	public void setParameterValue(String name, Object value);
	

	/**
	 * Execute a context action.
	 */
	public Object doContextAction(String action, Object[] parameters);
	
	

	/**
	 * Show UI component.
	 */
	public void showApplicationComponent(Component component);
	

} // end of interface RuntimeContext
