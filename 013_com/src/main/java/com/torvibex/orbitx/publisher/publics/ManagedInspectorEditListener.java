package com.torvibex.orbitx.publisher.publics;

/**
 * Declares one argument-free callback, fireEventInspectorEdit, for implementers.
 */
public interface ManagedInspectorEditListener
{
	
	public void fireEventInspectorEdit();
	
}
