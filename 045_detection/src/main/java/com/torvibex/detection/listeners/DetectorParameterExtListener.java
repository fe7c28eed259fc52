package com.torvibex.detection.listeners;

/***********************************************
* Interface for fire the detector parameter changes
*/
public interface DetectorParameterExtListener
{
	/**
	 * Called once per fire with the feature type and the name of the changed parameter.
	 */
	public void detectorParameterExtChanged(String featureType, String parameterName);
}
