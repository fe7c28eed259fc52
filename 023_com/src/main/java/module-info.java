/**
 * Declares the geocode service module, which requires the tool, Orbit core and EOS client and
 * server modules, exports its geocode packages and registers ModuleResources as a ResourceLoader
 * provider.
 */
module service.geocode
{
  requires java.desktop;
  requires core.tool;
  requires core.orbit;
  requires eos.client;
  requires eos.server;  
  exports module_service_geocode;
  exports com.torvibex.orbitx.geocode;
  exports com.torvibex.orbitx.geocode.model;
  exports com.torvibex.orbitx.geocode.publics;
  exports com.torvibex.orbitx.geocode.request;
  exports com.torvibex.orbitx.geocode.standard;
  exports com.torvibex.orbitx.geocode.util;
  provides com.torvibex.tool.resource.ResourceLoader with module_service_geocode.ModuleResources;
}
