package com.torvibex.detection.listeners;

import java.util.ArrayList;

/**********************************************************************************
* This is a 'static' class that manages the firing of parameter values of a detector changed
*/
public final class DetectorParameterExtUpdater
{
	/**
	 * Shared by every caller in the process; add, remove and fire all lock this list, so they
	 * never interleave across threads.
	 */
	private static ArrayList<DetectorParameterExtListener> listeners =
		new ArrayList<DetectorParameterExtListener>();

	
	/*******************************************************************************
	* Adds a new DetectorParameterExtListener to the listener list
	*/	
	public static void addDetectorParameterListener(DetectorParameterExtListener listener)
	{
		if (listener == null)
            return;
			
		synchronized(listeners)
		{
			// A listener already in the list (by equals) is not added again, so each listener gets
			// at most one call per fire.
			if(!listeners.contains(listener))
				listeners.add(listener);
		}
	}
	 

	/*******************************************************************************
	* Removes a DetectorParameterExtListener from the listener list
	*/
	public static void removeDetectorParameterListener(DetectorParameterExtListener listener)
	{
		if (listener == null)
            return; 

		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}
	

	/*******************************************************************************
	* Fires an event to all its subscribed listeners when the parameter-value of a
	* detector changed
	*/
	public static void fireDetectorParameterChanged(String featureType, String parameterName) 
	{
		synchronized(listeners)
		{
			// Listeners are called in registration order while the lock is held. A listener that
			// throws stops the rest. One that adds or removes a listener re-enters the lock and
			// changes the list being walked.
			for(int i = 0; i < listeners.size(); i++)
				listeners.get(i).detectorParameterExtChanged(featureType, parameterName);
		}
	}
}
