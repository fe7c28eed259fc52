/**
 * Declares the module core.toolx, the modules it reads, the packages it exports and a
 * ResourceLoader service it provides. Only the packages listed here are visible to other modules.
 * A package left off this list stays hidden even when its types are public.
 */
module core.toolx{
  requires java.desktop;
  requires java.sql;
  // requires static makes com.sun.jna mandatory at compile time but optional at run time, so code
  // that uses it must cope with the module being absent at launch.
  requires static com.sun.jna;
  requires core.tool;

  exports module_core_toolx;
  // DDETopicList in this package returns DDETopic from com.torvibex.toolx.dde, so both packages
  // have to stay exported for callers to use it.
  exports com.talvarix.components.dde;
  exports com.torvibex.toolx.datatable;
  exports com.torvibex.toolx.datatable.ascii;
  exports com.torvibex.toolx.datatable.dbf;
  exports com.torvibex.toolx.datatable.sql;
  exports com.torvibex.toolx.datatable.xls;
  exports com.torvibex.toolx.datatable.xlsx;
  exports com.torvibex.toolx.dbf;
  exports com.torvibex.toolx.dde;
  exports com.torvibex.toolx.file7;
  exports com.torvibex.toolx.htmltemplate;
  exports com.torvibex.toolx.image.ext.bmp;
  exports com.torvibex.toolx.image.ext.ecw;
  exports com.torvibex.toolx.image.ext.erdas;
  exports com.torvibex.toolx.image.ext.ermapper;
  exports com.torvibex.toolx.image.ext.esri;
  exports com.torvibex.toolx.image.ext.esri.adf;
  exports com.torvibex.toolx.image.ext.idrisi;
  exports com.torvibex.toolx.image.ext.imageio;
  exports com.torvibex.toolx.image.ext.intergraph;
  exports com.torvibex.toolx.image.ext.gsb;
  exports com.torvibex.toolx.image.ext.mrsid;
  exports com.torvibex.toolx.image.ext.ngs;
  exports com.torvibex.toolx.image.ext.oif;
  exports com.torvibex.toolx.image.ext.oif.compression;
  exports com.torvibex.toolx.image.ext.oif.model;
  exports com.torvibex.toolx.image.ext.oif.tile;
  exports com.torvibex.toolx.image.ext.oif.util;
  exports com.torvibex.toolx.image.ext.omi;
  exports com.torvibex.toolx.image.ext.otm;
  exports com.torvibex.toolx.image.ext.pgf;
  exports com.torvibex.toolx.image.ext.standard;
  exports com.torvibex.toolx.image.ext.tiff;
  exports com.torvibex.toolx.image.ext.tiff.coder;
  exports com.torvibex.toolx.math;
  exports com.torvibex.toolx.math.problem;
  exports com.torvibex.toolx.math.statistics;
  exports com.torvibex.toolx.netutil;
  exports com.torvibex.toolx.network.client;
  exports com.torvibex.toolx.network.container;
  exports com.torvibex.toolx.network.interfaces.dox.client;
  exports com.torvibex.toolx.network.interfaces.dox.legacy;
  exports com.torvibex.toolx.network.interfaces.dox.server;
  exports com.torvibex.toolx.network.interfaces.http.server;
  exports com.torvibex.toolx.network.interfaces.http.server.websocket;
  exports com.torvibex.toolx.network.interfaces.local.client;
  exports com.torvibex.toolx.network.interfaces.speedtest.client;
  exports com.torvibex.toolx.network.interfaces.speedtest.server;
  exports com.torvibex.toolx.network.interfaces.xml.server;
  exports com.torvibex.toolx.network.monitor;
  exports com.torvibex.toolx.network.server;
  exports com.torvibex.toolx.network.server.server1;
  exports com.torvibex.toolx.network.server.server2;
  exports com.torvibex.toolx.nmea;
  exports com.torvibex.toolx.nmea.gps;
  exports com.torvibex.toolx.platform.windows;
  exports com.torvibex.toolx.ssh;
  exports com.torvibex.toolx.suntimes;

  // Registers ModuleResources for ServiceLoader lookup of ResourceLoader. The class must implement
  // that interface and offer either a public no-argument constructor or a public static provider
  // method.
  provides com.torvibex.tool.resource.ResourceLoader with module_core_toolx.ModuleResources;
}
