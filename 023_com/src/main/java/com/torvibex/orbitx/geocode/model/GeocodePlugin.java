/*
 * GeocodeService drives this contract in a fixed order. First addDataSetNames runs on one instance
 * to collect data set names. Then open runs on a new instance with the engine, the plugin's
 * CONFIGURATION key and a shared context, and after that the lookup methods run, each given the
 * current request's context. A null answer, or a result without a location, makes the service ask
 * the next plugin.
 */
package com.torvibex.orbitx.geocode.model;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.datakey.DataKey;

import java.util.ArrayList;
import java.util.Properties;

//   DESCRIPTION : Interface for geocode plugins implementations
// ----------------------------------------------------------------------------------------------- \\

public interface GeocodePlugin
{
  String getName();
  Properties getConfigurationInfo();
  
  void addDataSetNames(DataKey configuration, ArrayList<String> dataSetNames) throws Exception;
  
  void open(GeocodeEngine engine, DataKey configuration, DataSetGroup dataSetGroup) throws Exception;
  GeocodeResult locate(InformationObject informationObject, LookupResults lookupResults, DataSetGroup dataSetGroup) throws Exception;
  String[] getCountryNames(InformationObject informationObject, DataSetGroup dataSetGroup) throws Exception;
  String[] getAreaNames(InformationObject informationObject, DataSetGroup dataSetGroup) throws Exception;
  String[] getStreetNames(InformationObject informationObject, DataSetGroup dataSetGroup) throws Exception;
  
  void close();

  // ----------------------------------------------------------------------------------------------- \\
}
