/*
 * Gives plugins access to the engine that hosts them: GeocodeService passes itself through
 * GeocodePlugin.open, so a plugin can list or find sibling plugins and run lookups through the
 * whole plugin chain.
 */
package com.torvibex.orbitx.geocode.model;

//   DESCRIPTION : Interface for the geocode engine
// ----------------------------------------------------------------------------------------------- \\

public interface GeocodeEngine
{
  GeocodePlugin[] getPlugins();
  GeocodePlugin findPlugin(String name);

  GeocodeResult locate(InformationObject informationObject, LookupResults lookupResults) throws Exception;
  String[] getCountryNames(InformationObject informationObject) throws Exception;
  String[] getAreaNames(InformationObject informationObject) throws Exception;
  String[] getStreetNames(InformationObject informationObject) throws Exception;
  
  // ----------------------------------------------------------------------------------------------- \\
}
