/*
 * Joins the geocode engine and service provider contracts into one type.
 */
package com.torvibex.orbitx.geocode.publics;

import com.torvibex.orbitx.geocode.model.GeocodeEngine;
import com.torvibex.tool.network.I_ServiceProvider;

public interface IGeocodeService
	extends GeocodeEngine, I_ServiceProvider
{
}
